/*
 * Shows one forum topic as a scrolling list: onListResult builds a header view from the topic
 * result, and getItemView builds one row per reply, with prepareRows giving floor numbers to the
 * replies that are not pinned. Building the header also stores the viewer's rights (pubUser,
 * isAdmin, levelNum, canEdit), the occupy state and the follow state in fields that the reply rows
 * and the response handlers read later. Each write request is tagged with a number that onSuccess
 * checks. Edit, dislike-reason and move flows open other screens and come back through
 * onActivityResult. listRequest is one shared request object: the word filter, only-author and
 * reverse toggles add parameters to it before refreshData sends it again, and several success
 * paths drop its locally cached response.
 */
package com.zalsaro.activity.topic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.activity.MessagePostActivity;
import com.zalsaro.activity.general.CommentPostActivity;
import com.zalsaro.activity.general.FullImageViewActivity;
import com.zalsaro.activity.general.SearchActivity;
import com.zalsaro.activity.general.SuggestionActivity;
import com.zalsaro.activity.mine.ProfileSettingActivity;
import com.zalsaro.activity.mine.UserInfoActivity;
import com.zalsaro.activity.study.course.SearchListActivity;
import com.zalsaro.adapter.PicRepeatAdapter;
import com.zalsaro.common.CommonListActivity;
import com.zalsaro.common.LocalJsonCache;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.entity.SelectResult;
import com.zalsaro.event.CommenEvent;
import com.zalsaro.event.EmptyEventWithResult;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.util.PrefHelper;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.BottomCommentView;
import com.zalsaro.widget.CircleImageView;
import com.zalsaro.widget.CustomDialog;
import com.zalsaro.widget.CustomToast;
import com.zalsaro.widget.ImageTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Topic detail list: the header is built from the topic result and each row is one reply. Write
 * actions go out through HttpHelper, and onSuccess(JsonObject, int) branches on their request codes.
 */
public class TopicViewActivity extends CommonListActivity {

    /**
     * 帖子地址
     */
    private String topicUrl;
    /**
     * 是否已加关注
     */
    private boolean notifyOn;
    /**
     * 是否已加收藏
     */
    private boolean isMarked;
    /**
     * 底部评论栏
     */
    private BottomCommentView commentView;
    /**
     * 关注按钮
     */
    private TextView followButton;
    /**
     * 帖子id
     */
    private String topicId = "";
    /**
     * 只看楼主时的用户ID
     */
    private String onlyAuthorUser;
    /**
     * 帖子是否锁定
     */
    public boolean locked = false;
    /**
     * 回复提交地址
     */
    private String replyUrl;

    /**
     * 帖子列表请求
     */
    private UrlHelper listRequest;

    /**
     * 帖子头部视图
     */
    private View headerView;

    /**
     * 是否逆序
     */
    private boolean reverseOrder = false;
    /**
     * 过滤类型，为word时附带word参数
     */
    private String filterType;
    /**
     * Read from the "word" extra in onCreate and sent as the word parameter only while filterType
     * equals "word"; with any other type it is stored but never added to a request.
     */
    private String filterWord;

    /**
     * 是否可以编辑当前帖子
     */
    private boolean canEdit;

    /**
     * 占贴人ID
     */
    private String occupierId;

    /**
     * 当前帖子的占领状态
     */
    private int occupyState;

    /**
     * 等级数值
     */
    private int levelNum;

    /**
     * 发布人ID
     */
    private String pubUser;

    /**
     * 是否是管理员
     */
    private boolean isAdmin;

    /**
     * 根视图，用来显示分享窗口
     */
    private View parentView;

    @Override
    public int getLayoutId() {
        return R.layout.topic_view;
    }

    /**
     * Inflates a fresh row on every call and never reuses convertView, so each listener and item
     * decoration below is attached to a new view and nothing carries over from an earlier row.
     * Several buttons depend on fields set while the header was built (pubUser, isAdmin, levelNum,
     * canEdit) and on locked from onListResult, so a row always reflects the rights from the most
     * recent header build.
     */
    @Override
    public View getItemView(int position, View convertView, ViewGroup parent,
                          final JsonObject object) {
        convertView = getLayoutInflater().inflate(R.layout.list_line_comment, parent, false);

        // uid is this reply's own id: it is the refer_id for the report, dislike and reply
        // actions, and the reply_id for like, delete and edit.
        final String uid = object.getString("uid");

        final String userId = HSApplication.getUser().getUserId();
        // isAuthor compares the current user with pubUser, the topic's publisher taken from the
        // header, not with this reply's pub_user. It chooses the screen opened by an avatar tap
        // and the branch taken by the pay button below, so on a topic the viewer published every
        // reply avatar opens ProfileSettingActivity.
        final boolean isAuthor = TextUtils.equals(pubUser, userId);
        ((TextView) convertView.findViewById(R.id.pub_time)).setText(object
                .getTimeText("pub_time"));
        final TextView contentText = (TextView) convertView
                .findViewById(R.id.content);
        final String content = object.getString("content");
        // The plain content string decides visibility and is what a long press copies, while
        // getText supplies the displayed text; LinkMovementMethod makes links inside the displayed
        // text tappable.
        if (!TextUtils.isEmpty(content)) {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(object.getText("content"));
            contentText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            contentText.setVisibility(View.GONE);
        }

        // Copies the raw content string rather than the displayed text. When content is empty the
        // view is GONE, so this listener cannot fire for an empty reply.
        contentText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setText(content);// 复制
                CustomToast.show(getResources().getString(R.string.copy_success));
                return true;
            }
        });

        // A group label marks where a run of pinned or normal replies begins. For rows pinned,
        // pinned, normal: position 0 is pinned and gets the top-reply label, position 1 matches
        // the row before it so its whole container is hidden, and position 2 differs from position
        // 1 so it gets the all-replies label. A first row that is not pinned also gets the
        // all-replies label.
        boolean isOnTop = object.getBoolean("ontop");

        TextView groupText = (TextView) convertView.findViewById(R.id.group);
        View rlyGroup = convertView.findViewById(R.id.groupContainer);

        if (position == 0 && isOnTop) {
            groupText.setText(R.string.topic_view_top_replay);
            groupText.setTextColor(getResources().getColor(
                    R.color.comment_text_color_ontop));
            groupText.setVisibility(View.VISIBLE);
        } else if ((position == 0 && !isOnTop)
                || (position >= 1 && isOnTop != getRows().get(position - 1)
                .getBoolean("ontop"))) {
            groupText.setText(R.string.topic_view_all_replay);
            groupText.setTextColor(getResources().getColor(
                    R.color.comment_text_color_all));
            groupText.setVisibility(View.VISIBLE);
        } else {
            rlyGroup.setVisibility(View.GONE);
        }

        TextView floorText = (TextView) convertView.findViewById(R.id.floor);
        // Pinned rows show no floor, which matches prepareRows assigning "floor" only to rows
        // whose ontop is false.
        if (isOnTop) {
            floorText.setVisibility(View.GONE);
        } else {
            // show_forum_index_view is formatted with the integer floor, so the string must hold
            // one integer placeholder; with rows pinned, normal, normal the two normal rows show
            // floors 1 and 2.
            floorText.setText(String.format(
                    getString(R.string.show_forum_index_view),
                    object.getInt("floor")));
            floorText.setVisibility(View.VISIBLE);
        }


        final ImageView avatar = (ImageView) convertView
                .findViewById(R.id.avatar);
        AppImageLoader.loadImageWithDefault(getContext(), avatar, object.getString("avatar"),
                R.drawable.default_profile);

        avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // user_url is read at tap time; an empty value makes the tap do nothing.
                final String userUrl = object.getString("user_url");
                if (TextUtils.isEmpty(userUrl))
                    return;
                Intent intent = new Intent();
                intent.setClass(getContext(),
                        isAuthor ? ProfileSettingActivity.class : UserInfoActivity.class);
                intent.putExtra("url", userUrl);
                startActivityForRows(intent);
            }
        });

        TextView nickText = (TextView) convertView
                .findViewById(R.id.nick_name);
        // getEllipsized limits the nick name to 8 characters.
        nickText.setText(object.getEllipsized("nick_name", 8));
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so every
        // row needs a valid level_color or building the row fails.
        nickText.setTextColor(Color.parseColor(object.getString("level_color")));


        ImageView userKind = (ImageView) convertView
                .findViewById(R.id.user_kind);

        // The level image is loaded only when level_img is non-empty; otherwise the view is
        // hidden.
        String userKindString = object.getString("level_img");
        if(!TextUtils.isEmpty(userKindString)){
            userKind.setVisibility(View.VISIBLE);
            AppImageLoader.loadImage(getContext(),userKind,userKindString);
        }else {
            userKind.setVisibility(View.GONE);
        }

        TextView levelText = (TextView) convertView
                .findViewById(R.id.level);
        // The level badge is hidden for an empty level string; otherwise it gets a stroked
        // background in the fixed color #3499F5 through Utils.setStrokeBackground.
        String levelString = object.getString("level");
        if (TextUtils.isEmpty(levelString))
            levelText.setVisibility(View.GONE);
        else {
            levelText.setVisibility(View.VISIBLE);
            levelText.setText(levelString);
            Utils.setStrokeBackground(getContext(), levelText, R.drawable.comment_user_level_bg,
                    Color.parseColor("#3499F5"), false);
        }

        ImageView genderImage = (ImageView) convertView
                .findViewById(R.id.gender);
        // Only gender 1 gets the male icon; any other value, including 0 or a missing field, shows
        // the female icon.
        int gender = object.getInt("gender");
        if (gender == 1)
            genderImage.setBackgroundResource(R.drawable.user_gender_male);
        else
            genderImage.setBackgroundResource(R.drawable.user_gender_female);

        TextView referTextView = (TextView) convertView.findViewById(R.id.refer_text);
        // The quoted text of the reply this row answered appears only when refer_text is
        // non-empty.
        if (!TextUtils.isEmpty(object.getString("refer_text"))) {
            referTextView.setText(object.getText("refer_text"));
            referTextView.setVisibility(View.VISIBLE);
        } else {
            referTextView.setVisibility(View.GONE);
        }

        RecyclerView picRepeatListView = (RecyclerView) convertView.findViewById(R.id.rv_pic_list);

        final TextView payTextView = (TextView) convertView.findViewById(R.id.tv_topic_pay);

        final ImageView payImage = (ImageView) convertView.findViewById(R.id.iv_topic_pay);

        // The pay button and its icon show only when the row has a non-empty "button" value; the
        // text is set even when both are hidden.
        if (!TextUtils.isEmpty(object.getString("button"))) {
            payTextView.setVisibility(View.VISIBLE);
            payImage.setVisibility(View.VISIBLE);
        } else {
            payTextView.setVisibility(View.GONE);
            payImage.setVisibility(View.GONE);
        }
        payTextView.setText(object.getText("button"));
        final String receiveActionUrl=object.getString("receive_action_url");
        // The click depends on the viewer and levelNum, not on this reply: the topic's author with
        // levelNum at most 1 opens receive_action_url, and a non-author admin with levelNum above
        // 1 runs reward_action with a bundle holding topic_id. Any other combination, including an
        // author who is also an admin with levelNum 2, does nothing. levelNum is the header's
        // level_num.
        payTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //是自己点了按钮
                if (isAuthor) {
                    if (levelNum <= 1) {
                        Utils.openAction(getActivity(),
                                "self",
                                receiveActionUrl);
                    }
                } else if (isAdmin && levelNum > 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("topic_id", topicId);
                    Utils.handleActionWithBundle(getActivity(),
                            object.getString("reward_action"),
                            object.getString("reward_action_url"),
                            bundle, null);
                }
            }
        });

        // The images field is one string that Utils.getImageUrls turns into a list before
        // filtering.
        ArrayList<String> picList = Utils.getImageUrls(object.getString("images"));
        ArrayList<String> imgPicList = new ArrayList<>();
        // Only entries accepted by Utils.isImageUrl are shown. If none pass, the grid is hidden.
        for (String pic : picList) {
            if (Utils.isImageUrl(pic))
                imgPicList.add(pic);
        }

        if (imgPicList.size() > 0) {
            // Three columns; the decoration below adds a 1dp gap to the bottom and right of each
            // cell.
            picRepeatListView.setLayoutManager(new GridLayoutManager(getContext(), 3));
            picRepeatListView.setHasFixedSize(true);

            //设置分割线
            picRepeatListView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // applyDimension returns a float and the cast truncates it: on a screen with
                    // density 2.625, 1dp gives 2.625, stored as 2 pixels.
                    outRect.bottom = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 1,
                            HSApplication.getInstance().getResources()
                                    .getDisplayMetrics());
                    outRect.right = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 1,
                            HSApplication.getInstance().getResources()
                                    .getDisplayMetrics());

                }
            });
            // imgPicList is also passed whole to FullImageViewActivity as image_urls, so the
            // viewer gets the same filtered images in the same order as the grid.
            PicRepeatAdapter picRepeatAdapter = new PicRepeatAdapter(R.layout.item_pic_nine);
            picRepeatAdapter.setNewData(imgPicList);
            picRepeatListView.setAdapter(picRepeatAdapter);

            picRepeatAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    // Only taps on the iv_pic_repeat_show child open the viewer; image_name says
                    // which entry of image_urls was tapped, and a null or empty item is skipped.
                    int id = view.getId();
                    String picUrl = (String) adapter.getItem(position);

                    switch (id) {
                        case R.id.iv_pic_repeat_show:
                            if (picUrl != null && !TextUtils.isEmpty(picUrl)) {
                                Intent intent = new Intent(getActivity(), FullImageViewActivity.class);
                                intent.putExtra("has_large_image", true);
                                intent.putExtra("image_name", picUrl);
                                intent.putStringArrayListExtra("image_urls", imgPicList);
                                getActivity().startActivity(intent);
                            }
                            break;
                    }
                }
            });

            picRepeatListView.setVisibility(View.VISIBLE);
        } else {
            picRepeatListView.setVisibility(View.GONE);
        }

        // Reports this reply with type "12" and its uid; the topic header uses type "11" with the
        // topic id.
        convertView.findViewById(R.id.report).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SuggestionActivity.class);
                intent.putExtra("type", "12");
                intent.putExtra("refer_id", uid);
                startActivity(intent);
            }
        });

        final ImageTextView message = (ImageTextView) convertView
                .findViewById(R.id.message);
        //删除按钮
        final ImageTextView delete = (ImageTextView) convertView
                .findViewById(R.id.delete);
        //删除并隐藏的
        final ImageTextView itvDeleteAndHide = (ImageTextView) convertView
                .findViewById(R.id.itv_delete_item);
        //编辑按钮
        final ImageTextView itvEditButton = (ImageTextView) convertView
                .findViewById(R.id.itv_edit_btn);

        // The publisher of this reply gets the delete item and loses the message button, and an
        // empty pub_user also hides message. The admin block below runs afterwards and overrides
        // both: it hides the delete item, shows message and shows the separate delete button, so
        // on an admin's own reply the message button is visible.
        if (TextUtils.equals(object.getString("pub_user"), userId)) {
            message.setVisibility(View.GONE);

            itvDeleteAndHide.setVisibility(View.VISIBLE);
            itvDeleteAndHide.setImageText(R.drawable.comment_delete,
                    getString(R.string.popwindow_show_del),
                    R.color.text_color_note, 3);
            itvDeleteAndHide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the confirm dialog; confirming sends deleteReply under code 6, which
                    // reloads the list in onSuccess.
                    confirmDeleteReply(uid);
                }
            });
        } else {
            itvDeleteAndHide.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(object.getString("pub_user")))
            message.setVisibility(View.GONE);

        if (isAdmin) {
            //如果是管理员，再将itvDeleteAndHide 隐藏
            itvDeleteAndHide.setVisibility(View.GONE);

            message.setVisibility(View.VISIBLE);
            message.setImageText(R.drawable.comment_message,
                    getString(R.string.popwindow_show_message),
                    R.color.text_color_note, 3);
            message.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(),
                            MessagePostActivity.class);
                    // Opens a message to this reply's publisher, not to the topic's author.
                    intent.putExtra("user_read", object.getString("pub_user"));
                    startActivity(intent);
                }
            });
            delete.setVisibility(View.VISIBLE);
            delete.setImageText(R.drawable.comment_delete,
                    getString(R.string.popwindow_show_del),
                    R.color.text_color_note, 3);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDeleteReply(uid);
                }
            });

        }

        // canEdit is the topic-level can_edit flag set in the header, so when it is true every
        // reply row shows an edit button. Editing opens CommentPostActivity with the reply's
        // current content, its uid as reply_id and is_edit true, under request code 9, which
        // onActivityResult answers with a full reload.
        if(canEdit){
            itvEditButton.setVisibility(View.VISIBLE);
            itvEditButton.setImageText(R.drawable.menu_normal_edit,
                    "编辑",
                    R.color.text_color_note, 3);
            itvEditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), CommentPostActivity.class);
                    intent.putExtra("title",
                            getString(R.string.title_post_comment_topic));
                    intent.putExtra("url",
                            replyUrl);
                    intent.putExtra("value",
                            content);
                    intent.putExtra("is_edit",
                            true);
                    intent.putExtra("reply_id",
                            object.getString("uid"));
                    startActivityForResult(intent, 9);
                }
            });
        }else {
            itvEditButton.setVisibility(View.GONE);
        }




        // bad_url is used both as the target of the reason screen and for cancelling a dislike.
        final String badUrl = object.getString("bad_url");
        //dislike
        final ImageTextView dislikeTextView = (ImageTextView) convertView
                .findViewById(R.id.itv_dislike);

        // Both the normal and the pressed state carry the same dislike_count text; setFocused
        // picks which one shows from is_disliked.
        dislikeTextView.setImageText(R.drawable.ic_ques_bad_default, object.getString("dislike_count"), R.color.text_color_note, 3);
        dislikeTextView.setFocusedImageText(R.drawable.ic_ques_bad_press, object.getString("dislike_count"), R.color.text_color_note);
        dislikeTextView.setFocused(object.getBoolean("is_disliked"));
        dislikeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //未点过差评时跳转到填写原因的页面，已点过则取消差评
                if (!object.getBoolean("is_disliked")) {
                    //跳转到输入差评原因的页面
                    Intent intent = new Intent(getActivity(), CommentPostActivity.class);
                    intent.putExtra("title", "差评原因");
                    intent.putExtra("refer_text", object.getString("prompt"));
                    intent.putExtra("refer_id", uid);
                    intent.putExtra("type", 1);
                    intent.putExtra("url",
                            badUrl);
                    // Request code 11: when the reason screen returns RESULT_OK, onActivityResult
                    // reloads the list and shows a success toast.
                    startActivityForResult(intent, 11);
                } else {
                    // Cancelling posts value 0 for this reply to bad_url with its own listener
                    // instead of this activity, so none of onSuccess's request-code branches run;
                    // success shows the server message and reloads, and onFailure only hides the
                    // loading indicator.
                    showLoading(true);
                    UrlHelper urlHelper = new UrlHelper(badUrl);
                    urlHelper.addParam("refer_id", uid);
                    urlHelper.addParam("value", 0);
                    new HttpHelper(getActivity())
                            .sendRequest(
                                    urlHelper,
                                    new HttpHelper.HttpListener() {

                                        @Override
                                        public boolean onFailure(int requestCode) {
                                            hideLoading();
                                            return false;
                                        }

                                        @Override
                                        public void onSuccess(JsonObject result,
                                                      int requestCode) {
                                            CustomToast.show(result.getString("msg"));
                                            TopicViewActivity.this.refreshData(true);
                                        }

                                        @Override
                                        public boolean onError(JsonObject result,
                                                         int requestCode, boolean tokenExpired) {
                                            return false;
                                        }
                                    });
                }
            }
        });

        final ImageTextView like = (ImageTextView) convertView
                .findViewById(R.id.like);
        like.setImageText(R.drawable.comment_like_no, object.getString("like_count"),
                R.color.text_color_note, 3);
        like.setFocusedImageText(R.drawable.comment_like_yes, object.getString("like_count"),
                R.color.text_color_note);
        like.setFocused(object.getBoolean("is_liked"));
        like.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The row's JsonObject and the view change before the request is sent. With
                // like_count 5 and not liked, a tap stores is_liked true and like_count 6, shows
                // 6, and posts value true under code 4, whose success drops listRequest's cached
                // response and shows the server message.
                boolean value = !like.getFocused();
                object.put("is_liked", value);
                // Writing the new count into the row object means a row built again later from the
                // same data keeps the changed count and state.
                object.put("like_count", object.getInt("like_count")
                        + (value ? 1 : -1));
                like.setText(object.getString("like_count"));
                like.setFocused(value);
                UrlHelper urlHelper = new UrlHelper("topic/likeReply");
                urlHelper.addParam("reply_id", uid);
                urlHelper.addParam("value", value);
                new HttpHelper(4, getContext()).sendRequest(urlHelper,
                        TopicViewActivity.this);
            }
        });
        final ImageTextView reply = (ImageTextView) convertView
                .findViewById(R.id.reply);
        reply.setImageText(R.drawable.comment_reply,
                getString(R.string.popwindow_show_refer),
                R.color.text_color_note, 3);
        reply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A locked topic only shows the locked dialog, the same check the bottom edit bar
                // makes in onCreate.
                if (locked) {
                    new CustomDialog.Builder(getContext())
                            .setMessage(R.string.topic_locked_message)
                            .setPositiveButton(R.string.ok, null).create().show();
                    return;
                }

                Intent intent = new Intent(getContext(), CommentPostActivity.class);
                intent.putExtra("title", getString(R.string.title_post_comment_topic));
                intent.putExtra("refer_id", uid);
                intent.putExtra("url", replyUrl);
                // Quotes at most 70 characters of the reply, ended with "...", and
                // show_forum_refer_text takes the nick name and that excerpt in that order;
                // replyUrl comes from the latest list result.
                String referText = Utils.ellipsize(object.getString("content"), 70, "...");
                intent.putExtra("refer_text", String.format(
                        getString(R.string.show_forum_refer_text),
                        object.getString("nick_name"), referText));
                startActivityForRows(intent);
            }
        });

        View view = convertView.findViewById(R.id.ll_ad);
        // A row shows its ad link only when it has an ad object. The whole title is underlined,
        // and a color of 0 leaves the layout's text color in place.
        final JsonObject ad = object.getJsonObject("ad");
        if (ad != null) {
            view.setVisibility(View.VISIBLE);
            TextView textView = (TextView) convertView.findViewById(R.id.tv_ad);
            Spannable adSpannable = new SpannableString(ad.getString("title"));
            adSpannable.setSpan(new UnderlineSpan(), 0, adSpannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            textView.setText(adSpannable);
            int color = ad.getColor("color");
            if (color != 0) {
                textView.setTextColor(color);
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole ad object goes to Utils.handleAction along with its action and
                    // action_url.
                    Utils.handleAction(getContext(), ad.getString("action"), ad.getString("action_url"), ad);
                }
            });
        } else {
            view.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Left empty: onCreate calls setRowsClickable(false), and each row handles taps through its
     * own buttons.
     */
    @Override
    public void onRowClick(View view, int position, long id, JsonObject object) {


    }

    /**
     * After a list is shown the bottom bar's reply count is updated and the locally cached
     * response for listRequest is dropped.
     */
    @Override
    public void onListShown(JsonObject result) {
        showCommentCount(result.getInt("reply_count"));
        LocalJsonCache.remove(listRequest);
    }

    /**
     * Runs the base refresh and then sends the shared listRequest with this activity as listener,
     * so the list response also passes through onSuccess. data_ver 0 is added only when
     * showLoading is true, and it goes onto the same listRequest object that later loads reuse.
     */
    @Override
    public void refreshData(boolean showLoading) {
        super.refreshData(showLoading);
        if (showLoading) {
            listRequest.addParam("data_ver", 0);
        }
        HttpHelper httpHelper = new HttpHelper(getActivity());
        httpHelper.sendRequest(listRequest, this);
    }

    /**
     * Every response sent with this activity as listener arrives here, list loads included. The
     * known codes run their side effects, and then every code, matched or not, continues to
     * super.onSuccess.
     */
    @Override
    public void onSuccess(JsonObject result, int requestCode) {
        // Clears the list divider again on each response, as onCreate does after loading.
        getListView().setDivider(null);
        if (requestCode == 1) {
            // Code 1 answers the mark menu item. The mark list cache (mark_list.php with type 1)
            // is dropped along with listRequest's. refreshMenu(!isMarked) flips the stored state:
            // when the topic was not marked, a successful mark rebuilds the menu with the selected
            // icon and sets isMarked true. updateFollowButton uses notifyOn, which the click
            // already set to the new mark value.
            LocalJsonCache.remove(listRequest);
            UrlHelper urlHelper = new UrlHelper("mark_list.php");
            urlHelper.addParam("type", 1);
            LocalJsonCache.remove(urlHelper);
            CustomToast.show(result.getString("msg"));
            refreshMenu(!isMarked);
            updateFollowButton(notifyOn);
        } else if (requestCode == 2) {
            LocalJsonCache.remove(listRequest);
            CustomToast.show(result.getString("msg"));
            updateFollowButton(notifyOn);
        } else if (requestCode == 3 || requestCode == 4) {
            LocalJsonCache.remove(listRequest);
            CustomToast.show(result.getString("msg"));
        } else if (requestCode == 6) {
            // Code 6 is a deleted reply: the list reloads and the count shown comes from
            // reply_count in the delete response.
            refreshData(true);
            LocalJsonCache.remove(listRequest);
            showCommentCount(result.getInt("reply_count"));
            CustomToast.show(result.getString("msg"));

        } else if (requestCode == 5) {
            // Code 5 is a deleted topic, so the screen closes after the message.
            LocalJsonCache.remove(listRequest);
            CustomToast.show(result.getString("msg"));
            finish();
        } else if (requestCode == 7) {
            // Code 7 carries share data; the popup is anchored to parentView and given the topic
            // id.
            Utils.showSharePopup(getContext(), parentView, result, this, "topic", topicId);
        } else if (requestCode == 123456) {
            CustomToast.show(result.getString("msg"));
        } else if (requestCode == 10) {
            //占贴操作完成
            CustomToast.show(result.getString("msg"));
        }
        super.onSuccess(result, requestCode);
    }

    @Override
    public boolean onError(JsonObject result, int requestCode,
                         boolean tokenExpired) {
        // Hides the loading indicator for every error before the base class handles it.
        hideLoading();
        return super.onError(result, requestCode, tokenExpired);
    }

    /**
     * Builds a new request from topicUrl with only the word filter. It does not carry the
     * only_user, reverse or data_ver parameters that the toggles and refreshData add to
     * listRequest, nor the 300 passed to listRequest's constructor.
     */
    @Override
    public UrlHelper getPageRequest() {
        UrlHelper urlHelper = new UrlHelper(topicUrl);
        if ("word".equals(filterType))
            urlHelper.addParam("word", filterWord);
        return urlHelper;
    }

    @Override
    public void onListResult(JsonObject result) {
        // topicId and replyUrl are set from every list result, so mark, share, like, delete, edit
        // and reply actions all use the values from the latest load.
        topicId = result.getString("uid");
        replyUrl = result.getString("reply_url");
        refreshMenu(result.getBoolean("is_marked"));
        locked = result.getBoolean("is_locked");
        // Removing the previous header before adding the new one keeps a single header after each
        // reload; headerView is still null on the first call.
        getListView().removeHeaderView(headerView);
        headerView = createHeaderView(result);
        getListView().addHeaderView(headerView);
        commentView.setVisibility(View.VISIBLE);
        // The hint tells the viewer the topic is locked instead of inviting a reply.
        commentView
                .setCommentHint(locked ? getString(R.string.topic_locked_message) : getString(R.string.show_hint_forum_replay));
        showCommentCount(result.getInt("reply_count"));
    }

    /**
     * topic_comment_count_hint takes one integer placeholder; with reply_count 12 the bar shows
     * that hint formatted with 12.
     */
    public void showCommentCount(int replyCount) {
        String bottomText = String.format(
                getString(R.string.topic_comment_count_hint), replyCount);
        commentView.setCommentCount(bottomText);
    }

    /**
     * 更新关注按钮
     *
     * @param notify 是否已经关注
     */
    private void updateFollowButton(final boolean notify) {
        // Posts the change to the UI thread, so callers on any thread can use it. followButton
        // must already exist, which createHeaderView ensures by assigning it before anything else.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (notify) {
                    followButton.setText("已关注");
                    followButton.setTextColor(getResources().getColor(
                            R.color.gray));
                    followButton.setBackgroundResource(R.drawable.bg_gray_selected);
                } else {
                    followButton.setText("+ 关注本帖");
                    followButton.setTextColor(getResources().getColor(
                            R.color.tab_talk_blue));
                    followButton.setBackgroundResource(R.drawable.blue_border_selector);
                }
            }
        });
    }

    /**
     * 刷新菜单
     */
    private void refreshMenu(final boolean isMarked) {
        // Stores the mark state and clears the menu before adding items, so repeated calls do not
        // stack duplicates. The click listener captures the isMarked parameter, which equals the
        // field value set here: when it is true, a tap sends value false and notify false and sets
        // notifyOn false, under code 1.
        this.isMarked = isMarked;
        clearMenuItems();
        addMenuItem(R.string.topic_menu_item_mark, isMarked ? R.drawable.ic_topic_collect_select
                : R.drawable.ic_topic_collect, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UrlHelper helper = new UrlHelper("topic/mark");
                helper.addParam("topic_id", topicId);
                helper.addParam("value", !isMarked);
                helper.addParam("notify", !isMarked);
                // Set before the request goes out so onSuccess code 1 can show the new follow
                // state; marking turns following on and unmarking turns it off.
                notifyOn = !isMarked;
                new HttpHelper(1, getContext()).sendRequest(helper,
                        TopicViewActivity.this);
            }
        });
        // The share item appears only when the show_share_topic preference is true; it defaults to
        // false.
        boolean canShare = PrefHelper.getBoolean("show_share_topic", false);
        if (canShare) {
            addMenuItem(R.string.topic_menu_item_share, R.drawable.ic_share_menu,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UrlHelper helper = new UrlHelper(
                                    "share/shareInfo");
                            helper.addParam("topic_id", topicId);
                            new HttpHelper(7, getContext()).sendRequest(helper,
                                    TopicViewActivity.this);
                        }
                    });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy. refreshList and payRefreshList only fire
        // between the two.
        EventBus.getDefault().register(this);
        // Row taps are switched off, matching the empty onRowClick, and paging is turned off on
        // the base list.
        setRowsClickable(false);
        setPaging(false);

        setTitle(R.string.title_topic_view);
        commentView = (BottomCommentView) findViewById(R.id.comment);
        parentView = findViewById(R.id.fl_parent_view);
        //添加回到顶部按钮
        BottomCommentView.SwitchImage switchImage = new BottomCommentView.SwitchImage();
        switchImage.imageRes = R.drawable.scroll_to_top;
        switchImage.listener = new BottomCommentView.OnBottomClickListener() {
            @Override
            public void onClick() {
                getListView().setSelection(0);
            }
        };
        commentView.addSwitchImage(switchImage);

        commentView
                .setOnEditClickListener(new BottomCommentView.OnBottomClickListener() {

                    @Override
                    public void onClick() {
                        // Replying is blocked while locked is true; locked is set from is_locked
                        // in each list result.
                        if (locked) {
                            new CustomDialog.Builder(getContext())
                                    .setMessage(R.string.topic_locked_message)
                                    .setPositiveButton(R.string.ok, null).create().show();
                            return;
                        }

                        Intent intent = new Intent(getContext(), CommentPostActivity.class);
                        intent.putExtra("title",
                                getString(R.string.title_post_comment_topic));
                        intent.putExtra("url", replyUrl);
                        TopicViewActivity.this.startActivityForRows(intent);
                        // The reply editor slides in from below while this screen stays in place.
                        overridePendingTransition(R.anim.enter_from_down,
                                R.anim.keep_activity);
                    }
                });

        commentView.setItemIndex(0);

        // topicUrl, filterType and filterWord come only from the launching intent, and reload is
        // passed to loadList together with the newly built listRequest.
        Intent intent = getIntent();
        if (intent != null) {
            topicUrl = intent.getStringExtra("url");
            filterType = intent.getStringExtra("type");
            filterWord = intent.getStringExtra("word");
            listRequest = new UrlHelper(topicUrl, 300);
            // Must match the word filter in getPageRequest().
            if ("word".equals(filterType))
                listRequest.addParam("word", filterWord);
            boolean reload = intent.getBooleanExtra("reload", false);
            loadList(listRequest, reload);
        }
        getListView().setDivider(null);
    }

    /**
     * 创建header view
     */
    @SuppressLint("InflateParams")
    public View createHeaderView(final JsonObject json) {
        // Inflates the header with no parent, which the lint suppression covers. Besides building
        // views it sets the fields pubUser, isAdmin, occupierId, occupyState, levelNum, canEdit
        // and notifyOn, which rows and callbacks read; none of these is set when hide_head is 1,
        // so in that case they keep their earlier values.
        View view = getLayoutInflater().inflate(
                R.layout.topic_view_header_view, null, false);
        View hideHeadView = view.findViewById(R.id.hide_headview);
        // followButton is taken before the hide_head check, so it is assigned on every header
        // build.
        followButton = (TextView) view.findViewById(R.id.notify);

        final TextView question = (TextView) view.findViewById(R.id.question);
        final String questionName = json.getString("question_name");
        final String uid = json.getString("uid");
        // The question line is visible in both branches; without a question_name it shows a fixed
        // text and gets no click listener.
        if (!TextUtils.isEmpty(questionName)) {
            question.setVisibility(View.VISIBLE);
            question.setText(R.string.show_forum_refer);
            question.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Utils.openAction(getContext(),
                            json.getString("question_action"),
                            json.getString("question_url"));
                }
            });

        } else {
            question.setVisibility(View.VISIBLE);
            question.setText("本帖无关联题目");
        }


        // hide_head 1 hides the whole author section, and every step below, including the field
        // updates, is skipped.
        if (json.getInt("hide_head") == 1) {
            hideHeadView.setVisibility(View.GONE);
        } else {
            final String userId = HSApplication.getUser().getUserId();
            //发布者ID
            pubUser = json.getString("pub_user");

            // Unlike the row code, this uses equals on pubUser directly; the result picks the
            // avatar's target screen and makes the pay and delete controls visible.
            final boolean isAuthor = pubUser.equals(userId);

            TextView title = (TextView) view.findViewById(R.id.title);
            // The title is turned into a plain String so the same text is shown and copied by a
            // long press.
            final String titleText = json.getText("title").toString();
            title.setText(titleText);
            title.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    copyText(titleText);
                    return true;
                }
            });

            ((TextView) view.findViewById(R.id.pub_time)).setText(json
                    .getTimeText("pub_time"));
            TextView content = (TextView) view.findViewById(R.id.content);

            // The content view is filled only when content is non-empty, but the long press below
            // always copies the raw string, empty or not.
            final String temContent = json.getString("content");
            if (!TextUtils.isEmpty(temContent))
                content.setText(json.getText("content"));

            content.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    copyText(temContent);
                    return true;
                }
            });

            final CircleImageView image = (CircleImageView) view
                    .findViewById(R.id.avatar);
            // Unlike reply avatars, the header avatar URL first goes through
            // Utils.resolveImageUrl.
            AppImageLoader.loadImageWithDefault(getContext(), image,
                    Utils.resolveImageUrl(json.getString("avatar")),
                    R.drawable.default_profile);

            image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final String user_url = json.getString("user_url");
                    if (TextUtils.isEmpty(user_url))
                        return;
                    Intent intent = new Intent();
                    intent.setClass(getContext(),
                            isAuthor ? ProfileSettingActivity.class : UserInfoActivity.class);
                    intent.putExtra("url", user_url);
                    startActivityForRows(intent);
                }
            });

            TextView nickText = (TextView) view
                    .findViewById(R.id.nick_name);
            nickText.setText(json.getEllipsized("nick_name", 8));
            nickText.setTextColor(Color.parseColor(json.getString("level_color")));

            ImageView userKind = (ImageView) view
                    .findViewById(R.id.user_kind);

            String userKindString = json.getString("level_img");
            if(!TextUtils.isEmpty(userKindString)){
                userKind.setVisibility(View.VISIBLE);
                AppImageLoader.loadImage(getContext(),userKind,userKindString);
            }else {
                userKind.setVisibility(View.GONE);
            }

            // Tapping the nick name reuses the avatar's listener, so both open the same profile
            // screen.
            nickText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击昵称直接触发头像的点击事件
                    image.performClick();
                }
            });

            TextView levelText = (TextView) view
                    .findViewById(R.id.level);
            String levelString = json.getString("level");
            if (TextUtils.isEmpty(levelString))
                levelText.setVisibility(View.GONE);
            else {
                levelText.setVisibility(View.VISIBLE);
                levelText.setText(levelString);
                Utils.setStrokeBackground(getContext(), levelText, R.drawable.comment_user_level_bg,
                        Color.parseColor("#3499F5"), false);

            }

            ImageView genderImage = (ImageView) view
                    .findViewById(R.id.gender);
            int gender = json.getInt("gender");
            if (gender == 1)
                genderImage
                        .setBackgroundResource(R.drawable.user_gender_male);
            else
                genderImage
                        .setBackgroundResource(R.drawable.user_gender_female);

            RecyclerView picRepeatListView = (RecyclerView) view.findViewById(R.id.rv_pic_list);





            // Same image filtering and grid as in reply rows: only entries accepted by
            // Utils.isImageUrl appear, and with none the grid is hidden.
            ArrayList<String> picList = Utils.getImageUrls(json.getString("images"));
            ArrayList<String> imgPicList = new ArrayList<>();
            for (String pic : picList) {
                if (Utils.isImageUrl(pic))
                    imgPicList.add(pic);
            }

                if (imgPicList.size() > 0) {
                picRepeatListView.setLayoutManager(new GridLayoutManager(getContext(), 3));
                picRepeatListView.setHasFixedSize(true);

                picRepeatListView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        outRect.bottom = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 1,
                                HSApplication.getInstance().getResources()
                                        .getDisplayMetrics());
                        outRect.right = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 1,
                                HSApplication.getInstance().getResources()
                                        .getDisplayMetrics());

                    }
                });
                PicRepeatAdapter picRepeatAdapter = new PicRepeatAdapter(R.layout.item_pic_nine);
                picRepeatAdapter.setNewData(imgPicList);
                picRepeatListView.setAdapter(picRepeatAdapter);
                picRepeatAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        int id = view.getId();
                        String picUrl = (String) adapter.getItem(position);

                        switch (id) {
                            case R.id.iv_pic_repeat_show:
                                if (picUrl != null && !TextUtils.isEmpty(picUrl)) {
                                    Intent intent = new Intent(getActivity(), FullImageViewActivity.class);
                                    intent.putExtra("has_large_image", true);
                                    intent.putExtra("image_name", picUrl);
                                    intent.putStringArrayListExtra("image_urls", imgPicList);
                                    getActivity().startActivity(intent);
                                }
                                break;
                        }
                    }
                });

                picRepeatListView.setVisibility(View.VISIBLE);
            } else {
                picRepeatListView.setVisibility(View.GONE);
            }

            // Reports the topic with type "11" and topicId.
            view.findViewById(R.id.report).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            //帖子的举报类型为11
                            Intent intent = new Intent(getContext(), SuggestionActivity.class);
                            intent.putExtra("type", "11");
                            intent.putExtra("refer_id", topicId);
                            startActivity(intent);
                        }
                    });

            final TextView payTextView = (TextView) view.findViewById(R.id.tv_topic_pay);

            final ImageView payImage = (ImageView) view.findViewById(R.id.iv_topic_pay);

            // The pay button shows when is_reward is true, or to the topic's author even without a
            // reward; its click runs reward_action for anyone who sees it.
            if (json.getBoolean("is_reward")) {
                payTextView.setVisibility(View.VISIBLE);
                payImage.setVisibility(View.VISIBLE);
            } else {
                if (isAuthor) {
                    payTextView.setVisibility(View.VISIBLE);
                    payImage.setVisibility(View.VISIBLE);
                } else {
                    payTextView.setVisibility(View.GONE);
                    payImage.setVisibility(View.GONE);
                }
            }
            payTextView.setText(json.getText("reward_amount"));
            payTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.openAction(getActivity(),
                            json.getString("reward_action"),
                            json.getString("reward_action_url"));
                }
            });

            // The reason screen gets topicId and the cancel request gets uid; both come from the
            // result's uid field, since onListResult passes the same result here after setting
            // topicId from it.
            final String badUrl = json.getString("bad_url");
            //dislike
            final ImageTextView dislikeTextView = (ImageTextView) view
                    .findViewById(R.id.ivt_dislike);

            dislikeTextView.setImageText(R.drawable.ic_ques_bad_default, json.getString("dislike_count"), R.color.text_color_note, 3);
            dislikeTextView.setFocusedImageText(R.drawable.ic_ques_bad_press, json.getString("dislike_count"), R.color.text_color_note);
            dislikeTextView.setFocused(json.getBoolean("is_disliked"));
            dislikeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //未点过差评时跳转到填写原因的页面，已点过则取消差评
                    if (!json.getBoolean("is_disliked")) {
                        //跳转到输入差评原因的页面
                        Intent intent = new Intent(getActivity(), CommentPostActivity.class);
                        intent.putExtra("refer_text", json.getString("prompt"));
                        intent.putExtra("url",
                                badUrl);
                        intent.putExtra("refer_id", topicId);
                        // Same request code 11 as reply rows, so onActivityResult reloads and
                        // toasts for both.
                        startActivityForResult(intent, 11);
                    } else {
                        showLoading(true);
                        UrlHelper urlHelper = new UrlHelper(badUrl);
                        urlHelper.addParam("refer_id", uid);
                        urlHelper.addParam("value", 0);
                        new HttpHelper(getActivity())
                                .sendRequest(
                                        urlHelper,
                                        new HttpHelper.HttpListener() {

                                            @Override
                                            public boolean onFailure(int requestCode) {
                                                hideLoading();
                                                return false;
                                            }

                                            @Override
                                            public void onSuccess(JsonObject result,
                                                          int requestCode) {
                                                CustomToast.show(result.getString("msg"));
                                                TopicViewActivity.this.refreshData(true);
                                            }

                                            @Override
                                            public boolean onError(JsonObject result,
                                                             int requestCode, boolean tokenExpired) {
                                                return false;
                                            }
                                        });
                    }

                }
            });

            final ImageTextView like = (ImageTextView) view
                    .findViewById(R.id.like);
            like.setImageText(R.drawable.comment_like_no, json.getString("like_count"),
                    R.color.text_color_note, 3);
            like.setFocusedImageText(R.drawable.comment_like_yes, json.getString("like_count"),
                    R.color.text_color_note);
            like.setFocused(json.getBoolean("is_liked"));
            like.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Same optimistic update as reply likes, but posted to topic/likeTopic under
                    // code 3. With like_count 0 and not liked, a tap shows 1 before the server
                    // answers.
                    boolean value = !like.getFocused();
                    json.put("is_liked", value);
                    json.put(
                            "like_count",
                            json.getInt("like_count")
                                    + (value ? 1 : -1));
                    like.setText(json.getString("like_count"));
                    like.setFocused(value);
                    UrlHelper urlHelper = new UrlHelper("topic/likeTopic");
                    urlHelper.addParam("topic_id", topicId);
                    urlHelper.addParam("value", value);
                    new HttpHelper(3, getContext()).sendRequest(urlHelper,
                            TopicViewActivity.this);
                }
            });

            final ImageTextView delete = (ImageTextView) view
                    .findViewById(R.id.delete);
            final ImageTextView itvDeleteTopic = (ImageTextView) view.findViewById(R.id.itv_delete_item);

            final ImageTextView itvMoveButton = (ImageTextView) view.findViewById(R.id.itv_move_btn);

            final ImageTextView message = (ImageTextView) view
                    .findViewById(R.id.message);

            final ImageTextView itvEditButton = (ImageTextView) view.findViewById(R.id.itv_edit_btn);

            final ImageTextView itvReplyBtn = (ImageTextView) view.findViewById(R.id.itv_reply_btn);

            // isAdmin is set only here, so reply rows built afterwards read this topic's admin
            // flag.
            isAdmin = json.getBoolean("is_admin");
            // The author gets the delete item and no message button; the admin block below
            // replaces the delete item with its own delete button.
            if (isAuthor) {
                message.setVisibility(View.GONE);

                itvDeleteTopic.setVisibility(View.VISIBLE);
                itvDeleteTopic.setImageText(R.drawable.comment_delete,
                        getString(R.string.popwindow_show_del),
                        R.color.text_color_note, 3);
                itvDeleteTopic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDeleteTopic(topicId);
                    }
                });
            } else {
                itvDeleteTopic.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(json.getString("pub_user")))
                message.setVisibility(View.GONE);

            final TextView tvBoard = (TextView) view
                    .findViewById(R.id.board);
            // The board link shows only for a non-empty board_name, with " >" appended, and opens
            // board_action with board_url.
            String boardName = json.getString("board_name");

            if (!TextUtils.isEmpty(boardName)) {
                tvBoard.setVisibility(View.VISIBLE);
                tvBoard.setSelected(true);
                tvBoard.setText(boardName + " >");
                tvBoard.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Utils.openAction(getContext(),
                                json.getString("board_action"),
                                json.getString("board_url"));
                    }
                });
            } else {
                tvBoard.setVisibility(View.GONE);
            }

            // Admins get move, delete, message and occupy controls, and the author's delete item
            // is hidden again.
            if (isAdmin) {
                itvDeleteTopic.setVisibility(View.GONE);
                itvMoveButton.setVisibility(View.VISIBLE);
                itvMoveButton.setImageText(R.drawable.comment_move, "移动",R.color.text_color_note,3);
                itvMoveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 移贴，当情景按钮为“移动”时，跳转到该页面
                        PrefHelper.putString("move_id", topicId);
                        Intent intent = new Intent(TopicViewActivity.this,SearchActivity.class);
                        intent.putExtra("url",json.getString("move_url"));
                        intent.putExtra("isSingle",true);
                        intent.putExtra("title",getString(R.string.search_title_material));
                        intent.putExtra("hint",getString(R.string.search_hint_material));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent,8);
                    }
                });


                delete.setVisibility(View.VISIBLE);
                delete.setImageText(R.drawable.comment_delete,
                        getString(R.string.popwindow_show_del),
                        R.color.text_color_note, 3);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDeleteTopic(topicId);
                    }
                });

                message.setVisibility(View.VISIBLE);
                message.setImageText(R.drawable.comment_message,
                        getString(R.string.popwindow_show_message),
                        R.color.text_color_note, 3);
                message.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(),
                                MessagePostActivity.class);
                        intent.putExtra("user_read", json.getString("pub_user"));
                        startActivity(intent);
                    }
                });




                itvReplyBtn.setVisibility(View.VISIBLE);

                // occupy_id decides the state: empty gives 0 (nobody), the viewer's own id gives
                // 1, any other id gives 2; states 1 and 2 share the in-progress icon.
                occupierId = json.getString("occupy_id");


                String btnTxt ;
                //根据occupierId 来进行状态的设置
                if (TextUtils.isEmpty(occupierId)) {
                    //无人占贴
                    occupyState = 0;
                    btnTxt = "我来答";
                } else if (TextUtils.equals(HSApplication.getUser().getUserId(), occupierId)) {
                    //自己占贴
                    occupyState = 1;
                    btnTxt = "我在答";
                } else {
                    occupyState = 2;
                    //就是有人答了
                    btnTxt = "有人答";
                }


                itvReplyBtn.setImageText(occupyState>0?R.drawable.topic_isreplying: R.drawable.topic_i_reply,btnTxt , R.color.text_color_note, 3);

                itvReplyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //切换状态  1变0，其余变1
                        if (occupyState == 1) {
                            occupyState = 0;
                        } else {
                            occupyState = 1;
                        }
                        //只需要传一个上面的状态 占贴的话就是1 ，释贴的话就是0
                        UrlHelper urlHelper = new UrlHelper("topic/occupy");
                        urlHelper.addParam("value",occupyState);
                        urlHelper.addParam("topic_id",topicId);
                        new HttpHelper(10, getContext()).sendRequest(urlHelper,
                                TopicViewActivity.this);


                        itvReplyBtn.setImageText(occupyState>0?R.drawable.topic_isreplying: R.drawable.topic_i_reply,occupyState>0?"我在答":"我来答", R.color.text_color_note, 3);

                            }
                        });

                        }



            // levelNum and canEdit are read here and used by every reply row's pay and edit
            // buttons.
            levelNum = json.getInt("level_num");
            canEdit = json.getBoolean("can_edit");
            if (canEdit) {
                itvEditButton.setVisibility(View.VISIBLE);
                itvEditButton.setImageText(R.drawable.menu_normal_edit,
                        "编辑",
                        R.color.text_color_note, 3);
                // Topic edits go to TopicPostActivity with the current title and content under
                // code 9, which reloads the list on return.
                itvEditButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(TopicViewActivity.this, TopicPostActivity.class);
                        intent.putExtra("title",
                                titleText);
                        intent.putExtra("value",
                                temContent);
                        intent.putExtra("topic_id",
                                topicId);
                        intent.putExtra("is_edit",
                                true);
                        startActivityForResult(intent, 9);
                    }
                });
            }else {
                itvEditButton.setVisibility(View.GONE);
            }



            // notifyOn starts from is_notify on each header build and is then flipped locally by
            // each tap.
            notifyOn = json.getBoolean("is_notify");
            updateFollowButton(notifyOn);
            followButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Flips following while sending the current isMarked as value, so the mark
                    // state is left as it is; onSuccess code 2 then redraws the button.
                    notifyOn = !notifyOn;
                    UrlHelper helper = new UrlHelper("topic/mark");
                    helper.addParam("topic_id", topicId);
                    helper.addParam("value", isMarked);
                    helper.addParam("notify", notifyOn);
                    new HttpHelper(2, getContext()).sendRequest(helper,
                            TopicViewActivity.this);
                }
            });

            final ImageTextView onlyAuthorButton = (ImageTextView) view
                    .findViewById(R.id.only_author);
            onlyAuthorButton.setImageText(R.drawable.common_checkbox_no,
                    getString(R.string.topic_head_only_floor),
                    R.color.text_color_note, 3);
            onlyAuthorButton.setFocusedImageText(R.drawable.common_checkbox_yes,
                    getString(R.string.topic_head_only_floor),
                    R.color.text_color_note);
            // onlyAuthorUser outlives header rebuilds, so the checkbox comes back checked after
            // the reload it triggered.
            onlyAuthorButton
                    .setFocused(!TextUtils.isEmpty(onlyAuthorUser));
            onlyAuthorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Turning the filter off sends only_user as an empty string rather than
                    // removing it; turning it on sends the topic publisher's pub_user.
                    boolean onlyAuthor = !onlyAuthorButton.getFocused();
                    onlyAuthorButton.setFocused(onlyAuthor);
                    onlyAuthorUser = onlyAuthor ? json
                            .getString("pub_user") : "";
                    listRequest.addParam("only_user",
                            onlyAuthorUser);
                    refreshData(true);
                }
            });
            final ImageTextView reverseButton = (ImageTextView) view
                    .findViewById(R.id.reverse);
            reverseButton.setImageText(R.drawable.common_checkbox_no,
                    getString(R.string.topic_head_reserse_order),
                    R.color.text_color_note, 3);
            reverseButton.setFocusedImageText(R.drawable.common_checkbox_yes,
                    getString(R.string.topic_head_reserse_order),
                    R.color.text_color_note);
            // reverseOrder also outlives header rebuilds and is sent as the reverse parameter on
            // listRequest before the reload.
            reverseButton.setFocused(reverseOrder);
            reverseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reverseOrder = !reverseOrder;
                    reverseButton.setFocused(reverseOrder);
                    listRequest.addParam("reverse",
                            reverseOrder);
                    refreshData(true);
                }
            });

            View adView = view.findViewById(R.id.ll_ad);
            final JsonObject ad = json.getJsonObject("ad");
            // Same ad handling as in rows, except here the whole ad container takes the tap
            // instead of the text view.
            if (ad != null) {
                adView.setVisibility(View.VISIBLE);
                TextView textView = (TextView) view.findViewById(R.id.tv_ad);
                Spannable adSpannable = new SpannableString(ad.getString("title"));
                adSpannable.setSpan(new UnderlineSpan(), 0, adSpannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                textView.setText(adSpannable);
                int color = ad.getColor("color");
                if (color != 0) {
                    textView.setTextColor(color);
                }

                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.handleAction(getContext(), ad.getString("action"), ad.getString("action_url"), ad);
                    }
                });
            } else {
                adView.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start here pairs with page end in onPause, both under the same page name.
        MobclickAgent.onPageStart("TopicViewActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TopicViewActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * 复制文本.
     *
     * @param text the text
     */
    private void copyText(String text) {
        // Shared by the header's title and content long presses; reply rows copy inline with the
        // same toast.
        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(text);// 复制
        CustomToast.show(getResources().getString(R.string.copy_success));
    }

    /**
     * Confirming sends deleteReply for replyId under code 6; cancel only closes the dialog.
     */
    private void confirmDeleteReply(final String replyId) {
        new CustomDialog.Builder(getContext())
                .setMessage(getString(R.string.forum_message_delete))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UrlHelper helper = new UrlHelper("topic/deleteReply");
                        helper.addParam("reply_id", replyId);
                        new HttpHelper(6, getContext()).sendRequest(helper,
                                TopicViewActivity.this);
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * The topicId parameter hides the field of the same name; callers pass the field. Confirming
     * sends deleteTopic under code 5, whose success closes the screen.
     */
    private void confirmDeleteTopic(final String topicId) {
        new CustomDialog.Builder(getContext())
                .setMessage(getString(R.string.forum_message_delete))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UrlHelper helper = new UrlHelper("topic/deleteTopic");
                        helper.addParam("topic_id", topicId);
                        new HttpHelper(5, getContext()).sendRequest(helper,
                                TopicViewActivity.this);
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }


    /**
     * Lets anonymous listeners and HttpHelper calls get this activity as an Activity.
     */
    public Activity getActivity() {
        return this;
    }


    @Override
    public void prepareRows(List<JsonObject> list) {
        // Floors count only rows that are not pinned, starting at 1: for pinned, normal, pinned,
        // normal the normal rows get floors 1 and 2 and the pinned rows get no floor.
        int autoInc = 1;
        for (int i = 0; i < list.size(); i++) {
            JsonObject row = list.get(i);
            if (!row.getBoolean("ontop")) {
                row.put("floor", autoInc);
                ++autoInc;
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so no events reach this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * eventbus事件响应，收到类型为18的事件时重新请求数据
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void refreshList(CommenEvent event) {

        // sticky = true means a CommenEvent posted before registration is delivered right after
        // the register call in onCreate; only type 18 reloads.
        if (event.getType() == 18) {
            refreshData(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payRefreshList(EmptyEventWithResult emptyEventWithResult) {
            // Every EmptyEventWithResult reloads the list; the event's contents are not read.
            refreshData(true);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed returns do nothing for any request code.
        if (resultCode == RESULT_OK) {
            // For code 0 the list loads more when it is on its last page, or reloads fully when it
            // has no rows; otherwise nothing happens.
            if (requestCode == 0) {
                if (isLastPage())
                    loadMore(true);
                else if (getRows().size() == 0)
                    refreshData(true);
            }
            if (requestCode == 8) {
                //为了安全起见，进行非空判断
                if (data == null)
                    return;

                // Only the value of the last SelectResult is kept. An empty list or empty value
                // clears the stored move_id and shows an error toast.
                ArrayList<SelectResult> resultList = data.getParcelableArrayListExtra("selectResult");
                String dir = "";
                if (resultList != null && resultList.size() > 0) {
                    for (SelectResult result : resultList) {
                        dir = result.getValue();
                    }
                }
                if (!TextUtils.isEmpty(dir)) {

                    // The chosen value becomes the url for SearchListActivity, and the move_id
                    // stored by the move tap is left in place.
                    Intent intent = new Intent(this, SearchListActivity.class);
                    intent.putExtra("url", dir);
                    startActivity(intent);
                } else {
                    PrefHelper.putString("move_id", "");
                    CustomToast.show("数据出错！请重试！");
                }
            } else if (requestCode == 11) {
                // Code 11 comes back from a dislike reason screen, for the topic or a reply.
                refreshData(true);
                CustomToast.show("操作成功");
            }

            // Checked apart from the if/else chain above, so any RESULT_OK edit return reloads the
            // list.
            if (requestCode == 9) {
                refreshData(true);
            }
        }
    }
}
