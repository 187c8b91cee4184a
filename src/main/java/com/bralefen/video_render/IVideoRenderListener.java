package com.bralefen.video_render;

import android.graphics.Rect;

import org.json.JSONObject;

/**
 * 渲染视图的事件：画面尺寸、首帧、播放状态、缓冲、Cocos 玩法与推流帧回调。
 * 各页面只关心其中一部分，其余保持空实现
 */
public interface IVideoRenderListener {
    default void onSizeChanged(int width, int height) {
    }

    default void onItemSizeChanged(int index, Rect rect) {
    }

    default void onFirstFrameAvailable(String streamId, int index, String extra) {
    }

    default void onError(int what, long extra) {
    }

    default void onInfo(int what, long extra) {
    }

    default void onCompletion() {
    }

    default void onBufferingStart() {
    }

    default void onBufferingProgress(int percent) {
    }

    default void onBufferingStop() {
    }

    default void onTargetFrame(byte[] yuvFrame, int width, int height) {
    }

    default void notifyToast(String text, int type) {
    }

    default void onCocosInited(String category) {
    }

    default void onCocosError(String errorMsg) {
    }

    default void onCocosStop(String category) {
    }

    default int onCocosCallSecureAPI(String category, JSONObject param) {
        return 0;
    }

    default void onCocosCommonNotify(String category, int notifyId) {
    }
}
