/*
 * Inflates the bottom-bar layout into itself and offers setters for the comment box's hint and
 * click, the count text, and one image button. Switch images are registered with addSwitchImage
 * and then chosen by index with setItemIndex. Choosing shows that entry's image and binds its
 * listener to the button, and choosing again replaces both.
 */
package com.zalsaro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsaro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom bar of a topic: the box that opens the reply page (with its hint), the reply count
 * and one of its switch images.
 */
public class BottomCommentView extends LinearLayout {
    private final TextView editText;
    private final TextView countText;
    private final ImageView switchView;
    private final List<SwitchImage> switchImages = new ArrayList<>();

    public BottomCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root attaches the layout's children directly to this view, which
        // the findViewById calls below depend on, so they must come after it.
        LayoutInflater.from(context).inflate(R.layout.view_bottom_comment, this);
        editText = (TextView) findViewById(R.id.tv_comment_edit);
        countText = (TextView) findViewById(R.id.tv_comment_count);
        switchView = (ImageView) findViewById(R.id.iv_comment_switch);
    }

    /** Adds a switch image; setItemIndex shows one. */
    public void addSwitchImage(SwitchImage switchImage) {
        switchImages.add(switchImage);
    }

    public void setItemIndex(int index) {
        // The index counts addSwitchImage calls from 0; an entry must be added before it is
        // chosen, or get throws IndexOutOfBoundsException.
        final SwitchImage item = switchImages.get(index);
        switchView.setImageResource(item.imageRes);
        switchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry's listener field is read at tap time, so reassigning it later changes
                // what the tap does.
                item.listener.onClick();
            }
        });
    }

    public void setOnEditClickListener(final OnBottomClickListener listener) {
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });
    }

    public void setCommentHint(String hint) {
        editText.setHint(hint);
    }

    public void setCommentCount(String count) {
        countText.setText(count);
    }

    /** An image of the bar and what a tap on it does. */
    public static class SwitchImage {
        public int imageRes;
        public OnBottomClickListener listener;
    }

    public interface OnBottomClickListener {
        void onClick();
    }
}
