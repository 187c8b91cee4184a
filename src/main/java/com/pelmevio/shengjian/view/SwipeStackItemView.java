package com.pelmevio.shengjian.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.pelmevio.shengjian.bean.AudioMatchInfo;

/**
 * One card of the voice match stack: the matched user's avatar, name and card text, a play button
 * with the clip's remaining seconds, and the like (badge) and dislike (corner) marks that
 * SwipeManager fades in while the card above it is dragged.
 */
public class SwipeStackItemView extends FrameLayout {
    public AudioMatchInfo.MatchListBean matchInfo;
    public ImageView playIcon;
    public ImageView badgeIcon;
    public ImageView cornerIcon;
    private SimpleDraweeView avatarView;
    private TextView nameView;
    private TextView contentView;
    private TextView durationView;
    private Animation playAnimation;

    public SwipeStackItemView(Context context) {
        this(context, null);
    }

    public SwipeStackItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.shengjian_swipe_item, this, true);
        avatarView = (SimpleDraweeView) findViewById(R.id.shengjian_item_avatar);
        nameView = (TextView) findViewById(R.id.shengjian_item_name);
        contentView = (TextView) findViewById(R.id.shengjian_item_content);
        durationView = (TextView) findViewById(R.id.shengjian_item_duration);
        playIcon = (ImageView) findViewById(R.id.shengjian_item_play);
        badgeIcon = (ImageView) findViewById(R.id.shengjian_item_badge);
        cornerIcon = (ImageView) findViewById(R.id.shengjian_item_corner);
    }

    public void bindMatchInfo(AudioMatchInfo.MatchListBean matchInfo) {
        this.matchInfo = matchInfo;
        FrescoImageLoader.getInstance().loadImage(avatarView, matchInfo.avatar);
        nameView.setText(matchInfo.nickname);
        contentView.setText(matchInfo.card_content);
        badgeIcon.setAlpha(0f);
        cornerIcon.setAlpha(0f);
        stopPlayAnimation();
        setDuration(getDurationSeconds());
    }

    public String getAudioUrl() {
        return matchInfo != null ? matchInfo.audio_url : null;
    }

    /**
     * The clip's length as the server gives it; 0 when it is missing or not a number.
     */
    public int getDurationSeconds() {
        if (matchInfo == null || TextUtils.isEmpty(matchInfo.duration)) {
            return 0;
        }
        try {
            return (int) Float.parseFloat(matchInfo.duration);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setDuration(int seconds) {
        durationView.setText(seconds + "s");
    }

    /** Shows the play button as pressed while the clip loads. */
    public void showPlayIcon() {
        playIcon.setSelected(true);
    }

    /** The play button pulses while the clip plays. */
    public void startPlayAnimation() {
        playIcon.setSelected(true);
        if (playAnimation == null) {
            playAnimation = new ScaleAnimation(1f, 1.15f, 1f, 1.15f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            playAnimation.setDuration(500);
            playAnimation.setRepeatMode(Animation.REVERSE);
            playAnimation.setRepeatCount(Animation.INFINITE);
        }
        playIcon.startAnimation(playAnimation);
    }

    public void stopPlayAnimation() {
        playIcon.setSelected(false);
        playIcon.clearAnimation();
    }
}
