package com.bralefen.main.feed.linear.component.cover;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.main.media.player.EasyPlayerListener;
import com.bralefen.main.media.player.MediaPlayerClient;

/**
 * The cover of a short video in the linear feed: the list starts, pauses and stops the video in
 * place, shown over the cover while it plays.
 */
public class VideoCoverView extends ReplayCoverView implements TextureView.SurfaceTextureListener {

    private TextureView videoView;
    private Surface surface;
    /**
     * True from start until the shared player ends this video, by stop or by another playback.
     */
    private boolean active;
    private final EasyPlayerListener<String> playerListener = new EasyPlayerListener<String>() {
        @Override
        public void onMediaStart() {
            videoView.setVisibility(VISIBLE);
        }

        @Override
        public void onMediaEnd() {
            active = false;
            videoView.setVisibility(INVISIBLE);
        }

        @Override
        public void onMediaProgress(int position, int bufferPercent, int duration) {
        }
    };

    public VideoCoverView(Context context) {
        super(context);
        initVideo(context);
    }

    public VideoCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideo(context);
    }

    private void initVideo(Context context) {
        videoView = new TextureView(context);
        videoView.setVisibility(INVISIBLE);
        videoView.setSurfaceTextureListener(this);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void bind(BaseFocusFeed feed, boolean isForward) {
        stop();
        super.bind(feed, isForward);
    }

    /**
     * Plays the bound video, looping, when it has an mp4.
     */
    public void start() {
        BaseFocusFeed realFeed = feed == null ? null : feed.getRealFeed();
        if (!(realFeed instanceof VideoFeed) || ((VideoFeed) realFeed).mp4 == null) {
            return;
        }
        // The playback before this one is ended first, so its end cannot clear this one's flag.
        MediaPlayerClient.getInstance().stop();
        active = true;
        MediaPlayerClient.getInstance().startPlayback(((VideoFeed) realFeed).mp4, playerListener, surface, false, true);
    }

    public void pause() {
        if (active) {
            MediaPlayerClient.getInstance().pause();
        }
    }

    public void resume() {
        if (active) {
            MediaPlayerClient.getInstance().resume();
        }
    }

    public void stop() {
        if (active) {
            MediaPlayerClient.getInstance().stop();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (active) {
            MediaPlayerClient.getInstance().setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        stop();
        // The shared client hands its last surface to later plays, so it must not keep this one
        // once it is released.
        MediaPlayerClient.getInstance().setSurface(null);
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    public interface Listener extends ReplayCoverView.Listener {
    }
}
