// Stand-in for the live-cloud WebRTC fork (not served by any registry here): a SurfaceView that video frames are rendered into; plain stand-in: it draws nothing, but
// reports each frame's size and the first frame to its RendererEvents, and hands the frame back.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements SurfaceHolder.Callback, VideoRenderer.Callbacks {
    private EglBase.Context sharedContext;
    private RendererCommon.RendererEvents rendererEvents;
    private boolean firstFrameRendered;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents, boolean isLocalView) {
        this.sharedContext = sharedContext;
        this.rendererEvents = rendererEvents;
        firstFrameRendered = false;
    }

    public EglBase.Context getSharedContext() {
        return sharedContext;
    }

    public void setRendererEvents(RendererCommon.RendererEvents rendererEvents) {
        this.rendererEvents = rendererEvents;
    }

    @Override
    public void renderFrame(VideoRenderer.I420Frame frame) {
        RendererCommon.RendererEvents events = rendererEvents;
        if (frame.width != frameWidth || frame.height != frameHeight || frame.rotationDegree != frameRotation) {
            frameWidth = frame.width;
            frameHeight = frame.height;
            frameRotation = frame.rotationDegree;
            if (events != null) {
                events.onFrameResolutionChanged(frameWidth, frameHeight, frameRotation);
            }
        }
        if (!firstFrameRendered) {
            firstFrameRendered = true;
            if (events != null) {
                events.onFirstFrameRendered();
            }
        }
        VideoRenderer.renderFrameDone(frame);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
