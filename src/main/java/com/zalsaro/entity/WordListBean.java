/*
 * Immutable word bank description built once from a server JSON object: uid is read as an int, and
 * name, summary, cover and url as strings.
 */
package com.zalsaro.entity;

import com.zalsaro.network.JsonObject;

/**
 * A word bank of the server's list; url is its word file, empty when it has none.
 */
public class WordListBean {
    private final int uid;
    private final String name;
    private final String summary;
    private final String cover;
    private final String url;

    public WordListBean(JsonObject json) {
        // All values are fixed at construction, so a change on the server needs a new instance
        // built from fresh JSON.
        uid = json.getInt("uid");
        name = json.getString("name");
        summary = json.getString("summary");
        cover = json.getString("cover");
        url = json.getString("url");
    }

    public int getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getSummary() {
        return summary;
    }

    public String getCover() {
        return cover;
    }

    public String getUrl() {
        return url;
    }
}
