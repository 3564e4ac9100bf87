/*
 * An ImageSpan whose drawable bounds are set to its intrinsic size times a scale. getSize returns
 * zero width and draw does nothing when getDrawable returns null.
 */
package com.zalsaro.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An inline image drawn at its own size times a scale. A span without an image takes no room.
 */
public class DrawableSpan extends ImageSpan {
    public DrawableSpan(Drawable drawable) {
        super(drawable);
        setScale(1);
    }

    public void setScale(double scale) {
        Drawable d = getDrawable();
        if (d != null) {
            // ImageSpan sizes and draws from these bounds; a scale of 1.5 on a 20×10 image gives
            // 30×15, rounded to the nearest pixel.
            d.setBounds(0, 0, (int) Math.round(d.getIntrinsicWidth() * scale), (int) Math.round(d.getIntrinsicHeight() * scale));
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return getDrawable() == null ? 0 : super.getSize(paint, text, start, end, fm);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        if (getDrawable() != null) {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        }
    }
}
