/*
 * A plain TextView used as a search box. setClickMode only installs the given click listener, so
 * the hint comes from XML or the caller, and a tap goes wherever the listener sends it.
 */
package com.zalsaro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A search box that shows its hint; in click mode a tap opens the search elsewhere.
 */
public class CommonSearchView extends TextView {
    public CommonSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClickMode(View.OnClickListener listener) {
        setOnClickListener(listener);
    }
}
