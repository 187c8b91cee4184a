/*
 * A bottom playback control bar with a play/pause button, a played/total time label, a seek bar
 * and a full-screen toggle, which slides in and out along the Y axis. Button taps and seek-bar
 * drags go out to the VideoPlayCallback and the play manager. Playback position comes in through
 * updateProgress, which drives both the seek bar and the time text. The playing flag follows
 * whichever play or pause icon was last set, and the progress field keeps the last seek-bar value
 * for later seeks and resumes. Clicks only act while the bar is fully shown and not animating.
 */
package com.bralefen.video.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.video.callback.VideoPlayCallback;

public class VideoPlayController extends VideoControllBaseView implements SeekBar.OnSeekBarChangeListener {

    public static final String TAG5 = "VideoPlayController";

    private VideoPlayCallback callback;
    private ImageView        playButton;
    private TextView         timeText;
    private SeekBar          seekBar;
    private int              progress;
    private boolean          playing         = false;
    private ImageView        fullNormalButton;

    public VideoPlayController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        super.initViews();

        playButton = (ImageView) findViewById(R.id.img_play);
        // The play button stays disabled until resetPosition enables it.
        playButton.setEnabled(false);
        playButton.setOnClickListener(this);

        timeText = (TextView) findViewById(R.id.txt_play_time);

        seekBar = (SeekBar) findViewById(R.id.seekbar_progress);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            seekBar.setSplitTrack(false);
        }
        seekBar.setOnSeekBarChangeListener(this);

        fullNormalButton = (ImageView) findViewById(R.id.img_full_normal);
        fullNormalButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_detail_controller;
    }

    @Override
    protected ObjectAnimator createShowAnimator() {
        // Starts one bar-height below its resting place and slides up to 0; getHeight() is read
        // when the animator is built, so before layout it is 0 and the bar does not move.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, getHeight(), 0);
        animator.setDuration(300L);
        return animator;
    }

    @Override
    protected ObjectAnimator createHideAnimator() {

        ObjectAnimator animator = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, 0, getHeight());
        animator.setDuration(300L);
        return animator;
    }

    @Override
    public void onClick(View v) {

        // Ignores taps while the bar is sliding or hidden, so a bar that is off-screen or moving
        // cannot act on a click.
        if (animating || !showing) {
            return;
        }

        switch (v.getId()) {
            case R.id.img_full_normal:
                switchOrientation();
                break;
            case R.id.img_play:
                if (callback == null) {
                    return;
                }

                if (getPlayManager2().isCompleted()) {
                    // After playback completes, the play button restarts playback, passing whether
                    // the seek bar sits at its end (for example, progress 60000 with max 60000
                    // gives true).
                    callback.seekAndPlay(getProgress() >= seekBar.getMax());
                    return;
                }

                if (callback.isVideoPlaying()) {
                    callback.pauseVideo();
                    playButton.setImageResource(R.drawable.video_details_play);
                    playing = false;
                } else {
                    // Resuming passes the last seek-bar position to the callback, so playback
                    // continues from where the bar was left.
                    callback.setProgress(getProgress());

                    playButton.setImageResource(R.drawable.video_details_pause);
                    playing = true;
                }

                getPlayManager2().onPlayStateChanged();

                break;

            default:
                break;
        }
    }

    private void switchOrientation() {
        if (getPlayManager2().isFullScreen()) {
            getPlayManager2().exitFullScreen();
        } else {
            getPlayManager2().enterFullScreen();
        }
    }

    public void resetPosition() {

        playButton.setEnabled(true);
        // Shows the pause icon because playback is treated as running once the position is reset.
        playButton.setImageResource(R.drawable.video_details_pause);
        playing = true;

        if (isShowing()) {
            scheduleAutoHide();
        }
    }

    private void updateTimeText(int total, int played) {
        // Positions arrive in milliseconds and are divided by 1000 before formatting, so 65000 ms
        // becomes 65 seconds; integer division drops any remainder.
        String playtime = StringUtils.getString(R.string.video_playtime, TimeUtils.formatDurationClock(played / 1000), TimeUtils.formatDurationClock(total / 1000));
        timeText.setText(playtime);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        getPlayManager2().startTracking();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // When playback has completed, the drag end restarts playback and returns before
        // stopTracking is called.
        if (getPlayManager2().isCompleted()) {
            callback.seekAndPlay(getProgress() >= this.seekBar.getMax());

            return;
        }

        getPlayManager2().stopTracking();

        if (callback == null) {
            return;
        }

        // Seeks to the last value stored by onProgressChanged, which is the position where the
        // drag ended.
        callback.seekTo(progress);
    }

    @Override
    public void onProgressChanged(SeekBar _seekBar, int progress, boolean fromUser) {
        // Runs for user drags and also for setProgress calls from updateProgress, so the stored
        // progress always follows the bar.
        this.progress = progress;
        updateTimeText(seekBar.getMax(), progress);
    }

    public void updateProgress(int total, int position) {

        if (callback == null) {
            return;
        }

        // Once playback completes, the bar and time text stay as they are and incoming ticks are
        // ignored.
        if (getPlayManager2().isCompleted()) {
            return;
        }

        updateTimeText(total, position);
        seekBar.setMax(total);
        seekBar.setProgress(position);
    }

    public void setVideoPlayCallback(VideoPlayCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (!getPlayManager2().isFullScreen()) {
            showImmediately();
        }
    }

    private void resetState() {

        // Cancels any pending auto-hide so it cannot fire after a manual hide.
        removeCallbacks(hideRunnable);
        resetTranslation();

        showing = false;
        animating = false;
    }

    private void resetTranslation() {

        // A zero-length animator from 0 to the bar height puts the bar at its hidden offset at
        // once.
        ObjectAnimator.ofFloat(this, TRANSLATION_Y, 0, getHeight()).setDuration(0).start();
    }

    @Override
    public void showAndAutoHide() {
        super.showAndAutoHide();

        fullNormalButton.setVisibility(View.VISIBLE);
        // The full-screen button and the placeholder swap visibility, so the placeholder appears
        // only while the controls are hidden.
        findViewById(R.id.view_placeholder).setVisibility(View.GONE);
    }

    public void hideControls() {

        resetState();
        if (showListener != null) {
            showListener.onHide();
        }

        fullNormalButton.setVisibility(View.GONE);
        findViewById(R.id.view_placeholder).setVisibility(View.VISIBLE);
    }

    public void showPausedState() {
        playButton.setImageResource(R.drawable.video_details_play);
        playing = false;

        // Passing max as both values makes the label show the full duration as played.
        updateTimeText(seekBar.getMax(), seekBar.getMax());
    }

    public void setShowListener(ShowListener l) {
        this.showListener = l;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Only onHide is called in this class, from hideControls.
     */
    public interface ShowListener {

        public void onShow();

        public void onShown();

        public void onHide();
    }
}
