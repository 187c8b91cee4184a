package com.bralefen.bean.chat;

/**
 * Sees each chat that ChatFactory has parsed with its extends, before it is handed on.
 */
public interface ChatIntercept {
    void intercept(BaseChat chat);
}
