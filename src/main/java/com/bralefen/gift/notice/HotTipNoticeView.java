/*
 * Shows a one-line notice banner that slides in from the right screen edge, holds or scrolls its
 * text, then slides out to the left, all run by one AnimatorSet built on each start call.
 * initViews inflates the layout once and caches the screen width and the container width cap;
 * start reads them and adjustForOrientation rewrites them. start sets status to CONSUMEING,
 * converts the notice's color tags to HTML, measures the text, sizes the container and title, and
 * chains an enter animator, an optional text scroll and an exit animator. The set's end listener
 * restores IDLE and hides the view, accept picks the notice types this view plays, and release
 * cancels the current set.
 */
package com.bralefen.gift.notice;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Html;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.gift.anim.SimpleAnimListener;
import com.bralefen.gift.schedule.AnimViewInterface;
import com.bralefen.gift.schedule.AnimViewStatus;
import com.bralefen.kmusic.KMusicManager;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.DisplayUtils;

public class HotTipNoticeView extends RelativeLayout implements AnimViewInterface<Notice> {
    private static final int DEFAULT_DELAY_MS = 2000;
    // 单位是px
    int screenWidth;
    /**
     * Always 116dp minus 40dp in px; also subtracted in start when computing the centered end X
     * and the exit end X.
     */
    private int baseOffset;
    /**
     * Cap on the container width; a title measuring wider is clipped to this and scrolled.
     */
    int containerMaxWidth;
    int nameColor;

    /**
     * IDLE until start sets CONSUMEING; only the set's end listener sets it back, which also runs
     * when a started set is cancelled by release.
     */
    AnimViewStatus status = AnimViewStatus.IDLE;

    /**
     * Used as the delay before the entry slide and, when the text scrolls, as the pause before the
     * exit slide.
     */
    private long startDelay = 2000; // 延迟2s启动
    /**
     * Fallback display time in ms, used when the notice's worldDuration is 0.5 or less.
     */
    private long showDuration = 5000; // 默认显示5s
    private boolean enabled = true;
    private View container;
    private TextView titleView;
    private ImageView iconView;
    private ImageView badgeView;
    private LinearLayout backgroundView;
    private View emptyHotView;
    private View emptyGiftView;
    private AnimatorSet animatorSet;
    /**
     * 20dp in px; the clipped title's left margin and the start X of its scroll.
     */
    private int startMargin;

    public HotTipNoticeView(Context context) {
        super(context);
        initViews(context);
    }

    public HotTipNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Called by both constructors; it fills every view field and the width values that start
     * depends on.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.notice_anim_view, this);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        // 总偏移量，决定container的最大宽度
        baseOffset = DisplayUtils.dpToPx(116) - DensityUtil.dpToPx(40);
        containerMaxWidth = screenWidth - baseOffset;

        nameColor = context.getResources().getColor(R.color.hot_tip_notice_name_color);

        container = findViewById(R.id.notice_container);
        titleView = (TextView) findViewById(R.id.notice_gift_title);
        iconView = (ImageView) findViewById(R.id.notice_gift_icon);

        backgroundView = (LinearLayout) findViewById(R.id.notice_bg_view);
        badgeView = (ImageView) findViewById(R.id.notice_ic_view);

        emptyGiftView = findViewById(R.id.view_empty_gift);
        emptyHotView = findViewById(R.id.view_empty_hot);
        startMargin = DisplayUtils.dpToPx(20);
    }

    /**
     * Requires notice.text to be non-null, since replace is called on it. Each call stores a new
     * AnimatorSet in animatorSet, so release only reaches the latest one. The caller's listener is
     * added after the internal one, so status is already IDLE when the caller hears the end.
     */
    @Override
    public void start(Notice notice, final Animator.AnimatorListener listener) {
        // Fallback of 200dp, kept only when the title view returns no paint.
        int titleWidth = DisplayUtils.dpToPx(200);
        status = AnimViewStatus.CONSUMEING;

        // Turns the notice's <color> tags into font tags with a fixed color so Html.fromHtml can
        // style them.
        String str = notice.text.replace("<color>", "<font color=\"#ffcc00\">");
        str = str.replace("</color>", "</font>");
        titleView.setText(Html.fromHtml(str));
        titleView.setOnClickListener(null);

        TextPaint paint = titleView.getPaint();
        if (paint != null) {
            // Measures the rendered text without markup, trimmed, so the width matches what is
            // drawn.
            titleWidth = (int) paint.measureText(titleView.getText().toString().trim());
        }

        iconView.setVisibility(View.INVISIBLE);
        emptyGiftView.setVisibility(View.GONE);
        emptyHotView.setVisibility(View.VISIBLE);

        // 前10名使用默认背景，其余使用银色背景
        updateBackground(notice.position <= 10);

        // Smaller of title width and cap; e.g. with a 228px offset on a 1080px screen the cap is
        // 852, so a 600px title keeps 600 and a 1000px title is clipped to 852.
        final int COLLEGE_WIDTH = containerMaxWidth > titleWidth ? titleWidth : containerMaxWidth;
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.width = COLLEGE_WIDTH;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        container.setLayoutParams(layoutParams);

        FrameLayout.LayoutParams textParams = (FrameLayout.LayoutParams) titleView.getLayoutParams();
        textParams.width = titleWidth;
        textParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        // Margins are reset because a previous scrolling notice left the start margin set on these
        // same params.
        textParams.setMargins(0, 0, 0, 0);
        titleView.setLayoutParams(textParams);

        int rightMargin = DisplayUtils.dpToPx(20); // marginRight
        final int statX = screenWidth;
        // Centers the visible part; with screen 1080, offset 228, container 600 and right margin
        // 60 this is (1080 - 768) / 2 = 156.
        int endX = (screenWidth - (baseOffset + COLLEGE_WIDTH - rightMargin)) / 2;

        animatorSet = new AnimatorSet();
        ValueAnimator enterAnimator = createEnterAnimator(statX, endX);
        long tempDuration = showDuration;
        // worldDuration is in seconds; e.g. 3.0 gives 3000ms instead of the 5000ms default.
        if (notice.worldDuration > 0.5f) {
            tempDuration = (long) (notice.worldDuration * 1000);
        }

        // Only a clipped title scrolls, from startMargin left by the hidden width, at the speed
        // that would cross the container in tempDuration; e.g. a 1000px title in an 852px
        // container with a 60px margin moves from 60 to -148 over 148 * 5000 / 852, about 868ms.
        if (COLLEGE_WIDTH < titleWidth) {
            textParams.setMargins(startMargin, 0, 0, 0);
            titleView.setLayoutParams(textParams);

            ValueAnimator textAnimator = ValueAnimator.ofFloat(startMargin, COLLEGE_WIDTH - titleWidth);
            textAnimator.setDuration((int) ((titleWidth - COLLEGE_WIDTH) * tempDuration * 1f / COLLEGE_WIDTH));
            textAnimator.setStartDelay(300);
            textAnimator.setInterpolator(new LinearInterpolator());
            textAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    titleView.setX((float) animation.getAnimatedValue());
                }
            });
            // After a scroll, the exit waits only startDelay, since the scroll already used the
            // display time.
            ValueAnimator backAnimator = createExitAnimator(endX, -(baseOffset + COLLEGE_WIDTH - rightMargin),
                    startDelay);
            animatorSet.playSequentially(enterAnimator, textAnimator, backAnimator);
        } else {
            // Without a scroll, the banner holds at endX for the whole display time before the
            // exit; both exits end at minus (offset + container - right margin).
            ValueAnimator backAnimator = createExitAnimator(endX, -(baseOffset + COLLEGE_WIDTH - rightMargin),
                    tempDuration);
            animatorSet.playSequentially(enterAnimator, backAnimator);

        }
        animatorSet.addListener(new SimpleAnimListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // setX in the scroll works through translation, so resetting it here starts each
                // notice's title at its layout position.
                titleView.setTranslationX(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                status = AnimViewStatus.IDLE;
                // Hiding here pairs with the enter animator's start listener, which is the only
                // place the view is made visible again.
                setVisibility(GONE);

            }
        });
        if (listener != null) {
            animatorSet.addListener(listener);
        }

        animatorSet.start();

    }

    /**
     * Moves the view to startX right away, before any delay, so it waits at the right edge; it
     * becomes visible when this animator reports its start, then decelerates to endX over 300ms.
     */
    private ValueAnimator createEnterAnimator(int startX, int endX){
        setX(startX);
        ValueAnimator animator = ValueAnimator.ofInt(startX, endX);
        animator.setDuration(300);
        animator.setStartDelay(startDelay);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setX((int) animation.getAnimatedValue());
            }
        });

        animator.addListener(new SimpleAnimListener(){
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(VISIBLE);
            }
        });
        return animator;
    }

    /**
     * The startDelay parameter shadows the field, so each caller chooses the pause before the
     * 300ms accelerating slide.
     */
    private ValueAnimator createExitAnimator(int startX, int endX, long startDelay){
        ValueAnimator animator = ValueAnimator.ofInt(startX, endX);
        animator.setDuration(300);
        animator.setStartDelay(startDelay);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setX((int) animation.getAnimatedValue());
            }
        });
        return animator;
    }

    /**
     * true selects the default drawable pair for background and badge; false selects the silver
     * pair.
     */
    private void updateBackground(boolean first) {
        if (first) {
            backgroundView.setBackgroundResource(R.drawable.bg_gift_notice);
            badgeView.setImageResource(R.drawable.ic_gift_notice);
        } else {
            backgroundView.setBackgroundResource(R.drawable.bg_gift_notice_silver);
            badgeView.setImageResource(R.drawable.ic_gift_notice_silver);
        }
    }

    @Override
    public AnimViewStatus getStatus() {
        return this.status;
    }

    /**
     * Every other type, including TYPE_LIVE_ANNOUNCE, is rejected.
     */
    @Override
    public boolean accept(Notice notice) {
        return notice.type == 73 || notice.type == 92;
    }

    /**
     * Does nothing before the first start; a cancel runs the end listener, which sets IDLE and
     * hides the view.
     */
    @Override
    public void release() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }
    /**
     * Recomputes the width values from current display metrics; the new values take effect on the
     * next start, because a running set keeps the positions it was built with. In portrait
     * screenWidth becomes the longer side and the cap the shorter side minus baseOffset, whatever
     * orientation the metrics report; in landscape both come from the shorter side.
     */
    public void adjustForOrientation(boolean isPortrait) {
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeigth = getContext().getResources().getDisplayMetrics().heightPixels;
        int min;
        int max;
        if(isPortrait) {
            if (screenWidth <= screenHeigth) {
                max = screenHeigth;
                min = screenWidth;
            } else {
                max = screenWidth;
                min = screenHeigth;
            }
        } else{
            if (screenWidth <= screenHeigth) {
                max = screenWidth;
                min = screenWidth;
            } else {
                max = screenHeigth;
                min = screenHeigth;
            }
        }
        this.screenWidth = max;
        this.containerMaxWidth = min - this.baseOffset;
        // The cast requires the parent to have given this view RelativeLayout params.
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        if(isPortrait) {
            layoutParams.setMargins(0, KMusicManager.dipToPx(40), 0, 0);
        } else {
            layoutParams.setMargins(0, KMusicManager.dipToPx(67), 0, 0);
        }
        setLayoutParams(layoutParams);
    }
}
