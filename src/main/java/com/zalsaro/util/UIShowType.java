/*
 * Maps show_type names to adapter item types through two parallel arrays, loaded into a map once
 * when the class loads.
 */
package com.zalsaro.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The show_type names of list items and the item types of BaseRvMultiAdapter.
 */
public class UIShowType {
    private static final String[] NAMES = {"course", "banner", "topic", "icon_text", "square", "image",
            "collect", "image_grid", "label", "texts", "block", "marquee", "scroll_title", "course_live",
            "course_special", "course_package", "attach", "material", "news", "foot", "horizontal_images",
            "search", "teacher", "course_buy", "course_purchase", "image_title", "order", "image_message",
            "title_value", "chart", "account", "placeholder"};
    /**
     * TYPES[i] belongs to NAMES[i], so both arrays must keep the same length and order; "label",
     * the ninth name, gives 16.
     */
    private static final int[] TYPES = {2, 3, 4, 5, 6, 7, 8, 9, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 32,
            33, 34, 35, 36, 37, 38, 39, 40, 41, 48, 49, 50, 51};
    private static final Map<String, Integer> MAP = new HashMap<>();

    static {
        for (int i = 0; i < NAMES.length; i++) {
            MAP.put(NAMES[i], TYPES[i]);
        }
    }

    /**
     * The item type of a show_type name; -1 (an empty row) when unknown.
     */
    public static int parseType(String showType) {
        Integer type = MAP.get(showType);
        // Also gives -1 for a null name, which HashMap looks up like any other key.
        return type == null ? -1 : type;
    }
}
