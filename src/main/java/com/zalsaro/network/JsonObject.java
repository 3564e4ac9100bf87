/*
 * Wraps org.json's JSONObject with getters that fall back to an empty string, 0 or false instead
 * of throwing. Values stored as text are converted on read into HTML, colours, dates, booleans or
 * shortened text. getList turns an array of objects into a list of wrappers.
 */
package com.zalsaro.network;

import android.graphics.Color;
import android.text.Html;

import com.zalsaro.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One object of a server answer. A missing key gives an empty value, never an exception.
 */
public class JsonObject {
    private final JSONObject json;

    public JsonObject(JSONObject json) {
        // A null object becomes an empty one, so every getter works on a missing child.
        this.json = json == null ? new JSONObject() : json;
    }

    public JsonObject(String text) throws JSONException {
        this(new JSONObject(text));
    }

    public String getString(String key) {
        // JSON null and a missing key both give an empty string; a number comes back as its text.
        return json.isNull(key) ? "" : json.optString(key, "");
    }

    public CharSequence getText(String key) {
        return Html.fromHtml(getString(key));
    }

    public int getInt(String key) {
        // A number stored as text, such as "12", still parses; anything unreadable gives 0.
        return json.optInt(key, 0);
    }

    public float getFloat(String key) {
        return (float) json.optDouble(key, 0);
    }

    public boolean getBoolean(String key) {
        Object value = json.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Otherwise a non-zero number or the text "true" counts as true; "1" gives true and "yes"
        // gives false.
        return getInt(key) != 0 || "true".equals(getString(key));
    }

    /**
     * A colour string such as "#ff0000" as an int; 0 when absent or unreadable.
     */
    public int getColor(String key) {
        try {
            return Color.parseColor(getString(key));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * A time in seconds since 1970 as a date text.
     */
    public String getTimeText(String key) {
        // A missing key gives an empty text without calling formatDate.
        return json.has(key) ? Utils.formatDate(getString(key)) : "";
    }

    /**
     * The value cut to n characters.
     */
    public String getEllipsized(String key, int n) {
        return Utils.ellipsize(getString(key), n, "...");
    }

    public String getGender() {
        int gender = getInt("gender");
        // 1 and 2 pick the two words; any other value, or none, gives an empty string.
        return gender == 1 ? "男" : gender == 2 ? "女" : "";
    }

    public JsonObject getJsonObject(String key) {
        JSONObject child = json.optJSONObject(key);
        // Unlike the other getters, this one gives null when the key holds no object.
        return child == null ? null : new JsonObject(child);
    }

    public List<JsonObject> getList() {
        return getList("list");
    }

    public List<JsonObject> getList(String key) {
        List<JsonObject> list = new ArrayList<>();
        JSONArray array = json.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // An element that is not an object becomes an empty wrapper, so the list length
                // always matches the array.
                list.add(new JsonObject(array.optJSONObject(i)));
            }
        }
        return list;
    }

    public void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // org.json refuses non-finite numbers and null keys, and that refusal surfaces here as
            // an unchecked exception.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
