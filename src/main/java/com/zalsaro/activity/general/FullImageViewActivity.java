/*
 * Shows images from the "image_urls" list one at a time, starting at "image_name" in that list.
 * Each tap moves index on, wrapping round the list, and show() loads the url at index through
 * AppImageLoader.
 */
package com.zalsaro.activity.general;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalsaro.R;
import com.zalsaro.common.wrapper.AppImageLoader;

import java.util.ArrayList;

/**
 * Shows image_name (or the first of image_urls) full screen; a tap shows the next of image_urls.
 */
public class FullImageViewActivity extends Activity {
    private ArrayList<String> urls;
    private int index;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);
        imageView = (ImageView) findViewById(R.id.iv_full_image);
        urls = getIntent().getStringArrayListExtra("image_urls");
        // indexOf gives -1 when image_name is not in the list, and max turns that into 0, so the
        // first image shows.
        index = Math.max(0, urls.indexOf(getIntent().getStringExtra("image_name")));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps round: with 3 urls, index 2 goes back to 0.
                index = (index + 1) % urls.size();
                show();
            }
        });
        show();
    }

    private void show() {
        AppImageLoader.loadImage(this, imageView, urls.get(index));
    }
}
