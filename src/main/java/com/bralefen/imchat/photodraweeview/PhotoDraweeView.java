package com.bralefen.imchat.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 可双指缩放、拖动的大图：缩放在 1 到 3 倍之间，单击交给监听者
 */
public class PhotoDraweeView extends SimpleDraweeView implements OnScaleDragGestureListener {
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 3.0f;

    private final Matrix matrix = new Matrix();
    private final RectF bounds = new RectF();
    private ScaleDragDetector scaleDragDetector;
    private GestureDetector tapDetector;
    private OnViewTapListener viewTapListener;

    public PhotoDraweeView(Context context) {
        super(context);
        init(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDragDetector = new ScaleDragDetector(context, this);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(PhotoDraweeView.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.viewTapListener = listener;
    }

    /**
     * 图片加载出来后调用：画面由 Fresco 按视图等比放好，这里把缩放复位
     */
    public void updateImageSize(int width, int height) {
        matrix.reset();
        invalidate();
    }

    public void update(int width, int height) {
        updateImageSize(width, height);
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float target = currentScale() * scaleFactor;
        if (target < MIN_SCALE || target > MAX_SCALE) {
            return;
        }
        matrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
        keepInBounds();
        invalidate();
    }

    @Override
    public void onScaleEnd() {
        if (currentScale() < MIN_SCALE) {
            matrix.reset();
            invalidate();
        }
    }

    @Override
    public void onDrag(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        keepInBounds();
        invalidate();
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
    }

    /**
     * 放大后的画面不离开视图：边缘最多拖到与视图边缘对齐
     */
    private void keepInBounds() {
        bounds.set(0, 0, getWidth(), getHeight());
        matrix.mapRect(bounds);
        float dx = 0;
        float dy = 0;
        if (bounds.left > 0) {
            dx = -bounds.left;
        } else if (bounds.right < getWidth()) {
            dx = getWidth() - bounds.right;
        }
        if (bounds.top > 0) {
            dy = -bounds.top;
        } else if (bounds.bottom < getHeight()) {
            dy = getHeight() - bounds.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDragDetector.onTouchEvent(event);
        handled |= tapDetector.onTouchEvent(event);
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
