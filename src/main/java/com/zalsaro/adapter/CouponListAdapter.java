/*
 * Binds coupon JSON records to list rows, styling all rows by one status string set through
 * setStatus. Texts and colours come from each record's text, value, condition and dead_line
 * objects, with fixed fallbacks when one is absent. Status "0" shows a usable coupon with its
 * action button, "1" and "-2" grey the row and show a used or expired stamp, and "4" greys it and
 * removes the button's click handling. Other status values get only the shared text, label and
 * button setup.
 */
package com.zalsaro.adapter;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalsaro.R;
import com.zalsaro.activity.mine.coupon.CouponActivity;
import com.zalsaro.network.JsonObject;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.SlantedTextView;

import java.util.List;

/**
 * @description: the adapter for coupon
 */
public class CouponListAdapter extends BaseQuickAdapter {

    /**
     * Applies to all rows at once; bindItem compares it as a string against "0", "1", "-2" and
     * "4".
     */
    private String status;

    public CouponListAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        // Supplies the adapter's own holder type so convert can cast to it.
        return new CouponViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object item) {
        // Every item must be a JsonObject; anything else throws on the cast.
        CouponViewHolder couponViewHolder = (CouponViewHolder) baseViewHolder;
        JsonObject itemBean = (JsonObject) item;
        bindItem(couponViewHolder, itemBean);
    }


    protected void bindItem(final CouponViewHolder holder, final JsonObject item) {

        holder.addOnClickListener(R.id.tv_coupon_item_use);

        // Without a button object the use button is hidden; with one, a tap sends the row's
        // current adapter position in the bundle as item_position.
        final JsonObject button = item.getJsonObject("button");
        if (button != null) {
            holder.getView(R.id.tv_coupon_item_use).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("item_position", holder.getAdapterPosition());
                    // Action "self" is handled with the bundle, an empty action is only opened,
                    // and any other action is opened and then the host is closed, which requires
                    // the context to be a CouponActivity.
                    if (TextUtils.equals(button.getString("action"), "self")) {
                        Utils.handleActionWithBundle(mContext, button.getString("action"), button.getString("action_url"), bundle, null);
                    } else if (TextUtils.isEmpty(button.getString("action"))) {
                        Utils.openAction(mContext, button.getString("action"), button.getString("action_url"));
                    } else {
                        Utils.openAction(mContext, button.getString("action"), button.getString("action_url"));
                        ((CouponActivity) mContext).finish();
                    }
                }
            });
        } else {
            holder.setVisible(R.id.tv_coupon_item_use, false);
        }

        SlantedTextView slantedTextView = holder.getView(R.id.stv_coupon_tag_right);
        JsonObject labelBean = item.getJsonObject("label");
        // The corner label shows only when the record has a label object, using its text, text
        // colour and background colour.
        if (labelBean != null) {
            slantedTextView.setVisibility(View.VISIBLE);
            slantedTextView.setLabelText(labelBean.getString("text"))
                    .setLabelTextColor(labelBean.getColor("color"))
                    .setLabelBackgroundColor(labelBean.getColor("bg_color"));
        } else {
            slantedTextView.setVisibility(View.GONE);
        }

        final JsonObject condition = item.getJsonObject("condition"); //"使用条件"
        final JsonObject deadLine = item.getJsonObject("dead_line");  //"有效期"
        final JsonObject value = item.getJsonObject("value");         //"数值"
        final JsonObject text = item.getJsonObject("text");           //"标题"
        // An absent object sets the field to an empty string, so a recycled row does not keep its
        // old text.
        holder.setText(R.id.tv_coupon_item_content, text == null ? "" : text.getString("text"))
                .setText(R.id.tv_coupon_item_num, value == null ? "" : value.getString("text"))
                .setText(R.id.tv_coupon_item_limit, condition == null ? "" : condition.getString("text"))
                .setText(R.id.tv_coupon_item_time_limit, deadLine == null ? "" : deadLine.getString("text"));


        // Usable coupon: the button's bg_color fills both stroke and background, or the default
        // red without a button, and the new tag shows only when is_new is "1".
        if ("0".equals(this.status)) {
            setBackgroundStyle(holder.getView(R.id.tv_coupon_item_use), button != null ? button.getColor("bg_color") : mContext.getResources().getColor(R.color.color_f50029), button != null ? button.getColor("bg_color") : mContext.getResources().getColor(R.color.color_f50029));
            holder.setTextColor(R.id.tv_coupon_item_num, value != null ? value.getColor("color") : mContext.getResources().getColor(R.color.color_f50029))
                    .setTextColor(R.id.tv_coupon_item_limit, condition != null ? condition.getColor("color") : mContext.getResources().getColor(R.color.color_999999))
                    .setTextColor(R.id.tv_coupon_item_content, text != null ? text.getColor("color") : mContext.getResources().getColor(R.color.text_color_333333))
                    .setTextColor(R.id.tv_coupon_item_time_limit, deadLine != null ? deadLine.getColor("color") : mContext.getResources().getColor(R.color.color_999999))
                    .setTextColor(R.id.tv_coupon_item_use, button != null ? button.getColor("color") : mContext.getResources().getColor(R.color.white))
                    .setText(R.id.tv_coupon_item_use, button == null ? "" : button.getString("text"))
                    .setVisible(R.id.tv_coupon_item_use, button != null)
                    .setVisible(R.id.iv_coupon_item_new_tag, TextUtils.equals("1", item.getString("is_new")))
                    .setVisible(R.id.iv_coupon_item_has_use, false)
                    .setImageResource(R.id.iv_coupon_rmb, R.drawable.ic_coupon_rmb);
        } else if ("1".equals(this.status)) {
            // Used coupon: JSON colours still win when present, otherwise grey; the button, new
            // tag and corner label are hidden and the used stamp shown.
            holder.setTextColor(R.id.tv_coupon_item_num, value != null ? value.getColor("color") : mContext.getResources().getColor(R.color.color_cccccc))
                    .setTextColor(R.id.tv_coupon_item_limit, condition != null ? condition.getColor("color") : mContext.getResources().getColor(R.color.color_cccccc))
                    .setTextColor(R.id.tv_coupon_item_content, text != null ? text.getColor("color") : mContext.getResources().getColor(R.color.color_cccccc))
                    .setTextColor(R.id.tv_coupon_item_time_limit, deadLine != null ? deadLine.getColor("color") : mContext.getResources().getColor(R.color.color_cccccc))
                    .setVisible(R.id.tv_coupon_item_use, false)
                    .setVisible(R.id.iv_coupon_item_new_tag, false)
                    .setVisible(R.id.iv_coupon_item_has_use, true)
                    .setVisible(R.id.stv_coupon_tag_right, false)
                    .setImageResource(R.id.iv_coupon_item_has_use, R.drawable.ic_coupon_used)
                    .setImageResource(R.id.iv_coupon_rmb, R.drawable.ic_coupon_rmb_grey);
        } else if ("-2".equals(this.status)) {
            // Expired coupon: the same grey layout as status "1" but with the timed-out stamp.
            holder.setTextColor(R.id.tv_coupon_item_num, value != null ? value.getColor("color") : mContext.getResources().getColor(R.color.color_cccccc))
                    .setTextColor(R.id.tv_coupon_item_limit, condition != null ? condition.getColor("color") : mContext.getResources().getColor(R.color.color_cccccc))
                    .setTextColor(R.id.tv_coupon_item_content, text != null ? text.getColor("color") : mContext.getResources().getColor(R.color.color_cccccc))
                    .setTextColor(R.id.tv_coupon_item_time_limit, deadLine != null ? deadLine.getColor("color") : mContext.getResources().getColor(R.color.color_cccccc))
                    .setVisible(R.id.tv_coupon_item_use, false)
                    .setVisible(R.id.iv_coupon_item_new_tag, false)
                    .setVisible(R.id.iv_coupon_item_has_use, true)
                    .setVisible(R.id.stv_coupon_tag_right, false)
                    .setImageResource(R.id.iv_coupon_item_has_use, R.drawable.ic_coupon_time_out)
                    .setImageResource(R.id.iv_coupon_rmb, R.drawable.ic_coupon_rmb_grey);
        } else if ("4".equals(this.status)) {
            // Only the title keeps its JSON colour here; the other three texts are always grey,
            // and the button stays visible on a grey background.
            holder.setTextColor(R.id.tv_coupon_item_content, text != null ? text.getColor("color") : mContext.getResources().getColor(R.color.color_cccccc))
                    .setTextColor(R.id.tv_coupon_item_num, mContext.getResources().getColor(R.color.color_cccccc))
                    .setTextColor(R.id.tv_coupon_item_limit, mContext.getResources().getColor(R.color.color_cccccc))
                    .setTextColor(R.id.tv_coupon_item_time_limit, mContext.getResources().getColor(R.color.color_cccccc))
                    .setVisible(R.id.tv_coupon_item_use, true)
                    .setVisible(R.id.iv_coupon_item_new_tag, false)
                    .setVisible(R.id.iv_coupon_item_has_use, false)
                    .setVisible(R.id.stv_coupon_tag_right, false)
                    .setBackgroundRes(R.id.tv_coupon_item_use, R.drawable.ic_coupon_get_grey)
                    .setImageResource(R.id.iv_coupon_rmb, R.drawable.ic_coupon_rmb_grey);
            // Clears the click listener set above so the greyed button does nothing.
            holder.getView(R.id.tv_coupon_item_use).setOnClickListener(null);
        }
    }

    /**
     * Rounded background with the given stroke and fill colours.
     */
    private void setBackgroundStyle(View view, int strokeColor, int fillColor) {
        // The corner radius is read from a dimension and then passed through dip2px as a dp value;
        // the stroke is given a width of 0 dp.
        GradientDrawable drawable = new GradientDrawable();
        int radius = (int) mContext.getResources().getDimension(R.dimen.px_100);
        drawable.setColor(fillColor);
        drawable.setCornerRadius(Utils.dip2px(mContext, radius));
        drawable.setStroke(Utils.dip2px(mContext, 0), strokeColor);
        view.setBackground(drawable);
    }


    /**
     * Read on every bind, so rows already bound keep their look until they are bound again.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Plain holder with no extra state, giving createBaseViewHolder a concrete type.
     */
    class CouponViewHolder extends BaseViewHolder {

        public CouponViewHolder(View view) {
            super(view);
        }
    }
}
