// Stand-in for MPAndroidChart's PieChart (not served): a plain view that draws the slices it is
// given, each with its share of the circle, and a legend of their titles beside it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] titles = new String[0];
    private float[] values = new float[0];
    private int[] colors = new int[0];

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    /**
     * MPAndroidChart's PieChart has no such method; its setData takes a PieData built from
     * entries, and it lays out labels and legend itself.
     */
    public void setData(String[] titles, float[] values, int[] colors) {
        this.titles = titles;
        this.values = values;
        this.colors = colors;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = 0;
        for (float value : values) {
            total += value;
        }
        float size = Math.min(getHeight(), getWidth() / 2f);
        float text = paint.getTextSize();
        RectF oval = new RectF(0, 0, size, size);
        float start = -90;
        for (int i = 0; i < values.length; i++) {
            paint.setColor(colors[i]);
            float sweep = total > 0 ? values[i] * 360 / total : 0;
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
            canvas.drawRect(size + text, text * (1.5f * i + 0.2f), size + text * 1.8f, text * (1.5f * i + 1), paint);
            canvas.drawText(titles[i] + " " + Math.round(values[i]), size + text * 2.2f, text * (1.5f * i + 1), paint);
        }
    }
}
