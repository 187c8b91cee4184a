/*
 * Previews the user's own ID video. It shows the cover sized to the video, starts playback on the
 * first tap, toggles pause and resume on later taps, and loops the video when it ends. Two flags,
 * playStarted and playCompleted, together with the last reported position, drive the tap handling
 * and onResume. The page also lets the user delete the video through a release request, or replace
 * it by opening a local video through PengPengIDVideoManager, whose publish receiver is registered
 * in onCreate and unregistered in onDestroy; a published video updates the PengPeng state and
 * closes the page.
 */
package com.bralefen.main.pengpeng;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.main.pengpeng.manager.PengPengIDVideoManager;
import com.bralefen.main.pengpeng.manager.PengPengMsgManager;
import com.bralefen.main.pengpeng.util.PengPengUtil;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.play.BralefenPlayView;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;
import com.qihoo.utils.NetworkUtils;

/**
 * 碰碰ID视频预览页面
 *
 */
public class PengPengVideoPreviewActivity extends BaseFragmentActivity implements
        View.OnClickListener, PengPengIDVideoManager.VideoListener, BralefenPlayView.OnPlayStateListener{

    public static final String TAG = "PengPengPreview";

    /**
     * Intent extra keys read in onCreate; the width and height size the cover before playback
     * starts.
     */
    public static final String videoUrlKey = "video_url_key";
    public static final String videoCoverKey = "video_cover_key";
    public static final String videoWidthKey = "video_width_key";
    public static final String videoHeightKey = "video_height_key";

    private SimpleDraweeView coverView;
    private ViewGroup videoLayout;
    private GestureDetector gestureDetector;
    private BralefenPlayView playView;
    private ImageView playButton;

    private PengPengIDVideoManager videoManager;

    private String videoUrl;
    private String coverUrl;
    private String startTime;

    /**
     * Last playback position from onProgress, used to resume after a pause.
     */
    private int position;
    /**
     * Completion and error callbacks are posted through this main-looper handler so that their
     * flag and view changes run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    //标记播放结束
    private boolean playCompleted = false;
    //标记开始播放
    private boolean playStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        findViewById(R.id.img_back).setOnClickListener(this);

        coverView = (SimpleDraweeView) findViewById(R.id.img_cover);
        videoLayout = (ViewGroup) findViewById(R.id.video_layout);
        playView = (BralefenPlayView) findViewById(R.id.video_play);
        playView.setOnPlayStateListener(this);

        //手势监听
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){

            // Fires only after the double-tap timeout has passed without a second tap.
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                LivingLog.e(TAG, "onSingleTapConfirmed");
                toggleVideoPlayback();
                return true;
            }

        });
        //触摸监听
        playView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(gestureDetector != null){
                    gestureDetector.onTouchEvent(event);
                }
                // Returning true consumes every touch, so taps on the video act only through the
                // gesture detector's confirmed single tap.
                return true;
            }
        });

        playButton = (ImageView) findViewById(R.id.img_play);
        showPlayButton(true);
        playButton.setOnClickListener(this);
        findViewById(R.id.img_del).setOnClickListener(this);
        findViewById(R.id.img_replace).setOnClickListener(this);

        videoUrl = getIntent().getStringExtra(videoUrlKey);
        coverUrl = getIntent().getStringExtra(videoCoverKey);
        // Captured once on entry and passed only with the first play; later replays use the
        // single-argument play.
        startTime = String.valueOf(System.currentTimeMillis());
        FrescoImageLoader.getInstance().loadImage(coverView, coverUrl);
        // Sizes from the extras lay out the cover first; onVideoSizeChanged2 lays it out again
        // once the player knows the real size.
        updateCoverSize(getIntent().getIntExtra(videoWidthKey, 0), getIntent().getIntExtra(videoHeightKey, 0));

        videoManager = PengPengIDVideoManager.create((Activity) this);
        videoManager.setVideoListener(this);
        // The receiver stays registered until onDestroy, which lets onVideoPublished close this
        // page after a replacement.
        videoManager.registerPublishReceiver();
    }

    /**
     *  播放视频
     * @param playUrl
     * @param startTimeStamp 进入，播放视频的时间戳
     */
    private void playVideo(String playUrl, String startTimeStamp){
        playView.play(playUrl, 0, startTimeStamp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_play:{
                toggleVideoPlayback();
                break;
            }
            case R.id.img_del:{
                // While offline, both delete and replace stop with a toast before any dialog,
                // event or request.
                if (!NetworkUtils.isNetworkConnected(PengPengVideoPreviewActivity.this)) {
                    ToastUtils.showToast(this, R.string.network_disabled);
                    return;
                }
                PengPengUtil.showDeleteVideoDialog(PengPengVideoPreviewActivity.this, new CustomDialogNew.DismissListener() {
                    @Override
                    public void onCLickOk() {
                        PengPengUtil.requestReleaseMatch(new ModelRequestListener<BaseBean>() {
                            @Override
                            public void onAsyncResponse(BaseBean baseBean) {

                            }

                            @Override
                            public void onResponse(BaseBean baseBean) {
                                // A null body is treated as a failure with errno -1 and the
                                // default delete-failure message.
                                if (baseBean == null) {
                                    onFailure(null, -1, StringUtils.getString(R.string.pengpeng_video_delfailure), null);
                                    return;
                                }
                                LivingLog.d(TAG, "删除视频:data:", baseBean.data);
                                // On success the PengPeng list is refreshed, the stored user-info
                                // flag is cleared and the page closes.
                                PengPengMsgManager.getInstance().onPengPengRefresh();
                                PreferenceManager.setBoolean("pengpeng_has_user_info", false);
                                finish();
                            }

                            @Override
                            public void onFailure(HttpError error, int errno, String msg, BaseBean baseBean) {
                                LivingLog.d(TAG, "删除视频:onFailure:errno:", errno, "msg:", msg);
                                // Shows the server message when there is one, otherwise the
                                // default delete-failure text.
                                ToastUtils.showToast(PengPengVideoPreviewActivity.this, TextUtils.isEmpty(msg) ? StringUtils.getString(R.string.pengpeng_video_delfailure) : msg);
                            }
                        });
                    }

                    @Override
                    public void Trigger(Object obj) {

                    }

                    @Override
                    public void onClickCancel() {

                    }
                });
                break;
            }
            case R.id.img_replace:{
                if (!NetworkUtils.isNetworkConnected(PengPengVideoPreviewActivity.this)) {
                    ToastUtils.showToast(this, R.string.network_disabled);
                    return;
                }
                EventAgentWrapper.onEvent(PengPengVideoPreviewActivity.this, "start_making_video", "from", "pengpeng_my_id_video");
                // The replacement video comes back through the publish receiver as
                // onVideoPublished.
                removeVideo();
                break;
            }
        }
    }

    /**
     * Sizes the video layout: landscape and square sizes take the screen width, with the height
     * scaled to keep the ratio, while portrait sizes scale by the larger screen ratio so the
     * layout covers the whole screen and may run past one edge.
     */
    private void updateCoverSize(int coverWidth, int coverHeight) {

        int screenWidth = DisplayUtils.getWidth();
        int screenHeight = DisplayUtils.getHeight();

        // Non-positive sizes, such as extras that default to 0, leave the layout as it is.
        if (coverWidth <= 0 || coverHeight <= 0) {
            return;
        }

        boolean portrait = coverHeight > coverWidth;

        // For example, on a 1080x1920 screen, 1280x720 becomes 1080 wide and 1080/1280*720 =
        // 607.5, cut to 607, high.
        if (coverWidth > 0 && coverHeight > 0 && !portrait) {
            coverHeight = (int) ((float) screenWidth / coverWidth * coverHeight);
            coverWidth = screenWidth;
        }
        if (portrait && coverWidth > 0 && coverHeight > 0) {
            // For example, 720x1440 on 1080x1920 gives scale max(1.5, 1.333) = 1.5, so the layout
            // is 1080x2160, taller than the screen.
            float scale = Math.max((float) screenWidth / coverWidth, (float) screenHeight / coverHeight);
            coverWidth = (int) (scale * coverWidth);
            coverHeight = (int) (scale * coverHeight);
        }
        LivingLog.e(TAG,"setShareData:重新计算后:width:"+coverWidth+"height:"+coverHeight);

        ViewGroup.LayoutParams layout = videoLayout.getLayoutParams();
        if (coverWidth > 0 && coverHeight > 0) {
            layout.width = coverWidth;
            layout.height = coverHeight;
        } else {
            layout.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layout.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        videoLayout.setLayoutParams(layout);
    }

    private void toggleVideoPlayback(){
        LivingLog.d(TAG, "onVideoSingleTap:mVideoStart:", playStarted);
        if(!playStarted){ //进入时，并未开始播放，此时显示的是封面的banner，
            playVideo(videoUrl, startTime);
            EventAgentWrapper.onEvent(this, "play_pengpeng_id_video", "from", "my_id_video");
        }else{ //已经播放过一次，此时显示的为SurfaceView，但可能处于：1、播放、2、暂停的过程或者已经播放完毕。
            // playCompleted is true only between onCompletion2 and the next onRenderStart, so this
            // branch covers a tap made during that gap.
            if (isPlayCompleted()) {
                //如果是已经播放完毕
                replayVideo();
            } else {
                if (isPlayingVideo()) {
                    pauseVideo();
                    showPlayButton(true);
                } else {
                    // Resuming seeks to the last position reported by onProgress; no separate
                    // start call is made here.
                    seekTo(getPosition());
                    showPlayButton(false);
                }
            }
        }
    }
    /**
     * Counts a paused video as playing; onResume uses this to tell a started video from one that
     * never played.
     */
    private boolean isVideoPlaying(){
        return (	null          !=playView                          && (playView.isPlaying() || playView.isPaused()));
    }
    private int getPosition() {
        return position;
    }
    private void seekTo(int i) {
        if(null !=playView){
            playView.seekTo(i);
        }
    }
    private boolean isPlayingVideo() {
        return (							null !=playView  && playView.isPlaying());
    }
    private void pauseVideo() {
        if(null !=playView){
            playView.pause();
        }
    }

    @Override
    public void onRenderStart() {
        // The first rendered frame marks playback as started, so later taps toggle instead of
        // starting again, and it hides the cover and the play button.
        playStarted = true;
        playCompleted = false;
        coverView.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
    }

    @Override
    public void onProgress(int currentPosition, int duration) {
        position = currentPosition;
    }

    @Override
    public void onPrepared2() {
    }

    @Override
    public void onVideoSizeChanged2(int videoWidth, int videoHeight) {
        updateCoverSize(videoWidth,videoHeight);
    }

    @Override
    public void onCompletion2() {
        // Ending always triggers a replay, so the video loops until it is paused or the page
        // closes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The flag stays true through the replay until onRenderStart clears it.
                playCompleted = true;
                replayVideo();
            }
        });
    }

    @Override
    public void onBufferingStart2() {

    }

    @Override
    public void onError2(int ext1, int ext2) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // Showing the play button after an error makes onResume skip its restart; if no
                // frame had rendered, playStarted is still false, so the next tap calls playVideo
                // again.
                showPlayButton(true);
            }
        });
    }

    @Override
    public void onBufferingStop2() {
    }

    @Override
    public void onSeekComplete2() {
    }

    private void replayVideo() {
        playView.play(videoUrl);
    }
    private boolean isPlayCompleted() {
        return playCompleted;
    }
    private void showPlayButton(boolean isShow) {
        playButton.setVisibility(isShow ? View.VISIBLE:View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerPublishReceiver in onCreate.
        videoManager.unregisterPublishReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //只有暂停的情况下才onResume操作
        if(playButton.getVisibility()==View.VISIBLE){
            return;
        }
        // Reached only when the play button is hidden, that is, when the video was running as
        // onPause paused it; playback restarts from 0 instead of the saved position, or replays if
        // the video had ended.
        if(isVideoPlaying() || isPlayCompleted()){
            if (isPlayCompleted()) {
                replayVideo();
            } else {
                playView.seekTo(0);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here does not show the play button, which is what lets onResume restart the
        // video.
        pauseVideo();
    }


    @Override
    public void onVideoPublished() {
        // A newly published video takes the place of this preview, so the PengPeng state is
        // updated and the page closes.
        PengPengMsgManager.getInstance().onPengPengUpdate();
        finish();
    }

    private void removeVideo() {
        videoManager.openLocalVideo();
    }

    private int getLayoutId() {
        return R.layout.activity_pengpeng_video_preview;
    }
}
