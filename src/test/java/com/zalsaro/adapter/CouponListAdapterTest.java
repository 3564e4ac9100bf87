/*
 * Tests CouponListAdapter through CouponActivity, opened from the coupon feed action with status
 * 0. Tabs are switched by clicking the view tagged with a status string, and a switch counts as
 * done only once a new adapter is set with the expected row count. Rows are then read through
 * their view holders by adapter position, checking drawables by source resource, colours, texts
 * and what the use button does. The activity and list fields are shared by all helpers and reset
 * by openFromFeed.
 */
package com.zalsaro.adapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.ServerTestBase;
import com.zalsaro.activity.mine.coupon.CouponActivity;
import com.zalsaro.activity.topic.TopicViewActivity;
import com.zalsaro.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A 1200 dp tall screen lets RecyclerView lay out all four rows; findViewHolderForAdapterPosition
 * returns null for rows that are not laid out.
 */
@Config(qualifiers = "h1200dp")
public class CouponListAdapterTest extends ServerTestBase {
    private CouponActivity activity;
    private RecyclerView list;

    private void openFromFeed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Utils.openAction(app, "coupon", "coupon/list?status=0");
        activity = Robolectric.buildActivity(CouponActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        list = activity.findViewById(R.id.rv_coupon_list);
        // Status 0 yields four coupons, one for each style the tests check.
        waitFor(() -> list.getChildCount() == 4);
    }

    private void showStatus(String status, int rows) throws Exception {
        // The old adapter is captured because a tab click installs a new one. Waiting only on the
        // row count could pass while the previous list still shows.
        final RecyclerView.Adapter old = list.getAdapter();
        // Status tabs are found by their tag, which equals the status string, anywhere under the
        // content view.
        activity.findViewById(android.R.id.content).findViewWithTag(status).performClick();
        waitFor(() -> list.getAdapter() != old && list.getChildCount() == rows);
    }

    private <T extends View> T view(int row, int id) {
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    private int image(int row, int id) {
        // Gives the drawable resource an ImageView was set from, compared against R.drawable ids.
        return shadowOf(((ImageView) view(row, id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int row, int id) {
        return ((TextView) view(row, id)).getText().toString();
    }

    @Test
    public void eachStatusShowsItsOwnStyle() throws Exception {
        openFromFeed();
        for (int i = 0; i < 4; i++) {
            assertTrue(list.findViewHolderForAdapterPosition(i) instanceof CouponListAdapter.CouponViewHolder);
        }
        // Row 0 is a claimable coupon, with the right-hand tag, the new badge, the claim label,
        // the status-0 number colour and the normal currency icon.
        assertEquals(View.VISIBLE, view(0, R.id.stv_coupon_tag_right).getVisibility());
        assertEquals(View.VISIBLE, view(0, R.id.iv_coupon_item_new_tag).getVisibility());
        assertEquals("领取", text(0, R.id.tv_coupon_item_use));
        assertEquals(0xFFF50029, ((TextView) view(0, R.id.tv_coupon_item_num)).getCurrentTextColor());
        assertEquals(R.drawable.ic_coupon_rmb, image(0, R.id.iv_coupon_rmb));
        // The coupon without sections and button.
        for (int id : new int[]{R.id.tv_coupon_item_content, R.id.tv_coupon_item_num, R.id.tv_coupon_item_limit, R.id.tv_coupon_item_time_limit}) {
            assertEquals("", text(3, id));
        }
        assertNotEquals(View.VISIBLE, view(3, R.id.tv_coupon_item_use).getVisibility());

        // Status 1 stamps the coupon with the used image, greys the currency icon, and hides both
        // the button and the tag.
        showStatus("1", 1);
        assertEquals(R.drawable.ic_coupon_used, image(0, R.id.iv_coupon_item_has_use));
        assertEquals(R.drawable.ic_coupon_rmb_grey, image(0, R.id.iv_coupon_rmb));
        assertNotEquals(View.VISIBLE, view(0, R.id.tv_coupon_item_use).getVisibility());
        assertNotEquals(View.VISIBLE, view(0, R.id.stv_coupon_tag_right).getVisibility());

        // Status -2 uses the expired stamp and a grey number colour.
        showStatus("-2", 1);
        assertEquals(R.drawable.ic_coupon_time_out, image(0, R.id.iv_coupon_item_has_use));
        assertEquals(0xFFCCCCCC, ((TextView) view(0, R.id.tv_coupon_item_num)).getCurrentTextColor());

        // Status 4 keeps the button visible on a grey background, with no click listener, and
        // shows no stamp.
        showStatus("4", 1);
        View use = view(0, R.id.tv_coupon_item_use);
        assertEquals(View.VISIBLE, use.getVisibility());
        assertEquals(R.drawable.ic_coupon_get_grey, shadowOf(use.getBackground()).getCreatedFromResId());
        assertFalse(use.hasOnClickListeners());
        assertNotEquals(View.VISIBLE, view(0, R.id.iv_coupon_item_has_use).getVisibility());
    }

    @Test
    public void theThreeButtonKindsRun() throws Exception {
        openFromFeed();
        Application app = RuntimeEnvironment.getApplication();
        // "self": the server receives the coupon, and the list shows its new button.
        view(0, R.id.tv_coupon_item_use).performClick();
        waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()) && list.getChildCount() == 4
                && "去使用".equals(text(0, R.id.tv_coupon_item_use)));
        assertNull(shadowOf(app).getNextStartedActivity());
        // An empty action opens its url.
        view(2, R.id.tv_coupon_item_use).performClick();
        // Row 2 has an empty action, so it opens its url as an ACTION_VIEW intent and the coupon
        // screen stays open.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com/coupon/rules", web.getDataString());
        assertFalse(activity.isFinishing());
        // Any other action opens its screen and closes this one.
        view(1, R.id.tv_coupon_item_use).performClick();
        Intent topic = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicViewActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("topic/view?topic_id=1", topic.getStringExtra("url"));
        assertTrue(activity.isFinishing());
    }
}
