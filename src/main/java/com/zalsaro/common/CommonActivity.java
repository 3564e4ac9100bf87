/*
 * Base screen that stacks the subclass layout, a loading page and a failure page in one
 * FrameLayout, and switches the two overlays on and off by visibility. Network callbacks drive the
 * overlays: onDataLoaded hides the loading page, onFailure swaps the loading page for the failure
 * page, and onError only toasts the server message. The failure page's retry button calls
 * onRetryClick, which runs through onRetry, onPageEvent and handlePageEvent to refreshData.
 * Subclasses override refreshData to send their request again.
 */
package com.zalsaro.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zalsaro.R;
import com.zalsaro.network.JsonObject;
import com.zalsaro.widget.CustomToast;

/**
 * The base screen: its layout with a loading page and a failure page over it. A failed request
 * shows the failure page, whose retry runs onRetry, then onPageEvent.
 */
public abstract class CommonActivity extends Activity {
    /** The page event of a retry. */
    public static final int EVENT_RETRY = 1;

    private View loadingView;
    private View failedView;

    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated against the root to get layout parameters but not attached yet, so it can be
        // added first, underneath the overlays.
        View contentView = inflater.inflate(getLayoutId(), root, false);
        loadingView = inflater.inflate(R.layout.view_loading_page, root, false);
        failedView = inflater.inflate(R.layout.view_failed_page, root, false);
        loadingView.setVisibility(View.GONE);
        failedView.setVisibility(View.GONE);
        // The order sets the stacking, because later children draw on top: the failure page covers
        // the loading page, and both cover the content.
        root.addView(contentView);
        root.addView(loadingView);
        root.addView(failedView);
        setContentView(root);
    }

    public Context getContext() {
        return this;
    }

    public void showLoading() {
        showLoading(false);
    }

    /**
     * Shows the loading page over the screen; a cancelable one goes away when tapped.
     */
    public void showLoading(boolean cancelable) {
        failedView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setOnClickListener(cancelable ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLoading();
            }
        } : null);
        // Made clickable even when not cancelable, so taps land on the overlay instead of reaching
        // the content beneath it.
        loadingView.setClickable(true);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Reloads the screen's data; the failure page goes away.
     */
    public void refreshData(boolean isFirst) {
        // The base version only hides the failure page; sending a request is left to overrides.
        failedView.setVisibility(View.GONE);
    }

    public void onDataLoaded(JsonObject object) {
        hideLoading();
    }

    /**
     * No answer came: the failure page shows.
     */
    public boolean onFailure(int requestCode) {
        hideLoading();
        failedView.setVisibility(View.VISIBLE);
        return false;
    }

    /**
     * The retry button of view_failed_page (android:onClick).
     */
    public void onRetryClick(View view) {
        onRetry(true);
    }

    public void onRetry(boolean isListNull) {
        failedView.setVisibility(View.GONE);
        // EVENT_RETRY is passed along so overrides of onPageEvent can tell a retry from other
        // events; the base handling ignores the type.
        onPageEvent(EVENT_RETRY);
    }

    /**
     * An error answer: its msg shows (the loading page goes, see HttpHelper).
     */
    public boolean onError(JsonObject json, int requestCode, boolean tokenExpired) {
        CustomToast.show(json.getString("msg"));
        return false;
    }

    /**
     * A page event such as a retry: the page loads again.
     */
    public boolean onPageEvent(int eventType) {
        handlePageEvent();
        return true;
    }

    /**
     * Loads the page again.
     */
    public void handlePageEvent() {
        refreshData(true);
    }
}
