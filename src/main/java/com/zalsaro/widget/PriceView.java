/*
 * Adds the strike-through flag to the existing paint flags at construction, keeping the others, so
 * any text set later is drawn struck through.
 */
package com.zalsaro.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A former price: its text struck through.
 */
public class PriceView extends TextView {
    public PriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
