/*
 * Holds a normal and a focused set of left image and text colour, both as resources, and reapplies
 * them whenever the text, either set or the focus flag changes. show() uses the focused set only
 * when focused and a focused image has been given; otherwise the normal look applies. Both setters
 * also replace the text.
 */
package com.zalsaro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalsaro.util.Utils;

/**
 * A text with an image on its left; focused, it shows the image and text colour of its focused
 * state.
 */
public class ImageTextView extends TextView {
    private int image;
    private int color;
    private int focusedImage;
    private int focusedColor;
    private boolean focused;

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The image and text colour (resources) of the normal state, the text, and the gap in dp. */
    public void setImageText(int imageRes, String text, int colorRes, int paddingDp) {
        image = imageRes;
        color = colorRes;
        setText(text);
        // Converts the gap from dp to pixels before setting it between image and text.
        setCompoundDrawablePadding(Utils.dip2px(getContext(), paddingDp));
        show();
    }

    /** The image and text colour of the focused state; the text is the view's in either state. */
    public void setFocusedImageText(int imageRes, String text, int colorRes) {
        focusedImage = imageRes;
        focusedColor = colorRes;
        setText(text);
        show();
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
        show();
    }

    public boolean getFocused() {
        return focused;
    }

    private void show() {
        // With focusedImage still 0, the normal image and colour are used even when focused, so a
        // focused colour without a focused image never shows.
        boolean useFocused = focused && focusedImage != 0;
        setCompoundDrawablesWithIntrinsicBounds(useFocused ? focusedImage : image, 0, 0, 0);
        setTextColor(getResources().getColor(useFocused ? focusedColor : color));
    }
}
