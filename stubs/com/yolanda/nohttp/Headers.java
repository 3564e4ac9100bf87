/*
 * Stand-in for NoHttp's response headers (com.yolanda.nohttp, not served): the header fields of
 * a response.
 */
package com.yolanda.nohttp;

import java.util.List;
import java.util.Map;

public class Headers {
    private final Map<String, List<String>> fields;

    public Headers(Map<String, List<String>> fields) {
        this.fields = fields;
    }
}
