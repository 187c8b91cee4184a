/*
 * Wraps a UIControl playback and capture engine behind a small Java API and relays its events to a
 * UIInterface. init must run first: it creates the UIControl, stores the output size and registers
 * a MediaProcListen. prepare then creates the native session with that size, sets the data source
 * and starts asynchronous preparation. The engine reports back through MediaProcListen, which
 * forwards each event to whatever UIInterface is set at that moment. release tears the control
 * down, after which the guarded playback methods do nothing and the getters return 0.
 */
package com.bralefen.editvideo.sdk;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.interf.ControlInterf;
import com.interf.MediaUIlisten;
import com.seldavel.UIControl;
import com.utils.base.UrlAttr;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class BaseMediaCtrl  {
	
	private static final String TAG = "BaseMediaCtrl";
	private  static final boolean DEBUG = false;
	/**
	 * Created by init and cleared by release; captureYuv, captureAac, prepare and setSurface
	 * dereference it without a check, so they need a prior init.
	 */
	private UIControl mediaControl = null;
	private MediaProcListen listener = null;
	private int height = 0;
	private int width = 0;
	
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
	/**
	 * Read by MediaProcListen at each event rather than captured, so it can be set or replaced
	 * before or after init.
	 */
	private UIInterface uiCallback = null;

	public void setUiInterface(UIInterface ui) {
		uiCallback = ui;
	}

	
	public int reset() {
		if (mediaControl != null){
			mediaControl.reset();
		}
		
		return 0;
	}
	

	/**
	 * Drops both the control and the listener, so init is needed again before prepare or capture.
	 */
	public int release() {
		if (mediaControl != null) {
			mediaControl.release();
			mediaControl = null;
		}
		mediaControl = null;
		listener = null;
		return 0;
	}

	public BaseMediaCtrl() {}

	/**
	 * Returns 0 once the listener is registered, -1 otherwise; the width and height kept here are
	 * what prepare passes to create_ex.
	 */
	public int init(int width, int height) {
		this.width = width;
		this.height = height;
		int ret = -1;
		mediaControl = new UIControl();
		if (mediaControl != null) {
			listener = new MediaProcListen(this, mediaControl);
			if (listener != null) {
				mediaControl.set_listen(listener);
				ret = 0;
			}
		}
		return ret;
	}

	
	public int captureYuv(byte[] buffer, int size, int width, int height,
			long tmpPts) {
		return mediaControl.cap_yuv(buffer, size, width, height, tmpPts);
	}

	
	public int captureAac(ByteBuffer buffer, int size, int channels,
			long samplerate, int per_max_samp) {
		return mediaControl.cap_aac(buffer, size, channels, samplerate,
				per_max_samp);
	}
	
	
	
	
	 /**
	  * Handed to create_ex in prepare; each of its handlers takes no action, so these
	  * notifications go no further.
	  */
	 MediaUIlisten mediaUiListener 
	 =new MediaUIlisten() {
		
		@Override
		public void MediaPauseEndProc(int arg0) {
			
		}
		
		@Override
		public void MediaPauseBeginProc(int arg0) {
			
		}
		
		@Override
		public void MediaProcEndProc(int arg0) {
			
		}
		
		@Override
		public void MediaProcBeginProc(int arg0) {
			
		}
		
		@Override
		public void MediaDoneEndProc(int arg0) {
			
		}
		
		@Override
		public void MediaCreateEndProc(int arg0) {
			
		}
	};
	
	


	public void prepare(UrlAttr attr) {
		// A nonzero result ends prepare silently: no source is set and no preparation starts, so
		// onPrepared does not arrive for this attempt.
		int ret = mediaControl.create_ex(mediaUiListener, width, height);
		if(ret != 0) return;
    	
		mediaControl.setDataSource(attr.getUrl(), attr.getAttr(), attr.getStartTime());
		mediaControl.prepareAsync();		   
	}

	public void setSurface(int channelNum, Surface surface, int accessFile,
			int dispPoll, int accessPoll) {
		mediaControl.setSurface(channelNum, surface, accessFile, dispPoll,
				accessPoll);
	}

	public void start() {
		if (mediaControl != null)
			mediaControl.start();
	}

	public void pause() {
		if (mediaControl != null)
			mediaControl.pause();
	}

	public void seekTo(int msec) {
		if (mediaControl != null)
			mediaControl.seekTo(msec);
	}

	public int getCurrentPosition() {
		if (mediaControl != null)
			return mediaControl.getCurrentPosition();
		return 0;
	}

	public int getDuration() {
		if (mediaControl != null)
			return mediaControl.getDuration();
		return 0;
	}

	/**
	 * Non-static so it reaches the outer uiCallback; the weak references supply the player and
	 * control, and ctrlRef.get() yields null once that object is collected.
	 */
	private class MediaProcListen implements ControlInterf {
		WeakReference<UIControl> controlRef = null;
		WeakReference<BaseMediaCtrl> ctrlRef = null;

		public MediaProcListen(BaseMediaCtrl ctrl, UIControl mediaControl) {
			ctrlRef = new WeakReference<BaseMediaCtrl>(ctrl);
			controlRef = new WeakReference<UIControl>(mediaControl);
		}

		@Override
		public void onCtrlCompletion() {
			if (uiCallback != null) {
				BaseMediaCtrl ctrl = ctrlRef.get();
				uiCallback.onCompletion(ctrl);
			}
		}

		@Override
		public boolean onCtrlError(int framework_err, int impl_err) {
			if (uiCallback != null) {
				BaseMediaCtrl ctrl = ctrlRef.get();
				uiCallback.onError(ctrl, framework_err, impl_err);
			}
			return true;
		}

		@Override
		public boolean onCtrlInfo(int first, int second) {
			switch (first) {
			case 19:
				// buffering started
				if (uiCallback != null) {
					BaseMediaCtrl ctrl = ctrlRef.get();
					uiCallback.onBufferingStart(ctrl, second);
				}
				break;
			case 20:
				// buffering ended
				if (uiCallback != null) {
					BaseMediaCtrl ctrl = ctrlRef.get();
					uiCallback.onBufferingEnd(ctrl, second);
				}
				break;
			case 3:
				// first video frame rendered
				if (uiCallback != null) {
					BaseMediaCtrl ctrl = ctrlRef.get();
					uiCallback.onRenderingStart(ctrl);
				}
				break;
			}
			return true;
		}

		@Override
		public void onCtrlPlayerOpen(SurfaceHolder holder) {

		}

		@Override
		public void onCtrlPrepared() {

			// The video size is read from the control when preparation finishes, not taken from
			// init, so onPrepared reports the stream's own dimensions.
			UIControl ctrl = controlRef.get();
			if (uiCallback != null)
				uiCallback.onPrepared(ctrlRef.get(), ctrl.getVideoWidth(),
						ctrl.getVideoHeight());
		}

		@Override
		public void onCtrlSeekComplete() {
			if (uiCallback != null)
				uiCallback.onSeekComplete();
		}

		@Override
		public void onCtrlVideoSizeChanged(int width, int height) {
			UIControl ctrl = controlRef.get();
			if (uiCallback != null)
				uiCallback.onVideoSizeChanged(ctrlRef.get(), width, height);
		}

		@Override
		public boolean onCtrlIsCanStart() {
			if (uiCallback != null) {
				// Lets the UI veto starting; with no callback set, starting is allowed.
				return uiCallback.canStart();
			}
			return true;
		}

		@Override
		public void onCtrlEditInfo(int what, int ext, long pts, long progress) {

		}

		@Override
		public void onCtrlSubtileInfo(int num, int type, int offsetx, int offset) {

		}

		@Override
		public void onCtrlBufferingUpdate(int percent) {

		}
	}
	
}
