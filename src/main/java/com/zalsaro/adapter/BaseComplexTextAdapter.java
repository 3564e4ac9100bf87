/*
 * Declares the two calls every rich-content adapter must provide: load for the first display and
 * refresh for showing position again.
 */
package com.zalsaro.adapter;

/**
 * Turns rich content into what a screen shows: load() prepares it and pushes it to the screen,
 * refresh(position) pushes it again with the current settings.
 */
public abstract class BaseComplexTextAdapter {
    public abstract void load();

    public abstract void refresh(int position);
}
