/*
 * Animated banner that plays one announcement notice at a time for the animation scheduler. It
 * measures the text, sizes the container and the title, then builds a sequential animation. The
 * banner waits 2 s, slides in from the right edge to the centre, scrolls the text if it is too
 * wide, holds, and slides out past the left edge. Status is CONSUMEING while it runs and IDLE
 * afterwards. At the end the view hides itself and notifies the callback. bindNotice fills the
 * width fields that createAnimatorSet reads, so start() runs bindNotice first.
 */
package com.bralefen.gift.notice.announcement;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.gift.anim.SimpleAnimListener;
import com.bralefen.gift.notice.Notice;
import com.bralefen.gift.schedule.AnimViewInterface;
import com.bralefen.gift.schedule.AnimViewStatus;
import com.bralefen.kmusic.KMusicManager;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.emoji.EmojiconTextView;

public class LiveAnnouncementView extends RelativeLayout implements AnimViewInterface<Notice> {

    /**
     * Used twice: as the wait before slide-in, and as the hold after the text has scrolled.
     */
    private static final int ANIM_DELAY_MS = 2000;

    AnimViewStatus status = AnimViewStatus.IDLE;

    public Notice currentNotice;

    private long startDelay = ANIM_DELAY_MS;

    /**
     * Hold time before slide-out, used when the notice's worldDuration is 0.5 s or less.
     */
    private long defaultDuration = 5000;

    private View container;

    private EmojiconTextView titleView;

    private AnimatorSet animatorSet;

    private AnnouncementCallback callback;

    /**
     * visibleWidth plus extraWidth; the banner's full width, used to centre it and to move it
     * fully off the left edge.
     */
    private int totalWidth;

    /**
     * Measured pixel width of the bound text after the emoji correction; the title is laid out at
     * this width.
     */
    private int textWidth;

    /**
     * textWidth capped at contentWidth; the container is sized to this, so any wider text is
     * clipped and must scroll.
     */
    private int visibleWidth;

    /**
     * x where the slide-in begins; set in init and updateOrientation.
     */
    int screenWidth;

    /**
     * Screen width minus iconWidth; the widest the text area can be.
     */
    int contentWidth;

    int iconWidth;

    int extraWidth;

    int startMargin;

    private int spacing;

    /**
     * Measured once, on the first notice that has emoji, then reused; stays 0 until then.
     */
    private int bracketWidth;

    private int spaceWidth;

    public interface AnnouncementCallback {

        void onAnnouncementEnd(Notice notice);

        void onAnnouncementStart(Notice notice);

    }

    public void setAnnouncementCallback(AnnouncementCallback callback) {
        this.callback = callback;
    }

    public LiveAnnouncementView(Context context) {
        super(context);
        init(context);
    }

    public LiveAnnouncementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.live_announcement_view, this);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        iconWidth = DisplayUtils.dpToPx(96);
        extraWidth = DisplayUtils.dpToPx(56);
        // Uses the width at inflation time until updateOrientation recalculates it.
        contentWidth = screenWidth - iconWidth;

        container = findViewById(R.id.notice_container);
        titleView = (EmojiconTextView) findViewById(R.id.notice_gift_title);

        startMargin = DisplayUtils.dpToPx(20);
        spacing = DisplayUtils.dpToPx(15);
    }

    @Override
    public void start(Notice data, Animator.AnimatorListener endListener) {
        currentNotice = data;
        // The callback runs before bindNotice so that a text replaced by the callback is the one
        // measured and shown.
        if (callback != null) {
            callback.onAnnouncementStart(data);
        }
        status = AnimViewStatus.CONSUMEING;
        bindNotice(data);
        animatorSet = createAnimatorSet(endListener);
        animatorSet.start();
    }

    private AnimatorSet createAnimatorSet(Animator.AnimatorListener endListener) {
        int startX = screenWidth;
        // Centres the banner. For example, screenWidth 1080 and totalWidth 800 give stopX 140.
        int stopX = (screenWidth - totalWidth) / 2;
        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator translateIn = createSlideInAnimator(startX, stopX);
        // Resets the scroll offset left by the previous notice.
        titleView.setX(0);
        long duration = defaultDuration;
        if (currentNotice.worldDuration > 0.5f) {
            // worldDuration is in seconds; 3.0 becomes 3000 ms.
            duration = (long) (currentNotice.worldDuration * 1000);
        }
        // Text wider than the visible area scrolls before the view slides out
        if (visibleWidth < textWidth) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) titleView.getLayoutParams();
            params.setMargins(startMargin, 0, 0, 0);
            titleView.setLayoutParams(params);
            // Scrolls the hidden part at visibleWidth px per duration. With textWidth 1500,
            // visibleWidth 1000 and duration 5000, the scroll takes 500 * 5000 / 1000 = 2500 ms.
            int delay = (int) ((textWidth - visibleWidth) * duration * 1.0f / visibleWidth);
            // Ends with the text's right edge at the container's right edge. In the example above,
            // x goes from 20 dp to -500 px.
            ValueAnimator scrollAnimator = ValueAnimator.ofFloat(startMargin, visibleWidth - textWidth);
            scrollAnimator.setDuration(delay);
            scrollAnimator.setStartDelay(300);
            scrollAnimator.setInterpolator(new LinearInterpolator());
            scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    titleView.setX((Float) animation.getAnimatedValue());
                }
            });
            // When the text scrolls, it holds only 2 s after scrolling instead of the full
            // duration.
            animatorSet.playSequentially(translateIn, scrollAnimator,
                    createSlideOutAnimator(stopX, -totalWidth, ANIM_DELAY_MS));
        } else {
            animatorSet.playSequentially(translateIn,
                    createSlideOutAnimator(stopX, -totalWidth, duration));
        }
        animatorSet.addListener(new SimpleAnimListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Added before endListener; Animator notifies listeners in the order they were
                // added, so status is already IDLE when the scheduler hears of the end.
                status = AnimViewStatus.IDLE;
                setVisibility(View.GONE);
            }
        });
        animatorSet.addListener(endListener);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (callback != null) {
                    callback.onAnnouncementEnd(currentNotice);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        return animatorSet;
    }

    private ValueAnimator createSlideInAnimator(int startX, int stopX) {
        // Puts the view at the right edge right away, so it waits off-screen during the start
        // delay.
        setX(startX);
        ValueAnimator translateIn = ValueAnimator.ofInt(startX, stopX);
        translateIn.setDuration(300);
        translateIn.setStartDelay(startDelay);
        translateIn.setInterpolator(new DecelerateInterpolator());
        translateIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setX((Integer) animation.getAnimatedValue());
            }
        });
        translateIn.addListener(new SimpleAnimListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view becomes visible only when the slide actually begins, after the start
                // delay.
                setVisibility(View.VISIBLE);
            }
        });
        return translateIn;
    }

    private ValueAnimator createSlideOutAnimator(int startX, int stopX, long duration) {
        ValueAnimator translateOut = ValueAnimator.ofInt(startX, stopX);
        translateOut.setDuration(300);
        // The start delay here is how long the banner stays on screen before it leaves.
        translateOut.setStartDelay(duration);
        translateOut.setInterpolator(new AccelerateInterpolator());
        translateOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setX((Integer) animation.getAnimatedValue());
            }
        });
        return translateOut;
    }

    private void bindNotice(Notice data) {
        // Fallback width, kept if the paint is null.
        textWidth = DisplayUtils.dpToPx(200);
        String text = StringUtils.getString(R.string.announcement_live_notice, data.text.trim());
        titleView.setText(text);
        TextPaint paint = titleView.getPaint();
        if (paint != null) {
            textWidth = (int) paint.measureText(text);
            int[] result = titleView.getEmojiCount();
            // Example: with 2 emoji and result[1] of 10, 4 bracket widths and 6 single-character
            // widths are subtracted, and 2 * spacing is added.
            if (result != null && result[0] > 0 && result[1] > 0) {
                if (bracketWidth == 0) {
                    bracketWidth = (int) paint.measureText("[");
                }
                if (spaceWidth == 0) {
                    spaceWidth = (int) paint.measureText(StringUtils.getString(R.string.announcement_single_char));
                }
                // Emoji codes were measured as plain text; swap their width for the drawn emoji width
                int bracketLength = result[0] * 2;
                int spaceLength = result[1] - bracketLength;
                textWidth = textWidth - bracketWidth * bracketLength - spaceWidth * spaceLength
                        + spacing * result[0];
            }
        }
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        visibleWidth = contentWidth;
        // Short text shrinks the container to fit, so visibleWidth never exceeds textWidth and no
        // scroll is set up.
        if (visibleWidth > textWidth) {
            visibleWidth = textWidth;
        }
        ViewGroup.LayoutParams containerParams = container.getLayoutParams();
        containerParams.width = visibleWidth;
        containerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        container.setLayoutParams(containerParams);
        ViewGroup.LayoutParams titleParams = titleView.getLayoutParams();
        titleParams.width = textWidth;
        titleParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        titleView.setLayoutParams(titleParams);
        totalWidth = visibleWidth + extraWidth;
    }

    @Override
    public AnimViewStatus getStatus() {
        return status;
    }

    @Override
    public boolean accept(Notice notice) {
        // Only notices whose type is -100 are taken; the scheduler routes all others elsewhere.
        return notice.type == -100;
    }

    @Override
    public void release() {
        if (animatorSet != null) {
            // Cancelling ends the set, so the end listeners set IDLE, hide the view and notify the
            // callback.
            animatorSet.cancel();
        }
    }
    /**
     * In landscape, screenWidth takes the longer display side; in portrait it takes the shorter
     * one. The new widths apply from the next start(). For example, a 1080 x 1920 display in
     * landscape gives screenWidth 1920 and contentWidth 1080 - 96 dp.
     */
    public void updateOrientation(boolean isLand){
        // The content width always follows the shorter side of the display
        if (isLand){
            if (getContext().getResources().getDisplayMetrics().widthPixels <= getContext().getResources().getDisplayMetrics().heightPixels){
                screenWidth = getContext().getResources().getDisplayMetrics().heightPixels;
                contentWidth = getContext().getResources().getDisplayMetrics().widthPixels - iconWidth;
            }else {
                screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
                contentWidth = getContext().getResources().getDisplayMetrics().heightPixels - iconWidth;
            }
        }else {
            if (getContext().getResources().getDisplayMetrics().widthPixels <= getContext().getResources().getDisplayMetrics().heightPixels){
                screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
                contentWidth = getContext().getResources().getDisplayMetrics().widthPixels - iconWidth;
            }else {
                screenWidth = getContext().getResources().getDisplayMetrics().heightPixels;
                contentWidth = getContext().getResources().getDisplayMetrics().heightPixels - iconWidth;
            }
        }

        // The cast requires the parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        if (isLand) {
            // The top margin is 40 dp in landscape and 67 dp in portrait.
            layoutParams.setMargins(0, KMusicManager.dipToPx(40), 0, 0);
        } else {
            layoutParams.setMargins(0, KMusicManager.dipToPx(67), 0, 0);
        }
        setLayoutParams(layoutParams);
    }
}
