/*
 * Builds a voice-clip player entirely in code: a play button, a loading spinner that takes its
 * place, a text label and a wave animation, stacked in this FrameLayout. initData stores the clip,
 * and tapping the view or the button toggles playback through the client from
 * MediaPlayerClient.getInstance(). The listener callbacks switch the spinner back to the button,
 * change the icon, run or stop the animation and show elapsed seconds. clearVideo stops playback
 * and the animation when the owner no longer needs the player.
 */
package com.bralefen.yuewan.reserve.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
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

public class PlayVoiceBigView extends FrameLayout{

    private ImageView playBtn;
    private ProgressBar mProgressBar;
    private TextView playTimeTV;
    private LocalMediaData currentMusic;
    private MediaPlayerClient client;
    private ImageView playAnim;

    public PlayVoiceBigView(@NonNull Context context) {
        super(context);
        init();
    }

    public PlayVoiceBigView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayVoiceBigView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Stops the client and the wave animation but leaves the button icon and the label as they
     * are.
     */
    public void clearVideo(){
        client.stop();
        clearMyAnimation();
    }

    /**
     * A null clip is ignored, so the earlier clip and label stay unchanged. A non-null clip
     * replaces the stored one and resets the label to the idle prompt.
     */
    public void initData(LocalMediaData currentMusic) {
        if (currentMusic != null) {
            this.currentMusic = currentMusic;
            playTimeTV.setText("点击听TA说");
        }
    }
    /**
     * The sex value "M" picks one background; any other value, null included, picks the other. The
     * clip is then stored through the one-argument initData.
     */
    public void initData(LocalMediaData currentMusic,String sex) {
        if (TextUtils.equals(sex,"M")){
            setBackgroundResource(R.drawable.Az);
        }else {
            setBackgroundResource(R.drawable.Ax);
        }
        initData(currentMusic);
    }

    /**
     * Wraps the path and duration in a new LocalMediaData and stores it through initData, so the
     * label resets to the idle prompt.
     */
    public void prepareMediaPlay(String mediaPath,long duration,String sex) {
        LocalMediaData data = new LocalMediaData();
        data.path = mediaPath;
        data.duration = duration;
        initData(data);
    }

    public void setPublishBg() {
        setBackgroundResource(R.drawable.Aw);
    }

    /**
     * Callbacks for one playback run; each of them first calls hideProgress, so the spinner goes
     * away as soon as the client reports anything.
     */
    private EasyPlayerListener<String> playerListener = new EasyPlayerListener<String>() {
        @Override
        public void onMediaStart() {
            hideProgress();
            // The cast relies on init having set playAnim's background to an animation resource.
            // The animation is only started when it is not already running, so repeated start
            // callbacks do not restart it.
            AnimationDrawable animationDrawable = (AnimationDrawable) playAnim.getBackground();
            if (animationDrawable != null && !animationDrawable.isRunning()) {
                animationDrawable.start();
            }
            playBtn.setImageResource(R.drawable.AC);
        }

        @Override
        public void onMediaEnd() {
            hideProgress();
            playBtn.setImageResource(R.drawable.AB);
            playTimeTV.setText("点击听TA说");
            clearMyAnimation();
        }

        @Override
        public void onMediaProgress(int index, int flag, int position) {
            hideProgress();
            // The label shows position minus index. For example, position 5300 with index 0 gives
            // refreshTime(5300), which shows "5s".
            refreshTime(position - index);
        }
    };

    /**
     * Children are added in this order, and a FrameLayout draws later children over earlier ones:
     * button, spinner, label, then the animation on top.
     */
    private void init() {

        client = MediaPlayerClient.getInstance();
        playBtn = new ImageView(getContext());
        playBtn.setImageResource(R.drawable.AB);
        LayoutParams params = new LayoutParams(DensityUtil.dpToPx(26.0F), DensityUtil.dpToPx(26.0F));
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        params.leftMargin = DensityUtil.dpToPx(3.0F);
        playBtn.setLayoutParams(params);
        addView(playBtn);

        mProgressBar = new ProgressBar(getContext());
        mProgressBar.setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), R.drawable.zt));
        LayoutParams pParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        // The negative left margin pulls the spinner slightly to the left, so it sits roughly
        // where the 26dp button is drawn.
        pParams.leftMargin = DensityUtil.dpToPx(-5.0F);
        mProgressBar.setLayoutParams(pParams);
        addView(mProgressBar);
        // The spinner starts hidden and only appears through showProgress while a play request is
        // pending.
        mProgressBar.setVisibility(GONE);

        playTimeTV = new TextView(getContext());
        playTimeTV.setTextColor(Color.parseColor("#ffffffff"));
        playTimeTV.setTextSize(14);
        LayoutParams tParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tParams.gravity = Gravity.CENTER;
        tParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.fo);
        playTimeTV.setLayoutParams(tParams);
        addView(playTimeTV);

        playAnim = new ImageView(getContext());
        LayoutParams layoutParams = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.fn), getResources().getDimensionPixelSize(R.dimen.fl));
        layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.fm);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        playAnim.setLayoutParams(layoutParams);
        playAnim.setBackgroundResource(R.drawable.CE);
        addView(playAnim);

        // A tap on the whole view and a tap on the button lead to the same toggle.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openVoice();
            }
        });

        playBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openVoice();
            }
        });
    }

    /**
     * If the client reports it is playing, whatever it is playing is stopped. Otherwise this
     * view's clip is started, but only if initData has stored one; with no clip the tap does
     * nothing.
     */
    private void openVoice(){
        if (client.isPlaying()) {
            client.stop();
        } else {
            if (currentMusic != null) {
                // The spinner replaces the button until the first listener callback calls
                // hideProgress.
                showProgress();
                client.play(currentMusic.path, playerListener, true, false);
            }
        }
    }
    /**
     * The spinner and the button are always switched together, so only one of the two is visible
     * at a time.
     */
    private void showProgress() {
        ViewUtils.showView(mProgressBar);
        ViewUtils.hideView(playBtn);
    }

    private void hideProgress() {
        ViewUtils.hideView(mProgressBar);
        ViewUtils.showView(playBtn);
    }


    /**
     * Integer division truncates, so 1999 ms shows "1s" and 999 ms shows "0s".
     */
    private void refreshTime(long ms) {
        playTimeTV.setText(ms / 1000 + "s");
    }

    /**
     * The animation is stopped only if it is running, which makes this method harmless to call
     * when nothing is playing.
     */
    private void clearMyAnimation() {
        AnimationDrawable animationDrawable = (AnimationDrawable) playAnim.getBackground();
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
    }
}
