// Stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseQuickAdapter (not served by any registry): a RecyclerView
// adapter with one layout or a MultiTypeDelegate, an empty view, a load-more footer and item / child clicks.
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.util.MultiTypeDelegate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Unlike the library class, this has no header or footer views, no item animations and no
 * long-click listener, so an adapter position here is always an index into mData or the one extra
 * footer row.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    private static final int LOADING_VIEW = 0x222, EMPTY_VIEW = 0x555;
    private static final int MORE_IDLE = 1, MORE_LOADING = 2, MORE_FAIL = 3, MORE_END = 4;

    protected Context mContext;
    protected List<T> mData;
    private final int layoutResId;
    private RecyclerView recyclerView;
    private MultiTypeDelegate<T> multiTypeDelegate;
    private FrameLayout emptyLayout;
    private RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreEnable;
    private boolean checkFullPage;
    private int moreStatus = MORE_IDLE;
    private OnItemClickListener itemClickListener;
    OnItemChildClickListener itemChildClickListener;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    protected abstract void convert(K helper, T item);

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /** Replaces the rows; paging starts over. */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        moreStatus = MORE_IDLE;
        notifyDataSetChanged();
        // The library checks for a full page only when disableLoadMoreIfNotFullPage is called;
        // here every setNewData after that call runs the check again, so load more is off until
        // the new rows have been laid out.
        if (checkFullPage) {
            checkFullPage();
        }
    }

    public void addData(Collection<? extends T> newData) {
        int start = mData.size();
        mData.addAll(newData);
        if (start == 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(start, newData.size());
        }
    }

    public void remove(int position) {
        mData.remove(position);
        if (mData.isEmpty()) {
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(position);
        }
    }

    public void bindToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setAdapter(this);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView == null) {
            this.recyclerView = recyclerView;
        }
        mContext = recyclerView.getContext();
    }

    /** Shown in place of the rows while there is no data; inflated into the bound RecyclerView. */
    public void setEmptyView(int layoutResId) {
        // With no RecyclerView yet this fails with a NullPointerException, where the library
        // throws a RuntimeException that asks for the RecyclerView to be bound first.
        View emptyView = LayoutInflater.from(recyclerView.getContext()).inflate(layoutResId, recyclerView, false);
        if (emptyLayout == null) {
            emptyLayout = new FrameLayout(emptyView.getContext());
            ViewGroup.LayoutParams lp = emptyView.getLayoutParams();
            emptyLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    lp == null ? ViewGroup.LayoutParams.MATCH_PARENT : lp.height));
        }
        emptyLayout.removeAllViews();
        emptyLayout.addView(emptyView);
        notifyDataSetChanged();
    }

    public void setMultiTypeDelegate(MultiTypeDelegate<T> multiTypeDelegate) {
        this.multiTypeDelegate = multiTypeDelegate;
    }

    public MultiTypeDelegate<T> getMultiTypeDelegate() {
        return multiTypeDelegate;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        itemChildClickListener = listener;
    }

    /** Turns load more on: the footer asks the listener for more each time it is bound while idle. */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        loadMoreListener = listener;
        setEnableLoadMore(true);
    }

    /** Load more stays off while the rows don't fill the RecyclerView (checked after layout, now and on each setNewData). */
    public void disableLoadMoreIfNotFullPage() {
        checkFullPage = true;
        checkFullPage();
    }

    private void checkFullPage() {
        setEnableLoadMore(false);
        if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        final LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.post(() -> {
            if (manager.findLastCompletelyVisibleItemPosition() + 1 < mData.size()) {
                setEnableLoadMore(true);
            }
        });
    }

    private void setEnableLoadMore(boolean enable) {
        int before = footerCount();
        loadMoreEnable = enable;
        if (before != footerCount()) {
            notifyDataSetChanged();
        }
    }

    /** The page asked for arrived; the footer asks again when next bound. */
    public void loadMoreComplete() {
        setMoreStatus(MORE_IDLE);
    }

    /** No more pages: the footer says so and asks no more. */
    public void loadMoreEnd() {
        setMoreStatus(MORE_END);
    }

    /** The page failed: tapping the footer asks again. */
    public void loadMoreFail() {
        setMoreStatus(MORE_FAIL);
    }

    private void setMoreStatus(int status) {
        moreStatus = status;
        if (footerCount() > 0) {
            notifyItemChanged(mData.size());
        }
    }

    private boolean isEmptyShown() {
        return emptyLayout != null && emptyLayout.getChildCount() > 0 && mData.isEmpty();
    }

    private int footerCount() {
        return loadMoreListener != null && loadMoreEnable && !mData.isEmpty() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return isEmptyShown() ? 1 : mData.size() + footerCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isEmptyShown()) {
            return EMPTY_VIEW;
        }
        if (position == mData.size()) {
            return LOADING_VIEW;
        }
        return multiTypeDelegate != null ? multiTypeDelegate.getDefItemViewType(mData, position) : 0;
    }

    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        return (K) new BaseViewHolder(view);
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        K holder;
        if (viewType == EMPTY_VIEW) {
            holder = createBaseViewHolder(emptyLayout);
        } else if (viewType == LOADING_VIEW) {
            holder = createBaseViewHolder(createFooter(mContext));
            holder.itemView.setOnClickListener(v -> {
                if (moreStatus == MORE_FAIL) {
                    setMoreStatus(MORE_IDLE);
                }
            });
        } else {
            int layout = multiTypeDelegate != null ? multiTypeDelegate.getLayoutId(viewType) : layoutResId;
            holder = createBaseViewHolder(LayoutInflater.from(mContext).inflate(layout, parent, false));
        }
        holder.adapter = this;
        return holder;
    }

    private View createFooter(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setId(android.R.id.progress);
        footer.addView(progress);
        TextView text = new TextView(context);
        text.setId(android.R.id.text1);
        text.setPadding((int) (8 * density), 0, 0, 0);
        footer.addView(text);
        return footer;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int type = holder.getItemViewType();
        if (type == LOADING_VIEW) {
            holder.setGone(android.R.id.progress, moreStatus <= MORE_LOADING)
                    .setText(android.R.id.text1, moreStatus == MORE_END ? "没有更多了"
                            : moreStatus == MORE_FAIL ? "加载失败，点击重试" : "正在加载…");
            if (moreStatus == MORE_IDLE) {
                moreStatus = MORE_LOADING;
                recyclerView.post(() -> loadMoreListener.onLoadMoreRequested());
            }
        } else if (type != EMPTY_VIEW) {
            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(v -> {
                    int at = holder.getAdapterPosition();
                    if (at != RecyclerView.NO_POSITION) {
                        itemClickListener.onItemClick(this, v, at);
                    }
                });
            }
            convert(holder, mData.get(position));
        }
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }
}
