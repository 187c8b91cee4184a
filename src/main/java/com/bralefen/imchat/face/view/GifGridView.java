package com.bralefen.imchat.face.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * gif 表情格子：长按某格后进入拖动，手指经过的格子与松手都交给监听者，拖动期间不再滚动或点击
 */
public class GifGridView extends GridView {

    private GifGridViewTouchMoveListener touchMoveListener;
    private boolean dragging;
    private int prePosition = AdapterView.INVALID_POSITION;

    public GifGridView(Context context) {
        super(context);
    }

    public GifGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchMoveListener(GifGridViewTouchMoveListener listener) {
        this.touchMoveListener = listener;
    }

    public void startDrag(int position) {
        dragging = true;
        prePosition = position;
        if (touchMoveListener != null) {
            touchMoveListener.onTouchMove(position, position, 0, 0, 0, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (position != AdapterView.INVALID_POSITION && position != prePosition) {
                    if (touchMoveListener != null) {
                        touchMoveListener.onTouchMove(prePosition, position, ev.getX(), ev.getY(), ev.getRawX(), ev.getRawY());
                    }
                    prePosition = position;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (touchMoveListener != null) {
                    touchMoveListener.onTouchEnd(prePosition, position == AdapterView.INVALID_POSITION ? prePosition : position);
                }
                prePosition = AdapterView.INVALID_POSITION;
                return true;
            default:
                return true;
        }
    }
}
