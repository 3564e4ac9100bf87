package com.zalsaro.event;

/**
 * An event that carries nothing.
 */
public class DefaultNullEvent {
}
