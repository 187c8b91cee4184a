/*
 * Callbacks telling a host whether the works list is empty.
 */
package com.bralefen.profile.me;

/**
 * Activity 空回调管理器
 */
public interface NoWorkPopManager {

    void onEmpty();

    void onNotEmpty();
}
