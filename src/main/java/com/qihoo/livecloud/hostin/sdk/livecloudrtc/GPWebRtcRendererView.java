/*
 * A SurfaceViewRenderer built with the application context. It keeps the Activity it was given for
 * getActivity, which the camera manager uses to work out the display orientation. It also
 * registers an extra SurfaceHolder callback whose three methods forward each event to the
 * superclass handlers.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import org.webrtc.SurfaceViewRenderer;

/**
 * 视频渲染界面 <br/>
 * <br/>
 */
public class GPWebRtcRendererView extends SurfaceViewRenderer {

	private Activity activity;

	public GPWebRtcRendererView(Activity act, AttributeSet attrs) {
		// The superclass receives the application context, while the Activity is kept separately
		// for callers that need it.
		super(act.getApplicationContext(), attrs);
		this.activity = act;
		this.initHolder();
	}

	public GPWebRtcRendererView(Activity act) {
		super(act.getApplicationContext());
		this.activity = act;
		this.initHolder();
	}

	private void initHolder() {
		this.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				GPWebRtcRendererView.super.surfaceCreated(holder);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				GPWebRtcRendererView.super.surfaceChanged(holder, format, width, height);
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				GPWebRtcRendererView.super.surfaceDestroyed(holder);
			}
		});
	}

	public Activity getActivity() {
		return this.activity;
	}

}
