/*
 * Declares what a camera-preview screen for live broadcasting offers its host. The host pushes
 * status, stream identifiers, overlay text and listeners into it, toggles camera, flash, beauty
 * and mirror, starts and stops the preview and the broadcast, and reads back elapsed time,
 * audience counts and bitrate. The interface fixes no call order; each implementation decides what
 * its methods need first.
 */
package com.bralefen.live;

import android.graphics.Bitmap;

import com.bralefen.live.info.LiveRelayInfo;
import com.bralefen.secretlive.SecretLiveBean;

public interface BaseCameraPreviewFragment {

	void setStatus(int status, boolean isShowAnchorAtView);

	void setPreviewBitmap(Bitmap image);

	void setLiveControlListener(LiveControlListener controlListener);

	void setOnControlListener(LiveFragment.OnControlListener listener);

	void setRelayInfo(LiveRelayInfo info);

	void setSecretLiveInfo(SecretLiveBean info);

	void setTextAndFlag(String content, boolean isAtSelf);

	void setDescription(String description, String url);

	void setMuted(boolean mIsMuted);

	void setTag(String tag, String bg);

	void setFlashEnabled(boolean bEnable);

	void setFlashOn(boolean on);

	void setLiveInfo(String liveId, String streamName);

	void setBeautyEnabled(boolean bEnable);
	
	void setMirror(boolean bMirror);

	void hideAllPanels();

	boolean isPreviewing();

	void pauseCamera();

	void resumeCamera();

	void startLive();

	void stopLive();

	void switchCamera();

	public void toggleFlash();

	long getElapsedTime();

	int getViewerCount();

	int getFollowerCount();

	int getLikeCount();

	int getBitrate();

	void startPreview();

	void stopPreview();

	void release();
}
