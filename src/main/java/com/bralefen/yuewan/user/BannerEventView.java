/*
 * A square layout whose three touch hooks can be handed to an outside listener. When a listener is
 * set, each hook returns the listener's answer and skips the superclass behaviour. When the
 * listener is null, the layout acts like a plain SquareLayout.
 */
package com.bralefen.yuewan.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.bralefen.imchat.imchatview.SquareLayout;

/**
 * 触摸事件可交给外部监听器处理的 SquareLayout
 */
public class BannerEventView extends SquareLayout {

    /**
     * Null by default. Passing null to setEventListener restores the superclass touch handling.
     */
    private EventListener eventListener;

    public BannerEventView(Context context) {
        super(context);
    }

    public BannerEventView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerEventView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (null != eventListener) {
            // Super is not called here, so the normal dispatch to children, interception and
            // onTouchEvent is skipped unless the listener triggers it itself.
            return eventListener.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (null != eventListener) {
            return eventListener.onInterceptTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (null != eventListener) {
            return eventListener.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Each method stands in for the view hook of the same name, and its boolean is returned
     * unchanged as that hook's result.
     */
    public interface EventListener {
        boolean dispatchTouchEvent(MotionEvent ev);
        boolean onInterceptTouchEvent(MotionEvent ev);
        boolean onTouchEvent(MotionEvent event);
    }
}
