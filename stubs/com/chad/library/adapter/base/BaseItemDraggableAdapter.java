// Stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseItemDraggableAdapter (not served by any registry); callers use only its adapter part.
package com.chad.library.adapter.base;

import java.util.List;

/**
 * Unlike the library class, this has no drag or swipe support; only the constructor is kept.
 */
public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    public BaseItemDraggableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }
}
