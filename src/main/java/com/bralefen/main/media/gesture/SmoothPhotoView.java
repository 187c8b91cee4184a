package com.bralefen.main.media.gesture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The image of the viewer page; it can be dragged up or down to close the viewer.
 */
public class SmoothPhotoView extends AppCompatImageView {

    private final SmoothGestController gestController = new SmoothGestController(this);

    public SmoothPhotoView(Context context) {
        super(context);
    }

    public SmoothPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnAlphaChangeListener(OnAlphaChangeListener listener) {
        gestController.setOnAlphaChangeListener(listener);
    }

    public void setOnTransformListener(SmoothGestController.onTransformListener listener) {
        gestController.setOnTransformListener(listener);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestController.onTouchEvent(event)) {
            // A drag is not a tap: the pressed state started by the down event is dropped.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
