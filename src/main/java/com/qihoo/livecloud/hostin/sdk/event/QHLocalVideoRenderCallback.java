package com.qihoo.livecloud.hostin.sdk.event;

/** Draws the local camera picture instead of the engine (the app registers one with setLocalVideoExternalRender). */
public interface QHLocalVideoRenderCallback {
}
