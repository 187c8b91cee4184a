/*
 * Draws frames onto a caller-supplied Surface through its own EglRenderer, which shares the given
 * EGL context. Each frame-size change goes to the renderer and to the optional listener, and the
 * first frame drawn is reported once.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import android.view.Surface;

import org.webrtc.EglBase;
import org.webrtc.EglRenderer;
import org.webrtc.GlRectDrawer;
import org.webrtc.RendererCommon;
import org.webrtc.VideoRenderer;

public class GPWebrtcExRendererView implements GPReleaseAble, VideoRenderer.Callbacks {
	private final EglRenderer eglRenderer;

	private boolean first;
	/**
	 * Last seen frame size; starting at 0 makes the first non-empty frame count as a resolution
	 * change.
	 */
	private int sw;
	private int sh;

	private RendererCommon.RendererEvents rendererEvents;

	public GPWebrtcExRendererView(Surface surface, EglBase.Context sharedContext) {
        this.eglRenderer = new EglRenderer(surface.toString());
        this.eglRenderer.init(sharedContext, EglBase.CONFIG_PLAIN, new GlRectDrawer(), false);
        this.eglRenderer.createEglSurface(surface);

        this.first = true;
    }

	@Override
	public void renderFrame(VideoRenderer.I420Frame frame) {
		if (sw != frame.width || sh != frame.height) {
			sw = frame.width;
			sh = frame.height;
			eglRenderer.surfaceSizeChanged(sw, sh);
			if (rendererEvents != null) {
				rendererEvents.onFrameResolutionChanged(sw, sh, frame.rotationDegree);
			}
		}

		// 渲染
		eglRenderer.renderFrame(frame);

		// 首帧监听
		if (rendererEvents != null && first) {
			// The flag is cleared only when a listener exists, so a listener attached later still
			// gets one first-frame event.
			rendererEvents.onFirstFrameRendered();
			first = false;
		}
	}

	public void setRendererEvents(RendererCommon.RendererEvents rendererEvents) {
		this.rendererEvents = rendererEvents;
	}

    @Override
    public void release() {
        // The EGL surface is released before the renderer itself.
        eglRenderer.releaseEglSurface();
        eglRenderer.release();
    }
}
