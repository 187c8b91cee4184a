// Stand-in for the live-cloud SDK's custom remote-video renderer (draws a remote user's frames onto a Surface), a renderer that is not rebuilt: it keeps its settings and draws nothing.
package com.qihoo.livecloud.hostin.sdk.agora.mediaio;

import android.content.Context;
import android.view.Surface;

import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;

import io.agora.rtc.mediaio.MediaIO;

public class QHVCRemoteVideoHelper {

    private final Surface surface;
    private final String uid;
    private MediaIO.BufferType bufferType;
    private MediaIO.PixelFormat pixelFormat;
    private QHLiveCloudEngineEventHandler eventHandler;

    public QHVCRemoteVideoHelper(Context context, Surface surface, String uid) {
        this.surface = surface;
        this.uid = uid;
    }

    public boolean init(Object sharedContext) {
        return surface != null && surface.isValid();
    }

    public void setBufferType(MediaIO.BufferType type) {
        bufferType = type;
    }

    public void setPixelFormat(MediaIO.PixelFormat format) {
        pixelFormat = format;
    }

    public void setEngineEventHandler(QHLiveCloudEngineEventHandler handler) {
        eventHandler = handler;
    }
}
