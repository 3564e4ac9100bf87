/*
 * Binds rows of a RecyclerView whose content is described by JSON. A lazily created singleton
 * exposes bindItem, which picks a private binder by a numeric show type. Each binder reads fields
 * from the JsonObject, fills the views it finds through the BaseViewHolder, and attaches click
 * listeners that pass the item's action and action_url to the Utils action helpers. Most binders
 * first call bindHeader, which sizes a top spacer and shows or hides a header bar with an optional
 * "more" link. Grid-style binders clear their container and rebuild its child views on every bind.
 * Apart from the singleton reference, no state is kept between calls.
 */
package com.zalsaro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mikephil.charting.charts.PieChart;
import com.zalsaro.R;
import com.zalsaro.activity.general.FullImageViewActivity;
import com.zalsaro.activity.study.course.CourseDetailActivity;
import com.zalsaro.activity.study.course.VideoDetailActivity;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.network.JsonObject;
import com.zalsaro.widget.BannerView;
import com.zalsaro.widget.BarGraphView;
import com.zalsaro.widget.CircleImageView;
import com.zalsaro.widget.CommonSearchView;
import com.zalsaro.widget.ImageTextView;
import com.zalsaro.widget.LineChartView;
import com.zalsaro.widget.MarqueeViewV;
import com.zalsaro.widget.PriceView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView多item布局解析
 */
public class UIResolveItem {
    /**
     * Declared volatile so that, under the double-checked locking in getInstance, any thread that
     * reads a non-null reference also sees a fully constructed object.
     */
    private static volatile UIResolveItem instance;

    /**
     * Private, so getInstance is the only way to get an instance. The class has no other fields,
     * so one shared object can serve every adapter.
     */
    private UIResolveItem() {
    }

    /**
     * Returns the shared binder and creates it on first use. The outer null test keeps later calls
     * free of locking. The second test inside the synchronized block stops two threads that both
     * saw null from each creating an object.
     */
    public static UIResolveItem getInstance() {
        if (instance == null) {
            synchronized (UIResolveItem.class) {
                if (instance == null) {
                    instance = new UIResolveItem();
                }
            }
        }
        return instance;
    }

    /**
     * Entry point for an adapter's bind step: showType chooses the binder that fills the recycled
     * holder from object. The adapter must have inflated a layout for that show type that contains
     * the view ids the chosen binder looks up. Types 2, 21, 22 and 23 all end in bindCourseItem.
     * Any value not listed, such as 1 or 10, reaches default and leaves the row as it was.
     */
    public void bindItem(Context context, int showType, BaseViewHolder helper,
                         JsonObject object) {
        switch (showType) {
            case 2:
                bindCourseListItem(context, helper, object);
                break;
            case 3:
                bindBanner(context, helper, object);
                break;
            case 4:
                bindTopicItem(context, helper, object);
                break;
            case 5:
                bindIconTextGrid(context, helper, object);
                break;
            case 6:
                bindSquareGrid(context, helper, object);
                break;
            case 7:
                bindImageItem(context, helper, object);
                break;
            case 8:
                bindCollectGrid(context, helper, object);
                break;
            case 9:
                bindImageGrid(context, helper, object);
                break;
            case 16:
                bindLabelGrid(context, helper, object);
                break;
            case 17:
                bindTextRow(context, helper, object);
                break;
            case 18:
                bindBlockGrid(context, helper, object);
                break;
            case 19:
                bindMarquee(context, helper, object);
                break;
            case 20:
                bindScrollTitle(context, helper, object);
                break;
            case 21:
                bindCourseLive(context, helper, object);
                break;
            case 22:
                bindCourseSpecial(context, helper, object);
                break;
            case 23:
                bindCoursePackage(context, helper, object);
                break;
            case 24:
                bindAttachItem(context, helper, object);
                break;
            case 25:
                bindMaterialItem(context, helper, object);
                break;
            case 32:  //新闻列表
                bindNewsItem(context, helper, object);
                break;
            case 33:  //新闻底部说明
                bindFootItem(context, helper, object);
                break;
            case 34:
                bindHorizontalImages(context, helper, object);
                break;
            case 35:
                bindSearchItem(context, helper, object);
                break;
            case 36:
                bindTeacherItem(context, helper, object);
                break;
            case 37:
                bindCourseBuy(context, helper, object);
                break;
            case 38:
                bindCoursePurchase(context, helper, object);
                break;
            case 39:
                bindImageTitleItem(context, helper, object);
                break;
            case 40:
                bindOrderItem(context, helper, object);
                break;
            case 41:
                bindImageMessageItem(context, helper, object);
                break;
            case 48:
                bindTitleValueItem(context, helper, object);
                break;
            case 49:
                bindChart(context, helper, object);
                break;
            case 50:
                bindAccountItem(context, helper, object);
                break;
            case 51:
                bindPlaceholder(context, helper, object);
                break;
            default:
                break;
        }
    }

    private void bindPlaceholder(Context context, BaseViewHolder helper, JsonObject object) {
    }

    /**
     * Lays out data_list as rows of inflated block cards, with columns cards per row. Each card
     * has an image sized from img_ratio, plus title, message and value1 text. The container is
     * cleared first, so every bind rebuilds all rows. If columns is zero or negative, rows stays 0
     * and the container is left empty.
     */
    private void bindBlockGrid(Context context, BaseViewHolder helper, JsonObject object) {
        bindHeader(context, helper, object);

        // An img_ratio of zero or below is replaced by 1, so ratio is always positive after this
        // line. For example, 0 or -1 both give square images.
        float ratio = object.getFloat("img_ratio") <= 0 ? 1 : object.getFloat("img_ratio");
        List<JsonObject> dataList = object.getList("data_list");
        int columns = object.getInt("columns");
        // rows is the ceiling of items divided by columns. For 7 items and 3 columns, 7 / 3 is 2
        // and the remainder 1 adds one more row, giving 3.
        int rows = 0;
        if (columns > 0) {
            rows = dataList.size() / columns;
            if (dataList.size() % columns > 0) {
                rows++;
            }
        }

        int count = dataList.size();
        LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Cell width starts from the full screen and subtracts columns + 1 gaps of 5dp before
        // dividing. For example, a 1080px screen where 5dp is 15px, with 3 columns, gives (1080 -
        // 60) / 3 = 340px. With columns zero or less, the full screen width is kept.
        int width = Utils.getScreenWidth(context);
        if (columns > 0) {
            width = (width - Utils.dip2px(context, 5) * (columns + 1)) / columns;
        }
        // A ratio above 0.1 divides the width, so 340px at ratio 1.7 gives 200px. A ratio of 0.1
        // or less keeps the image square at the cell width.
        int height = ratio > 0.1 ? (int) (width / ratio) : width;

        LinearLayout layoutContainer = (LinearLayout) helper.getView(R.id.container);
        layoutContainer.removeAllViews();
        // This single params object is shared by every block in this bind. Weight 1 splits the
        // row's width evenly, and the 10dp right margin pairs with the row's 10dp left padding.
        LinearLayout.LayoutParams blockParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        blockParam.weight = 1;
        blockParam.rightMargin = Utils.dip2px(context, 10);
        //行布局参数
        for (int i_r = 0; i_r < rows; i_r++) {
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setPadding(Utils.dip2px(context, 10), 0, 0, 0);
            rowLayout.setLayoutParams(rowParam);

            // The bound is the smaller of count (items not yet placed) and columns. Together with
            // the index i_r * columns + i_c, this walks data_list in order. For 7 items in 3
            // columns, the rows get indexes 0-2, 3-5 and then 6 alone.
            for (int i_c = 0; i_c < (count >= columns ? columns : count); i_c++) {
                final JsonObject json = dataList.get(i_r * columns + i_c);
                View blockView = LayoutInflater.from(context).inflate(R.layout.showtype_block_item, null);
                blockView.setPadding(0, Utils.dip2px(context, 5), 0, Utils.dip2px(context, 10));
                blockView.setLayoutParams(blockParam);
                RoundedImageView img = (RoundedImageView) blockView.findViewById(R.id.iv_block_img);
                // The 20 taken off the width is raw pixels, not dp. Because ratio is positive by
                // this point, the height is always the computed height, never WRAP_CONTENT.
                img.setLayoutParams(new LinearLayout.LayoutParams(width - 20, ratio > 0 ? height : LinearLayout
                        .LayoutParams.WRAP_CONTENT));
                TextView tv_block_name = (TextView) blockView.findViewById(R.id.tv_block_name);
                TextView tv_block_team = (TextView) blockView.findViewById(R.id.tv_block_team);
                TextView tv_block_price = (TextView) blockView.findViewById(R.id.tv_block_price);

                AppImageLoader.loadImage(context, img, json.getString("image"));
                tv_block_name.setText(json.getString("title"));
                String titleColor = json.getString("color");
                // Only strings exactly seven characters long, the #RRGGBB form, reach
                // Color.parseColor. Any other length keeps the layout's default title color.
                if (!TextUtils.isEmpty(titleColor) && titleColor.length() == 7) {
                    tv_block_name.setTextColor(Color.parseColor(titleColor));
                }
                tv_block_team.setText(json.getString("message"));
                tv_block_price.setText(json.getString("value1"));

                rowLayout.addView(blockView);

                // The listener captures this cell's own json, so each block opens its own action
                // through Utils.openAction. That call takes neither a bundle nor the item object.
                blockView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.openAction(context, json.getString("action"), json.getString("action_url"));
                    }
                });
            }
            layoutContainer.addView(rowLayout);
            // count drops by one row's worth after each row. Once it reaches zero or below, the
            // loop stops, so no row is started past the end of data_list.
            count -= columns;
            if (count <= 0)
                break;
        }
    }

    /**
     * Builds rows of single-line TextView labels from data_list, each with a fixed one-column
     * width and a selector background. Tapping a label opens its action with a bundle that carries
     * the label's title.
     */
    private void bindLabelGrid(Context context, BaseViewHolder helper, JsonObject object) {
        bindHeader(context, helper, object);

        List<JsonObject> dataList = object.getList("data_list");
        int columns = object.getInt("columns");
        int rows = 0;
        if (columns > 0) {
            // Same ceiling division as the other grids: 5 labels in 4 columns gives 2 rows, the
            // second holding one label.
            rows = dataList.size() / columns;
            if (dataList.size() % columns > 0) {
                rows++;
            }
        }
        int count = dataList.size();
        LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        int width = Utils.getScreenWidth(context);

        if (columns > 0) {
            // Label width uses the same gap formula. For example, a 1080px screen with 15px gaps
            // and 4 columns gives (1080 - 75) / 4 = 251px.
            width = (width - Utils.dip2px(context, 5) * (columns + 1)) / columns;
        }
        LinearLayout layoutContainer = (LinearLayout) helper.getView(R.id.container);
        layoutContainer.removeAllViews();
        // One LayoutParams instance is shared by every label in this bind, so the rightMargin set
        // inside the loop applies to all of them.
        LinearLayout.LayoutParams labelParam = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        //行布局参数
        for (int i_r = 0; i_r < rows; i_r++) {
            LinearLayout rowLayout = new LinearLayout(context);
            // The 5dp left padding of the row, plus each label's 5dp right margin, gives the
            // columns + 1 gaps that the width formula subtracted.
            rowLayout.setPadding(Utils.dip2px(context, 5), 0, 0, 0);
            rowLayout.setLayoutParams(rowParam);
            for (int i_c = 0; i_c < (count >= columns ? columns : count); i_c++) {
                final JsonObject labelItem = dataList.get(i_r * columns + i_c);

                TextView textView = new TextView(context);
                labelParam.rightMargin = Utils.dip2px(context, 5);
                textView.setLayoutParams(labelParam);
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(Utils.dip2px(context, 5), Utils.dip2px(context, 5),
                        Utils.dip2px(context, 5), Utils.dip2px(context, 5));
                textView.setBackgroundResource(R.drawable.show_type_labels_selector);
                textView.setText(labelItem.getString("title"));
                // A single line with an end ellipsis keeps long titles inside the fixed label
                // width instead of making the row taller.
                textView.setSingleLine();
                textView.setEllipsize(TextUtils.TruncateAt.END);
                String color = labelItem.getString("color");
                // Any non-empty color reaches Color.parseColor here, without the seven-character
                // test used by the block and text rows, so forms such as #AARRGGBB are accepted
                // too.
                if (!TextUtils.isEmpty(color)) {
                    textView.setTextColor(Color.parseColor(color));
                }

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The title travels in a bundle so the action target receives the label
                        // text, and labelItem is passed along as the source object.
                        Bundle bundle = new Bundle();
                        bundle.putString("title", labelItem.getString("title"));
                        Utils.handleActionWithBundle(context, labelItem.getString("action"), labelItem.getString("action_url"), bundle, labelItem);
                    }
                });
                rowLayout.addView(textView);
            }
            // Before every row after the first, a 5dp-high empty LinearLayout is added to the
            // container, which puts vertical gaps between label rows. The first row gets no gap
            // above it.
            if (i_r > 0 && i_r < rows) {
                LinearLayout emptyLayout = new LinearLayout(context);
                LinearLayout.LayoutParams emptyLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(context, 5));
                layoutContainer.addView(emptyLayout, emptyLayoutParams);
            }
            layoutContainer.addView(rowLayout);
            count -= columns;
            if (count <= 0)
                break;

        }
    }

    /**
     * Fills a horizontal container with equal-width, centered text items from data_list, separated
     * by thin grey divider views. Each item opens its own action.
     */
    private void bindTextRow(Context context, BaseViewHolder helper, JsonObject object) {
        bindHeader(context, helper, object);
        final LinearLayout layoutContainer = (LinearLayout) helper.getView(R.id.ll_texts_container);
        layoutContainer.removeAllViews();

        List<JsonObject> dataList = object.getList("data_list");
        // Width 0 with weight 1 (set in the loop) makes the LinearLayout split the row evenly.
        // This one params object is shared by every text item.
        LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT);
        //绑定文字
        int count = dataList.size();
        for (int i = 0; i < count; i++) {
            final JsonObject childJson = dataList.get(i);

            textParam.weight = 1;
            TextView tvText = new TextView(context);
            tvText.setLayoutParams(textParam);
            tvText.setGravity(Gravity.CENTER);
            tvText.setEllipsize(TextUtils.TruncateAt.END);
            tvText.setText(childJson.getString("title"));
            String textColor = childJson.getString("color");
            // As in the block grid, only seven-character color strings are parsed; other values
            // keep the default text color.
            if (!TextUtils.isEmpty(textColor) && textColor.length() == 7) {
                tvText.setTextColor(Color.parseColor(textColor));
            }

            tvText.setPadding(Utils.dip2px(context, 10), Utils.dip2px(context, 10),
                    Utils.dip2px(context, 10), Utils.dip2px(context, 10));
            layoutContainer.addView(tvText);

            //画分割线
            if (i + 1 != count) {
                // Each divider is 0.8dp wide and 10dp tall. It is a plain TextView with a grey
                // background and no text.
                LinearLayout.LayoutParams img_line_linear_param = new LinearLayout.LayoutParams(
                        Utils.dip2px(context, 0.8f), Utils.dip2px(context, 10));
                TextView img_line = new TextView(context);
                img_line.setLayoutParams(img_line_linear_param);
                img_line.setBackgroundColor(Color.parseColor("#BBBBBB"));
                layoutContainer.addView(img_line);
            }

            //文字item点击事件
            tvText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.openAction(context, childJson.getString("action"), childJson.getString("action_url"));
                }
            });
        }
    }

    /**
     * Passes data_list to the BannerView and sends item clicks from the banner to
     * Utils.handleAction, together with the clicked item's JSON.
     */
    private void bindBanner(Context context, BaseViewHolder helper, JsonObject object) {
        bindHeader(context, helper, object);
        BannerView bannerView = (BannerView) helper.getView(R.id.bannerView);
        List<JsonObject> dataList = object.getList("data_list");
        // setUpdateTime is called once per item, with that item's time_span, in list order. An
        // empty list means it is not called at all.
        for (JsonObject json : dataList) {
            bannerView.setUpdateTime(json.getInt("time_span"));
        }
        // An img_ratio of zero or below becomes 1 before it is passed to the banner as its aspect
        // ratio.
        float ratio = object.getFloat("img_ratio") <= 0 ? 1 : object.getFloat("img_ratio");
        bannerView.setAspectRatio(ratio == 0 ? 2 : ratio);
        bannerView.setDataList(dataList);
        bannerView.setOnItemClickListener(new BannerView.onItemClickListener() {
            @Override
            public void onItemClick(View childView, int childPos, String action,
                                    String actionUrl, JsonObject json) {
                Utils.handleAction(context, action, actionUrl, json);
            }
        });
    }

    /**
     * Lays out data_list as rows of rounded, clickable images, with columns images per row. A
     * short last row is padded with empty image views.
     */
    private void bindImageGrid(Context context, BaseViewHolder helper, JsonObject object) {
        bindHeader(context, helper, object);
        LinearLayout layoutContainer = (LinearLayout) helper.getView(R.id.container);
        layoutContainer.removeAllViews();
        final List<JsonObject> dataList = object.getList("data_list");

        float ratio = object.getFloat("img_ratio") <= 0 ? 1 : object.getFloat("img_ratio");
        int columns = object.getInt("columns");
        int rows = 0;
        if (columns > 0) {
            rows = dataList.size() / columns;
            if (dataList.size() % columns > 0) {
                rows++;
            }
        }

        int count = dataList.size();
        int width = Utils.getScreenWidth(context);
        if (columns > 0) {
            width = (width - Utils.dip2px(context, 5) * (columns + 1)) / columns;
        }
        // ratio is at least a small positive value after the default, so the height is width /
        // ratio, or the width itself when ratio is 0.1 or less. For example, 340px at ratio 2
        // gives 170px.
        int height = ratio > 0 ? (ratio > 0.1 ? (int) (width / ratio) : width) : LinearLayout
                .LayoutParams.WRAP_CONTENT;
        // imgParam is a single object shared by every image and placeholder in this bind. The
        // margins and weight set inside the loops write to that same object each time.
        LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(width, height);

        for (int i_r = 0; i_r < rows; i_r++) {
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setPadding(Utils.dip2px(context, 10), 0, 0, 0);
            LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowLayout.setLayoutParams(rowParam);

            for (int i_c = 0; i_c < (count >= columns ? columns : count); i_c++) {
                final JsonObject json = dataList.get(i_r * columns + i_c);
                // 5dp corners, with FIT_XY scaling, stretch the picture to fill exactly the
                // computed cell.
                RoundedImageView img = new RoundedImageView(context);
                img.setCornerRadius(Utils.dip2px(context, 5));
                imgParam.rightMargin = Utils.dip2px(context, 10);
                imgParam.bottomMargin = Utils.dip2px(context, 5);
                imgParam.topMargin = Utils.dip2px(context, 5);
                imgParam.weight = 1;

                img.setLayoutParams(imgParam);
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                AppImageLoader.loadImage(context, img, json.getString("image"));
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // handleAction receives the cell's json as well as its action fields,
                        // unlike openAction, which gets only the two strings.
                        Utils.handleAction(context, json.getString("action"), json.getString("action_url"), json);
                    }
                });
                rowLayout.addView(img);
            }

            //数量不足,占位
            if (count < columns) {
                for (int i = count; i < columns; i++) {
                    ImageView img = new ImageView(context);
                    imgParam.rightMargin = Utils.dip2px(context, 10);
                    imgParam.bottomMargin = Utils.dip2px(context, 5);
                    imgParam.topMargin = Utils.dip2px(context, 5);
                    imgParam.weight = 1;
                    img.setLayoutParams(imgParam);
                    rowLayout.addView(img);
                }
            }
            layoutContainer.addView(rowLayout);
            count -= columns;
            if (count <= 0)
                break;
        }
    }

    /**
     * Binds one image with a title and summary from the object itself rather than from data_list.
     * Tapping the whole row runs its action.
     */
    private void bindImageItem(Context context, BaseViewHolder helper, JsonObject object) {
        bindHeader(context, helper, object);
        ImageView imageView = (ImageView) helper.getView(R.id.imageView);
        AppImageLoader.loadImage(context, imageView, object.getString("image"));

        TextView tv_title = (TextView) helper.getView(R.id.tv_title);
        TextView tv_message = (TextView) helper.getView(R.id.tv_message);

        tv_title.setText(object.getString("title"));
        // getColor returns an int, and 0 is treated as "no color", which keeps the layout's
        // default. Fully transparent black also equals 0, so it is skipped as well.
        int colorTitle = object.getColor("color");
        if (colorTitle != 0) {
            tv_title.setTextColor(colorTitle);
        }
        tv_message.setText(object.getString("summary"));

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.handleAction(context, object.getString("action"), object.getString("action_url"), object);
            }
        });
    }

    /**
     * Builds rows of inflated square cards from data_list, each with an image, title, message,
     * value1 and a PriceView value2. The divider is hidden for this show type.
     */
    private void bindSquareGrid(final Context context, BaseViewHolder helper, JsonObject object) {
        bindHeader(context, helper, object);
        View divider = helper.getView(R.id.divider);
        divider.setVisibility(View.GONE);
        LinearLayout layoutContainer = (LinearLayout) helper.getView(R.id.container);
        layoutContainer.removeAllViews();

        // Container padding is set to zero and its background made transparent on every bind of
        // this grid.
        layoutContainer.setPadding(0, 0, 0, 0);
        layoutContainer.setBackgroundColor(context.getResources().getColor(android.R
                .color.transparent));
        LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(0, LinearLayout
                .LayoutParams.WRAP_CONTENT, 1);
        // These margins are raw pixels, not passed through dip2px, so their physical size changes
        // with screen density. The params object is shared by every card.
        imgParam.leftMargin = 10;
        imgParam.rightMargin = 10;
        imgParam.topMargin = 5;
        imgParam.bottomMargin = 5;

        int columns = object.getInt("columns");
        final List<JsonObject> dataList = object.getList("data_list");
        int rows = 0;
        if (columns > 0) {
            rows = dataList.size() / columns;
            if (dataList.size() % columns > 0) {
                rows++;
            }
        }
        int count = dataList.size();

        LinearLayout.LayoutParams param_row = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // ratio is declared final because the posted Runnable below reads it after this method
        // returns.
        final float ratio = object.getFloat("img_ratio") <= 0 ? 1 : object.getFloat("img_ratio");

        for (int i_r = 0; i_r < rows; i_r++) {
            LinearLayout rowLayout = new LinearLayout(context);
            // A weightSum equal to columns, with each card at weight 1, gives every card exactly
            // one column's share, even in a short last row. For example, 2 cards in a 4-column row
            // each take a quarter and the rest stays empty.
            rowLayout.setWeightSum(columns);
            rowLayout.setLayoutParams(param_row);

            for (int i_c = 0; i_c < (count > columns ? columns : count); i_c++) {
                final JsonObject json = dataList.get(i_r * columns + i_c);
                View view = LayoutInflater.from(context).inflate(R.layout.show_type_square, null, false);
                final ImageView img = (ImageView) view.findViewById(R.id.imageView);
                // The image's width is known only after layout, so the height is set in a posted
                // Runnable. For example, a width of 300px at ratio 1.5 gives 200px. The new params
                // also make the image fill the card's width.
                img.post(new Runnable() {
                    @Override
                    public void run() {
                        int height = (int) (img.getWidth() / ratio);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, height);
                        img.setLayoutParams(params);
                    }
                });

                AppImageLoader.loadImage(context, img, json.getString("image"));
                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
                TextView tv_value1 = (TextView) view.findViewById(R.id.tv_value1);
                PriceView pv_value2 = (PriceView) view.findViewById(R.id.tv_value2);

                tv_title.setText(json.getString("title"));
                // A color of 0 leaves the inflated title's default color in place.
                int colorTitle = json.getColor("color");
                if (colorTitle != 0) {
                    tv_title.setTextColor(colorTitle);
                }
                tv_message.setText(json.getString("message"));
                tv_value1.setText(json.getString("value1"));
                pv_value2.setText(json.getString("value2"));

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.handleAction(context, json.getString("action"), json.getString("action_url"), json);
                    }
                });
                rowLayout.addView(view, imgParam);
            }
            layoutContainer.addView(rowLayout);
            count -= columns;
            if (count <= 0)
                break;
        }
    }

    /**
     * Builds rows of icon-and-title cells from data_list, with an optional red badge that shows
     * value1. Tapping a cell opens its action with the title in a bundle.
     */
    private void bindIconTextGrid(final Context context, BaseViewHolder helper, JsonObject object) {
        bindHeader(context, helper, object);
        LinearLayout layoutContainer = (LinearLayout) helper.getView(R.id.container);
        layoutContainer.removeAllViews();

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout
                .LayoutParams.WRAP_CONTENT, 1);
        int columns = object.getInt("columns");
        final List<JsonObject> dataList = object.getList("data_list");
        int rows = 0;
        if (columns > 0) {
            rows = dataList.size() / columns;
            if (dataList.size() % columns > 0) {
                rows++;
            }
        }
        int count = dataList.size();

        LinearLayout.LayoutParams param_row = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        for (int i_r = 0; i_r < rows; i_r++) {
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setPadding(0, Utils.dip2px(context, 5), 0, Utils.dip2px(context, 5));
            // weightSum set to columns, with weight-1 cells, keeps the cells in a short last row
            // at one column's width each.
            rowLayout.setWeightSum(columns);
            rowLayout.setLayoutParams(param_row);

            for (int i_c = 0; i_c < (count > columns ? columns : count); i_c++) {
                final JsonObject json = dataList.get(i_r * columns + i_c);
                View view = LayoutInflater.from(context).inflate(R.layout.show_type_icon_text, null, false);

                ImageView img = (ImageView) view.findViewById(R.id.image);
                TextView text = (TextView) view.findViewById(R.id.text);
                final TextView redDot = (TextView) view.findViewById(R.id.red_dot);

                String imgUrl = json.getString("image");
                String textValue1 = json.getString("value1");

                AppImageLoader.loadImage(context, img, imgUrl);

                text.setText(json.getString("title"));
                // The badge is made visible whenever value1 is non-null. The next check hides it
                // again if its text is empty, so only a non-empty value1 stays visible. Since the
                // cell is freshly inflated, a null value1 leaves the badge with the layout's own
                // text until that check runs.
                if (textValue1 != null) {
                    redDot.setVisibility(View.VISIBLE);
                    redDot.setText(textValue1);
                }

                if (TextUtils.isEmpty(redDot.getText())) {
                    redDot.setVisibility(View.GONE);
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", json.getString("title"));
                        Utils.handleActionWithBundle(context, json.getString("action"), json.getString("action_url"), bundle, json);
                    }
                });

                rowLayout.addView(view, param);
            }
            layoutContainer.addView(rowLayout);
            count -= columns;
            if (count <= 0)
                break;
        }
    }

    /**
     * Builds rows of inflated title-only cells from data_list and pads a short last row with empty
     * ImageViews. Each cell opens its action with its title in a bundle.
     */
    private void bindCollectGrid(Context context, BaseViewHolder helper, JsonObject object) {
        bindHeader(context, helper, object);
        LinearLayout layoutContainer = (LinearLayout) helper.getView(R.id.container);
        layoutContainer.removeAllViews();
        final List<JsonObject> dataList = object.getList("data_list");

        float ratio = object.getFloat("img_ratio") <= 0 ? 1 : object.getFloat("img_ratio");
        int columns = object.getInt("columns");
        int rows = 0;
        if (columns > 0) {
            rows = dataList.size() / columns;
            if (dataList.size() % columns > 0) {
                rows++;
            }
        }

        int count = dataList.size();

        int width = Utils.getScreenWidth(context);
        if (columns > 0) {
            width = (width - Utils.dip2px(context, 5) * (columns + 1)) / columns;
        }
        // The ratio-based height is computed the same way as in the image grid and is stored in
        // itemParams at construction.
        int height = ratio > 0 ? (ratio > 0.1 ? (int) (width / ratio) : width) : LinearLayout
                .LayoutParams.WRAP_CONTENT;

        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(width, height);
        // Side margins are zero, so the cells sit edge to edge within the row's 5dp vertical
        // padding.
        itemParams.leftMargin = 0;
        itemParams.rightMargin = 0;
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        for (int i_r = 0; i_r < rows; i_r++) {
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setPadding(0, Utils.dip2px(context, 5), 0, Utils.dip2px(context, 5));
            rowLayout.setWeightSum(columns);
            rowLayout.setLayoutParams(rowParams);

            for (int i_c = 0; i_c < (count > columns ? columns : count); i_c++) {
                final JsonObject json = dataList.get(i_r * columns + i_c);
                View view = LayoutInflater.from(context).inflate(R.layout.show_type_collect, null, false);
                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                tv_title.setText(json.getString("title"));
                int colorTitle = json.getColor("color");
                if (colorTitle != 0) {
                    tv_title.setTextColor(colorTitle);
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", json.getString("title"));
                        Utils.handleActionWithBundle(context, json.getString("action"), json.getString("action_url"), bundle, json);
                    }
                });
                // Weight and height are reassigned on the shared itemParams before each add.
                // Height becomes WRAP_CONTENT, so the ratio-derived height from construction does
                // not apply to the cells.
                itemParams.weight = 1;
                itemParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                rowLayout.addView(view, itemParams);
            }

            // Padding runs only when fewer than columns items remain. For example, 5 items in 3
            // columns leave count 2 on the second row, so one empty ImageView is added there.
            if (count < columns) {
                for (int i = count; i < columns; i++) {
                    ImageView img = new ImageView(context);
                    itemParams.weight = 1;
                    img.setLayoutParams(itemParams);
                    rowLayout.addView(img);
                }
            }
            layoutContainer.addView(rowLayout);
            count -= columns;
            if (count <= 0)
                break;
        }
    }

    /**
     * Sends the whole data_list to the vertical marquee view and sets its interval to 3000, after
     * marking the view as selected.
     */
    private void bindMarquee(Context context, BaseViewHolder helper, JsonObject object) {
        bindHeader(context, helper, object);
        final List<JsonObject> dataList = object.getList("data_list");
        MarqueeViewV messages = (MarqueeViewV) helper.getView(R.id.tv_marquee_v);
        messages.setSelected(true);
        messages.setData(dataList);
        messages.setInterval(3000);
    }

    /**
     * Shows only the first entry of data_list as a title, with that entry's color and action. An
     * empty list binds only the header.
     */
    private void bindScrollTitle(Context context, BaseViewHolder helper, JsonObject object) {
        bindHeader(context, helper, object);
        TextView tvTitle = (TextView) helper.getView(R.id.tv_title);

        List<JsonObject> dataList = object.getList("data_list");
        if (dataList.size() > 0) {
            final JsonObject json = dataList.get(0);
            tvTitle.setText(json.getString("title"));
            // A TextView using marquee ellipsizing scrolls only while it is selected, so this call
            // lets a long title scroll.
            tvTitle.setSelected(true);
            int titleColor = json.getColor("color");
            if (titleColor != 0) {
                tvTitle.setTextColor(titleColor);
            }
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.handleAction(context, json.getString("action"), json.getString("action_url"), json);
                }
            });
        }
    }

    /**
     * Binds a material row: title, a subtitle taken from notice or summary, a video marker, a
     * question count, a zoomable image and a topic link. Each of these has its own click target.
     */
    private void bindMaterialItem(Context context, BaseViewHolder helper, JsonObject object) {
        bindHeader(context, helper, object);
        ImageView ivIcon = (ImageView) helper.getView(R.id.iv_icon);

        TextView tvTitle = (TextView) helper.getView(R.id.title);
        TextView tvSubTitle = (TextView) helper.getView(R.id.summary);
        TextView tvCount = (TextView) helper.getView(R.id.count);

        ImageView image = (ImageView) helper.getView(R.id.image);

        ImageTextView topic = (ImageTextView) helper.getView(R.id.topic);

        tvTitle.setText(object.getText("title"));
        String notice = object.getString("notice");
        // A non-empty notice takes priority over summary. For example, notice "" with summary
        // "Intro" shows "Intro".
        tvSubTitle.setText(TextUtils.isEmpty(notice) ? object.getString("summary") : notice);

        // The subtitle is hidden when its text is only whitespace, such as " ", and shown again
        // otherwise, because a recycled holder may carry either state.
        if (TextUtils.isEmpty(tvSubTitle.getText().toString().trim())) {
            tvSubTitle.setVisibility(View.GONE);
        } else {
            tvSubTitle.setVisibility(View.VISIBLE);
        }

        // has_video decides whether the icon is visible, so rows without video leave no icon
        // space.
        ivIcon.setVisibility(object.getBoolean("has_video") ? View.VISIBLE : View.GONE);

        // The question count is put into a string resource's format and parsed as HTML, so markup
        // in that resource is rendered rather than shown as text.
        tvCount.setText(Html.fromHtml(String.format(context.getString(R.string.show_material_count),
                object.getInt("question_count"))));
        // The count gets a stroked, rounded background tinted with the material question color.
        Utils.setStrokeBackground(context, tvCount, R.drawable.stroke_corner_common_bg,
                context.getResources().getColor(R.color.material_question_count_color), false);

        final String imageUrl = object.getString("image");
        AppImageLoader.loadImageWithDefault(context, image, imageUrl, R.drawable.material_fail);
        // Tapping the image opens FullImageViewActivity with a one-element URL list and
        // has_large_image set. imageUrl is final so that the listener can capture it.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> urls = new ArrayList<>();
                urls.add(imageUrl);
                Intent intent = new Intent(context, FullImageViewActivity.class);
                intent.putExtra("has_large_image", true);
                intent.putStringArrayListExtra("image_urls", urls);
                context.startActivity(intent);
            }
        });

        // The topic link shows topic_info beside a topic icon. It opens its own topic_action and
        // topic_action_url, separate from the row's action.
        topic.setImageText(R.drawable.menu_normal_topic, object.getString("topic_info"),
                R.color.text_color_note, 0);
        topic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openAction(context, object.getString("topic_action"), object.getString("topic_action_url"));
            }
        });

        // The row's own click uses action and action_url. Taps on the image or topic are handled
        // by those views' listeners instead.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.handleAction(context, object.getString("action"), object.getString("action_url"), object);
            }
        });
    }

    /**
     * Binds one attachment row with icon, name, message and title. The click listener is set on
     * the ll_attach_view child, not on the holder's itemView.
     */
    private void bindAttachItem(Context context, BaseViewHolder helper, final JsonObject object) {
        bindHeader(context, helper, object);
        ImageView iconOfAttach = (ImageView) helper.getView(R.id.iv_attach);
        TextView tvName = (TextView) helper.getView(R.id.tv_attach_name);
        TextView tvMessage = (TextView) helper.getView(R.id.tv_attach_message);
        TextView tvTitle = (TextView) helper.getView(R.id.tv_attach_title);

        View currentView = helper.getView(R.id.ll_attach_view);

        String icon = object.getString("image");
        String name = object.getString("name");
        String message = object.getString("message");
        String title = object.getString("title");

        AppImageLoader.loadImage(context, iconOfAttach, icon);
        tvName.setText(name);
        tvMessage.setText(message);
        tvTitle.setText(title);

        currentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.handleAction(context, object.getString("action"), object.getString("action_url"), object);
            }
        });
    }

    /**
     * Package, special and live course rows share bindCourseItem with the plain course list and
     * differ only in the show type that routes to them.
     */
    private void bindCoursePackage(Context context, BaseViewHolder helper, JsonObject object) {
        bindCourseItem(context, helper, object);
    }

    private void bindCourseSpecial(Context context, BaseViewHolder helper, JsonObject object) {
        bindCourseItem(context, helper, object);
    }

    private void bindCourseLive(Context context, BaseViewHolder helper, JsonObject object) {
        bindCourseItem(context, helper, object);
    }

    /**
     * Binds one course row: a single detail line chosen by priority, duration text, price fields,
     * name, cover image and two optional tags. Every view gets an explicit visibility, so recycled
     * holders do not keep stale fields shown.
     */
    private void bindCourseItem(Context context, BaseViewHolder helper, final JsonObject object) {
        bindHeader(context, helper, object);
        PriceView orgPrice = (PriceView) helper.getView(R.id.pv_origin_price);
        TextView buyPrice = (TextView) helper.getView(R.id.tv_course_discount);
        TextView coursePrice = (TextView) helper.getView(R.id.tv_course_price);
        TextView courseName = (TextView) helper.getView(R.id.tv_course_name);
        ImageView courseImg = (ImageView) helper.getView(R.id.iv_course_img);
        TextView courseTimeLength = (TextView) helper.getView(R.id.tv_course_time);
        View videoCount = helper.getView(R.id.ll_video_count);
        TextView commonItem = (TextView) helper.getView(R.id.tv_course_common_item);
        TextView value1 = (TextView) helper.getView(R.id.tv_course_value1);
        TextView value2 = (TextView) helper.getView(R.id.tv_course_value2);

        //显示课程相关内容
        String message = object.getString("message");
        String team = object.getString("team_name");
        int expire_days = object.getInt("expire_days");
        int expire_time = object.getInt("expire_time");
        String summary = object.getString("summary");
        // The detail line uses the first of these that is present: message as HTML in orange, team
        // name as a lecturer line, expire_days as a validity in days, expire_time as a formatted
        // end date, or the summary. For example, an empty message and team with expire_days 30
        // gives the validity text with 30 days. If none is present, the line is hidden.
        if (!TextUtils.isEmpty(message)) {
            commonItem.setText(Html.fromHtml(message));
            commonItem.setTextColor(context.getResources().getColor(R.color.buy_price_orange));
            commonItem.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(team)) {
            commonItem.setText("主讲：" + team);
            commonItem.setTextColor(context.getResources().getColor(R.color.gray));
            commonItem.setVisibility(View.VISIBLE);
        } else if (expire_days > 0) {
            commonItem.setText("有效期：" + expire_days + "天");
            commonItem.setTextColor(context.getResources().getColor(R.color.common_header_bg));
            commonItem.setVisibility(View.VISIBLE);
        } else if (expire_time > 0) {
            // expire_time is an int that is turned into a string for Utils.formatDate; it is used
            // only when expire_days is 0 or less.
            commonItem.setText("有效期至：" + Utils.formatDate(String.valueOf(expire_time)));
            commonItem.setTextColor(context.getResources().getColor(R.color.common_header_bg));
            commonItem.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(summary)) {
            commonItem.setText(summary);
            commonItem.setVisibility(View.VISIBLE);
        } else {
            commonItem.setVisibility(View.GONE);
        }

        // The duration row appears only when contain is non-empty, and the text goes into the
        // tv_course_time view inside it.
        String contain = object.getString("contain");
        if (TextUtils.isEmpty(contain)) {
            videoCount.setVisibility(View.GONE);
        } else {
            courseTimeLength.setText(contain);
            videoCount.setVisibility(View.VISIBLE);
        }

        String showPrice = object.getString("show_price");
        // Prices show only when show_price is set. After that, price_discount takes priority over
        // price_origin, and the two are never shown together. For example, show_price "99" with an
        // empty discount and origin "199" shows 99 plus the origin price view, and hides the
        // discount.
        if (!TextUtils.isEmpty(showPrice)) {
            coursePrice.setText(showPrice);
            coursePrice.setVisibility(View.VISIBLE);
            String priceDiscount = object.getString("price_discount");
            String priceOrg = object.getString("price_origin");
            if (!TextUtils.isEmpty(priceDiscount)) {
                buyPrice.setText(priceDiscount);
                buyPrice.setVisibility(View.VISIBLE);
                orgPrice.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(priceOrg)) {
                orgPrice.setText(priceOrg);
                orgPrice.requestLayout();
                orgPrice.setVisibility(View.VISIBLE);
                buyPrice.setVisibility(View.GONE);
            } else {
                buyPrice.setVisibility(View.GONE);
                orgPrice.setVisibility(View.GONE);
            }
        } else {
            coursePrice.setVisibility(View.GONE);
            buyPrice.setVisibility(View.GONE);
            orgPrice.setVisibility(View.GONE);
        }

        String name = object.getString("name");
        if (!TextUtils.isEmpty(name)) {
            courseName.setText(name);
            courseName.setVisibility(View.VISIBLE);
        } else {
            courseName.setVisibility(View.GONE);
        }

        // The image address passes through Utils.resolveImageUrl before loading, unlike most
        // binders here, which load the raw string.
        AppImageLoader.loadImage(context, courseImg, Utils.resolveImageUrl(object.getString("image")));

        String value1Text = object.getString("value1");
        String value1Color = object.getString("color_v1");
        // value1's color sets the tag's background, while value2's color below sets its text
        // color. Either tag is hidden when its text is empty.
        if (!TextUtils.isEmpty(value1Text)) {
            value1.setText(value1Text);
            if (!TextUtils.isEmpty(value1Color)) {
                value1.setBackgroundColor(Color.parseColor(value1Color));
            }
            value1.setVisibility(View.VISIBLE);
        } else {
            value1.setVisibility(View.GONE);
        }

        String value2Text = object.getString("value2");
        String value2Color = object.getString("color_v2");
        if (!TextUtils.isEmpty(value2Text)) {
            value2.setText(value2Text);
            if (!TextUtils.isEmpty(value2Color)) {
                value2.setTextColor(Color.parseColor(value2Color));
            }
            value2.setVisibility(View.VISIBLE);
        } else {
            value2.setVisibility(View.GONE);
        }

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.handleAction(context, object.getString("action"), object.getString("action_url"), object);
                // After starting the action, the host screen is closed if it is a
                // VideoDetailActivity or CourseDetailActivity, so opening a course from one of
                // those screens replaces it instead of stacking on top.
                if ((Activity) context instanceof VideoDetailActivity || (Activity) context instanceof
                        CourseDetailActivity) {
                    ((Activity) context).finish();
                }
            }
        });
    }

    /**
     * Binds the first data_list entry as a purchase row (image, title, message, value1 price,
     * value2 count). An empty list binds only the header.
     */
    private void bindCoursePurchase(Context context, BaseViewHolder helper, JsonObject object) {
        bindHeader(context, helper, object);
        List<JsonObject> dataList = object.getList("data_list");
        if (dataList.size() > 0) {
            final JsonObject json = dataList.get(0);

            ImageView iv_image = (ImageView) helper.getView(R.id.iv_image);
            TextView tv_course_name = (TextView) helper.getView(R.id.tv_course_name);
            TextView tv_message = (TextView) helper.getView(R.id.tv_message);
            TextView tv_price = (TextView) helper.getView(R.id.tv_price);
            TextView tv_buy_num = (TextView) helper.getView(R.id.tv_buy_num);

            AppImageLoader.loadImage(context, iv_image, json.getString("image"));
            tv_course_name.setText(json.getString("title"));
            tv_message.setText(json.getString("message"));
            tv_price.setText(json.getString("value1"));
            tv_buy_num.setText(json.getString("value2"));

            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.handleAction(context, json.getString("action"), json.getString("action_url"), json);
                }
            });
        }
    }

    /**
     * Reads the same fields into the same view ids as bindCoursePurchase. Only the show type that
     * routes here differs.
     */
    private void bindCourseBuy(Context context, BaseViewHolder helper, JsonObject object) {
        bindHeader(context, helper, object);
        List<JsonObject> dataList = object.getList("data_list");
        if (dataList.size() > 0) {
            final JsonObject json = dataList.get(0);

            ImageView iv_image = (ImageView) helper.getView(R.id.iv_image);
            TextView tv_course_name = (TextView) helper.getView(R.id.tv_course_name);
            TextView tv_message = (TextView) helper.getView(R.id.tv_message);
            TextView tv_price = (TextView) helper.getView(R.id.tv_price);
            TextView tv_buy_num = (TextView) helper.getView(R.id.tv_buy_num);

            AppImageLoader.loadImage(context, iv_image, json.getString("image"));
            tv_course_name.setText(json.getString("title"));
            tv_message.setText(json.getString("message"));
            tv_price.setText(json.getString("value1"));
            tv_buy_num.setText(json.getString("value2"));

            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.handleAction(context, json.getString("action"), json.getString("action_url"), json);
                }
            });
        }
    }

    /**
     * Binds a teacher profile row. The photo falls back to a default head drawable, and gender
     * text comes from JsonObject.getGender rather than a named key.
     */
    private void bindTeacherItem(Context context, BaseViewHolder helper, JsonObject object) {
        bindHeader(context, helper, object);
        ImageView image = (ImageView) helper.getView(R.id.image);
        AppImageLoader.loadImageWithDefault(context, image, object.getString("image"), R.drawable.default_teacher_head);

        TextView tvName = (TextView) helper.getView(R.id.name);
        TextView tvTitle = (TextView) helper.getView(R.id.title);
        TextView tvGender = (TextView) helper.getView(R.id.gender);
        TextView tvGuide = (TextView) helper.getView(R.id.guide);
        TextView tvSchool = (TextView) helper.getView(R.id.school);
        TextView tvCollege = (TextView) helper.getView(R.id.college);
        tvGender.setText(object.getGender());
        tvGuide.setText(object.getString("guide"));
        tvSchool.setText(object.getString("school"));
        tvCollege.setText(object.getString("college"));

        tvName.setText(object.getString("name"));
        tvTitle.setText(object.getString("title"));

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.handleAction(context, object.getString("action"), object.getString("action_url"), object);
            }
        });
    }

    /**
     * Uses the first data_list entry as the search box's hint and its tap action. An empty list
     * binds only the header.
     */
    private void bindSearchItem(final Context context, BaseViewHolder helper, JsonObject object) {
        bindHeader(context, helper, object);
        CommonSearchView searchView = (CommonSearchView) helper.getView(R.id.searchView);
        List<JsonObject> dataList = object.getList("data_list");
        if (dataList.size() > 0) {
            final JsonObject json = dataList.get(0);
            searchView.setHint(json.getString("title"));
            // The bundle is built once at bind time and captured by the listener. It marks the
            // launch as a search and carries the hint as the title, and null is passed in place of
            // a source object.
            final Bundle bundle = new Bundle();
            bundle.putBoolean("search", true);
            bundle.putString("title", json.getString("title"));
            searchView.setClickMode(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.handleActionWithBundle(context, json.getString("action"), json.getString("action_url"), bundle, null);
                }
            });
        }
    }

    /**
     * Binds a discussion topic in one of two sub-layouts. A pinned topic shows a short title row,
     * and a normal topic shows the author, label, tag, time and reply count. This binder uses
     * bindHeaderView instead of bindHeader.
     */
    private void bindTopicItem(final Context context, BaseViewHolder helper, final JsonObject object) {
        boolean isTop = object.getBoolean("ontop");
        // In BaseViewHolder, setGone(id, true) makes a view VISIBLE and false makes it GONE, so
        // exactly one of the two sub-layouts is shown.
        helper.setGone(R.id.item_topic_top, isTop)
                .setGone(R.id.item_topic_normal, !isTop);
        if (isTop) {
            // The header is bound by searching inside the visible sub-layout, so its border, head
            // and more views are the ones in that sub-layout.
            bindHeaderView(context, helper.getView(R.id.item_topic_top), object);
            TextView ontop = (TextView) helper.getView(R.id.ontop);
            // The pinned badge gets a stroked background in the pinned text color.
            Utils.setStrokeBackground(context, ontop, R.drawable.stroke_corner_common_bg,
                    context.getResources().getColor(R.color.topic_ontop_text_color), false);
            TextView txtTitle = (TextView) helper.getView(R.id.title);
            txtTitle.setText(object.getText("title"));
            helper.getView(R.id.item_topic_top).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.handleAction(context, object.getString("action"), object.getString("action_url"), object);
                }
            });
        } else {
            bindHeaderView(context, helper.getView(R.id.item_topic_normal), object);
            TextView txtName = (TextView) helper.getView(R.id.name);
            ImageView hotIcon = (ImageView) helper.getView(R.id.is_hot);
            // The hot icon's visibility follows is_hot on every bind.
            if (object.getBoolean("is_hot")) {
                hotIcon.setVisibility(View.VISIBLE);
            } else {
                hotIcon.setVisibility(View.GONE);
            }
            TextView label = (TextView) helper.getView(R.id.label);
            String labelStr = object.getString("label");
            // The label gets a stroked background, in label_color when one is given or in the
            // default blue when it is empty. The hex string is handed to setStrokeBackgroundHex
            // unparsed.
            if (!TextUtils.isEmpty(labelStr)) {
                label.setVisibility(View.VISIBLE);
                label.setText(labelStr);
                String labelColor = object.getString("label_color");
                if (TextUtils.isEmpty(labelColor)) {
                    Utils.setStrokeBackground(context, label, R.drawable.stroke_corner_common_bg,
                            context.getResources().getColor(R.color.tab_talk_blue), false);
                } else {
                    Utils.setStrokeBackgroundHex(context, label, R.drawable.stroke_corner_common_bg,
                            labelColor, false);
                }
            } else {
                label.setVisibility(View.GONE);
            }
            TextView tag = (TextView) helper.getView(R.id.tag);
            String tagStr = object.getString("tag");
            if (TextUtils.isEmpty(tagStr)) {
                tag.setVisibility(View.GONE);
            } else {
                tag.setVisibility(View.VISIBLE);
                tag.setText(tagStr);
                // The tag gets a solid rounded background, then a solid fill in tag_color or the
                // default blue, in the same way as the label.
                tag.setBackgroundResource(R.drawable.solid_corner_common_bg);
                String tagColor = object.getString("tag_color");
                if (TextUtils.isEmpty(tagColor)) {
                    Utils.setSolidBackground(context, tag, R.drawable.solid_corner_common_bg,
                            context.getResources().getColor(R.color.tab_talk_blue), false);
                } else {
                    Utils.setSolidBackgroundHex(context, tag, R.drawable.solid_corner_common_bg,
                            tagColor, false);
                }
            }
            final CircleImageView civAvatar = (CircleImageView) helper.getView(R.id.avatar);
            AppImageLoader.loadImageWithDefault(context, civAvatar, object.getString("avatar"), R.drawable.default_profile);
            txtName.setText(object.getString("nick_name"));
            // Tapping the name forwards to the avatar's performClick, so the name triggers
            // whatever listener the avatar has.
            txtName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    civAvatar.performClick();
                }
            });
            // The title is looked up under the normal sub-layout, so the view set here is the one
            // inside it rather than the first R.id.title found from the item root.
            TextView txtTitle = (TextView) helper.getView(R.id.item_topic_normal).findViewById(R.id.title);
            TextView txtTime = (TextView) helper.getView(R.id.time);
            ImageTextView txtReply = (ImageTextView) helper.getView(R.id.reply);
            // The reply count is shown next to a comment icon. The final argument, 3, is passed to
            // setImageText unchanged.
            txtReply.setImageText(R.drawable.comment_reply, object.getString("reply_count"), R.color.text_color_note, 3);

            txtTitle.setText(object.getText("title"));
            txtTime.setText(object.getTimeText("last_time"));
            txtTime.setVisibility(View.VISIBLE);
            txtReply.setVisibility(View.VISIBLE);
            // The click is attached to the item_topic view and not to itemView.
            LinearLayout itemTopic = (LinearLayout) helper.getView(R.id.item_topic);
            itemTopic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.handleAction(context, object.getString("action"), object.getString("action_url"), object);
                }
            });
        }
    }

    /**
     * Binds one full-width image with a title and message drawn over it, inside a FrameLayout
     * whose height follows img_ratio. Only the first data_list entry is shown.
     */
    private void bindImageTitleItem(Context context, BaseViewHolder helper, JsonObject object) {
        bindHeader(context, helper, object);

        FrameLayout container = (FrameLayout) helper.getView(R.id.container);
        float ratio = object.getFloat("img_ratio") <= 0 ? 1 : object.getFloat("img_ratio");
        List<JsonObject> dataList = object.getList("data_list");
        int columns = object.getInt("columns");

        int count = dataList.size();
        int width = Utils.getScreenWidth(context);
        if (columns > 0) {
            width = (width - Utils.dip2px(context, 5) * (columns + 1)) / columns;
        }
        // For example, a 1080px screen with 15px gaps and 1 column gives width 1050, and ratio 2
        // then gives a 525px container. With columns zero or less, the whole screen width is used.
        int height = ratio > 0.1 ? (int) (width / ratio) : width;
        // The container's existing LayoutParams are changed in place, which keeps the parent's
        // params type, and then set again so that a new layout is requested.
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.height = height;
        container.setLayoutParams(params);

        if (dataList.size() > 0) {
            final JsonObject json = dataList.get(0);
            ImageView iv_image = (ImageView) helper.getView(R.id.imageView);
            TextView tv_title = (TextView) helper.getView(R.id.title);
            TextView tv_message = (TextView) helper.getView(R.id.message);

            AppImageLoader.loadImage(context, iv_image, json.getString("image"));
            tv_title.setText(json.getString("title"));
            String colorTitle = json.getString("color");
            // One non-empty color is applied to both the title and the message; an empty one keeps
            // the layout colors.
            if (!TextUtils.isEmpty(colorTitle)) {
                tv_title.setTextColor(Color.parseColor(colorTitle));
                tv_message.setTextColor(Color.parseColor(colorTitle));
            }
            tv_message.setText(json.getString("message"));

            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.handleAction(context, json.getString("action"), json.getString("action_url"), json);
                }
            });
        }
    }

    /**
     * Binds an order row: image, name, amount, formatted order time and payment status. Each text
     * field is hidden when its value is empty or zero.
     */
    private void bindOrderItem(final Context context, BaseViewHolder helper, final JsonObject object) {
        bindHeader(context, helper, object);
        ImageView iv_order_img = (ImageView) helper.getView(R.id.iv_order_img);
        TextView tv_order_name = (TextView) helper.getView(R.id.tv_order_name);
        TextView tv_order_price = (TextView) helper.getView(R.id.tv_order_price);
        TextView tv_order_time = (TextView) helper.getView(R.id.tv_order_time);
        TextView tv_order_state = (TextView) helper.getView(R.id.tv_order_state);

        AppImageLoader.loadImage(context, iv_order_img, object.getString("image"));

        String orderName = object.getString("name");
        if (!TextUtils.isEmpty(orderName)) {
            tv_order_name.setText(orderName);
            tv_order_name.setVisibility(View.VISIBLE);
        } else {
            tv_order_name.setVisibility(View.GONE);
        }

        String price = object.getString("money");
        if (!TextUtils.isEmpty(price)) {
            tv_order_price.setText(price);
            tv_order_price.setVisibility(View.VISIBLE);
        } else {
            tv_order_price.setVisibility(View.GONE);
        }

        // add_time must be positive to show. It is turned into a string and formatted by
        // Utils.formatDate, after an order-time prefix.
        int add_time = object.getInt("add_time");
        if (add_time > 0) {
            tv_order_time.setText("订单时间：" + Utils.formatDate(String.valueOf(add_time)));
            tv_order_time.setVisibility(View.VISIBLE);
        } else {
            tv_order_time.setVisibility(View.GONE);
        }

        String pay_status = object.getString("pay_status");
        if (!TextUtils.isEmpty(pay_status)) {
            tv_order_state.setText(pay_status);
            tv_order_state.setVisibility(View.VISIBLE);
        } else {
            tv_order_state.setVisibility(View.GONE);
        }

        // Tapping the row uses Utils.openAction, which gets only action and action_url and not the
        // order object.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.openAction(context, object.getString("action"), object.getString("action_url"));
            }
        });
    }

    /**
     * Binds the first data_list entry as an avatar-style row with title, message and two values.
     * The image uses the default profile drawable both while loading and on error.
     */
    private void bindImageMessageItem(Context context, BaseViewHolder helper, JsonObject object) {
        bindHeader(context, helper, object);

        List<JsonObject> dataList = object.getList("data_list");
        if (dataList.size() > 0) {
            final JsonObject json = dataList.get(0);
            TextView tv_title = (TextView) helper.getView(R.id.title);
            TextView tv_message = (TextView) helper.getView(R.id.message);
            ImageView iv_image = (ImageView) helper.getView(R.id.image);
            TextView tv_value1 = (TextView) helper.getView(R.id.value1);
            TextView tv_value2 = (TextView) helper.getView(R.id.value2);

            tv_title.setText(json.getString("title"));
            String colorTitle = json.getString("color");
            // Any non-empty color string is parsed for the title. An empty one keeps the layout's
            // color.
            if (!TextUtils.isEmpty(colorTitle)) {
                tv_title.setTextColor(Color.parseColor(colorTitle));
            }

            AppImageLoader.loadImageWithDefaultAndError(context, iv_image, json.getString("image"), R.drawable.default_profile, R.drawable.default_profile);
            tv_message.setText(json.getString("message"));
            tv_value1.setText(json.getString("value1"));
            tv_value2.setText(json.getString("value2"));

            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.handleAction(context, json.getString("action"), json.getString("action_url"), json);
                }
            });
        }
    }

    /**
     * Binds a title, a value and an optional content line. The content view is hidden when content
     * is empty.
     */
    private void bindTitleValueItem(Context context, BaseViewHolder helper, final JsonObject object) {
        bindHeader(context, helper, object);
        TextView tv_title = (TextView) helper.getView(R.id.title);
        TextView tv_value = (TextView) helper.getView(R.id.value);
        TextView tv_content = (TextView) helper.getView(R.id.content);

        tv_title.setText(object.getString("title"));
        String color = object.getString("color");
        if (!TextUtils.isEmpty(color)) {
            tv_title.setTextColor(Color.parseColor(color));
        }
        tv_value.setText(object.getString("value"));
        String content = object.getString("content");
        if (TextUtils.isEmpty(content)) {
            tv_content.setVisibility(View.GONE);
        } else {
            tv_content.setVisibility(View.VISIBLE);
            tv_content.setText(content);
        }

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.handleAction(context, object.getString("action"), object.getString("action_url"), object);
            }
        });
    }

    /**
     * Draws one chart from chart_data, choosing a pie, bar or line sub-layout by its type. A new
     * manager object is created on every bind to fill the chosen view.
     */
    private void bindChart(Context context, BaseViewHolder helper, final JsonObject object) {
        final JsonObject chartData = object.getJsonObject("chart_data");
        // Without chart_data the method returns at once, so no chart is drawn and no click
        // listener is attached.
        if (chartData == null) return;
        String type = chartData.getString("type");
        // Each branch shows its own sub-layout, hides the other two, and puts the header text into
        // that sub-layout's title.
        if (TextUtils.equals(type, "pie")) {
            helper.setGone(R.id.item_chart_pie, true)
                    .setGone(R.id.item_chart_bar, false)
                    .setGone(R.id.item_chart_line, false)
                    .setText(R.id.tv_chart_pie_title, object.getString("header"));
            //饼状图
            PieChart pieChart = (PieChart) helper.getView(R.id.pie_chart_item);
            PieChartManager pieChartManager = new PieChartManager(pieChart);
            pieChartManager.showPieChart(chartData);
        } else if (TextUtils.equals(type, "bar")) {
            helper.setGone(R.id.item_chart_pie, false)
                    .setGone(R.id.item_chart_bar, true)
                    .setGone(R.id.item_chart_line, false)
                    .setText(R.id.tv_chart_bar_title, object.getString("header"));
            //柱状图
            BarGraphView barGraphView = (BarGraphView) helper.getView(R.id.bar_chart_graph);
            // Bar and line charts also get a RecyclerView for their legend, which their managers
            // receive along with the chart view.
            RecyclerView rvLegend = (RecyclerView) helper.getView(R.id.rv_legend);
            BarChartManager barChartManager = new BarChartManager(barGraphView, rvLegend);
            barChartManager.showBarChart(chartData);
        } else if (TextUtils.equals(type, "line")) {
            helper.setGone(R.id.item_chart_pie, false)
                    .setGone(R.id.item_chart_bar, false)
                    .setGone(R.id.item_chart_line, true)
                    .setText(R.id.tv_chart_line_title, object.getString("header"));
            LineChartView lineChartView = (LineChartView) helper.getView(R.id.line_chart_item);
            RecyclerView rvLineLegend = (RecyclerView) helper.getView(R.id.rv_line_chart_legend);
            LineChartManager lineChartManager = new LineChartManager(lineChartView,rvLineLegend);
            lineChartManager.showLineChart(chartData);
        }

        // The row's click listener is set whenever chart_data exists, even if type matches none of
        // pie, bar or line.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.openAction(context, object.getString("action"), object.getString("action_url"));
            }
        });
    }

    /**
     * Binds one account entry: an avatar plus note, edit time and pay amount. It has no header and
     * no click action.
     */
    private void bindAccountItem(Context context, BaseViewHolder helper, JsonObject object) {
        String icon = object.getString("image");
        CircleImageView imageView = (CircleImageView) helper.getView(R.id.civ_icon);
        // An empty image string loads the default profile drawable directly. Otherwise the
        // resolved URL is loaded, with that drawable as the default.
        if (TextUtils.isEmpty(icon)) {
            imageView.setImageResource(R.drawable.default_profile);
        } else {
            AppImageLoader.loadImageWithDefault(context, imageView, Utils.resolveImageUrl(icon), R.drawable.default_profile);
        }

        helper.setText(R.id.tv_account_item_title, object.getString("note"))
                .setText(R.id.tv_account_item_time, object.getTimeText("edit_time"))
                .setText(R.id.tv_account_value_change, object.getString("pay_amount"));
    }

    /**
     * Sets up the header that most show types share, using the holder's border, head, header and
     * more views. It sizes the spacer above the row and shows a title bar with an optional "more"
     * tap only when header is non-empty.
     */
    private void bindHeader(final Context context, BaseViewHolder helper, final JsonObject object) {
        View border = helper.getView(R.id.border);
        LinearLayout headerLayout = (LinearLayout) helper.getView(R.id.head);
        TextView headerTitle = (TextView) helper.getView(R.id.header);
        View more = helper.getView(R.id.more);

        // The spacer is space_type times 3dp tall. For example, space_type 2 gives 6dp (18px at 3x
        // density), and 0 gives a zero-height border.
        int height = Utils.dip2px(context, object.getInt("space_type") * 3);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT, height);
        border.setLayoutParams(param);

        final String header = object.getString("header");
        if (TextUtils.isEmpty(header)) {
            headerLayout.setVisibility(View.GONE);
        } else {
            headerLayout.setVisibility(View.VISIBLE);
            headerTitle.setText(header);
            final String url = object.getString("more_url");
            final String action = object.getString("more_action");
            // The "more" marker and the header's click listener are set only when both more_url
            // and more_action are non-empty. The tap opens that action with the header text as the
            // bundle title.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(action)) {
                more.setVisibility(View.VISIBLE);
                headerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", header);
                        Utils.handleActionWithBundle(context, action, url, bundle, object);
                    }
                });
            } else {
                more.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does the same work as bindHeader, but finds the views under the given view instead of
     * through the holder. This lets a layout with several header copies bind the one inside a
     * chosen sub-layout.
     */
    private void bindHeaderView(final Context context, View view, final JsonObject object) {
        View border = view.findViewById(R.id.border);
        LinearLayout headerLayout = (LinearLayout) view.findViewById(R.id.head);
        TextView headerTitle = (TextView) view.findViewById(R.id.header);
        View more = view.findViewById(R.id.more);

        int height = Utils.dip2px(context, object.getInt("space_type") * 3);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT, height);
        border.setLayoutParams(param);

        final String header = object.getString("header");
        if (TextUtils.isEmpty(header)) {
            headerLayout.setVisibility(View.GONE);
        } else {
            headerLayout.setVisibility(View.VISIBLE);
            headerTitle.setText(header);
            final String url = object.getString("more_url");
            final String action = object.getString("more_action");
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(action)) {
                more.setVisibility(View.VISIBLE);
                headerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", header);
                        Utils.handleActionWithBundle(context, action, url, bundle, object);
                    }
                });
            } else {
                more.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A plain course list item uses the same binder as the live, special and package course types.
     */
    private void bindCourseListItem(Context context, BaseViewHolder helper, JsonObject item) {
        bindCourseItem(context, helper, item);
    }

    /**
     * Binds a footnote row from the first data_list entry, with its own color and action. With an
     * empty list, the whole item view is hidden.
     */
    private void bindFootItem(final Context context, BaseViewHolder helper, final JsonObject object) {
        bindHeader(context, helper, object);
        TextView foot_text = (TextView) helper.getView(R.id.foot_text);
        List<JsonObject> dataList = object.getList("data_list");
        if (dataList.size() > 0) {
            final JsonObject json = dataList.get(0);
            String color = json.getString("color");
            if (!TextUtils.isEmpty(color)) {
                foot_text.setTextColor(Color.parseColor(color));
            }
            foot_text.setText(json.getString("title"));
            // Visibility is set back to VISIBLE explicitly, because a recycled holder may have
            // been hidden by an earlier bind with an empty list.
            helper.itemView.setVisibility(View.VISIBLE);

            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.handleAction(context, json.getString("action"), json.getString("action_url"), json);
                }
            });
        } else {
            helper.itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Lines up every data_list image in one horizontally scrolling row, sized so that about
     * columns images fit across the screen. Each image opens its own action.
     */
    private void bindHorizontalImages(Context context, BaseViewHolder helper, JsonObject object) {
        bindHeader(context, helper, object);
        // columns is read as a float here and defaults to 1 when it is zero or below, so
        // fractional values are allowed. For example, 2.5 leaves part of the third image showing
        // at the screen edge.
        float columns = object.getFloat("columns") <= 0 ? 1 : object.getFloat("columns");
        LinearLayout layoutContainer = (LinearLayout) helper.getView(R.id.container);

        LinearLayout view = new LinearLayout(context);
        view.setPadding(Utils.dip2px(context, 10), 0, 0, 0);
        final int devWidth = Utils.getScreenWidth(context);
        float ratio = object.getFloat("img_ratio") <= 0 ? 1 : object.getFloat("img_ratio");

        final List<JsonObject> dataList = object.getList("data_list");
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(param);

        // Only whole gaps are subtracted, because (int) columns drops the fraction. For example, a
        // 1080px screen with 15px gaps and columns 2.5 gives (1080 - 30) / 2.5 = 420px, and ratio
        // 1.4 then gives 300px high.
        int iWidth = (int) ((devWidth - Utils.dip2px(context, 5) * (int) columns) / columns);
        int iHeight = (int) (iWidth / ratio);
        LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(iWidth, iHeight);
        imgParam.rightMargin = Utils.dip2px(context, 5);

        // Every image shares imgParam, with its 5dp right margin, and loads its own picture and
        // action.
        for (final JsonObject json : dataList) {
            final RoundedImageView img = new RoundedImageView(context);
            img.setCornerRadius(Utils.dip2px(context, 5));
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setLayoutParams(imgParam);
            AppImageLoader.loadImage(context, img, json.getString("image"));
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.handleAction(context, json.getString("action"), json.getString("action_url"), json);
                }
            });
            view.addView(img);
        }
        //水平滚动控件
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(context);
        LinearLayout.LayoutParams scrollParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        horizontalScrollView.setLayoutParams(scrollParam);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        horizontalScrollView.addView(view);
        // The container is emptied only after the new row is built, and then gets the single
        // scroll view, so rebinding never stacks rows.
        layoutContainer.removeAllViews();
        layoutContainer.addView(horizontalScrollView);
    }

    /**
     * Binds a news item in one of two forms. A pinned item shows a badge and title only, and a
     * normal item shows image, title, shortened summary, type tag and comment count.
     */
    private void bindNewsItem(final Context context, BaseViewHolder helper, final JsonObject object) {
        bindHeader(context, helper, object);
        boolean isTop = object.getBoolean("ontop");
        // setGone shows item_topic_top for pinned news and item_news_normal otherwise, and hides
        // the other.
        helper.setGone(R.id.item_topic_top, isTop)
                .setGone(R.id.item_news_normal, !isTop);

        if (isTop) {
            TextView ontop = (TextView) helper.getView(R.id.ontop);
            Utils.setStrokeBackground(context, ontop, R.drawable.stroke_corner_common_bg,
                    context.getResources().getColor(R.color.topic_ontop_text_color), false);
            TextView txtTitle = (TextView) helper.getView(R.id.title);
            txtTitle.setText(object.getText("title"));
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.openAction(context, object.getString("action"), object.getString("action_url"));
                }
            });
        } else {
            ImageView image = (ImageView) helper.getView(R.id.image);
            AppImageLoader.loadImageWithDefaultAndError(context, image, object.getString("image"), R.drawable.default_image, R.drawable.news_fail);
            TextView title = (TextView) helper.getView(R.id.title);
            title.setText(object.getText("title"));
            TextView summary = (TextView) helper.getView(R.id.summary);
            // The summary passes through Utils.ellipsize with a limit of 35 and a "..." suffix
            // before it is shown.
            summary.setText(Utils.ellipsize(object.getString("summary"), 35, "..."));

            String type = object.getString("type");
            TextView tvType = (TextView) helper.getView(R.id.type);
            if (!TextUtils.isEmpty(type)) {
                tvType.setVisibility(View.VISIBLE);
                tvType.setText(type);
                // The type tag's fill color comes from the type_color hex string, which is passed
                // unparsed to setSolidBackgroundHex.
                Utils.setSolidBackgroundHex(context, tvType, R.drawable.solid_corner_common_bg,
                        object.getString("type_color"), true);
                // Any view with a click listener is clickable and takes the tap itself, so this
                // empty listener keeps taps on the type tag from opening the row's action.
                tvType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            } else {
                tvType.setVisibility(View.GONE);
            }
            TextView comment = (TextView) helper.getView(R.id.comment);
            // The reply count is put into a string resource's format to build the comment label.
            comment.setText(String.format(context.getString(R.string.news_list_comment_count),
                    object.getInt("reply_count")));
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bundle carries the item's uid and reply_url to the action target, along
                    // with the whole object.
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", object.getString("uid"));
                    bundle.putString("reply_url", object.getString("reply_url"));
                    Utils.handleActionWithBundle(context, object.getString("action"), object.getString("action_url"), bundle, object);
                }
            });
        }
    }
}
