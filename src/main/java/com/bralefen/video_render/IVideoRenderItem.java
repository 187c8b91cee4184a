/*
 * Declares the higher-level render item contract, which builds on the calls in IVideoDoRenderItem.
 * It adds callback registration, attaching and detaching a SurfaceTexture, matching by uid or rid,
 * access to the RenderItemInfo, and explicit video and screen sizes. Here changeVirtualLiveMode
 * returns a boolean.
 */
package com.bralefen.video_render;

import android.graphics.SurfaceTexture;

import com.bralefen.audio.SGPlayerInfoEx;
import com.bralefen.video_render.base.IBaseCameraControl;

import java.util.List;
import java.util.Map;

public interface IVideoRenderItem {

    void pause();

    void resume();

    void setRenderInfo(RenderItemInfo info);

    void setCallback(IVideoRenderItemCallback cb);

    void reversePlay(boolean isReversePlay);

    /**
     * This overloads equals with a RenderItemInfo parameter, so it does not override Object.equals
     * and is not used by hash-based collections.
     */
    boolean equals(RenderItemInfo info);

    boolean changeVirtualLiveMode(int mode);

    void attach(SurfaceTexture st, int surfaceWidth, int surfaceHeight);

    /**
     * The surface is passed so an implementation can tell which surface is being removed.
     */
    void detach(SurfaceTexture st);

    void onSurfaceTextureSizeChanged(int width, int height);

    void start(int channelId);

    void seekTo(long msec);

    void stop(int channelId);

    IBaseCameraControl getCameraControl();

    void setAudioMode(boolean isOpenAudioMode);

    void startRecordAudio();

    void stopRecordAAC();

    long getDuration();

    long getCurrentStreamTime();

    boolean isMatchUid(String uid);

    boolean isMatch(String rid);

    /**
     * 获取RenderItemInfo
     */
    RenderItemInfo getRenderItemInfo();

    /**
     * 视频缩放后的宽度，对应于 SurfaceView 控件大小
     */
    int getRealWidth();

    /**
     * 视频缩放后的高度，对应于 SurfaceView 控件大小
     */
    int getRealHeight();

    void setVideoSize(int screenWidth, int screenHeight);

    /**
     * 视频分辨率-宽
     */
    int getVideoWidth();

    /**
     * 视频分辨率-高
     */
    int getVideoHeight();

    /**
     * 设置静音
     */
    void setMute(boolean silent);

    /**
     * 获取旋转角度
     */
    int getRotate();

    /**
     * 是否左右镜像
     */
    boolean isInverse();

    int getID();

    void setInBackground(boolean inBackground);

    /**
     * 允许音量回调
     */
    void enableAudioVolumeIndication(boolean enable);

    /**
     * 获取音量回调信息
     */
    int getAudioVolumeIndication();

    void setLandMode(boolean isLandMode);

    void setEndPos(long endPos);

    void setLoopInfo(long startPos, long endPos);

    List<SGPlayerInfoEx> getPlayingVideos();

    Map<String, Object> getMediaInformation();

    /**
     * 停止摄像头采集
     */
    void stopCamera();

    void muteLocalVideoStream(boolean isMute);
}
