/*
 * Drives the topic page, a ListView with a header for the topic and one row per reply, against the
 * test server as different signed-in users. Helpers sign in by calling the server directly, build
 * rows through the activity's own getItemView, and play the post page it starts for replies,
 * reasons and edits, handing its result back by hand. After each action the tests check the screen
 * and also the server's stored state, fetched again with call.
 */
package com.zalsaro.activity.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.ServerTestBase;
import com.zalsaro.activity.general.FullImageViewActivity;
import com.zalsaro.activity.general.SearchActivity;
import com.zalsaro.activity.mine.UserInfoActivity;
import com.zalsaro.activity.study.course.SearchListActivity;
import com.zalsaro.entity.SelectResult;
import com.zalsaro.event.CommenEvent;
import com.zalsaro.event.EmptyEventWithResult;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.util.PrefHelper;
import com.zalsaro.widget.ImageTextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class TopicViewActivityTest extends ServerTestBase {

    /** A server answer, as the signed-in user. */
    private JsonObject call(String url) throws Exception {
        // The listener stores the answer in a one-element array that waitFor polls; a failure with
        // no body leaves it null, so the wait ends in an AssertionError after 10 seconds.
        final JsonObject[] out = new JsonObject[1];
        new HttpHelper(RuntimeEnvironment.getApplication()).sendRequest(new UrlHelper(url), new HttpHelper.HttpListener() {
            public void onSuccess(JsonObject json, int code) {
                out[0] = json;
            }

            // Error answers return their body as well, so tests can read a field such as status
            // 400.
            public boolean onError(JsonObject json, int code, boolean expired) {
                out[0] = json;
                return true;
            }

            public boolean onFailure(int code) {
                return true;
            }
        });
        waitFor(() -> out[0] != null);
        return out[0];
    }

    private void login(String name, String password) throws Exception {
        JsonObject user = call("user/login?username=" + name + "&password=" + password);
        // Stores the returned user_id and token as the current user for later requests and
        // screens.
        HSApplication.setUser(user.getString("user_id"), user.getString("token"));
    }

    private TopicViewActivity open(String id) throws Exception {
        TopicViewActivity a = Robolectric.buildActivity(TopicViewActivity.class,
                new Intent().putExtra("url", "topic/view?topic_id=" + id)).setup().get();
        // The header is added only once the topic has loaded, so its presence marks the page as
        // ready.
        waitFor(() -> header(a) != null);
        return a;
    }

    private View header(TopicViewActivity a) {
        return a.getListView().getHeaderViewsCount() == 0 ? null : shadowOf(a.getListView()).getHeaderViews().get(0);
    }

    private View row(TopicViewActivity a, int i) {
        // Builds a fresh row view for reply i from the activity's row data, so no list layout is
        // needed.
        return a.getItemView(i, null, a.getListView(), a.getRows().get(i));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static boolean shown(View v, int id) {
        return v.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Waits for a reload that shows the number of rows. */
    private void reloaded(TopicViewActivity a, int rows) throws Exception {
        waitFor(() -> a.getRows().size() == rows);
    }

    /** Runs the started post page with the text typed; its result goes back to the topic page. */
    private void post(TopicViewActivity a, String text) throws Exception {
        // The post page is whatever activity the last tap started, built from that same intent.
        Intent intent = shadowOf(a).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        ((EditText) page.findViewById(R.id.et_post_content)).setText(text);
        page.findViewById(R.id.btn_post_submit).performClick();
        waitFor(page::isFinishing);
        // The post page must finish with RESULT_OK; the result is then handed to the topic page as
        // if it had returned there.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, null);
    }

    private void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void opensHeaderAndFloorsAndFilters() throws Exception {
        login("student", "secret1");
        TopicViewActivity a = open("1");
        View h = header(a);
        // As seen by student, topic 1 has a title, author, level, board, a reward, a follow
        // button, two pictures and four replies.
        assertEquals("这道极限题怎么做？", text(h, R.id.title));
        assertEquals("小红", text(h, R.id.nick_name));
        assertEquals("Lv2", text(h, R.id.level));
        assertEquals("数学讨论 >", text(h, R.id.board));
        assertEquals("悬赏 5 元", text(h, R.id.tv_topic_pay));
        assertEquals("+ 关注本帖", text(h, R.id.notify));
        assertEquals(2, ((RecyclerView) h.findViewById(R.id.rv_pic_list)).getAdapter().getItemCount());
        assertEquals(4, a.getRows().size());
        // floors: the pinned reply has none; group labels at the first row and where ontop changes
        assertEquals("置顶回复", text(row(a, 0), R.id.group));
        assertFalse(shown(row(a, 0), R.id.floor));
        assertEquals("全部回复", text(row(a, 1), R.id.group));
        assertEquals("1楼", text(row(a, 1), R.id.floor));
        assertFalse(shown(row(a, 2), R.id.groupContainer));
        assertEquals("3楼", text(row(a, 3), R.id.floor));
        // Reversing the order reloads the replies; the wait ends when row 1 comes from uid 14, and
        // that row still reads 1楼.
        h.findViewById(R.id.reverse).performClick();
        waitFor(() -> a.getRows().get(1).getString("uid").equals("14"));
        assertEquals("1楼", text(row(a, 1), R.id.floor));
        // Only-author mode keeps a single row.
        header(a).findViewById(R.id.only_author).performClick();
        reloaded(a, 1);
        assertEquals("谢谢！我画了图。", a.getRows().get(0).getString("content"));
    }

    @Test
    public void likesTopicAndReply() throws Exception {
        login("student", "secret1");
        TopicViewActivity a = open("1");
        ImageTextView like = (ImageTextView) header(a).findViewById(R.id.like);
        // The like shows on screen at once, the count going from 1 to 2, and the server count is
        // polled afterwards.
        like.performClick();
        assertTrue(like.getFocused());
        assertEquals("2", like.getText().toString());
        waitFor(() -> call("topic/view?topic_id=1").getInt("like_count") == 2);
        ImageTextView replyLike = (ImageTextView) row(a, 1).findViewById(R.id.like);
        replyLike.performClick();
        assertEquals("2", replyLike.getText().toString());
        waitFor(() -> call("topic/view?topic_id=1").getList().get(1).getInt("like_count") == 2);
    }

    @Test
    public void followsMarksAndShares() throws Exception {
        login("student", "secret1");
        // With show_share_topic set in the app's preferences, the list menu has a share item next
        // to the mark item, so it has two children.
        RuntimeEnvironment.getApplication().getSharedPreferences("zalsaro", 0).edit().putBoolean("show_share_topic", true).apply();
        TopicViewActivity a = open("1");
        header(a).findViewById(R.id.notify).performClick();
        waitFor(() -> "已关注".equals(text(header(a), R.id.notify)));
        assertTrue(call("topic/view?topic_id=1").getBoolean("is_notify"));
        ViewGroup menu = (ViewGroup) a.findViewById(R.id.ll_list_menu);
        assertEquals(2, menu.getChildCount());
        menu.getChildAt(0).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(call("topic/view?topic_id=1").getBoolean("is_marked"));
        ((ViewGroup) a.findViewById(R.id.ll_list_menu)).getChildAt(1).performClick();
        // The share popup appears later, so the test waits for it before tapping send.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_share_send).performClick();
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void dislikesAndCancels() throws Exception {
        login("student", "secret1");
        TopicViewActivity a = open("1");
        // Disliking asks for a reason on the post page before it is sent.
        row(a, 2).findViewById(R.id.itv_dislike).performClick();
        post(a, "答非所问");
        waitFor(() -> a.getRows().get(2).getBoolean("is_disliked"));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        ImageTextView dislike = (ImageTextView) row(a, 2).findViewById(R.id.itv_dislike);
        assertTrue(dislike.getFocused());
        assertEquals("1", dislike.getText().toString());
        // A second tap cancels without asking for a reason, and the server count goes back to 0.
        dislike.performClick();
        waitFor(() -> !a.getRows().get(2).getBoolean("is_disliked"));
        assertEquals(0, call("topic/view?topic_id=1").getList().get(2).getInt("dislike_count"));
    }

    @Test
    public void deletesAfterConfirmAndChoosesButtons() throws Exception {
        login("student", "secret1");
        TopicViewActivity a = open("1");
        View h = header(a);
        // On topic 1 student gets no delete, move or edit button on the header and no delete on
        // row 2, but row 1 can be deleted.
        assertFalse(shown(h, R.id.itv_delete_item) || shown(h, R.id.delete) || shown(h, R.id.itv_move_btn) || shown(h, R.id.itv_edit_btn));
        assertFalse(shown(row(a, 2), R.id.itv_delete_item));
        // The server count stays the same until the dialog is confirmed.
        row(a, 1).findViewById(R.id.itv_delete_item).performClick();
        assertEquals(4, call("topic/view?topic_id=1").getInt("reply_count"));
        confirm();
        reloaded(a, 3);
        assertEquals(3, call("topic/view?topic_id=1").getInt("reply_count"));
        // On topic 2, student's own, edit shows and message does not; deleting it closes the page,
        // and the server then answers 400 for that topic.
        TopicViewActivity own = open("2");
        assertTrue(shown(header(own), R.id.itv_edit_btn) && !shown(header(own), R.id.message));
        header(own).findViewById(R.id.itv_delete_item).performClick();
        confirm();
        waitFor(own::isFinishing);
        assertEquals(400, call("topic/view?topic_id=2").getInt("status"));
    }

    @Test
    public void repliesAndEditsReload() throws Exception {
        login("student", "secret1");
        TopicViewActivity a = open("1");
        a.findViewById(R.id.tv_comment_edit).performClick();
        post(a, "新的回复");
        // A new reply reloads the list to five rows, and the new row reads 4楼.
        reloaded(a, 5);
        assertEquals("4楼", text(row(a, 4), R.id.floor));
        TopicViewActivity own = open("2");
        header(own).findViewById(R.id.itv_edit_btn).performClick();
        post(own, "改过的内容");
        // Editing the topic replaces the header content once the page reloads.
        waitFor(() -> "改过的内容".equals(text(header(own), R.id.content)));
    }

    @Test
    public void adminOccupiesAndMoves() throws Exception {
        login("admin", "secret2");
        TopicViewActivity a = open("1");
        View h = header(a);
        // Admin sees delete and message on the header in place of the delete item, and delete on
        // replies.
        assertTrue(shown(h, R.id.delete) && shown(h, R.id.message) && !shown(h, R.id.itv_delete_item));
        assertTrue(shown(row(a, 1), R.id.delete) && !shown(row(a, 0), R.id.itv_delete_item));
        assertEquals("我来答", text(h, R.id.itv_reply_btn));
        h.findViewById(R.id.itv_reply_btn).performClick();
        // The occupy label changes at once; the server then records 1002 as occupy_id, and topic 2
        // opened afterwards shows 有人答.
        assertEquals("我在答", text(h, R.id.itv_reply_btn));
        waitFor(() -> "1002".equals(call("topic/view?topic_id=1").getString("occupy_id")));
        assertEquals("有人答", text(header(open("2")), R.id.itv_reply_btn));

        // Moving stores the topic id under move_id and opens a board search; picking the second of
        // two results returns to the topic page, which opens that board's list.
        h.findViewById(R.id.itv_move_btn).performClick();
        assertEquals("1", PrefHelper.getString("move_id", ""));
        Intent searchIntent = shadowOf(a).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, searchIntent).setup().get();
        ListView found = (ListView) search.findViewById(R.id.lv_search);
        waitFor(() -> found.getAdapter().getCount() == 2);
        found.performItemClick(found.getAdapter().getView(1, null, found), 1, 1);
        shadowOf(a).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        Intent listIntent = shadowOf(a).getNextStartedActivity();
        assertEquals("topic/board?board_id=2", listIntent.getStringExtra("url"));
        SearchListActivity board = Robolectric.buildActivity(SearchListActivity.class, listIntent).setup().get();
        // Moving there finishes the board page, updates the topic's board label and clears
        // move_id.
        board.findViewById(R.id.btn_move_here).performClick();
        waitFor(board::isFinishing);
        waitFor(() -> "英语讨论 >".equals(text(header(a), R.id.board)));
        assertEquals("", PrefHelper.getString("move_id", ""));

        // A search result with an empty selection list also clears move_id, but shows an error
        // toast.
        PrefHelper.putString("move_id", "1");
        shadowOf(a).receiveResult(searchIntent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("selectResult", new ArrayList<SelectResult>()));
        assertEquals("", PrefHelper.getString("move_id", ""));
        assertEquals("数据出错！请重试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eventsReload() throws Exception {
        login("student", "secret1");
        TopicViewActivity a = open("1");
        // Replies are added on the server directly, so only the posted event makes the page
        // reload; either event type adds one row each time.
        call("topic/reply?topic_id=1&content=one");
        EventBus.getDefault().post(new CommenEvent(18));
        reloaded(a, 5);
        call("topic/reply?topic_id=1&content=two");
        EventBus.getDefault().post(new EmptyEventWithResult(null));
        reloaded(a, 6);
    }

    @Test
    public void lockedTopicBlocksReplying() throws Exception {
        login("student", "secret1");
        // Topic 3 is locked: the reply box opens a dialog with the locked message and starts no
        // post page.
        TopicViewActivity a = open("3");
        a.findViewById(R.id.tv_comment_edit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(a.getString(R.string.topic_locked_message), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void opensPagesFromTaps() throws Exception {
        login("student", "secret1");
        TopicViewActivity a = open("1");
        RecyclerView pics = (RecyclerView) header(a).findViewById(R.id.rv_pic_list);
        // A height spec of 0 is UNSPECIFIED, so the list takes the height its rows need at width
        // 400.
        pics.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), 0);
        pics.layout(0, 0, 400, pics.getMeasuredHeight());
        // Tapping the second picture opens the image viewer with both picture URLs.
        pics.getChildAt(1).findViewById(R.id.iv_pic_repeat_show).performClick();
        Intent image = shadowOf(a).getNextStartedActivity();
        assertEquals(2, image.getStringArrayListExtra("image_urls").size());
        // Only checks that the viewer sets up with that intent.
        Robolectric.buildActivity(FullImageViewActivity.class, image).setup();
        header(a).findViewById(R.id.avatar).performClick();
        Intent user = shadowOf(a).getNextStartedActivity();
        // The user page loads the author's profile from the server.
        TextView name = Robolectric.buildActivity(UserInfoActivity.class, user).setup().get().findViewById(R.id.nick_name);
        waitFor(() -> "小红".equals(name.getText().toString()));
        row(a, 1).findViewById(R.id.avatar).performClick();
        assertEquals(UserInfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Long-pressing reply text copies it and confirms with a toast.
        row(a, 1).findViewById(R.id.content).performLongClick();
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        // Reporting asks for a reason through the post page, here 广告.
        row(a, 2).findViewById(R.id.report).performClick();
        post(a, "广告");
        // The ad area in the header opens topic 2.
        header(a).findViewById(R.id.ll_ad).performClick();
        assertEquals("topic/view?topic_id=2", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
    }
}
