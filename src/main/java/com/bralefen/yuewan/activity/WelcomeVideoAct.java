/*
 * Plays a bundled welcome video full screen and finishes with RESULT_OK when it ends, is skipped
 * or is closed. Each resume restarts playback and schedules message 1 on a WeakHandler five
 * seconds out. When it fires, handleMessage lays an overlay over the video whose close and room
 * buttons go to the same onClick as the skip button. The room button opens a live room using the
 * liveid in the stored launch info, which initData reads and writes back with its play flag
 * cleared.
 */
package com.bralefen.yuewan.activity;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.engine.utils.JSONUtils;
import com.bralefen.R;
import com.bralefen.base.BaseActivityNew;
import com.bralefen.base.WeakHandler;
import com.bralefen.env.AppEnv;
import com.bralefen.main.home.bean.BaseJumpData;
import com.bralefen.main.home.bean.CommonJumpUtils;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.welcome.video.AppLaunchInfoManage;
import com.bralefen.yuewan.bean.LaunchInfoBean;
import com.bralefen.yuewan.view.CustomerVideoView;

import java.util.HashMap;

/**
 * 欢迎页的video
 */

@Route(path = "/activity/welcome_video_pager")
public class WelcomeVideoAct extends BaseActivityNew implements WeakHandler.IHandler {

    private RelativeLayout mRelativeLayout;
    /**
     * Set once the video completes; onResume then stops restarting playback and the timer.
     */
    private boolean isFinish;
    private CustomerVideoView mVideoView;
    private View mView;
    /**
     * Created in initData; onResume and onPause use it, so initData must run before the first
     * resume.
     */
    private WeakHandler mHandler;
    /**
     * Parsed in initData; stays null if reading the stored JSON fails, which disables the room
     * jump.
     */
    private LaunchInfoBean launchInfoBean;
    private View mSkip;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.bralefen.yuewan.activity.WelcomeVideoAct", "onCreate", true);
        super.onCreate(savedInstanceState);
        ActivityAgent.onTrace("com.bralefen.yuewan.activity.WelcomeVideoAct", "onCreate", false);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void initView() {
        mSkip = findViewById(R.id.Yf);
        // The activity itself handles clicks, routed through onClick below.
        mSkip.setOnClickListener(this);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.Ye);
        mVideoView = (CustomerVideoView) findViewById(R.id.Yg);
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                EventAgentWrapper.onEvent(AppEnv.getAppContext(), "pelmevio_video_play_end");
                isFinish = true;
                // RESULT_OK reaches the caller only when started for a result, as startToActivity
                // does from an Activity.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaPlayer) {
                int videoWidth = mediaPlayer.getVideoWidth();
                int videoHeight = mediaPlayer.getVideoHeight();
                // Hands the decoded video width and height to the custom view once the player
                // knows them.
                mVideoView.setVideoSize(videoWidth, videoHeight);
            }
        });
    }

    @Override
    public void initData() {

        // Builds an android.resource URI from this package name and a fixed raw resource id.
        String videoUrl = "android.resource://" + getPackageName() + "/2131820572";

        mVideoView.setVideoURI(Uri.parse(videoUrl));

        mHandler = new WeakHandler(this);

        AppLaunchInfoManage.instance.setAppInstall(1);

        // Any exception, such as missing or malformed JSON or a null bootstrap_video, is
        // swallowed, and the play flag is then not written back.
        try {
            launchInfoBean = JSONUtils.fromJson(AppLaunchInfoManage.instance.getBootstrapVideo(), LaunchInfoBean.class);
            launchInfoBean.getBootstrap_video().setPlay(false);
            String jsonListDate = JSONUtils.toJson(launchInfoBean);
            AppLaunchInfoManage.instance.setBootstrapVideo(jsonListDate);
        } catch (Exception ex) {

        }
    }


    public void onClick(View view) {
        super.onClick(view);
        // Pd (overlay close) and Yf (skip) close at once; Yh (overlay room) falls through to the
        // jump; any other id returns without finishing.
        switch (view.getId()) {
            case R.id.Pd:
            case R.id.Yf:
                EventAgentWrapper.onEvent(AppEnv.getAppContext(), "pelmevio_video_click_close");
                setResult(Activity.RESULT_OK);
                finish();
                return;
            case R.id.Yh:
                break;
            default:
                return;
        }

        if (launchInfoBean != null && launchInfoBean.getBootstrap_video() != null) {
            BaseJumpData baseJumpData = new BaseJumpData();
            baseJumpData.type = "live";
            // Creates the data map when the new BaseJumpData has none, so the put below cannot hit
            // null.
            if (baseJumpData.data == null) {
                baseJumpData.data = new HashMap<>();
            }
            baseJumpData.data.put("liveid", String.valueOf(launchInfoBean.getBootstrap_video().getLiveid()));
            CommonJumpUtils.getInstance().jump(this, baseJumpData);
            EventAgentWrapper.onEvent(AppEnv.getAppContext(), "pelmevio_video_click_room");

        }
        // Runs after a room click even when launch info is missing, so the activity still closes.
        setResult(Activity.RESULT_OK);
        finish();
    }

    public void onBackPressed() {
        super.onBackPressed();
        // Logs the same close event as the skip button.
        EventAgentWrapper.onEvent(AppEnv.getAppContext(), "pelmevio_video_click_close");
    }

    protected void onResume() {
        ActivityAgent.onTrace("com.bralefen.yuewan.activity.WelcomeVideoAct", "onResume", true);
        super.onResume();
        if (!isFinish) {
            mVideoView.start();
            EventAgentWrapper.onEvent(AppEnv.getAppContext(), "pelmevio_video_play_begin");
            // Clearing before sending keeps a single pending message; since onPause also clears
            // it, each resume restarts the 5000 ms countdown from zero.
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessageDelayed(1, 5000L);
        }
        ActivityAgent.onTrace("com.bralefen.yuewan.activity.WelcomeVideoAct", "onResume", false);
    }

    protected void onPause() {
        super.onPause();
        // Stops the overlay timer from firing while paused.
        mHandler.removeMessages(1);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public static void startToActivity(Context context) {
        if (context instanceof Activity) {
            // Request code 1022 lets the calling Activity receive the result; a non-Activity
            // context starts it without one.
            ARouter.getInstance().build("/activity/welcome_video_pager").navigation((Activity) context, 1022);
        } else {
            ARouter.getInstance().build("/activity/welcome_video_pager").navigation();
        }
    }

    public void handleMessage(Message msg) {
        // Removes any earlier overlay so repeated messages never stack two copies.
        if (this.mView != null)
            this.mRelativeLayout.removeView(this.mView);
        this.mView = LayoutInflater.from(this).inflate(R.layout.gQ, null);
        // The overlay covers the whole layout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.mView.setLayoutParams(layoutParams);
        this.mView.findViewById(R.id.Pd).setOnClickListener(this);
        this.mView.findViewById(R.id.Yh).setOnClickListener(this);
        this.mRelativeLayout.addView(this.mView);
        // INVISIBLE hides the skip button but keeps its space; the overlay's close button takes
        // over closing.
        mSkip.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.gP;
    }

    @Override
    public Object loadingPagerHostView() {
        return null;
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.bralefen.yuewan.activity.WelcomeVideoAct", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.bralefen.yuewan.activity.WelcomeVideoAct", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.bralefen.yuewan.activity.WelcomeVideoAct", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.bralefen.yuewan.activity.WelcomeVideoAct", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.bralefen.yuewan.activity.WelcomeVideoAct", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
