/*
 * One dot of the video pager strip. It sits at a vertical slot (curPos, 0 to maxPos), with y equal
 * to the slot times the dot height and a scale that its callback supplies for that slot. jumpTo
 * places it at once, while moveUp and moveDown animate it one slot and ignore further moves until
 * that animation ends. A dot told to move past slot 0 or maxPos reports that it is out instead. A
 * dot that leaves an end slot asks the callback to fill that slot with the neighbouring page, and
 * at animation end it reports its new slot through onMoved.
 */
package com.bralefen.video.indicator;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.bralefen.R;
import com.bralefen.utils.LivingLog;

@SuppressLint("AppCompatCustomView")
public class VideoIndicator extends View {

    public static final String TAG = "VideoPagerIndicators";
    /**
     * Milliseconds, as ViewPropertyAnimator.setDuration expects, for an animated one-slot move.
     */
    private static final int ANIMATION_DURATION = 200;

    /**
     * Pager page this dot stands for; moveUp and moveDown use it plus or minus one to name the
     * page that refills a freed end slot.
     */
    private int pagerPos;
    /**
     * Last slot index, INDICATOR_COUNT - 1 (8), set in initDimens.
     */
    private int maxPos;

    /**
     * Slot index that drives both the y offset and the scale lookup.
     */
    private int curPos;

    private float scale = 1;

    private VideoIndicatorCallback callback;

    private int indicatorHeight;

    /**
     * True from the start of a move until onAnimationEnd, so moves requested meanwhile are
     * dropped.
     */
    private boolean animating;

    public VideoIndicator(Context context) {
        super(context);
        curPos = 0;
        pagerPos = 0;
        animating = false;

        initDimens();
    }

    public VideoIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        curPos = 0;
        pagerPos = 0;
        animating = false;

        initDimens();
    }

    /**
     * The callback is set only after setPagerPos, so nothing in this path may call getScale;
     * placement (jumpTo) has to come afterwards.
     */
    public static VideoIndicator create(Context context,int  pagerPos, int bgResId, VideoIndicatorCallback callback) {
        LivingLog.debug(TAG, "getInstance:pagerPos:", pagerPos);
        VideoIndicator videoIndicator = new VideoIndicator(context);
        videoIndicator.setPagerPos(pagerPos);
        videoIndicator.setBackgroundResource(bgResId);
        videoIndicator.setVideoIndicatorCallback(callback);
        return videoIndicator;
    }

    private void initDimens() {
        indicatorHeight = getResources().getDimensionPixelSize(R.dimen.video_pager_indicator_height);
        maxPos = VideoPagerIndicators.INDICATOR_COUNT - 1;
    }

    /**
     * Zero duration makes the move immediate. For example, slot 3 with a 20px dot height gives y =
     * 60. The callback must already be set, because getScale is called here.
     */
    public void jumpTo(int curPos) {
        this.curPos = curPos;
        scale = callback.getScale(curPos);
        ViewPropertyAnimator animate = animate();
        animate.setDuration(0L);
        animate.scaleX(scale);
        animate.scaleY(scale);
        animate.y(indicatorHeight * curPos);
        animate.start();
    }


    interface VideoIndicatorCallback {
        float getScale(int pos);

        void onTopOut();

        void onMoved(int pos, VideoIndicator videoIndicator);

        void loadMoreFromTop(int posInPager);

        void loadMoreFromBottom(int posInPager);

        void onBottomOut();
    }


    public void setPagerPos(int pagerPos) {
        this.pagerPos = pagerPos;
        refresh();
    }

    /**
     * curPos is updated before the animation runs, so the end-slot checks in moveUp and moveDown
     * that follow this call already see the destination slot.
     */
    private void animateTo(int dstPos) {
        this.curPos = dstPos;
        scale = callback.getScale(curPos);
        ViewPropertyAnimator animate = animate();
        animate.setDuration(ANIMATION_DURATION);
        animate.scaleX(scale);
        animate.scaleY(scale);
        animate.y(indicatorHeight * curPos);
        animate.setListener(new VideoIndicatorAnimListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
                // Reports the final slot so the owner can store this dot under that slot.
                callback.onMoved(curPos, VideoIndicator.this);
            }
        });
        animate.start();
        refresh();
    }

    public void refresh() {
    }

    public void moveUp() {
        LivingLog.debug(TAG, "moveUp:mCurPos:", curPos, "curSize:", scale);
        if (animating) {
            return;
        }
        // Slot 0 has nothing above it: the dot is handed to onTopOut and its own state is left
        // unchanged.
        if (curPos == 0) {
            callback.onTopOut();
            return;
        }
        // Set before animateTo so that calls arriving during the animation return early.
        animating = true;
        animateTo(curPos - 1);
        // curPos is already the destination here. For a dot moving from 8 to 7, 7 + 1 == 8, so the
        // bottom slot is now empty.
        if (curPos + 1 == maxPos) {
            // 最底部的位置空出，从底部补一个
            callback.loadMoreFromBottom(pagerPos + 1);
        }
    }

    public void moveDown() {
        LivingLog.debug(TAG, "moveDown:mCurPos:", curPos, "curSize:", scale);
        if (animating) {
            return;
        }
        // The last slot has nothing below it, so the dot is handed to onBottomOut instead of
        // moving.
        if (curPos == maxPos) {
            callback.onBottomOut();
            return;
        }
        animating = true;
        animateTo(curPos + 1);
        // A destination of 1 means the dot came from slot 0, so the top slot is empty and the
        // previous page (pagerPos - 1) is requested there.
        if (curPos - 1 == 0) {
            callback.loadMoreFromTop(pagerPos - 1);
        }
    }

    public int getCurPos() {
        return curPos;
    }

    public void setVideoIndicatorCallback(VideoIndicatorCallback callback) {
        this.callback = callback;
    }
}
