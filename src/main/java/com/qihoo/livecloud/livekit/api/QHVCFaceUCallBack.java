package com.qihoo.livecloud.livekit.api;

/** Handed to showFaceU by its callers; the live kit calls nothing on it. */
public interface QHVCFaceUCallBack {
}
