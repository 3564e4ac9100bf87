/*
 * Rotates through a stack of full-size ImageViews, one per item, by making all but one GONE, and a
 * self-reposting Runnable advances the shown index every updateTime seconds. setDataList rebuilds
 * the children, shows page 0 and restarts the timer. Attaching to a window restarts the timer and
 * detaching removes it. onMeasure forces the height to width divided by aspectRatio. Each child's
 * click hands its position and its item's action fields to the listener.
 */
package com.zalsaro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.network.JsonObject;

import java.util.List;

/**
 * Image pages of its items, one shown at a time, turning to the next every update time (seconds);
 * its height follows its width by the aspect ratio. A tap reports the page shown.
 */
public class BannerView extends FrameLayout {
    private int updateTime = 3;
    private float aspectRatio = 2;
    private int current;
    private onItemClickListener listener;
    /**
     * Reposts itself after each run, so a single post keeps the rotation going; with 3 pages the
     * index runs 0, 1, 2, 0. It still reposts when there are no children, so it keeps ticking
     * until it is removed.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (getChildCount() > 0) {
                showPage((current + 1) % getChildCount());
            }
            postDelayed(this, updateTime * 1000L);
        }
    };

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUpdateTime(int seconds) {
        // Zero or a negative value falls back to 3 seconds. A callback already pending keeps its
        // old delay; the new value applies from its next repost.
        updateTime = seconds > 0 ? seconds : 3;
    }

    public void setAspectRatio(float ratio) {
        aspectRatio = ratio;
        requestLayout();
    }

    public void setDataList(List<JsonObject> dataList) {
        removeAllViews();
        for (int i = 0; i < dataList.size(); i++) {
            final JsonObject json = dataList.get(i);
            final int position = i;
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            AppImageLoader.loadImage(getContext(), image, json.getString("image"));
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, position, json.getString("action"), json.getString("action_url"), json);
                    }
                }
            });
            // MATCH_PARENT makes every page fill the frame, so visibility alone decides which one
            // shows.
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        showPage(0);
        restart();
    }

    private void restart() {
        // Removing first leaves a single pending callback, so repeated setDataList or attach calls
        // don't stack timers and speed up the rotation.
        removeCallbacks(next);
        postDelayed(next, updateTime * 1000L);
    }

    private void showPage(int page) {
        current = page;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == page ? VISIBLE : GONE);
        }
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is width divided by the ratio, set EXACTLY whatever the parent asked: 1080px
        // wide at the default 2 gives 540px, and the cast truncates any fraction.
        int height = (int) (MeasureSpec.getSize(widthMeasureSpec) / aspectRatio);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(next);
    }

    public interface onItemClickListener {
        void onItemClick(View childView, int childPos, String action, String actionUrl, JsonObject json);
    }
}
