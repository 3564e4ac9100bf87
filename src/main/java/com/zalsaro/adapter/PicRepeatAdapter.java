/*
 * Shows one image per address string through AppImageLoader and registers the image view for child
 * clicks. The host therefore handles image taps through the adapter's child-click listener, which
 * receives the tapped position.
 */
package com.zalsaro.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalsaro.R;
import com.zalsaro.common.wrapper.AppImageLoader;

/**
 * The image grid of a topic or reply: one address a cell; a tap on an image is a child click
 * of iv_pic_repeat_show.
 */
public class PicRepeatAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public PicRepeatAdapter(int layoutResId) {
        super(layoutResId, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        AppImageLoader.loadImage(mContext, (ImageView) helper.getView(R.id.iv_pic_repeat_show), item);
        helper.addOnClickListener(R.id.iv_pic_repeat_show);
    }
}
