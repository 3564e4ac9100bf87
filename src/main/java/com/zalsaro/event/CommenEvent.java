/*
 * Immutable EventBus message with an int type that tells receivers how to read it, plus an
 * optional typed payload. The one-argument constructor leaves data null.
 */
package com.zalsaro.event;

/**
 * An EventBus event of a type, with optional data (16: WeChat paid, 18: a topic's pay changed).
 */
public class CommenEvent<T> {
    private final int type;
    private final T data;

    public CommenEvent(int type) {
        this(type, null);
    }

    public CommenEvent(int type, T data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public T getData() {
        return data;
    }
}
