/*
 * Base callback that ties one render item, by its index, to the plugin: size changes update the
 * item and the plugin, info code 2001 starts the item's audio recording when a mixer exists,
 * captured PCM goes to the plugin's AudioMixer or its RenderRecorderListener, and target frames go
 * to the IVideoRenderListener. The remaining events are ignored here and left for subclasses to
 * handle.
 */
package com.bralefen.video_render;

import java.nio.ByteBuffer;

class VideoRenderItemCallbackSimple implements IVideoRenderItemCallback {
    /**
     * Passed to plugin.onItemSizeChanged to identify which item changed size.
     */
    protected int itemIndex;
    protected VideoRenderSurfaceViewPlugin plugin;
    protected IVideoRenderItem renderItem;

    VideoRenderItemCallbackSimple(int itemIndex, VideoRenderSurfaceViewPlugin plugin, IVideoRenderItem renderItem) {
        this.itemIndex = itemIndex;
        this.plugin = plugin;
        this.renderItem = renderItem;
    }

    @Override
    public void onSizeChanged(int iWidth, int iHeight) {
        this.renderItem.setVideoSize(iWidth, iHeight);
        this.plugin.onItemSizeChanged(this.itemIndex, iWidth, iHeight);
    }

    @Override
    public void onError(int err, long time) {
    }

    @Override
    public void onInfo(int what, long extra) {
        // Only info code 2001 is acted on; the mixer check and startRecordAudio run while holding
        // AudioMixer.mAudioMixerLocker, so they cannot interleave with other code locking on the
        // same object.
        if (2001 == what) {
            synchronized (AudioMixer.mAudioMixerLocker) {
                AudioMixer mixer = this.plugin.getAudioMixer();
                if (mixer != null) {
                    this.renderItem.startRecordAudio();
                }
            }
        }
    }

    @Override
    public void onCapAudioPCM(int nIsAac, int nSize, ByteBuffer buffer, long nPts, int i22, int nEos, int nFlag) {
        // Without a mixer the player's PCM is dropped.
        AudioMixer mixer = this.plugin.getAudioMixer();
        if (mixer != null) {
            mixer.onPlayerCapAudioPCM(nIsAac, nSize, buffer, nPts, i22, nEos, nFlag);
        }
    }

    @Override
    public void onCompletion() {
    }

    @Override
    public void onBufferingStart() {
    }

    @Override
    public void onBufferingProgress(int percent) {
    }

    @Override
    public void onBufferingStop() {
    }

    @Override
    public void onPlayerNetStats(int nType, long p1, long p2, long p3, long p4, long p5, long p6, long p7, long p8, long p9) {
    }

    @Override
    public void onSeiMeta(String uid, int playerId, long timestamp, byte[] sei) {
    }

    @Override
    public void onCustomizeSeiMeta(int playerId, byte[] sei, byte[] extra) {
    }

    @Override
    public void onByteEffectError(int code, Object params) {
    }

    @Override
    public void onBlurStarted() {
    }

    @Override
    public void onBlurStoped() {
    }

    @Override
    public void onCapAudioPCM(byte[] data, int offset, int size, int param) {
        // This overload feeds the plugin's RenderRecorderListener, which VideoRenderRecorder.init
        // registers as itself; with none set the data is dropped.
        RenderRecorderListener listener = this.plugin.getRenderRecorderListener();
        if (listener != null) {
            listener.onCapAudioPCM(data, offset, size, param);
        }
    }

    @Override
    public void onTargetFrame(byte[] data, int offset, int length) {
        IVideoRenderListener listener = this.plugin.getVideoRenderListener();
        if (listener != null) {
            listener.onTargetFrame(data, offset, length);
        }
    }
}
