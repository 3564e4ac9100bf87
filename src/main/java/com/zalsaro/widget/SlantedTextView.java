/*
 * Draws a coloured diagonal band across the top-right corner, with its label rotated 45° to run
 * along it. The band spans from one third to two thirds of the width along the top edge and down
 * the right edge. All geometry comes from the width, and the height is never read. The setters
 * return this so calls can be chained.
 */
package com.zalsaro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A label on a band slanted across the view's top right corner.
 */
public class SlantedTextView extends View {
    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public SlantedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public SlantedTextView setLabelText(String text) {
        this.text = text;
        invalidate();
        return this;
    }

    public SlantedTextView setLabelTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
        return this;
    }

    public SlantedTextView setLabelBackgroundColor(int color) {
        bandPaint.setColor(color);
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float band = w / 3;
        Path path = new Path();
        // For w 90 and band 30, the band runs from (30,0) to (60,0) along the top and from (90,30)
        // to (90,60) down the right edge.
        path.moveTo(w - 2 * band, 0);
        path.lineTo(w - band, 0);
        path.lineTo(w, band);
        path.lineTo(w, 2 * band);
        path.close();
        canvas.drawPath(path, bandPaint);
        canvas.save();
        // Rotating about (w/2, w/2) tilts the text's horizontal line so it runs along the band.
        canvas.rotate(45, w / 2, w / 2);
        // For w 100, the text's vertical centre sits 14.6px below the top of the rotated frame on
        // the centre column. The ascent/descent term moves the baseline so the glyphs' middle, not
        // their baseline, lands there.
        canvas.drawText(text, w / 2, w * 0.146f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        canvas.restore();
    }
}
