/*
 * Loads images off the main thread on a shared pool of four workers, decodes each response with
 * BitmapFactory and posts the result back to the main thread. The view first shows the default
 * resource. An empty resolved address, a failed connection or an undecodable response shows the
 * error resource instead. The address is stored in the view's tag, so a late result for a view
 * that has since been given another address is dropped.
 */
package com.zalsaro.common.wrapper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zalsaro.R;
import com.zalsaro.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image from its address into a view on a background thread; the default image shows
 * meanwhile and the error image when it can't be had. Relative addresses are on the app's server.
 */
public class AppImageLoader {
    /**
     * Shared by all calls, so at most four downloads run at once and the rest wait in the queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void loadImage(Context context, ImageView view, String url) {
        loadImageWithDefaultAndError(context, view, url, 0, 0);
    }

    public static void loadImageWithDefault(Context context, ImageView view, String url, int defaultRes) {
        // The default image also serves as the error image.
        loadImageWithDefaultAndError(context, view, url, defaultRes, defaultRes);
    }

    public static void loadImageWithDefaultAndError(Context context, final ImageView view, String url,
                                                    int defaultRes, final int errorRes) {
        // Resource 0 clears the image, so loadImage shows nothing until the bitmap arrives, and
        // still nothing on error.
        view.setImageResource(defaultRes);
        final String address = Utils.resolveImageUrl(url);
        // A recycled view may be handed another address before this one arrives.
        view.setTag(R.id.image_url, address);
        if (TextUtils.isEmpty(address)) {
            view.setImageResource(errorRes);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        // decodeStream returns null for undecodable data, which falls through to
                        // the error image.
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Compares against the tag at delivery time: if the view has been rebound,
                        // equals fails and this result is discarded.
                        if (!address.equals(view.getTag(R.id.image_url))) {
                            return;
                        }
                        if (result != null) {
                            view.setImageBitmap(result);
                        } else {
                            view.setImageResource(errorRes);
                        }
                    }
                });
            }
        });
    }
}
