/*
 * Immutable wrapper that carries a server answer through EventBus; SearchListActivity posts it
 * after a topic move succeeds.
 */
package com.zalsaro.event;

import com.zalsaro.network.JsonObject;

/**
 * Posted after a server action ("self") succeeded, with the server's answer.
 */
public class EmptyEventWithResult {
    private final JsonObject result;

    public EmptyEventWithResult(JsonObject result) {
        this.result = result;
    }

    public JsonObject getResult() {
        return result;
    }
}
