package com.qihoo.videocloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.videocloud.IQHVCPlayerAdvanced;

/**
 * Stand-in of the live-cloud player's video view: a TextureView that keeps how the player would
 * draw into it (player, handle, ratio, rotation, mode). The native renderer is not rebuilt, so it
 * draws nothing.
 */
public class QHVCTextureView extends TextureView implements ILiveCloudDisplay {
    private IQHVCPlayerAdvanced mPlayer;
    private long mHandle;
    private float mVideoRatio;
    private int mRotate;
    private int mDisplayMode;
    private boolean mRendering;
    private boolean mSurfacePaused;

    public QHVCTextureView(Context context) {
        super(context);
    }

    public QHVCTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(IQHVCPlayerAdvanced player) {
        mPlayer = player;
    }

    @Override
    public void setHandle(long handle) {
        mHandle = handle;
    }

    @Override
    public void startRender() {
        mRendering = true;
    }

    @Override
    public void stopRender() {
        mRendering = false;
    }

    public void onPlay() {
        mRendering = true;
    }

    public void pauseSurface() {
        mSurfacePaused = true;
    }

    public void resumeSurface() {
        mSurfacePaused = false;
    }

    public void render_proc(long what, long extra) {
    }

    public void setVideoRatio(float ratio) {
        mVideoRatio = ratio;
        requestLayout();
    }

    public void setRotate(int rotate) {
        mRotate = rotate;
    }

    public void setTranslate(int x, int y) {
        setTranslationX(x);
        setTranslationY(y);
    }

    public void setDisplayMode(int mode) {
        mDisplayMode = mode;
    }
}
