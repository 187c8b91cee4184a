package com.bralefen.yuewan.video;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.main.media.gallery.LocalMediaData;
import com.bralefen.main.media.player.EasyPlayerListener;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.yuewan.live.LiveEnterHolder;
import com.prinono.zego.uitl.PlayViewUtil;
import com.qihoo.videocloud.IQHVCPlayer;
import com.qihoo.videocloud.IQHVCPlayerAdvanced;
import com.qihoo.videocloud.QHVCPlayer;
import com.qihoo.videocloud.view.QHVCTextureView;

import java.util.HashMap;
import java.util.Map;

/**
 * Video player screen started by VideoBuilder. A tap on the root or the video, the back key, or
 * the end of playback closes it.
 */
public class VideoPlayerActivity extends BaseActivity {

    public QHVCTextureView textureView;
    private IQHVCPlayerAdvanced qhvcPlayer;
    private VideoBuilder mMediaBuild = null;
    private EasyPlayerListener<LocalMediaData> easyPlayerListener;

    private SimpleDraweeView play_thumb_view;
    private View loading_ic;
    ViewGroup myRootLayout;

    private Handler handler = new Handler(Looper.myLooper());

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Requires mMediaBuild.data. If setDataSource throws, it returns before any listener is set,
     * and the loading view stays visible.
     */
    public void startPlay() {
        String url = mMediaBuild.data.path;
        ViewUtils.showView(loading_ic);
        qhvcPlayer = new QHVCPlayer(this);
        textureView.setPlayer(qhvcPlayer);
        textureView.onPlay();
        qhvcPlayer.setDisplay(textureView);
        try {
            Map<String, String> extra = new HashMap<>();
            extra.put("com.qihoo.videocloud.QHVCPlayer.schedule_encode_type", "h264");
            Log.i("VideoPlayer", "GroupMediaViewer:startPlay playurl:" + url);
            qhvcPlayer.setDataSource(1, url, null, extra);
        } catch (Exception e) {

            return;
        }
        // start is deferred until the player is prepared. The null check covers a stopPlay that
        // runs before preparation ends.
        qhvcPlayer.setOnPreparedListener(new IQHVCPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                if (qhvcPlayer != null) {
                    qhvcPlayer.start();
                }
            }
        });
        qhvcPlayer.setOnVideoSizeChangedListener(new IQHVCPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int player, final int width, final int height) {
                // Posted so the view changes run on the looper the activity was created on, not on
                // the callback's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (textureView != null) {
                            textureView.setDisplayMode(0);
                            textureView.setTranslate(0, 0);
                            textureView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
        qhvcPlayer.setOnInfoListener(new IQHVCPlayer.OnInfoListener() {
            @Override
            public void onInfo(int player, int what, int extra) {
                switch (what) {
                    case 2012: {
                        ViewUtils.hideView(loading_ic);
                    }
                    break;
                    case 2014:
                        if (textureView != null) {
                            textureView.pauseSurface();
                        }
                        break;
                    case 2010: {
                        if (textureView != null && qhvcPlayer != null) {
                            if (!qhvcPlayer.isPaused()) {
                                textureView.render_proc(1, 0);
                            }
                        }
                    }
                    break;
                }
            }
        });
        qhvcPlayer.setOnErrorListener(new IQHVCPlayer.OnErrorListener() {
            @Override
            public boolean onError(int player, int what, int extra) {
                return false;
            }
        });

        // Releases the player here. stopPlay, reached through onBackPressed, then finds qhvcPlayer
        // null and skips it.
        qhvcPlayer.setOnCompletionListener(new IQHVCPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(int player) {
                if (qhvcPlayer != null) {
                    if (textureView != null) {
                        textureView.stopRender();
                    }
                    qhvcPlayer.stop();
                    qhvcPlayer.release();
                    qhvcPlayer = null;
                }
                onBackPressed();
            }
        });
        // A prepareAsync failure only shows a toast, and the screen stays open.
        try {
            qhvcPlayer.prepareAsync();
        } catch (IllegalStateException exception) {
            ToastUtils.showToastText(VideoPlayerActivity.this, "prepareAsync 异常");
        }
    }

    private LiveEnterHolder liveEnterHolder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity closes itself, because static crossInstance does not survive
        // process death.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        setContentView(R.layout.lc);
        myRootLayout = (ViewGroup) findViewById(R.id.FR);
        textureView = (QHVCTextureView) findViewById(R.id.IW);
        play_thumb_view = findViewById(R.id.FU);
        loading_ic = findViewById(R.id.xv);
        // Read once here; a later build does not change this screen.
        mMediaBuild = VideoBuilder.crossInstance;
        // Sizes the views before playback starts. It needs data.width and data.height.
        updateZeroRotateView();
        FrescoImageLoader.getInstance().loadImage(play_thumb_view, mMediaBuild.data.thumb);
        myRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        textureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        liveEnterHolder = new LiveEnterHolder();
        liveEnterHolder.bindView(findViewById(R.id.wo));
        liveEnterHolder.onCreate(0);
        if (mMediaBuild.liveTip != null) {
            liveEnterHolder.show();
            liveEnterHolder.updateInfo(mMediaBuild.liveTip);
        } else {
            liveEnterHolder.hide();
        }

        startPlay();

    }

    public void processFinish() {
        stopPlay();

        finish();
    }

    /**
     * Fits the video to screen width, keeps its aspect ratio, and caps it at screen height.
     * Example: a 720x1280 video on a 1080-wide screen gives 1920; on an 1800-high screen it is
     * capped to 1800. A zero width makes an infinite ratio; the int cast turns that into
     * Integer.MAX_VALUE, and min caps it at screen height.
     */
    private void updateZeroRotateView() {
        LocalMediaData data = mMediaBuild.data;
        ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();
        int screenWidth = DisplayUtils.getScreenWidth();
        int screenHeight = PlayViewUtil.getScreenHeight();
        int tempHeight = (int) (((float) data.height / data.width) * screenWidth);
        int height = Math.min(tempHeight, screenHeight);
        // Params are reassigned only when they differ, which avoids an extra layout request.
        if (layoutParams.width != screenWidth || layoutParams.height != height) {
            layoutParams.width = screenWidth;
            layoutParams.height = height;
            textureView.setLayoutParams(layoutParams);
        }
        ViewGroup.LayoutParams imageParams = play_thumb_view.getLayoutParams();
        if (imageParams.width != screenWidth || imageParams.height != height) {
            imageParams.width = screenWidth;
            imageParams.height = height;
            play_thumb_view.setLayoutParams(imageParams);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once the player is null, repeat calls do nothing, so a close through onBackPressed
        // followed by destroy is fine.
        stopPlay();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only pauses. onResume does not restart playback.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (qhvcPlayer != null) {
            qhvcPlayer.pause();

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Back always stops playback and finishes, instead of using the default handling.
     */
    @Override
    public void onBackPressed() {
        processFinish();
    }

    /**
     * Stops rendering before stopping and releasing the player. The player is then set to null so
     * later calls and callbacks skip it.
     */
    public void stopPlay() {
        if (qhvcPlayer != null) {
            if (textureView != null) {
                textureView.stopRender();
            }
            qhvcPlayer.stop();
            qhvcPlayer.release();
            qhvcPlayer = null;
        }

    }

}
