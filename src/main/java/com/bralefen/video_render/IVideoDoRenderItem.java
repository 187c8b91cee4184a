/*
 * Declares the lower-level contract for one playable render item: surface handling, start and
 * stop, mute, background state, recording, volume indication and media queries. It also defines
 * the stop-type codes. Several methods, such as seek, loop and camera calls, only matter for
 * implementations that support them.
 */
package com.bralefen.video_render;

import android.graphics.SurfaceTexture;

import com.bralefen.audio.SGPlayerInfoEx;
import com.bralefen.video_render.base.IBaseCameraControl;

import java.util.List;
import java.util.Map;

public interface IVideoDoRenderItem {

    void setSurface(SurfaceTexture st, int surfaceWidth, int surfaceHeight);

    void setRenderInfo(RenderItemInfo info);

    void changeVirtualLiveMode(int mode);

    void start(int channelId);

    /**
     * The int is a stop code. CloudPlayerRender forwards it to the player's stop call.
     */
    void stop(int channelId);

    boolean onSurfaceTextureDestroyed(SurfaceTexture surface);

    void destroy();

    IBaseCameraControl getCameraControl();

    void startRecordAudio();

    void stopRecordAAC();

    void reversePlay(boolean isReversePlay);

    void setMute(boolean muted);

    void setInBackground(boolean inBackground);

    void onSurfaceTextureSizeChanged(int width, int height);

    void seekTo(long msec);

    void pause();

    void resume();

    long getDuration();

    long getCurrentStreamTime();

    /**
     * 视频缩放后的宽度，对应于 SurfaceView 控件大小
     */
    public int getRealWidth();

    /**
     * 视频缩放后的高度，对应于 SurfaceView 控件大小
     */
    public int getRealHeight();

    public void setEndPos(long endPos);

    /**
     * 获取旋转角度
     */
    public int getRotate();

    /**
     * 是否左右镜像
     */
    public boolean isInverse();

    public int getID();


    /**
     * 允许音量回调
     */
    public void enableAudioVolumeIndication(boolean enable);

    /**
     * 获取音量回调信息
     */
    public int getAudioVolumeIndication();

    List<SGPlayerInfoEx> getPlayingVideos();

    Map<String, Object> getMediaInformation();

    /**
     * 停止摄像头采集
     */
    void stopCamera();

    void setLandMode(boolean isLandMode);

    void setLoopInfo(long startPos, long endPos);

    void muteLocalVideoStream(boolean disableAudio);


    /**
     * Stop codes from 0 to 6. STOP_TYPE_USER, 0, is the value setRenderInfo in CloudPlayerRender
     * passes when it restarts a stream.
     */
    static final int STOP_TYPE_USER = 0;
    static final int STOP_TYPE_FINISH = 1;//正常结束
    static final int STOP_TYPE_ERROR = 2;//出错
    static final int STOP_TYPE_CALL = 3;//来电
    static final int STOP_TYPE_SECRET = 4;//密观
    static final int STOP_TYPE_OTHER = 5;//其它类型
    static final int STOP_TYPE_CHANGED = 6;//强制切换直播模式


}
