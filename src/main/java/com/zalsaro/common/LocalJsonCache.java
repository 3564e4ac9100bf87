package com.zalsaro.common;

import android.os.SystemClock;

import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the answers of cached requests (UrlHelper built with seconds) for their seconds.
 */
public class LocalJsonCache {
    private static final Map<String, JsonObject> ANSWERS = new HashMap<>();
    private static final Map<String, Long> EXPIRES = new HashMap<>();

    public static synchronized JsonObject get(UrlHelper request) {
        String key = request.toString();
        Long expires = EXPIRES.get(key);
        if (expires == null || expires < SystemClock.elapsedRealtime()) {
            ANSWERS.remove(key);
            EXPIRES.remove(key);
            return null;
        }
        return ANSWERS.get(key);
    }

    public static synchronized void put(UrlHelper request, JsonObject answer) {
        if (request.getCacheSeconds() > 0) {
            ANSWERS.put(request.toString(), answer);
            EXPIRES.put(request.toString(), SystemClock.elapsedRealtime() + request.getCacheSeconds() * 1000L);
        }
    }

    /**
     * Drops the kept answer of a request, after a write that changes it.
     */
    public static synchronized void b(UrlHelper request) {
        ANSWERS.remove(request.toString());
        EXPIRES.remove(request.toString());
    }
}
