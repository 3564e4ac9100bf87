/*
 * Reuses BarGraphView's axis, labels and scale and changes only how a series is drawn: a dot at
 * each label's centre, joined by a line to the previous dot.
 */
package com.zalsaro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * A line chart: each series a line through its values, one point per label.
 */
public class LineChartView extends BarGraphView {
    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawSeries(Canvas canvas, float[] row, int series, float slot, float bottom, float scale) {
        float radius = paint.getTextSize() / 4;
        // A stroke width makes the joining lines visible. It is reset to 0 afterwards because the
        // paint is shared with the axis and labels.
        paint.setStrokeWidth(radius);
        for (int i = 0; i < row.length && i < labels.length; i++) {
            float x = slot * i + slot / 2;
            canvas.drawCircle(x, bottom - row[i] * scale, radius, paint);
            if (i > 0) {
                // x - slot is the previous point's centre, since points are one slot apart.
                canvas.drawLine(x - slot, bottom - row[i - 1] * scale, x, bottom - row[i] * scale, paint);
            }
        }
        paint.setStrokeWidth(0);
    }
}
