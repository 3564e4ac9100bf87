/*
 * Base list screen: a subclass calls loadList with its request, the rows from the answer's list
 * fill the ListView through the inner adapter, and getItemView draws each row. With paging on,
 * scrolling to the end sends getPageRequest plus page+1 under code -1. That answer is appended to
 * the rows already shown, and page advances only when rows came back. An empty page, or paging
 * turned off, marks the last page and stops further loads. The hooks onListResult, prepareRows and
 * onListShown run in that order on every answer, and onDataLoaded then hides the loading page.
 */
package com.zalsaro.common;

import android.content.Intent;
import android.os.Bundle;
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
import com.zalsaro.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

/**
 * A list screen: the layout's ListView (id list_view) with header views, filled from the rows
 * ("list") of a list request answered with request code 0; with paging on, getPageRequest() plus "page" loads
 * the next page at the end of the list. Menu items go into the layout's ll_list_menu.
 */
public abstract class CommonListActivity extends CommonActivity implements HttpHelper.HttpListener {
    /**
     * These are the request codes of this class's own calls; onSuccess ignores answers under any
     * other code.
     */
    private static final int CODE_LIST = 0;
    private static final int CODE_MORE = -1;

    private ListView listView;
    private final JsonAdapter adapter = new JsonAdapter();
    /**
     * Each answer replaces this with a new list; getRows returns the current list, which a later
     * answer swaps out.
     */
    private List<JsonObject> data = new ArrayList<>();
    private UrlHelper request;
    private boolean rowsClickable = true;
    private boolean paging = true;
    private boolean lastPage;
    /**
     * Set while a next-page request is out, so onScroll, which fires repeatedly, sends only one
     * request at a time.
     */
    private boolean loadingMore;
    /**
     * Holds the last page received, and the next request asks for page + 1. For example, after the
     * first answer the scroll load asks for page 2, and a non-empty answer moves page to 2.
     */
    private int page = 1;

    /** The view of a row. */
    public abstract View getItemView(int position, View convertView, ViewGroup parent, JsonObject object);

    /** A tap on a row (when rows are clickable, see setRowsClickable). */
    public void onRowClick(View view, int position, long id, JsonObject object) {
    }

    /** The list answer arrived, before its rows show. */
    public void onListResult(JsonObject result) {
    }

    /** The rows of an answer, before they show. */
    public void prepareRows(List<JsonObject> list) {
    }

    /** The list answer has been shown. */
    public void onListShown(JsonObject result) {
    }

    /** The request of the list's next pages. */
    public UrlHelper getPageRequest() {
        // Defaults to a new UrlHelper rebuilt from the list request's string, so adding the page
        // parameter works on a separate object. loadList must have set the request first.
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
                // Header views take the first positions, so subtracting their count turns a list
                // position into a data index. Taps on headers or footers fall outside 0..size and
                // are ignored.
                int row = position - listView.getHeaderViewsCount();
                if (rowsClickable && row >= 0 && row < data.size()) {
                    onRowClick(view, row, id, data.get(row));
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Fires when the last visible item reaches the total item count, which includes
                // header views. A null request means loadList has not run yet.
                if (paging && !lastPage && !loadingMore && request != null && first + visible >= total) {
                    loadMore(false);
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
    public void setRowsClickable(boolean clickable) {
        rowsClickable = clickable;
    }

    /** Paging on or off; off, the first answer holds every row. */
    public void setPaging(boolean paging) {
        this.paging = paging;
    }

    public ListView getListView() {
        return listView;
    }

    /** The rows shown. */
    public List<JsonObject> getRows() {
        return data;
    }

    /** True when every row is shown: the last page has come. */
    public boolean isLastPage() {
        return lastPage;
    }

    /** Loads the rows after those shown: the next page, or, without paging, the whole list again. */
    public void loadMore(boolean showLoading) {
        // Without paging there is no next page, so the call becomes a refresh of the whole list.
        if (!paging) {
            refreshData(showLoading);
            return;
        }
        if (showLoading) {
            showLoading();
        }
        loadingMore = true;
        UrlHelper next = getPageRequest();
        next.addParam("page", page + 1);
        new HttpHelper(CODE_MORE, this).sendRequest(next, this);
    }

    /** Opens a screen whose OK result (request code 0) brings the new rows. */
    public void startActivityForRows(Intent intent) {
        startActivityForResult(intent, 0);
    }

    /** Loads the list request; reload drops its kept answer first. */
    public void loadList(UrlHelper request, boolean reload) {
        this.request = request;
        if (reload) {
            // Drops any answer LocalJsonCache keeps for this request before the request is sent
            // again.
            LocalJsonCache.remove(request);
        }
        showLoading();
        new HttpHelper(CODE_LIST, this).sendRequest(request, this);
    }

    /** A menu item of the title bar. */
    public void addMenuItem(int titleRes, int iconRes, View.OnClickListener listener) {
        TextView item = (TextView) getLayoutInflater().inflate(R.layout.item_list_menu, (ViewGroup) findViewById(R.id.ll_list_menu), false);
        item.setText(titleRes);
        item.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        item.setOnClickListener(listener);
        ((ViewGroup) findViewById(R.id.ll_list_menu)).addView(item);
    }

    /** Removes the menu items. */
    public void clearMenuItems() {
        ((ViewGroup) findViewById(R.id.ll_list_menu)).removeAllViews();
    }

    /**
     * Subclasses send the list request again (request code 0); this shows the loading page.
     */
    @Override
    public void refreshData(boolean showLoading) {
        super.refreshData(showLoading);
        // Resets paging, so a reloaded list starts again from page 1.
        page = 1;
        if (showLoading) {
            showLoading();
        }
    }

    @Override
    public void onSuccess(JsonObject result, int requestCode) {
        if (requestCode == CODE_LIST || requestCode == CODE_MORE) {
            List<JsonObject> rows = result.getList();
            // With paging off, every answer counts as the last page; otherwise an empty answer
            // does. For example, three pages of rows followed by an empty fourth stops loading.
            lastPage = !paging || rows.isEmpty();
            if (requestCode == CODE_MORE) {
                page += rows.isEmpty() ? 0 : 1;
                loadingMore = false;
                // Older rows go in front of the new page, so the list keeps its order and the
                // hooks see every row.
                rows.addAll(0, data);
            }
            onListResult(result);
            prepareRows(rows);
            data = rows;
            adapter.notifyDataSetChanged();
            onListShown(result);
            onDataLoaded(result);
        }
    }

    @Override
    public boolean onError(JsonObject result, int requestCode, boolean tokenExpired) {
        // Cleared so that a failed page load does not block later scroll loads.
        loadingMore = false;
        CustomToast.show(result.getString("msg"));
        return false;
    }

    /** The adapter of the rows. */
    private class JsonAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItemView(position, convertView, parent, data.get(position));
        }
    }
}
