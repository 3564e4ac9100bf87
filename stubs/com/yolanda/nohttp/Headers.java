/* Stand-in for NoHttp's response headers (com.yolanda.nohttp, not served); the app reads none. */
package com.yolanda.nohttp;

public class Headers {
}
