/*
 * Compact voice-clip player view that builds its own children in code: a play button and a loading
 * spinner sharing the left edge, a centred time label and a centred animation image. A clip is
 * supplied through initData or prepareMediaPlay. Tapping the view or its button plays or stops
 * that clip through the MediaPlayerClient instance. One playerListener turns player callbacks into
 * UI changes: it hides the spinner, swaps the icon, counts the label down and starts or stops the
 * animation. In lock mode, taps go to the LockEventListener instead of the player.
 */
package com.bralefen.main.square.publish;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bralefen.R;
import com.bralefen.main.media.gallery.LocalMediaData;
import com.bralefen.main.media.player.EasyPlayerListener;
import com.bralefen.main.media.player.MediaPlayerClient;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.ViewUtils;

import java.util.Random;

public class PlayVoiceView extends FrameLayout {
    private ImageView playAnim;
    private ImageView playBtn;
    private MediaPlayerClient client;
    private LocalMediaData currentMusic;
    private TextView playTimeTV;
    private ProgressBar mProgressBar;
    /**
     * When true, taps leave playback alone and are passed to lockEventListener; set through
     * setInLockMode.
     */
    private boolean isInLockMode;
    private LockEventListener lockEventListener;
    private EasyPlayerListener<String> playerListener;

    public PlayVoiceView(@NonNull Context context) {
        super(context);
        init();
    }

    public PlayVoiceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayVoiceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void clearVideo() {
        client.stop();
        clearMyAnimation();
    }

    /**
     * A null clip is ignored and the previous one stays; otherwise the label shows its duration in
     * whole seconds, e.g. 65400 ms shows "65s".
     */
    public void initData(LocalMediaData currentMusic) {
        if (currentMusic != null) {
            this.currentMusic = currentMusic;
            refreshTime(currentMusic.duration);
        }
    }

    /**
     * Wraps the path and duration in a fresh LocalMediaData and routes it through initData, which
     * replaces currentMusic.
     */
    public void prepareMediaPlay(String path, long duration, String thumb) {
        LocalMediaData localMediaData = new LocalMediaData();
        localMediaData.path = path;
        localMediaData.duration = duration;
        initData(localMediaData);
    }

    private void initRandomBg() {
        Random r = new Random();
        // nextInt(20) gives 0..19, and since 20 is a multiple of 4 each background gets five of
        // the twenty values, e.g. 13 % 4 = 1 picks the second.
        int num = r.nextInt(20) % 4;
        int res;

        switch (num) {
            case 0:
                res = R.drawable.Ax;
                break;
            case 1:
                res = R.drawable.Ay;
                break;
            case 2:
                res = R.drawable.Az;
                break;
            default:
                res = R.drawable.AA;
                break;
        }
        setBackgroundResource(res);
    }


    /**
     * Replaces the random background chosen during construction with a fixed one.
     */
    public void setPublishBg() {
        setBackgroundResource(R.drawable.Aw);
    }

    private void init() {
        initRandomBg();
        // One listener is reused for every play call; its callbacks read playAnim, playBtn and
        // currentMusic, which are all set before a tap can start playback.
        playerListener = new EasyPlayerListener<String>() {
            @Override
            public void onMediaStart() {
                hideProgress();
                // The cast relies on the background set on playAnim below being an animation
                // drawable; the running check stops repeated start callbacks from restarting it.
                AnimationDrawable drawable = (AnimationDrawable) playAnim.getBackground();

                if (drawable != null && !drawable.isRunning()) {
                    drawable.start();
                }

                playBtn.setImageResource(R.drawable.AC);
            }

            @Override
            public void onMediaEnd() {
                hideProgress();
                playBtn.setImageResource(R.drawable.AB);
                // Restores the full-length label after the countdown, e.g. back to "12s" for a
                // 12000 ms clip.
                refreshTime(currentMusic.duration);
                clearMyAnimation();
            }

            @Override
            public void onMediaProgress(int percent, int bufferPercent, int doudration) {
                hideProgress();
                // The label shows doudration minus percent in whole seconds; with 12000 and 4500
                // it reads "7s".
                refreshTime(doudration - percent);

            }
        };

        client = MediaPlayerClient.getInstance();
        playBtn = new ImageView(getContext());
        playBtn.setImageResource(R.drawable.AB);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtil.dp2px(26.0F), DensityUtil.dp2px(26.0F));
        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        layoutParams.leftMargin = DensityUtil.dp2px(3.0F);
        playBtn.setLayoutParams(layoutParams);
        addView(playBtn);

        mProgressBar = new ProgressBar(getContext());
        mProgressBar.setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), R.drawable.zt));
        FrameLayout.LayoutParams mParamsView = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mParamsView.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        // The negative margin moves the spinner over the button's slot; showProgress and
        // hideProgress swap which of the two is visible.
        mParamsView.leftMargin = DensityUtil.dp2px(-5.0F);
        mProgressBar.setLayoutParams(mParamsView);
        addView(mProgressBar);
        // Hidden until a play request, then hidden again by the first player callback.
        mProgressBar.setVisibility(View.GONE);


        playTimeTV = new TextView(getContext());
        playTimeTV.setTextColor(Color.parseColor("#ffffffff"));
        playTimeTV.setTextSize(14);
        FrameLayout.LayoutParams timeParams = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        timeParams.gravity = Gravity.CENTER;
        playTimeTV.setLayoutParams(timeParams);
        addView(playTimeTV);

        playAnim = new ImageView(getContext());
        FrameLayout.LayoutParams animParams = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        animParams.gravity = Gravity.CENTER;
        playAnim.setLayoutParams(animParams);
        playAnim.setBackgroundResource(R.drawable.Ap);
        addView(playAnim);


        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openVoice();
            }
        });

        playBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openVoice();
            }
        });

    }

    private void openVoice() {
        // In lock mode nothing plays or stops; the tap only notifies the listener, if one is set.
        if (isInLockMode) {
            //先退出编辑模式
            if (lockEventListener != null) {
                lockEventListener.onLockClickEvent();
            }
        } else {

            // The check asks the client rather than this clip, so any playback the client reports
            // is stopped by a tap instead of starting this clip.
            if (client.isPlaying()) {
                client.stop();
            } else {
                // Without a clip the tap does nothing; otherwise the spinner replaces the button
                // until the first player callback.
                if (currentMusic != null) {
                    showProgress();
                    client.play(currentMusic.path, playerListener, true, false);
                }

            }
        }
    }


    private void showProgress() {
        ViewUtils.showView(mProgressBar);
        ViewUtils.hideView(playBtn);
    }

    private void hideProgress() {
        ViewUtils.hideView(mProgressBar);
        ViewUtils.showView(playBtn);
    }

    private void refreshTime(long ms) {
        // Integer division truncates, so 5999 ms shows "5s".
        playTimeTV.setText(ms / 1000 + "s");
    }

    private void clearMyAnimation() {
        AnimationDrawable drawable = (AnimationDrawable) playAnim.getBackground();

        if (drawable != null && drawable.isRunning()) {
            drawable.stop();
        }
    }


    public void setLockEventListener(LockEventListener lockEventListener) {
        this.lockEventListener = lockEventListener;
    }

    /**
     * 是否处于可锁定编辑模式
     */
    public void setInLockMode(boolean inLockMode) {
        // Only the flag and icon change; playback already running keeps going.
        isInLockMode = inLockMode;

        if (inLockMode) {
            playBtn.setImageResource(R.drawable.Av);
        } else {

            // Leaving lock mode restores the icon the player callbacks use: the playing icon while
            // the client plays, the idle one otherwise.
            if (client.isPlaying()) {
                playBtn.setImageResource(R.drawable.AC);
            } else {
                playBtn.setImageResource(R.drawable.AB);
            }
        }
    }

    public static abstract class LockEventListener {

        public abstract void onLockClickEvent();
    }

}
