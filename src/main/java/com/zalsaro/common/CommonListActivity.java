package com.zalsaro.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

/**
 * A list screen: the layout's ListView (id list_view) with header views, filled from the rows
 * ("list") of a list request answered with request code 0; with paging on, b() plus "page" loads
 * the next page at the end of the list. Menu items go into the layout's ll_list_menu.
 */
public abstract class CommonListActivity extends CommonActivity implements HttpHelper.HttpListener {
    private static final int CODE_LIST = 0;
    private static final int CODE_MORE = -1;

    private ListView listView;
    private final JsonAdapter adapter = new JsonAdapter();
    private List<JsonObject> data = new ArrayList<>();
    private UrlHelper request;
    private boolean rowsClickable = true;
    private boolean paging = true;
    private boolean lastPage;
    private boolean loadingMore;
    private int page = 1;

    /** The view of a row. */
    public abstract View a(int position, View convertView, ViewGroup parent, JsonObject object);

    /** A tap on a row (when rows are clickable, see e(boolean)). */
    public void a(View view, int position, long id, JsonObject object) {
    }

    /** The list answer arrived, before its rows show. */
    public void a(JsonObject result) {
    }

    /** The rows of an answer, before they show. */
    public void a(List<JsonObject> list) {
    }

    /** The list answer has been shown. */
    public void b(JsonObject result) {
    }

    /** The request of the list's next pages. */
    public UrlHelper b() {
        return new UrlHelper(request.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int row = position - listView.getHeaderViewsCount();
                if (rowsClickable && row >= 0 && row < data.size()) {
                    a(view, row, id, data.get(row));
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (paging && !lastPage && !loadingMore && request != null && first + visible >= total) {
                    g(false);
                }
            }
        });
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        ((TextView) findViewById(R.id.tv_list_title)).setText(title);
    }

    /** Rows clickable or not. */
    public void e(boolean clickable) {
        rowsClickable = clickable;
    }

    /** Paging on or off; off, the first answer holds every row. */
    public void b(boolean paging) {
        this.paging = paging;
    }

    public JsonAdapter e() {
        return adapter;
    }

    public ListView f() {
        return listView;
    }

    /** The rows shown. */
    public List<JsonObject> g() {
        return data;
    }

    /** True when every row is shown: the last page has come. */
    public boolean i() {
        return lastPage;
    }

    /** Loads the rows after those shown: the next page, or, without paging, the whole list again. */
    public void g(boolean showLoading) {
        if (!paging) {
            refreshData(showLoading);
            return;
        }
        if (showLoading) {
            showLoading();
        }
        loadingMore = true;
        UrlHelper next = b();
        next.addParam("page", page + 1);
        new HttpHelper(CODE_MORE, this).sendRequest(next, this);
    }

    public LayoutInflater r() {
        return getLayoutInflater();
    }

    /** Opens a screen whose OK result (request code 0) brings the new rows. */
    public void a(Intent intent) {
        startActivityForResult(intent, 0);
    }

    /** The text's background: the drawable in the colour given, as a border or (fill) solid. */
    public void b(TextView view, int drawableRes, int color, boolean fill) {
        Utils.setStrokeBackground(this, view, drawableRes, color, fill);
    }

    /** Loads the list request; reload drops its kept answer first. */
    public void a(UrlHelper request, boolean reload) {
        this.request = request;
        if (reload) {
            LocalJsonCache.b(request);
        }
        showLoading();
        new HttpHelper(CODE_LIST, this).sendRequest(request, this);
    }

    /** A menu item of the title bar. */
    public void a(int titleRes, int iconRes, View.OnClickListener listener) {
        TextView item = (TextView) r().inflate(R.layout.item_list_menu, (ViewGroup) findViewById(R.id.ll_list_menu), false);
        item.setText(titleRes);
        item.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        item.setOnClickListener(listener);
        ((ViewGroup) findViewById(R.id.ll_list_menu)).addView(item);
    }

    /** Removes the menu items. */
    public void s() {
        ((ViewGroup) findViewById(R.id.ll_list_menu)).removeAllViews();
    }

    /**
     * Subclasses send the list request again (request code 0); this shows the loading page.
     */
    @Override
    public void refreshData(boolean showLoading) {
        super.refreshData(showLoading);
        page = 1;
        if (showLoading) {
            showLoading();
        }
    }

    @Override
    public void onSuccess(JsonObject result, int requestCode) {
        if (requestCode == CODE_LIST || requestCode == CODE_MORE) {
            List<JsonObject> rows = result.getList();
            lastPage = !paging || rows.isEmpty();
            if (requestCode == CODE_MORE) {
                page += rows.isEmpty() ? 0 : 1;
                loadingMore = false;
                rows.addAll(0, data);
            }
            a(result);
            a(rows);
            data = rows;
            adapter.notifyDataSetChanged();
            b(result);
            onDataLoaded(result);
        }
    }

    @Override
    public boolean onError(JsonObject result, int requestCode, boolean tokenExpired) {
        loadingMore = false;
        CustomToast.show(result.getString("msg"));
        return false;
    }

    /** The adapter of the rows. */
    public class JsonAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        public JsonObject a(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return CommonListActivity.this.a(position, convertView, parent, data.get(position));
        }
    }
}
