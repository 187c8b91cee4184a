package com.bralefen.video_render;

/**
 * 渲染视图播放礼物或座驾的过程：资源下载失败、开始、到达最佳截图时刻、成功播完或出错
 */
public interface IGiftShowListener {
    void onDownloadFailed(IGiftInfo giftInfo);

    void onShowStart();

    void onGiftBestTime();

    void onShowSuccessed();

    void onShowGiftError(IGiftInfo giftInfo);
}
