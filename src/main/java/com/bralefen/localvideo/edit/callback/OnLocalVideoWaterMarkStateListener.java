package com.bralefen.localvideo.edit.callback;

/**
 * 给本地视频加水印（转码）的过程：进度、成功与失败
 */
public interface OnLocalVideoWaterMarkStateListener {
    void onSuccess();

    /**
     * @param position 已处理到的位置
     * @param total    视频总时长
     */
    void onProgress(int position, int total);

    /**
     * @param state   失败的环节，LocalVideoWaterMarkAdd 的 FAIL_TYPE_*
     * @param errcode 该环节的错误码
     */
    void onFailed(int state, int errcode);
}
