/*
 * Callback for one render item that lets the base class update the item and plugin first, then
 * relays size, error, info, completion and buffering events to the plugin-wide
 * IVideoRenderListener.
 */
package com.bralefen.video_render;

class VideoRenderItemCallbackMain extends VideoRenderItemCallbackSimple {
    VideoRenderItemCallbackMain(int itemIndex, VideoRenderSurfaceViewPlugin plugin, IVideoRenderItem renderItem) {
        super(itemIndex, plugin, renderItem);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // super runs first so the item's video size and plugin.onItemSizeChanged are handled
        // before the outside listener sees the new size.
        super.onSizeChanged(width, height);
        // The listener is looked up on every event instead of being stored, so one set or cleared
        // later takes effect at once; a null listener simply drops the event.
        IVideoRenderListener videoRenderListener = this.plugin.getVideoRenderListener();
        if (videoRenderListener != null) {
            videoRenderListener.onSizeChanged(width, height);
        }
    }

    @Override
    public void onError(int err, long time) {
        // The base onError does nothing, so this method only forwards.
        super.onError(err, time);
        IVideoRenderListener videoRenderListener = this.plugin.getVideoRenderListener();
        if (videoRenderListener != null) {
            videoRenderListener.onError(err, time);
        }
    }

    @Override
    public void onInfo(int what, long extra) {
        // super.onInfo may start the item's audio recording before the listener is told.
        super.onInfo(what, extra);
        IVideoRenderListener videoRenderListener = this.plugin.getVideoRenderListener();
        if (videoRenderListener != null) {
            videoRenderListener.onInfo(what, extra);
        }
    }

    @Override
    public void onCompletion() {
        // The base completion and buffering handlers are empty, so these methods only forward.
        super.onCompletion();
        IVideoRenderListener videoRenderListener = this.plugin.getVideoRenderListener();
        if (videoRenderListener != null) {
            videoRenderListener.onCompletion();
        }
    }

    @Override
    public void onBufferingStart() {
        super.onBufferingStart();
        IVideoRenderListener videoRenderListener = this.plugin.getVideoRenderListener();
        if (videoRenderListener != null) {
            videoRenderListener.onBufferingStart();
        }
    }

    @Override
    public void onBufferingProgress(int percent) {
        super.onBufferingProgress(percent);
        IVideoRenderListener videoRenderListener = this.plugin.getVideoRenderListener();
        if (videoRenderListener != null) {
            videoRenderListener.onBufferingProgress(percent);
        }
    }

    @Override
    public void onBufferingStop() {
        super.onBufferingStop();
        IVideoRenderListener videoRenderListener = this.plugin.getVideoRenderListener();
        if (videoRenderListener != null) {
            videoRenderListener.onBufferingStop();
        }
    }
}
