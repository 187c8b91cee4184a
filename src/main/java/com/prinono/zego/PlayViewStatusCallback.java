/*
 * Lets a caller ask whether the playback view can be used right now.
 */
package com.prinono.zego;

public interface PlayViewStatusCallback {
    boolean isPlayViewAvailable();
}
