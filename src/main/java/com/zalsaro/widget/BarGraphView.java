/*
 * Draws a grouped bar chart directly on the canvas. onDraw finds the largest value across all
 * series, draws a grey baseline with each label centred in its slot, then calls drawSeries once
 * per series with a pixels-per-unit scale. drawSeries is protected, so a subclass can draw a
 * series differently while keeping the same axis and scale. setData replaces all three arrays and
 * redraws.
 */
package com.zalsaro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar chart: for each label, one bar per series side by side, scaled to the largest value.
 */
public class BarGraphView extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected String[] labels = new String[0];
    protected int[] colors = new int[0];
    protected float[][] values = new float[0][];

    public BarGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * values[series][label], colors[series].
     */
    public void setData(String[] labels, int[] colors, float[][] values) {
        this.labels = labels;
        this.colors = colors;
        this.values = values;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // max starts at 0, so only positive values raise it; when there are no labels or no
        // positive value, nothing is drawn.
        float max = 0;
        for (float[] row : values) {
            for (float value : row) {
                max = Math.max(max, value);
            }
        }
        if (labels.length == 0 || max <= 0) {
            return;
        }
        float text = paint.getTextSize();
        // Leaves one and a half text heights below the baseline for the labels.
        float bottom = getHeight() - text * 1.5f;
        float slot = (float) getWidth() / labels.length;
        paint.setColor(Color.GRAY);
        canvas.drawLine(0, bottom, getWidth(), bottom, paint);
        for (int i = 0; i < labels.length; i++) {
            canvas.drawText(labels[i], slot * i + slot / 2, getHeight() - text / 3, paint);
        }
        for (int s = 0; s < values.length; s++) {
            paint.setColor(colors[s]);
            // The largest value reaches 90% of the height above the baseline: with bottom 200 and
            // max 50, the scale is 3.6px per unit.
            drawSeries(canvas, values[s], s, slot, bottom, bottom * 0.9f / max);
        }
    }

    /**
     * One series, the pixels of a unit being scale.
     */
    protected void drawSeries(Canvas canvas, float[] row, int series, float slot, float bottom, float scale) {
        // 80% of each slot is shared among the series, leaving 10% at each side; with a 100px slot
        // and 2 series, each bar is 40px wide and the second starts at 50.
        float width = slot * 0.8f / values.length;
        for (int i = 0; i < row.length && i < labels.length; i++) {
            float left = slot * i + slot * 0.1f + width * series;
            canvas.drawRect(left, bottom - row[i] * scale, left + width, bottom, paint);
        }
    }
}
