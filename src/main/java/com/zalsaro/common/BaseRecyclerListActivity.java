/*
 * Base screen for a title bar over one RecyclerView whose rows come from HTTP responses holding
 * lists of JsonObject. onCreate binds views and registers with EventBus, then init sets up the
 * title bar, the shared BaseRvMultiAdapter and the request URL before calling the subclass's
 * initData. Request code 1001 is the first or refreshed page and replaces the list; 1000 is a
 * load-more page and is appended. Subclasses supply the URL and may override the title, menu,
 * params, item decoration and load-more hooks.
 */
package com.zalsaro.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalsaro.R;
import com.zalsaro.event.DefaultNullEvent;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.widget.CustomToast;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description :
 * 复用列表的封装
 *
 */
public abstract class BaseRecyclerListActivity extends CommonActivity implements BaseQuickAdapter.RequestLoadMoreListener, HttpHelper.HttpListener {

	@BindView(R.id.rv_content_list)
	protected RecyclerView mRvContentList;
	@BindView(R.id.base_title)
	View mBaseTitle;
	@BindView(R.id.iv_back_common)
	ImageView mIvBackCommon;
	@BindView(R.id.tv_title_common)
	TextView mTvTitleCommon;
	@BindView(R.id.iv_menu_common_title)
	ImageView mIvMenuCommonTitle;
	@BindView(R.id.tv_menu_text)
	TextView mTvMenuText;
	@BindView(R.id.fl_head_container)
	FrameLayout mFlHeadContainer;
	private Unbinder unbinder;

	private void init() {
		initTitleBar();
		initRecyclerView();
		// urlHelper has to exist before initData runs, since refreshData sends it.
		urlHelper = new UrlHelper(getRequestUrl());
		urlHelper.addParams(getRequestParams());
		initData();
	}


	private void initTitleBar() {
		mIvBackCommon.setVisibility(View.VISIBLE);
		mTvTitleCommon.setText(getTitleText());
		mIvBackCommon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		mTvMenuText.setText(getMenuText());
		mIvMenuCommonTitle.setImageResource(getMenuIconRes());

	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_base_recycler_list;
	}

	protected BaseRvMultiAdapter adapter;
	protected UrlHelper urlHelper;

	/**
	 * 网络请求回调
	 *
	 * @param json
	 * @param requestCode
	 */
	@Override
	public void onSuccess(JsonObject json, int requestCode) {
		// 1001 answers refreshData: the loading view is swapped for the empty-page view so an
		// empty result shows that page, then the list is replaced.
		if (requestCode == 1001) {
			adapter.setEmptyView(R.layout.view_empty_page);
			onDataLoaded(json);
		} else if (requestCode == 1000) {
			// A non-empty page is appended and the footer reset; an empty page tells the adapter
			// there is nothing more to load.
			if (json.getList().size() > 0) {
				adapter.loadMoreComplete();
				adapter.addData(json.getList());
				onLoadMoreSuccess(json);
			} else {
				adapter.loadMoreEnd();
			}
		}
	}


	protected void loadPage(String url, Map<String, String> params) {
		UrlHelper moreUrlHelper = new UrlHelper(url);
		moreUrlHelper.addParams(params);
		// Each page gets its own UrlHelper, so the base urlHelper used by refreshData stays
		// untouched.
		new HttpHelper(1000, getContext()).sendRequest(moreUrlHelper, this);
	}

	protected void onLoadMoreSuccess(JsonObject object) {

	}

	@Override
	public void refreshData(boolean isFirst) {
		super.refreshData(isFirst);
		// Re-sends the base URL and params under code 1001, so the result replaces the list rather
		// than appending.
		new HttpHelper(1001, getContext()).sendRequest(urlHelper, this);
	}


	@Override
	public boolean onPageEvent(int eventType) {
		handlePageEvent();
		return false;
	}

	@Override
	public boolean onError(JsonObject object, int requestCode, boolean tokenExpired) {
		// The server message is toasted unless the failure is an expired token.
		if (!tokenExpired) {
			CustomToast.show(object.getString("msg"));
		}
		// A failed first load shows the failed page; a failed page load marks the load-more footer
		// as failed.
		if (requestCode == 1001) {
			adapter.setEmptyView(R.layout.view_failed_page);
		} else if (requestCode == 1000) {
			adapter.loadMoreFail();
		}
		return false;
	}

	@Override
	public void onDataLoaded(JsonObject object) {
		super.onDataLoaded(object);

		List<JsonObject> data = object.getList();
		//每一页设置一次data
		adapter.setNewData(data);
	}


	/**
	 * 加载更多的地址，子类可重写
	 */
	protected String getLoadMoreUrl() {
		return "";
	}

	/**
	 * 请求地址
	 *
	 * @return 网络请求地址
	 */
	protected abstract String getRequestUrl();

	/**
	 * 请求传递的参数
	 *
	 * @return 传递的参数
	 */
	protected Map<String, String> getRequestParams() {
		return null;
	}

	/**
	 * 设置toolbar的标题
	 *
	 * @return 标题
	 */
	protected String getTitleText() {
		return "";
	}

	/**
	 * 初始化RecyclerView
	 */
	protected void initRecyclerView() {
		mRvContentList.setLayoutManager(new LinearLayoutManager(getContext()));
		mRvContentList.addItemDecoration(createItemDecoration());
		mRvContentList.setAdapter(createAdapter());
	}

	protected RecyclerView.ItemDecoration createItemDecoration() {
		return new BaseItemDecoration();
	}

	protected BaseRvMultiAdapter createAdapter() {
		if (adapter == null) {
			// Built only once; later calls return the same instance, so initRecyclerView and
			// subclasses share it.
			adapter = new BaseRvMultiAdapter(null);
			adapter.bindToRecyclerView(mRvContentList);
			// Load more stays off until the list fills a screen, and the loading page shows until
			// the first response swaps it.
			adapter.disableLoadMoreIfNotFullPage();
			//设置一个空的布局
			adapter.setEmptyView(R.layout.view_loading_page);
			// The load-more listener is attached only when the subclass opts in.
			if (isLoadMoreEnabled()) {
				adapter.setOnLoadMoreListener(this);
			}
		}
		return adapter;
	}

	/**
	 * 是否有加载更多的功能，子类重写
	 *
	 * @return 是否可以支持加载更多
	 */
	protected boolean isLoadMoreEnabled() {
		return false;
	}


	/**
	 * 手动发起请求
	 */
	protected abstract void initData();

	/**
	 * menu的图标 默认是没有图标
	 *
	 * @return 图标，默认0
	 */
	protected int getMenuIconRes() {
		return 0;
	}

	/**
	 * menu文字 默认是空
	 *
	 * @return menu title
	 */
	protected String getMenuText() {
		return "";
	}


	/**
	 * 传递一个Activity
	 *
	 * @return 返回当前的Activity
	 */
	public Activity getActivity() {
		return this;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be bound before init, which touches the title bar and list fields.
		unbinder = ButterKnife.bind(this);
		EventBus.getDefault().register(this);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbinder.unbind();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onLoadMoreRequested() {
		// Uses the overridable load-more URL and params, which default to an empty URL and null.
		loadPage(getLoadMoreUrl(), getLoadMoreParams());
	}

	/**
	 * 获取加载更多的请求参数
	 *
	 * @return 请求参数
	 */
	protected Map<String, String> getLoadMoreParams() {
		return null;
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDefaultNullEvent(DefaultNullEvent event) {
	}
}
