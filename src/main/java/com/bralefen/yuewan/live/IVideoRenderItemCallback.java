/*
 * Callback contract through which a player item reports size, buffering, completion, error and
 * info events, network statistics, frames and PCM audio. CloudPlayerRender calls it from its
 * player listeners and skips each call when the weakly held callback is gone.
 */
package com.bralefen.yuewan.live;

import java.nio.ByteBuffer;

interface IVideoRenderItemCallback {
	void onSizeChanged(int videoWith, int videoHight);
	void onBufferingStart();
	void onBufferingProgress(int progress);
	void onBufferingStop();
	void onCompletion();
	void onError(int what, long extra);
	void onInfo(int what, long extra);
	void onCapAudioPCM(int sessionID, int AudioSessionID, ByteBuffer data, long input_time, int frequency,
					   int inchannelsNumber, int framelist_size);

	void onPlayerNetStats(int player, long v0, long v1, long v2, long v3, long v4,
						  long v5, long v6, long v7, long v8);

    void onTargetFrame(byte[] data, int width, int height);

	void  onCapAudioPCM(byte[] data, int sampleRate, int numOfChannels, int bitDepth);
}
