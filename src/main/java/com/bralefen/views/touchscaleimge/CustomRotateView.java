/*
 * Draws a Fresco drawee view's drawable itself, turned about the center of the padded content area
 * and, under FIT_CENTER, shrunk to fit that area. onDraw moves rotation from startRotation toward
 * targetRotation as time passes, calling invalidate() to redraw until endTimeMillis, then snaps to
 * the target. While a view Animation is attached, drawing is left entirely to the superclass and
 * no rotation is applied.
 */
package com.bralefen.views.touchscaleimge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

public class CustomRotateView extends SimpleDraweeView {

    private static final int ROTATE_DURATION = 400;

    private int rotation = 0;
    private int startRotation = 0;
    private int targetRotation = 0;
    private boolean reverse = false;
    private boolean enabled = true;

    private long startTimeMillis = 0;
    private long endTimeMillis = 0;


    public CustomRotateView(Context context) {
        this(context, null);
    }

    public CustomRotateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRotateView(Context context, AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getAnimation() != null) {
            super.onDraw(canvas);
            return;
        }

        Drawable drawable = getDrawable();
        if (drawable == null) return;
        Rect bounds = drawable.getBounds();
        int w = bounds.right - bounds.left;
        int h = bounds.bottom - bounds.top;

        // Empty bounds would make the fit ratio below divide by zero, so nothing is drawn.
        if (w == 0 || h == 0) return; // nothing to draw

        if (rotation != targetRotation) {
            long now = AnimationUtils.currentAnimationTimeMillis();
            if (now < endTimeMillis) {
                int elapsed = (int) (now - startTimeMillis);
                // rotated degrees so far, at ROTATE_DURATION degrees per second
                int animationProgress = (!reverse ? -elapsed : elapsed) * ROTATE_DURATION / 1000;
                int newRotation = animationProgress + startRotation;
                // Java's % keeps the dividend's sign, so a negative angle needs +360 to land in
                // 0..359; for example 250 ms elapsed with reverse false gives -250 * 400 / 1000 =
                // -100, and -100 % 360 + 360 = 260.
                if (newRotation >= 0)
                    rotation = newRotation % 360;
                else
                    rotation = newRotation % 360 + 360;

                // Schedules another onDraw so the angle keeps advancing each frame until
                // endTimeMillis is reached.
                invalidate();
            } else {
                rotation = targetRotation;
            }
        }

        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();

        int vwidth = getWidth() - left - right;
        int vheight = getHeight() - top - bottom;

        int count;
        // Saving lets restoreToCount undo the scale, translations and rotation, so they don't
        // carry into later drawing on this canvas.
        count = canvas.save();
        //压缩到view界限，也就是填充不满的
        if (getScaleType() == ImageView.ScaleType.FIT_CENTER &&
                (vwidth < w || vheight < h)) {
        	//计算缩放比例，保证等比例缩放
            float s = Math.min((float) vwidth / w, (float) vheight / h);
            // Example: a 300x400 content area and a 600x400 drawable give s = min(0.5, 1.0) = 0.5,
            // applied about the content center.
            canvas.scale(s, s, left + vwidth / 2f, top + vheight / 2f);
        }
        //把画布坐标原点移动到（left + vwidth / 2, top + vheight / 2）位置，后面的操作针对画布
        //当前坐标系进行操作，而不是绝对坐标
        canvas.translate(left + vwidth / 2f, top + vheight / 2f);
        //旋转画布
        canvas.rotate(-rotation);
        //画布坐标系移动到（-w / 2, -h / 2）
        canvas.translate(-w / 2f, -h / 2f);
        // After both translations the drawable's center sits on the content center, so the
        // rotation turns it in place.
        drawable.draw(canvas);
        //恢复画布为save时的状态
        canvas.restoreToCount(count);
    }

    public int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds non-negative values to the nearest pixel, e.g. 3 dp
        // at density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
