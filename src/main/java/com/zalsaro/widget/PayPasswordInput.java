/*
 * An EditText that draws its own cells and characters in place of its normal text. setup sets the
 * cell count, limits input to that many characters with a LengthFilter and sizes the paint. onDraw
 * divides the width into that many bordered cells and centres one character in each, either the
 * real digit or the mask. onTextChanged calls the listener whenever the text reaches full length.
 * length starts at 0, so no cells appear until setup runs.
 */
package com.zalsaro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

/**
 * A password input drawn as a row of cells, one digit each; typing the last digit calls the finish
 * listener with the password.
 */
public class PayPasswordInput extends EditText {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderColor;
    private int textColor;
    private int length;
    private boolean showText;
    private char mask;
    private OnPasswordFinishListener listener;

    public PayPasswordInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCursorVisible(false);
        // Number input with the password variation asks for a numeric keyboard; the cursor is
        // hidden because onDraw never draws one.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    public void setBorderLineColor(int color) {
        borderColor = color;
        invalidate();
    }

    /**
     * The digits' colour and size (sp), the number of cells, whether the digits show or the mask
     * character stands for each.
     */
    public void setup(int textColor, int textSize, int length, boolean showText, int mask) {
        this.textColor = textColor;
        this.length = length;
        this.showText = showText;
        // Narrows the int to a char, so a character code passed as an int is drawn as that
        // character.
        this.mask = (char) mask;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        // With at most length characters allowed, the finish check fires as the last cell fills,
        // and fires again if that digit is deleted and retyped.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        invalidate();
    }

    public void setOnPasswordFinishListener(OnPasswordFinishListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        if (listener != null && text.length() == length) {
            listener.onPasswordFinish(text.toString());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Subtracting 1 keeps the right border inside the view: 301px wide with 6 cells gives 50px
        // cells, and the last one ends at 300. getHeight() - 1 does the same for the bottom edge.
        float cell = (getWidth() - 1f) / length;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(borderColor);
        for (int i = 0; i < length; i++) {
            canvas.drawRect(i * cell, 0, (i + 1) * cell, getHeight() - 1, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        CharSequence text = getText();
        // ascent is negative, so (height - ascent - descent) / 2 puts the middle of the glyph box
        // at half the height.
        float y = (getHeight() - paint.ascent() - paint.descent()) / 2;
        for (int i = 0; i < text.length(); i++) {
            canvas.drawText(String.valueOf(showText ? text.charAt(i) : mask), (i + 0.5f) * cell, y, paint);
        }
    }

    public interface OnPasswordFinishListener {
        void onPasswordFinish(String password);
    }
}
