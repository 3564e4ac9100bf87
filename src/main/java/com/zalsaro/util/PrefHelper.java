/*
 * Static getters and setters over one private preferences file named "zalsaro", fetched through
 * the application instance on each call, so they work from anywhere once that instance exists.
 */
package com.zalsaro.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalsaro.HSApplication;

/**
 * The app's settings, in its default shared preferences.
 */
public class PrefHelper {
    private static SharedPreferences prefs() {
        return HSApplication.getInstance().getSharedPreferences("zalsaro", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void putString(String key, String value) {
        // apply makes the new value visible to reads at once, while the disk write finishes in the
        // background.
        prefs().edit().putString(key, value).apply();
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
