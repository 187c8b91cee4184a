/*
 * Draws a heart gauge: the full-heart bitmap, cut to its bottom fraction progress/maxProgress,
 * with the empty-heart bitmap drawn on top at the origin. maxProgress is read from BarResManager
 * at construction. setProgress clamps its input to the range 0 to maxProgress. It redraws at once,
 * unless the value rises while animations are not skipped. In that case it plays a sequence: fill
 * to full, scale up, flip, reset to empty, then count up to the target.
 */
package com.bralefen.bar.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.bralefen.R;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.bar.manager.BarStateManager;

public class BarRelationHeartView extends View {

    /**
     * Held between 0 and maxProgress by setProgress; playFullAnimation writes intermediate values
     * while it runs.
     */
    private int progress = 0;
    private int maxProgress = 100;

    private Bitmap emptyHeartBitmap = null;
    private Bitmap fullHeartBitmap = null;

    private Rect destRect = null;
    private Rect srcRect = null;

    public BarRelationHeartView(Context context) {
        super(context);
        loadBitmaps();
    }

    public BarRelationHeartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadBitmaps();
    }

    public BarRelationHeartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadBitmaps();
    }

    private void loadBitmaps() {
        // 填充心
        if (fullHeartBitmap == null) {
            fullHeartBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_bar_full_heart3x);
        }
        // 空心
        if (emptyHeartBitmap == null) {
            emptyHeartBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_bar_empty_heart3x);
        }
        // 最大进度，从BarResManager中读取
        maxProgress = BarResManager.getInstance().getRelationMax();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // Fraction filled. For example, progress 30 of 100 gives 0.3, and a 200 px tall view gets
        // destTop 200 - 60 = 140, so the bottom 60 px are filled.
        float ratio = progress / (float) maxProgress;
        // 象素点换算
        int destTop = (int) (height - height * ratio);

        if (destRect == null) {
            // The Rects are reused across draws rather than allocated in every onDraw.
            destRect = new Rect(0, destTop, width, height);
        } else {
            destRect.set(0, destTop, width, height);
        }

        int bw = fullHeartBitmap.getWidth();
        int bh = fullHeartBitmap.getHeight();

        // 象素点换算
        int srcTop = (int) (bh - bh * ratio);

        if (srcRect == null) {
            srcRect = new Rect(0, srcTop, bw, bh);
        } else {
            srcRect.set(0, srcTop, bw, bh);
        }

        // The full-heart strip is scaled to the view's width and height, while the empty heart is
        // drawn unscaled at the top-left, so the two line up when the view matches the bitmap
        // size.
        canvas.drawBitmap(fullHeartBitmap, srcRect, destRect, null);
        // Drawn second so the outline sits above the fill.
        canvas.drawBitmap(emptyHeartBitmap, 0, 0, null);
    }


    /**
     * 设置进度
     */
    public void setProgress(int progress) {
        // Clamps the input; with maxProgress 100, -5 becomes 0 and 150 becomes 100.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > maxProgress) {
            progress = maxProgress;
        }
        // 跳过动画时直接替换
        if (BarStateManager.getInstance().shouldSkipAnimation()) {
            this.progress = progress;
            invalidate();
        } else {
            // 进度增加时，播放填满动画
            if (progress > this.progress) {
                playFullAnimation(progress);
            } else { // 减小时直接替换
                this.progress = progress;
                invalidate();
            }
        }
    }

    /**
     * 播放填满动画
     */
    private void playFullAnimation(final int progress) {

        // 直接绘制为满
        this.progress = maxProgress;
        // The heart shows full during the scale-up and flip.
        invalidate();

        // 放大
        ObjectAnimator anim1X = ObjectAnimator.ofFloat(this, "scaleX", 1.0f,
                1.2f);
        anim1X.setDuration(200L);
        ObjectAnimator anim1Y = ObjectAnimator
                .ofFloat(this, "scaleY", 1.0f, 1.2f);
        anim1Y.setDuration(200L);


        int start = 0;
        // end = 0 + 200 + 50 = 250 ms, so the flip starts 50 ms after the scale-up finishes.
        int end = (int) (start + anim1X.getDuration() + 50);

        // 转
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(this, "rotationY",
                0, 180);
        anim2.setDuration(200L);

        anim2.setStartDelay(end);
        anim2.addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {

            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {

            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // 绘制为空
                BarRelationHeartView.this.progress = 0;
                invalidate();
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {

            }
        });

        start = end;
        // end = 250 + 200 = 450 ms, when the snap-back and the count-up begin.
        end = (int) (start + anim2.getDuration());


        // 复原
        ObjectAnimator anim3X = ObjectAnimator.ofFloat(this, "scaleX", 1.2f,
                1.0f);
        // A 1 ms animation effectively snaps scale and rotation back to their rest values at 450
        // ms.
        anim3X.setDuration(1L);

        anim3X.setStartDelay(end);
        ObjectAnimator anim3Y = ObjectAnimator
                .ofFloat(this, "scaleY", 1.2f, 1.0f);
        anim3Y.setDuration(1L);
        anim3Y.setStartDelay(end);

        ObjectAnimator anim3Rotation = ObjectAnimator.ofFloat(this, "rotationY",
                180, 0);
        anim3Rotation.setDuration(1L);
        anim3Rotation.setStartDelay(end);

        // 同时进行进度填充
        ValueAnimator anim4 = ValueAnimator.ofInt(0, progress);
        // Fill time scales with the target; 40 of 100 fills in 400 ms, and a full heart in 1000
        // ms.
        anim4.setDuration((long) (1000 * (progress / (float) this.maxProgress)));
        anim4.setStartDelay(end);
        anim4.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                // ofInt makes the animated value an Integer.
                Integer value = (Integer) valueAnimator.getAnimatedValue();

                float tempProgress = value;
                BarRelationHeartView.this.progress = (int) tempProgress;

                invalidate();
            }
        });

        // 合并
        AnimatorSet animatorSet = new AnimatorSet();
        // All parts start together; the order comes only from their start delays of 0, 250 and 450
        // ms.
        animatorSet.play(anim1X).with(anim1Y).with(anim2).with(anim3X).with(anim3Y)
                .with(anim3Rotation).with(anim4);
        animatorSet.start();
    }

}
