/*
 * Drives the home feed screen against the test server. Small MainActivity subclasses swap in
 * request URLs that give an empty page, an unknown endpoint or a failing load-more. The helpers
 * lay out the RecyclerView by hand so that rows bind and the footer asks for the next page. Tests
 * read rows back as text by walking view trees, and compare started intents with the expected
 * screens and url extras. Each test first calls start, which sets the activity and list fields the
 * helpers use.
 */
package com.zalsaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.ServerTestBase;
import com.zalsaro.activity.home.word.WordBankActivity;
import com.zalsaro.activity.home.word.WordNotebookActivity;
import com.zalsaro.activity.mine.coupon.CouponActivity;
import com.zalsaro.activity.question.QuestionShowActivity;
import com.zalsaro.activity.study.course.CourseDetailActivity;
import com.zalsaro.activity.study.course.PayCourseActivity;
import com.zalsaro.activity.topic.TopicViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

public class MainActivityTest extends ServerTestBase {
    /**
     * Asks for page 9, which the test server answers with no rows.
     */
    public static class Empty extends MainActivity {
        @Override
        protected String getRequestUrl() {
            return "home/feed?page=9";
        }
    }

    public static class Broken extends MainActivity {
        @Override
        protected String getRequestUrl() {
            return "home/none";
        }
    }

    /**
     * Only the load-more request fails; the first page still loads.
     */
    public static class BrokenMore extends MainActivity {
        @Override
        protected String getLoadMoreUrl() {
            return "home/none";
        }
    }

    private MainActivity activity;
    private RecyclerView list;

    private void start(Class<? extends MainActivity> type) {
        activity = Robolectric.buildActivity(type).setup().get();
        list = activity.findViewById(R.id.rv_content_list);
    }

    /**
     * Counts data rows only: the loop stops at the first position where getItem gives null, so the
     * footer row counted by getItemCount is left out. Example: 10 rows plus a footer give rows()
     * 10 and getItemCount() 11.
     */
    private int rows() {
        int n = 0;
        while (((BaseQuickAdapter) list.getAdapter()).getItem(n) != null) {
            n++;
        }
        return n;
    }

    /** Lays the list out with the row in view. */
    private View show(int position) {
        // The measure and layout at the list's own size run the layout pass that scrollToPosition
        // asks for, so the row at that position is bound and its view holder can be found; binding
        // the footer position is what starts the next page's load.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(0, list.getTop(), list.getWidth(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls to the footer until the feed's 36 rows are in. */
    private void loadAll() throws Exception {
        // n runs 10, 20, 30, 40 and expected is capped at 36, giving 10, 20, 30, 36. Each pass
        // waits for that many rows plus a footer, then shows the footer at position expected to
        // load the next page; the last pass shows the footer after row 36.
        for (int n = 10; n <= 40; n += 10) {
            int expected = Math.min(n, 36);
            waitFor(() -> rows() == expected && list.getAdapter().getItemCount() > expected);
            show(expected);
        }
    }

    /**
     * Collects every TextView text under view depth-first, each followed by '|', so a layout's
     * labels can be matched as one string such as "暂无内容|".
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void pagesAppendUntilEmptyAndFirstPageReplaces() throws Exception {
        start(MainActivity.class);
        assertEquals("首页", ((TextView) activity.findViewById(R.id.tv_title_common)).getText());
        loadAll();
        // Position 36 is the footer after the last row; it shows the end-of-list text while the
        // row count stays 36.
        waitFor(() -> texts(show(36)).contains("没有更多了"));
        assertEquals(36, rows());
        // A refresh with true reloads the first page and replaces the 36 rows instead of appending
        // to them.
        activity.refreshData(true);
        waitFor(() -> rows() == 10);
    }

    @Test
    public void everyShowTypeIsBound() throws Exception {
        start(MainActivity.class);
        loadAll();
        Set<Integer> types = new HashSet<>();
        for (int i = 0; i < 36; i++) {
            types.add(list.getChildViewHolder(show(i)).getItemViewType());
        }
        assertEquals(32, types.size());
        ViewGroup banner = show(1).findViewById(R.id.bannerView);
        TextView marquee = show(3).findViewById(R.id.tv_marquee_v);
        assertEquals(3, banner.getChildCount());
        assertEquals("新课上线：高等数学精讲", marquee.getText().toString());
        // Advancing the main looper clock by 3 seconds lets the banner and the marquee rotate: the
        // banner's second page becomes visible and the marquee moves to its next line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, banner.getChildAt(1).getVisibility());
        assertEquals("领取新人优惠券", marquee.getText().toString());
        // The course image arrives asynchronously, so the test polls until a bitmap is set.
        waitFor(() -> ((ImageView) show(5).findViewById(R.id.iv_course_img)).getDrawable() instanceof BitmapDrawable);
        assertTrue(texts(show(24)).contains("张华|副教授|女|主讲高等数学十年|北方大学|数学学院"));
        assertTrue(texts(show(32)).contains("每周做题|■ 数学|■ 英语"));
    }

    @Test
    public void emptyFirstPageShowsEmptyLayout() throws Exception {
        start(Empty.class);
        waitFor(() -> texts(show(0)).equals("暂无内容|"));
    }

    @Test
    public void failedFirstPageShowsFailureAndToastUnlessTokenExpired() throws Exception {
        start(Broken.class);
        waitFor(() -> texts(show(0)).startsWith("加载失败|"));
        // The toast carries the error message from the server's answer.
        assertEquals("no such endpoint: home/none", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // With user 1001 and the token "stale", the same failure page shows but no toast is
        // raised.
        HSApplication.setUser("1001", "stale");
        start(Broken.class);
        waitFor(() -> texts(show(0)).startsWith("加载失败|"));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void noAnswerShowsFailurePageWhoseRetryReloads() throws Exception {
        // Stopping the server first makes the first request fail with no answer at all.
        server.stop();
        start(MainActivity.class);
        waitFor(() -> shownRetry(activity.findViewById(android.R.id.content)) != null);
        // startServer brings up a new server and rewrites server_url, so the retry reaches it.
        startServer();
        shownRetry(activity.findViewById(android.R.id.content)).performClick();
        waitFor(() -> rows() == 10);
        assertEquals(null, shownRetry(activity.findViewById(android.R.id.content)));
    }

    private View shownRetry(View view) {
        // Matches only a shown TextView whose text equals the list_retry string, searching
        // children depth-first and returning the first match.
        if (view instanceof TextView && view.isShown() && activity.getString(R.string.list_retry).contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownRetry(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void failedLoadMoreMarksFooter() throws Exception {
        start(BrokenMore.class);
        waitFor(() -> rows() == 10 && list.getAdapter().getItemCount() == 11);
        show(10);
        // The failed load-more keeps the 10 rows and turns the footer into a tap-to-retry label.
        waitFor(() -> texts(show(10)).contains("加载失败，点击重试"));
        assertEquals(10, rows());
    }

    @Test
    public void tappingItemsOpensTheirScreens() throws Exception {
        start(MainActivity.class);
        loadAll();
        // Each entry holds the row position, the id of the view to tap inside that row or 0 for
        // the whole row, the expected activity class and the expected url extra.
        Object[][] taps = {{5, 0, CourseDetailActivity.class, "course/detail?course_id=1"},
                {7, 0, PayCourseActivity.class, "orders/page?goods_id=2"},
                {15, 0, CouponActivity.class, "coupon/list?status=0"},
                {20, 0, QuestionShowActivity.class, "question/set?set_id=1"},
                {19, R.id.ll_attach_view, WordBankActivity.class, "dict/wordBanks"},
                {30, 0, WordNotebookActivity.class, "dict/notebook"},
                {17, R.id.item_topic_top, TopicViewActivity.class, "topic/view?topic_id=1"}};
        for (Object[] tap : taps) {
            View row = show((Integer) tap[0]);
            ((int) tap[1] == 0 ? row : row.findViewById((Integer) tap[1])).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) tap[2]).getName(), next.getComponent().getClassName());
            assertEquals(tap[3], next.getStringExtra("url"));
        }
        // A course row tapped on a course's page opens its action in place of that page.
        activity = Robolectric.buildActivity(CourseDetailActivity.class,
                new Intent().putExtra("url", "course/detail?course_id=1")).setup().get();
        list = activity.findViewById(R.id.rv_content_list);
        waitFor(() -> rows() > 0);
        show(0).performClick();
        assertEquals(CourseDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The current course page finishes, so the new one replaces it instead of stacking on it.
        assertTrue(activity.isFinishing());
    }
}
