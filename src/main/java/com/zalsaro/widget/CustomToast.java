/*
 * Shows a short Toast, using the HSApplication instance when no context is given. Every overload
 * ends in show(Context, String), which skips null or empty text.
 */
package com.zalsaro.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalsaro.HSApplication;

/**
 * A short toast; an empty text shows nothing.
 */
public class CustomToast {
    public static void show(String text) {
        show(HSApplication.getInstance(), text);
    }

    public static void show(int resId) {
        // Resolves the resource first, so a string resource that is empty also shows nothing.
        show(HSApplication.getInstance().getString(resId));
    }

    public static void show(Context context, String text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
