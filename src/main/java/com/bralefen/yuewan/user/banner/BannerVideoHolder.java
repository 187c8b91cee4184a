/*
 * Shows one video page of a banner: a sharp and a blurred thumbnail sized from the screen width,
 * and a TextureView that the shared MediaPlayerClient renders into. A full bind lays out and loads
 * images and may start playback, while a bind that carries a BannerViewEvent payload only starts
 * or stops the player. The TextureView listener and startVideo share surfaceHolder and
 * waitingForSurface. If playback is requested before the texture exists, the surface is handed to
 * the client once it appears. Player callbacks (onStart, onPlayerComplete) switch the play button,
 * loading indicator and video view.
 */
package com.bralefen.yuewan.user.banner;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.main.media.gallery.LocalMediaData;
import com.bralefen.main.media.player.MediaPlayerClient;
import com.bralefen.main.media.player.MediaPlayerListener;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * The holder passes itself to startPlayback, so the player's progress and completion callbacks
 * arrive in the MediaPlayerListener methods below.
 */
public class BannerVideoHolder extends ItemViewHolder<LocalMediaData> implements MediaPlayerListener {
    public static final String TAG = BannerVideoHolder.class.getSimpleName();
    SimpleDraweeView bannerIc;
    TextureView videoView;
    SimpleDraweeView banner_thumb_blur;
    private LocalMediaData url;
    private MediaPlayerClient client;
    /**
     * Wraps the TextureView's SurfaceTexture; null until the texture is available and again after
     * it is destroyed.
     */
    private Surface surfaceHolder;
    /**
     * Set by startVideo when no surface exists yet; cleared when the surface is handed over or
     * playback completes.
     */
    private boolean waitingForSurface;
    private View play_btn;
    private View loading_ic;
    private int screenWidth;
    private TextureView.SurfaceTextureListener mSurfaceHolderListenr = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            // A new Surface wrapper is built each time the texture becomes available, and it is
            // released in onSurfaceTextureDestroyed.
            Surface surface = new Surface(texture);
            surfaceHolder = surface;
            // The surface is passed to the client only when this page requested playback before
            // the texture was ready, so that playback can still render.
            if (waitingForSurface) {
                waitingForSurface = false;
                client.setSurface(surfaceHolder);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            LivingLog.e(TAG, String.format("onSurfaceTextureSizeChanged size, witdh: %d, height: %d", width, height));
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Releases the wrapper this holder created before dropping the reference, so the next
            // startVideo sees null and waits for a new surface.
            if (surfaceHolder != null) {
                surfaceHolder.release();
            }
            surfaceHolder = null;
            // Returning true lets the TextureView release the SurfaceTexture.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    @Override
    public void onCreate(int viewType) {
        bannerIc = (SimpleDraweeView) getView().findViewById(R.id.dR);
        videoView = (TextureView) getView().findViewById(R.id.Xd);
        play_btn = getView().findViewById(R.id.FQ);
        banner_thumb_blur = (SimpleDraweeView) getView().findViewById(R.id.dT);
        loading_ic = findViewById(R.id.xv);
        // Every play, stop, pause and resume in this holder goes through this client.
        client = MediaPlayerClient.getInstance();
        videoView.setSurfaceTextureListener(mSurfaceHolderListenr);
        // throttleFirst lets only the first tap in each one-second window through. A tap while
        // buffering is ignored, a tap on a prepared player stops it, and otherwise the tap is
        // forwarded to the item's root view as a click.
        RxView.clicks(banner_thumb_blur).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (client.isBuffering()) {
                    return;
                }
                if (client.isPrepared()) {
                    client.stop();
                    return;
                } else {
                    getView().performClick();
                }
            }
        });
        // Cached once here; initVideoData uses it as the base for both video dimensions.
        screenWidth = DisplayUtils.getScreenWidth();
    }

    @Override
    public void onSetValues(LocalMediaData url, PositionInfo position, Object attachData) {
        this.url = url;
        if (attachData != null && attachData instanceof BannerViewEvent) {
            BannerViewEvent bannerViewEvent = (BannerViewEvent) attachData;
            if (bannerViewEvent.startVideoPlay) {
                startVideo(true);
                return;
            } else if (bannerViewEvent.stopVideoPlay) {
                client.stop();
                return;
            }
        }
        onSetValues(url, position);
    }

    public void startVideo(boolean needCapture) {
        if (url == null) {
            return;
        }
        // With no surface yet, the client gets null and the texture listener supplies the surface
        // later.
        waitingForSurface = surfaceHolder == null;
        client.startPlayback(url.path, this, surfaceHolder, needCapture, false);
        ViewUtils.showView(loading_ic);
        ViewUtils.hideView(play_btn);
        // Clearing the flag keeps a later full bind through initVideoData from starting playback a
        // second time.
        url.startVideo = false;
    }

    public void stopVideo() {
        client.stop();
    }

    public void pauseVideo() {
        client.pause();
    }

    public void resumeVideo() {
        // Returns early if the client reports it is already playing.
        if (client.isPlaying()) {
            return;
        }
        client.resume();

    }

    @Override
    public int getLayoutId() {
        return R.layout.bO;
    }

    /**
     * Stores the item even when its size is unusable; a zero or negative width or height returns
     * before any layout, image load or auto-start.
     */
    public void initVideoData(LocalMediaData url) {
        this.url = url;
        if (url.width <= 0 || url.height <= 0) {
            return;
        }
        // ratio is height / width. With screenWidth 1080, a 1920x1080 video gives ratio 0.5625 and
        // a 1080x607 view. A 1080x1920 video gives width 1080 / 1.778 = 607 and height 1080. A
        // square video fills 1080x1080.
        float ratio = url.height * 1.0f / (url.width);

        int videoWidth = screenWidth, videoHeight = screenWidth;
        if (url.width > url.height) {
            videoHeight = (int) (videoWidth * ratio);
        } else if (url.width < url.height) {
            videoWidth = (int) (videoWidth / ratio);
        }
        ViewGroup.LayoutParams videoParams = videoView.getLayoutParams();
        // Layout params are written back only when they differ, so rebinding a page of the same
        // size requests no new layout.
        if (videoParams.width != videoWidth || videoParams.height != videoHeight) {
            videoParams.width = videoWidth;
            videoParams.height = videoHeight;
            videoView.setLayoutParams(videoParams);
        }

        // The sharp thumbnail gets the same size as the video view, so the two line up.
        ViewGroup.LayoutParams picParams = bannerIc.getLayoutParams();

        if (picParams.width != videoWidth || picParams.height != videoHeight) {
            picParams.width = videoWidth;
            picParams.height = videoHeight;
            bannerIc.setLayoutParams(picParams);
        }

        // The same thumb feeds the sharp image and the blurred background; it is passed as is,
        // without addFileScheme.
        FrescoImageLoader.getInstance().loadImage(bannerIc, url.thumb);
        FrescoImageLoader.getInstance().loadBlurred(banner_thumb_blur, url.thumb);

        // startVideo is set on the item by TopBannerHolder.startPlayCurrentVideo, so a page bound
        // after it was selected still starts.
        if (url.startVideo) {
            startVideo(true);
        }
    }

    @Override
    public void onSetValues(LocalMediaData url, PositionInfo position) {
        this.url = url;
        initVideoData(url);
    }

    @Override
    public void onViewDetachedFromWindow() {
        // Stops the client when the page leaves the window.
        client.stop();
    }

    @Override
    public void onPlayerComplete(boolean failed, boolean stopped) {
        // Clearing the flag keeps a surface that arrives after completion from being handed to the
        // client.
        waitingForSurface = false;
        ViewUtils.showView(play_btn);
        ViewUtils.hideView(loading_ic);
        ViewUtils.makeInvisible(videoView);

        // A failed playback also shows a toast; a stopped one only restores the play button.
        if (failed) {
            ToastUtils.showToastText(BaseApplication.getContext(), "网络异常，加载失败");
        }

    }

    @Override
    public void onPlayInfoRefresh(int currentPosition, int currentDuration, int playbackSpeed) {

    }

    @Override
    public void onControlViewState(boolean needShow) {

    }

    @Override
    public boolean onPrepare() {
        return true;
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStart() {
        // Playback has begun, so both overlays hide and the video view is shown.
        ViewUtils.hideView(play_btn);
        ViewUtils.hideView(loading_ic);
        ViewUtils.showView(videoView);
    }

    @Override
    public void onBufferingUpdate(boolean start, int buffer) {
    }

    @Override
    public boolean onSeekComplete() {
        return true;
    }

    @Override
    public void onVideoCapture(Bitmap bitmap) {

    }
}
