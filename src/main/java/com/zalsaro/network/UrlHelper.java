/*
 * Holds a request path and its parameters in insertion order. HttpHelper posts the query string
 * that getQuery builds from them. toString joins that query to the path.
 */
package com.zalsaro.network;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request: a path on the app's server and its parameters. Built from a path that may carry a
 * query, whose parameters it takes over.
 */
public class UrlHelper {
    private String path;
    /**
     * Insertion order sets the query order; putting an existing key again keeps its first place
     * with the new value.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private final int cacheSeconds;

    public UrlHelper(String url) {
        this(url, 0);
    }

    /**
     * A request whose answer LocalJsonCache keeps for the given seconds.
     */
    public UrlHelper(String url, int cacheSeconds) {
        this.cacheSeconds = cacheSeconds;
        // A null url gives an empty path and no parameters.
        String value = url == null ? "" : url;
        int query = value.indexOf('?');
        path = query < 0 ? value : value.substring(0, query);
        if (query >= 0) {
            Uri uri = Uri.parse("http://host/?" + value.substring(query + 1));
            for (String name : uri.getQueryParameterNames()) {
                // getQueryParameter gives the first value of a repeated name, so a=1&a=2 keeps
                // only a=1.
                params.put(name, uri.getQueryParameter(name));
            }
        }
    }

    public String getPath() {
        return path;
    }

    /**
     * Swaps the path and keeps the parameters.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public Map<String, String> getParams() {
        // This is the live map, so changes to it change the request.
        return params;
    }

    public int getCacheSeconds() {
        return cacheSeconds;
    }

    /**
     * A null value leaves the parameter out.
     */
    public void addParam(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    public void addParam(String key, int value) {
        addParam(key, String.valueOf(value));
    }

    /** Sent as 1 or 0. */
    public void addParam(String key, boolean value) {
        addParam(key, value ? 1 : 0);
    }

    public void addParams(Map<String, String> values) {
        if (values != null) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                addParam(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * The query string, parameters in the order they were added.
     */
    public String getQuery() {
        Uri.Builder builder = new Uri.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // appendQueryParameter encodes each name and value, so parameters that were decoded
            // from the url are encoded again.
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        String query = builder.build().getEncodedQuery();
        // No parameters give an empty string rather than null.
        return query == null ? "" : query;
    }

    @Override
    public String toString() {
        String query = getQuery();
        // Without parameters the text is the bare path, with no trailing "?".
        return query.isEmpty() ? path : path + "?" + query;
    }
}
