/*
 * Shows a one-line notice banner that slides in from the right screen edge, stops with its
 * background centred, scrolls the text left if it is wider than the text area, then slides off to
 * the left and hides itself. start binds the notice's text, colour, background and click target,
 * then builds and runs one sequential AnimatorSet. status is CONSUMEING while that set runs and
 * IDLE once it ends. Widths read when the layout is inflated (screen, background, text area) drive
 * every position. updateScreenWidth and resetPosition let an orientation change re-centre or cut
 * short a running banner.
 */
package com.bralefen.gift.notice;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.gift.anim.SimpleAnimListener;
import com.bralefen.gift.schedule.AnimViewInterface;
import com.bralefen.gift.schedule.AnimViewStatus;
import com.bralefen.lashou.warmup.LaShouNoticeManager;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;

public class ActiveNoticeView extends RelativeLayout implements AnimViewInterface<Notice> {
    private static final int DEFAULT_DELAY_MS = 2000; //延迟开始时间，单位：毫秒

    public static final String NOTICE_TAG = "notice";

    int screenWidth; //屏幕的宽度，设定初始显示的动画开始位置
    int bgWidth; //背景图的宽度，设定终止动画的位置
    int contentWidth; //背景图中，显示文字部分的宽度
    /**
     * Reported through getStatus. start sets it to CONSUMEING, and only the end listener of the
     * whole animator set puts it back to IDLE; AnimatorSet also calls onAnimationEnd after cancel.
     */
    AnimViewStatus status = AnimViewStatus.IDLE;

    TextView title;
    LinearLayout background;
    View container;
    /**
     * Reset to contentWidth on each bind, then replaced by the measured text width; comparing it
     * with contentWidth decides whether a scroll step is added.
     */
    private int titleWidth; //标题的总长度
    ActiveNoticeClickListener clickListener;
    public Notice notice;
    /**
     * Replaced on every start and kept so release and resetPosition can reach the running
     * animation.
     */
    private AnimatorSet animatorSet;

    private long startDelay = DEFAULT_DELAY_MS;
    /**
     * Used as the hold time when the notice gives no worldDuration above 0.5 s; in the scrolling
     * case it sets the scroll speed instead.
     */
    private long defaultDuration = 5000L; //动画总时长，不含滚动时间

    public ActiveNoticeView(Context context) {
        super(context);
        init(context);
    }

    public ActiveNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Package-private and overridable so a subclass can inflate another layout. It runs from the
     * constructor, so subclass field initialisers have not run yet when an override executes.
     */
    void init(Context context) {
        inflate(context, R.layout.active_notice_anim_view, this);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        background = (LinearLayout) findViewById(R.id.notice_bg_view);
        container = findViewById(R.id.notice_container);
        title = (TextView) findViewById(R.id.notice_title);
        // Both widths come from the XML layout params, not from measurement, so they must be fixed
        // pixel sizes; match_parent or wrap_content would give the negative constants -1 or -2.
        bgWidth = background.getLayoutParams().width;
        contentWidth = container.getLayoutParams().width;
    }

    @Override
    public void start(Notice notice, Animator.AnimatorListener listener) {
        this.notice = notice;
        status = AnimViewStatus.CONSUMEING;
        bindNotice(notice);
        animatorSet = createAnimatorSet(notice, listener);
        animatorSet.start();
    }

    private AnimatorSet createAnimatorSet(Notice notice, final Animator.AnimatorListener listener) {
        // These are x offsets of this whole view: it enters at the right screen edge, stops with
        // the background centred, and leaves fully past the left edge.
        int startX = screenWidth;
        int endX = getCenterX(); //背景的x坐标,background
        int hiddenX = getHiddenX(); //消失时
        int textstartX = 0; //文字的起始x坐标

        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator slideInAnim = slideInAnimator(startX, endX);

        // Puts the text back at the left of its area, undoing any scroll left over from the
        // previous notice.
        title.setX(textstartX);
        long duration = defaultDuration;
        // worldDuration is in seconds; for example, 3.5 becomes 3500 ms, while 0.5 or less keeps
        // the 5000 ms default.
        if (notice.worldDuration > 0.5f) {
            duration = (long) (notice.worldDuration * 1000);
        }
        LivingLog.log("alice", "contentWidth=" + contentWidth + ",titleWidth=" + titleWidth);
        if (contentWidth < titleWidth) { //需要滚动
            int distance = titleWidth - contentWidth; //滚动长度
            // The text moves one contentWidth per duration; for example, contentWidth 600,
            // titleWidth 900 and duration 5000 give distance 300 and rollTime 300*5000/600 = 2500
            // ms.
            int rollTime = (int) (distance * duration * 1.0f / contentWidth); //滚动时长

            // Scrolls from 0 to -distance, so the right end of the text meets the right edge of
            // the content area.
            ValueAnimator rollAnim = ValueAnimator.ofFloat(0, -distance);
            rollAnim.setDuration(rollTime);
            rollAnim.setStartDelay(300); //延迟300毫秒滚动
            rollAnim.setInterpolator(new LinearInterpolator());
            rollAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float newX = (Float) animation.getAnimatedValue();
                    title.setX(newX);
                }
            });

            // After a scroll the banner holds for a fixed 2 s before leaving, not for the full
            // duration.
            ValueAnimator slideOutAnim = slideOutAnimator(endX, hiddenX, 2 * 1000);
            // playSequentially chains the steps, so each step's start delay counts from the end of
            // the step before it.
            animatorSet.playSequentially(slideInAnim, rollAnim, slideOutAnim);
        } else {
            ValueAnimator slideOutAnim = slideOutAnimator(endX, hiddenX, duration);
            animatorSet.playSequentially(slideInAnim, slideOutAnim);
        }

        // Added before the caller's listener, so the status is already IDLE and the view hidden
        // when the caller's onAnimationEnd runs.
        animatorSet.addListener(new SimpleAnimListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                status = AnimViewStatus.IDLE;
                ActiveNoticeView.this.setVisibility(View.GONE); //隐藏自己
            }
        });

        animatorSet.addListener(listener);
        return animatorSet;
    }

    private int getHiddenX() {
        // Fully past the left edge with 20 px to spare; for example, bgWidth 700 gives -720.
        return -bgWidth - 20;
    }

    private int getCenterX() {
        // Re-reads the width from the application context on each call and overwrites screenWidth,
        // including any value set by updateScreenWidth.
        screenWidth = BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels;
        // For example, screen 1080 and bgWidth 700 give 190.
        return (screenWidth - bgWidth) / 2;
    }

    private ValueAnimator slideInAnimator(int startX, int endX) {
        // Moves the view to the start point at once, so it is already off the right edge when it
        // turns visible at the end of the start delay.
        setX(startX); //这句很重要
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startX, endX);
        valueAnimator.setDuration(300);
        valueAnimator.setStartDelay(startDelay);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int newX = (int) animation.getAnimatedValue();
                setX(newX);
            }
        });
        valueAnimator.addListener(new SimpleAnimListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(View.VISIBLE); //显示自己
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Snaps to a newly computed centre. This also leaves the view centred when
                // resetPosition cancels this step partway, because cancel still calls
                // onAnimationEnd.
                setX(getCenterX());
            }
        });
        return valueAnimator;
    }

    /**
     * delayMs is the hold time at startX before the 300 ms exit; inside the sequence it counts
     * from the end of the previous step.
     */
    private ValueAnimator slideOutAnimator(int startX, int endX, long delayMs) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startX, endX);
        valueAnimator.setDuration(300);
        valueAnimator.setStartDelay(delayMs);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int newX = (int) animation.getAnimatedValue();
                setX(newX);
            }
        });
        return valueAnimator;
    }

    private void bindNotice(final Notice notice) {
        // Stays the width when no paint is available, which means no scroll step.
        titleWidth = contentWidth;
        applyBackground(notice, background);
        title.setText(notice.text);
        int textColor = 0xffffffff; //默认白色
        // Color.parseColor throws for null or unparseable text, so any such fontColor leaves the
        // text white.
        try {
            textColor = Color.parseColor(notice.fontColor);
        } catch (Exception e) {
        }

        title.setTextColor(textColor);

        //获取textView 所显示字符的总宽度
        TextPaint paint = title.getPaint();
        if(paint != null) {
            // Measures the trimmed text with the view's own paint; this width sets the text view
            // width and decides whether to scroll.
            titleWidth = (int) paint.measureText(title.getText().toString().trim());
        }

        // Captured per bind, so a click opens the URL of the notice that was bound at that moment.
        final String jumpUrl = notice.jumpUrl;
        background.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click does nothing without a URL or without a registered listener.
                if (TextUtils.isEmpty(jumpUrl)) {
                    return;
                }
                if (clickListener != null) {
                    clickListener.onNoticeClicked(jumpUrl);
                }
            }
        });

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
        // Sizes the text view to the whole line, so the full text is laid out and scrolling only
        // moves its x.
        lp.width = titleWidth;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        title.setLayoutParams(lp);
    }

    void applyBackground(Notice notice, View background) {
        // Uses a bitmap from LaShouNoticeManager for the notice's worldBackground when it returns
        // one; otherwise it uses the bundled default drawable.
        Bitmap bitmap = LaShouNoticeManager.getInstance().getBitmap(notice.worldBackground);
        if (bitmap != null) {
            background.setBackgroundDrawable(new BitmapDrawable(bitmap));
        } else {
            background.setBackgroundDrawable(getResources().getDrawable(R.drawable.active_notice_bg));
        }
    }

    @Override
    public AnimViewStatus getStatus() {
        return status;
    }

    @Override
    public boolean accept(Notice notice) {
        // Accepts only type codes 123 and 131.
        return (notice.type == 123 || notice.type == 131);
    }

    @Override
    public void release() {
        // Cancel still runs the end listeners, so status returns to IDLE, the view hides and the
        // caller's listener is told.
        if (animatorSet != null) animatorSet.cancel();
    }

    public interface ActiveNoticeClickListener {
        void onNoticeClicked(String url);
    }

    /**
     * Picks the longer display side in landscape and the shorter side in portrait, so the result
     * holds even before the metrics rotate; for example, 1080x1920 with isLandscape true gives
     * 1920.
     */
    public void updateScreenWidth(boolean isLandscape) {
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        int height = getContext().getResources().getDisplayMetrics().heightPixels;
        if (isLandscape) {
            if (width > height) {
                screenWidth = width;
            } else {
                screenWidth = height;
            }
        } else {
            if (width > height) {
                screenWidth = height;
            } else {
                screenWidth = width;
            }
        }
    }

    public void setActiveNoticeClickListener(ActiveNoticeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 取消正在进行的进入或退出动画；都未进行时，若仍在屏幕内则重新居中
     *
     * @param isLandscape
     */
    public void resetPosition(boolean isLandscape) {
        // Read before anything is cancelled: true unless the view is already left of the hidden
        // position.
        boolean needCheck = getX() >= getHiddenX();
        if (notice == null) {
            return;
        }
        // notice and animatorSet are both set in start, so a non-null notice means an animator set
        // exists. The first child is always the slide-in and the last the slide-out, in both
        // sequences.
        ArrayList<Animator> childAnimations = animatorSet.getChildAnimations();
        if (childAnimations.size() < 1) {
            return;
        }
        final Animator in = childAnimations.get(0);
        final Animator out = childAnimations.get(childAnimations.size() - 1);


        final boolean isInRunning = in.isRunning();
        final boolean isOutRunning = out.isRunning();

        if (isInRunning) {
            // The slide-in's end listener then puts the view at the centre.
            in.cancel();
        } else if (isOutRunning) {
            out.cancel();
        } else if (needCheck) {
            // Neither slide is running, whether the banner is waiting, holding or scrolling, so
            // the view is only re-centred.
            setX(getCenterX());
        }
    }
}
