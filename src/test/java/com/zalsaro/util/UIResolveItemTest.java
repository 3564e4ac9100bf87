/*
 * Binds feed items with UIResolveItem.getInstance().bindItem, using a show-type number and a
 * layout inflated into a BaseViewHolder, then inspects the views that result. Most checks bind one
 * holder twice, as RecyclerView recycling does. They show that a second bind rebuilds rather than
 * appends, and that views hidden for one item come back for the next item that has them. Helpers
 * build a JSON list of n titled items and describe a grid's container as its per-row child counts.
 */
package com.zalsaro.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.zalsaro.R;
import com.zalsaro.ServerTestBase;
import com.zalsaro.network.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class UIResolveItemTest extends ServerTestBase {
    private Activity context;

    @Before
    public void setUp() {
        context = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private BaseViewHolder bind(int layout, int type, String json) throws Exception {
        // The layout is inflated with no parent, as a stand-alone row.
        BaseViewHolder holder = new BaseViewHolder(LayoutInflater.from(context).inflate(layout, null));
        UIResolveItem.getInstance().bindItem(context, type, holder, new JsonObject(json));
        return holder;
    }

    /**
     * For example, items(2) gives [{"title":"t0"},{"title":"t1"}].
     */
    private static String items(int n) {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < n; i++) {
            out.append(i > 0 ? "," : "").append("{\"title\":\"t").append(i).append("\"}");
        }
        return out.append("]").toString();
    }

    /** The children of each row of the grid's container, e.g. "3,3,1". */
    private static String rows(BaseViewHolder holder) {
        LinearLayout container = holder.getView(R.id.container);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            // A child that is not a LinearLayout counts as 0, so a divider between rows appears as
            // a 0 entry.
            out.append(i > 0 ? "," : "").append(row instanceof LinearLayout ? ((LinearLayout) row).getChildCount() : 0);
        }
        return out.toString();
    }

    /** The rows of a grid bound twice to one holder, as a recycled one is. */
    private String grid(int type, String json) throws Exception {
        BaseViewHolder holder = bind(R.layout.show_type_common, type, json);
        // If the rebuild appended rather than replaced rows, the counts would double after this
        // second bind.
        UIResolveItem.getInstance().bindItem(context, type, holder, new JsonObject(json));
        return rows(holder);
    }

    @Test
    public void gridsFillRowsOfTheirColumns() throws Exception {
        // 7 items in 3 columns make rows of 3, 3 and 1; type 5 with 6 items in 4 columns makes 4
        // and 2.
        assertEquals("3,3,1", grid(18, "{columns:3,data_list:" + items(7) + "}"));
        assertEquals("4,2", grid(5, "{columns:4,data_list:" + items(6) + "}"));
        // Type 16 puts a divider between rows: 5 items in 2 columns give 2, 0, 2, 0, 1.
        assertEquals("2,0,2,0,1", grid(16, "{columns:2,data_list:" + items(5) + "}"));
        // a short last row is filled up with blanks
        assertEquals("2,2", grid(9, "{columns:2,data_list:" + items(3) + "}"));
        // 4 items in 3 columns pad out to 3 and 3. Without a columns value no rows are built.
        assertEquals("3,3", grid(8, "{columns:3,data_list:" + items(4) + "}"));
        assertEquals("", grid(18, "{data_list:" + items(3) + "}"));
    }

    @Test
    public void headerHiddenWithoutHeader() throws Exception {
        // With no header the head is hidden, and space_type 2 sets the border height to 6 dp.
        BaseViewHolder holder = bind(R.layout.show_type_common, 18, "{space_type:2}");
        assertEquals(View.GONE, holder.getView(R.id.head).getVisibility());
        assertEquals(Utils.dip2px(context, 6), holder.getView(R.id.border).getLayoutParams().height);
        holder = bind(R.layout.show_type_common, 18, "{header:'分类'}");
        assertEquals(View.VISIBLE, holder.getView(R.id.head).getVisibility());
        assertEquals(View.GONE, holder.getView(R.id.more).getVisibility());
        // The more button shows only when both more_action and more_url are present.
        holder = bind(R.layout.show_type_common, 18, "{header:'分类',more_action:'coupon',more_url:'coupon/list'}");
        assertEquals(View.VISIBLE, holder.getView(R.id.more).getVisibility());
    }

    @Test
    public void recycledRowShowsOnlyItsOwnContent() throws Exception {
        // The first bind shows a discount. The rebind with a header, more and an origin price must
        // hide that discount, and the third bind, without an origin price, must hide it again.
        BaseViewHolder course = bind(R.layout.show_type_course, 2, "{show_price:'¥188',price_discount:'7.5折'}");
        UIResolveItem.getInstance().bindItem(context, 2, course,
                new JsonObject("{header:'精品',more_action:'coupon',more_url:'c',show_price:'¥188',price_origin:'¥99'}"));
        assertEquals(View.VISIBLE, course.getView(R.id.head).getVisibility());
        assertEquals(View.VISIBLE, course.getView(R.id.more).getVisibility());
        assertEquals(View.GONE, course.getView(R.id.tv_course_discount).getVisibility());
        UIResolveItem.getInstance().bindItem(context, 2, course, new JsonObject("{show_price:'¥188',price_discount:'7.5折'}"));
        assertEquals(View.GONE, course.getView(R.id.pv_origin_price).getVisibility());
        // the topic row binds its header inside the visible branch
        BaseViewHolder topic = bind(R.layout.show_type_topic_item, 4, "{ontop:true}");
        UIResolveItem.getInstance().bindItem(context, 4, topic, new JsonObject("{ontop:true,header:'话题'}"));
        assertEquals(View.VISIBLE, topic.getView(R.id.item_topic_top).findViewById(R.id.head).getVisibility());
        // a text row holds its texts and dividers once
        BaseViewHolder texts = bind(R.layout.show_type_texts, 17, "{data_list:" + items(3) + "}");
        UIResolveItem.getInstance().bindItem(context, 17, texts, new JsonObject("{data_list:" + items(3) + "}"));
        // Three texts and two dividers give 5 children, even after two binds.
        assertEquals(5, ((LinearLayout) texts.getView(R.id.ll_texts_container)).getChildCount());
        // a subtitle or footer hidden for one row shows for the next that has one
        BaseViewHolder material = bind(R.layout.show_type_material, 25, "{}");
        UIResolveItem.getInstance().bindItem(context, 25, material, new JsonObject("{summary:'s'}"));
        assertEquals(View.VISIBLE, material.getView(R.id.summary).getVisibility());
        // A manage row with no data_list hides the whole item, and binding one item makes it
        // visible again.
        BaseViewHolder foot = bind(R.layout.show_type_manage, 33, "{}");
        UIResolveItem.getInstance().bindItem(context, 33, foot, new JsonObject("{data_list:" + items(1) + "}"));
        assertEquals(View.VISIBLE, foot.itemView.getVisibility());
    }

    @Test
    public void courseLineShowsTheFirstPresent() throws Exception {
        // The course line takes the first field present, in this order: message with its HTML tags
        // stripped, team name with a prefix, expire days, expire time formatted by
        // Utils.formatDate, then summary. When none is present the line is hidden.
        String[][] cases = {{"message:'<b>限时</b>',team_name:'王',expire_days:3", "限时"},
                {"team_name:'王',expire_days:3", "主讲：王"},
                {"expire_days:3,expire_time:1798761600,summary:'s'", "有效期：3天"},
                {"expire_time:1798761600,summary:'s'", "有效期至：" + Utils.formatDate("1798761600")},
                {"summary:'s'", "s"}};
        for (String[] c : cases) {
            TextView line = bind(R.layout.show_type_course, 2, "{" + c[0] + "}").getView(R.id.tv_course_common_item);
            assertEquals(c[1], line.getText().toString());
        }
        assertEquals(View.GONE, bind(R.layout.show_type_course, 2, "{}").getView(R.id.tv_course_common_item).getVisibility());
    }

    @Test
    public void chartTypeChoosesItsSection() throws Exception {
        // Pie, bar and line each show only their own section. "map" matches no index, so all three
        // stay gone.
        int[] sections = {R.id.item_chart_pie, R.id.item_chart_bar, R.id.item_chart_line};
        String[] types = {"pie", "bar", "line", "map"};
        for (int t = 0; t < types.length; t++) {
            BaseViewHolder holder = bind(R.layout.show_type_item_chart, 49,
                    "{header:'h',chart_data:{type:'" + types[t] + "',labels:'a,b',list:[{title:'x',color:'#123456',value:1,values:'1,2'}]}}");
            for (int s = 0; s < sections.length; s++) {
                // The type name plus the section index labels any failing case.
                assertEquals(types[t] + s, s == t ? View.VISIBLE : View.GONE, holder.getView(sections[s]).getVisibility());
            }
        }
    }
}
