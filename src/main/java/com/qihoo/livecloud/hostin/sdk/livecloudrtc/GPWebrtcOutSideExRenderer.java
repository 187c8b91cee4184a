/*
 * Hands each frame to an external QHExternalRenderCallback: it asks for an input buffer sized to
 * the frame, converts the frame to ARGB into it and queues it tagged with uid. Resolution changes
 * and the first queued frame are reported to the optional listener.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import com.qihoo.livecloud.hostin.sdk.event.QHExternalRenderCallback;

import org.webrtc.RendererCommon;
import org.webrtc.VideoRenderer;

public class GPWebrtcOutSideExRenderer implements GPReleaseAble, VideoRenderer.Callbacks {
    private QHExternalRenderCallback callback;
    private RendererCommon.RendererEvents rendererEvents;
    private String uid;

    private boolean first;
    private int sw;
    private int sh;

    public GPWebrtcOutSideExRenderer(String uid, QHExternalRenderCallback callback) {
        this.uid = uid;
        this.callback = callback;
        this.first = true;
    }

    @Override
    public void renderFrame(VideoRenderer.I420Frame frame) {
        if (sw != frame.width || sh != frame.height) {
            sw = frame.width;
            sh = frame.height;
            if (rendererEvents != null) {
                rendererEvents.onFrameResolutionChanged(sw, sh, frame.rotationDegree);
            }
        }
        // The frame width is passed as the stride; a negative index means no buffer is free, and
        // the frame is dropped.
        int index = callback.dequeueInputBuffer(frame.width, frame.height, frame.width);
        if (index >= 0) {
            VideoRenderer.convertToArgb(frame, callback.getInputBuffer(index), 4);
            callback.queueInputBuffer(index, uid, frame.width, frame.height, frame.width);

            // 首帧监听
            if (rendererEvents != null && first) {
                // The first-frame event fires only once a buffer has actually been queued.
                rendererEvents.onFirstFrameRendered();
                first = false;
            }
        }
        // Runs on every path, dropped frames included, so each frame is handed back.
        VideoRenderer.renderFrameDone(frame);
    }

    @Override
    public void release() {
        // Only detaches the listener; the callback stays referenced.
        this.rendererEvents = null;
    }

    public void setRendererEvents(RendererCommon.RendererEvents rendererEvents) {
        this.rendererEvents = rendererEvents;
    }
}
