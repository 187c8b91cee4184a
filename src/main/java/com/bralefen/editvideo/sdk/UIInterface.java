/*
 * Callbacks through which BaseMediaCtrl reports preparation, buffering, rendering, completion,
 * errors, seeks and size changes, plus canStart, which the engine consults before starting; player
 * may be null.
 */
package com.bralefen.editvideo.sdk;

public interface UIInterface {
	public boolean canStart();

	public void onPrepared(BaseMediaCtrl player, int w, int h);

	public void onBufferingStart(BaseMediaCtrl player, int percent);

	public void onRenderingStart(BaseMediaCtrl player);

	public void onBufferingEnd(BaseMediaCtrl player, int percent);

	public void onCompletion(BaseMediaCtrl player);

	public void onProgress(int percent);

	public void onError(BaseMediaCtrl player, int framework_err, int impl_err);

	public void onSeekComplete();

	public void onVideoSizeChanged(BaseMediaCtrl player, int width, int height);
}
