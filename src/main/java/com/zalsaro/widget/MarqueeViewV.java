/*
 * Cycles the text through item titles with a self-reposting Runnable. Each run advances the index,
 * moves the view down by its own height and animates it back over 300ms. setData resets to the
 * first item. setInterval cancels and reposts the timer, attaching calls setInterval, and
 * detaching removes the callback. A tap passes the shown item, with its action and action URL, to
 * Utils.handleAction.
 */
package com.zalsaro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zalsaro.network.JsonObject;
import com.zalsaro.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the titles of its items one after another, the next every interval (ms), rolling in from
 * below; a tap opens the item shown.
 */
public class MarqueeViewV extends TextView implements View.OnClickListener {
    private final List<JsonObject> data = new ArrayList<>();
    private int interval = 3000;
    private int current;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // show wraps the index: with 3 items, current 2 becomes 0.
            show(current + 1);
            setTranslationY(getHeight());
            animate().translationY(0).setDuration(300);
            postDelayed(this, interval);
        }
    };

    public MarqueeViewV(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setData(List<JsonObject> list) {
        data.clear();
        data.addAll(list);
        show(0);
    }

    public void setInterval(int interval) {
        this.interval = interval;
        removeCallbacks(next);
        postDelayed(next, interval);
    }

    private void show(int index) {
        // An empty list keeps current at 0 and clears the text, so the timer keeps running with
        // nothing to show.
        current = data.isEmpty() ? 0 : index % data.size();
        setText(data.isEmpty() ? "" : data.get(current).getString("title"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(next);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setInterval(interval);
    }

    @Override
    public void onClick(View v) {
        // Guards the get, which would throw on an empty list.
        if (!data.isEmpty()) {
            JsonObject item = data.get(current);
            Utils.handleAction(getContext(), item.getString("action"), item.getString("action_url"), item);
        }
    }
}
