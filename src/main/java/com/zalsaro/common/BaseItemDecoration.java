/*
 * Adds a one-pixel bottom offset to every item of a RecyclerView and leaves the other sides at
 * zero, so consecutive items are separated by one pixel.
 */
package com.zalsaro.common;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A one-pixel gap under every list item.
 */
public class BaseItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 1);
    }
}
