/*
 * Lists a feed through BaseRecyclerListActivity, filling in its hooks: the url, the title and
 * load-more switched on. initData starts the first full load. page holds the last page fetched:
 * every full load resets it to 1, every load-more asks for page + 1, and only a successful
 * load-more moves it on.
 */
package com.zalsaro.activity;

import android.text.TextUtils;

import com.zalsaro.R;
import com.zalsaro.common.BaseRecyclerListActivity;
import com.zalsaro.network.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The start screen: the server's home feed (or the list its "url" extra names), a page at a time
 * as the list is scrolled to its end.
 */
public class MainActivity extends BaseRecyclerListActivity {
    /**
     * The last page loaded; it goes back to 1 after every full load.
     */
    private int page = 1;

    @Override
    protected String getRequestUrl() {
        String url = getIntent().getStringExtra("url");
        return TextUtils.isEmpty(url) ? "home/feed" : url;
    }

    @Override
    protected String getTitleText() {
        String title = getIntent().getStringExtra("title");
        return TextUtils.isEmpty(title) ? getString(R.string.home_title) : title;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    protected void initData() {
        refreshData(true);
    }

    @Override
    public void onDataLoaded(JsonObject object) {
        // Reset before the base class handles the data, so the next load-more asks for page 2
        // again.
        page = 1;
        super.onDataLoaded(object);
    }

    @Override
    protected String getLoadMoreUrl() {
        return getRequestUrl();
    }

    @Override
    protected Map<String, String> getLoadMoreParams() {
        Map<String, String> params = new HashMap<>();
        // For example, after two successful load-mores page is 3, so this asks for "4". page only
        // grows in onLoadMoreSuccess, so a load-more that does not succeed leaves the same page to
        // be asked for next time.
        params.put("page", String.valueOf(page + 1));
        return params;
    }

    @Override
    protected void onLoadMoreSuccess(JsonObject object) {
        page++;
    }
}
