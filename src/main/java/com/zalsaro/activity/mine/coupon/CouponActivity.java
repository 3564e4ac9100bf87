/*
 * Lists the coupons of one status. The first status is taken from the "status" parameter of the
 * "url" extra. A status button sets status from its tag and reloads, and an EmptyEventWithResult
 * from EventBus also reloads. Each reload sends status as a parameter and as HttpHelper's request
 * code. onSuccess builds a new CouponListAdapter styled by that code.
 */
package com.zalsaro.activity.mine.coupon;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalsaro.R;
import com.zalsaro.adapter.CouponListAdapter;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.event.EmptyEventWithResult;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The coupons of the url extra for one status, chosen by the status buttons. A coupon received
 * through its button ("self") shows its new state once the list is loaded again.
 */
public class CouponActivity extends CommonActivity implements HttpHelper.HttpListener {
    private RecyclerView recyclerView;
    private String status;

    @Override
    public int getLayoutId() {
        return R.layout.activity_coupon;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = (RecyclerView) findViewById(R.id.rv_coupon_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The url must carry a numeric status, since refreshData parses it with Integer.parseInt.
        status = new UrlHelper(getIntent().getStringExtra("url")).getParams().get("status");
        // Registered here and unregistered in onDestroy, so events stop once the activity is gone.
        EventBus.getDefault().register(this);
        refreshData(true);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onStatusClick(View view) {
        // Button tags must be numeric strings for the same reason.
        status = (String) view.getTag();
        refreshData(false);
    }

    /**
     * Delivered on the main thread, where the reload can show loading and touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActionDone(EmptyEventWithResult event) {
        refreshData(false);
    }

    @Override
    public void refreshData(boolean isFirst) {
        super.refreshData(isFirst);
        showLoading();
        UrlHelper request = new UrlHelper(getIntent().getStringExtra("url"));
        request.addParam("status", status);
        // The status rides as the request code, so the answer is styled as the status it was asked for.
        new HttpHelper(Integer.parseInt(status), this).sendRequest(request, this);
    }

    @Override
    public void onSuccess(JsonObject json, int requestCode) {
        // A new adapter each time, so that no row keeps the style of another status.
        CouponListAdapter adapter = new CouponListAdapter(R.layout.item_coupon_layout, json.getList());
        // The code round-trips through an int; for example, status "2" is sent as 2 and comes back
        // as "2", and "02" would also come back as "2".
        adapter.setStatus(String.valueOf(requestCode));
        recyclerView.setAdapter(adapter);
        onDataLoaded(json);
    }
}
