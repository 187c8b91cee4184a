/*
 * A chat list view that watches each touch gesture twice. While intercepting, it runs an optional
 * hook on press and reports the finger's Y to an InterceptTouchEventListener once the drag from
 * the press point reaches the system touch slop. While handling touches, it lets that listener
 * swallow a press; otherwise it arms a long-press timer that moving past the slop, lifting or
 * cancelling clears. Both paths end by delegating to RefreshListView, so its refresh and scrolling
 * behaviour still apply.
 */
package com.qihoo.qchatkit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.qihoo.qchatkit.PepperGroupChatApplication;

public class ImChatListview extends RefreshListView {

    /**
     * The listener type is shared with KeyBoardLayout. It is consulted in both touch methods, but
     * only its answer on press in onTouchEvent changes the flow.
     */
    private KeyBoardLayout.InterceptTouchEventListener interceptTouchEventListener;

    private int mLastMotionX, mLastMotionY;
    private boolean isMoved;
    private Runnable mLongPressRunnable;
    /**
     * Holds the Y of the last press seen while intercepting and is reset to 0 on up or cancel. It
     * is distinct from the local of the same spelling in onTouchEvent.
     */
    private float moveY = 0f;
    /**
     * Cached in init from this view's own context and used by onTouchEvent, while
     * onInterceptTouchEvent fetches the slop from the application context on each move.
     */
    private int TOUCH_SLOP = 0;
    Runnable Deal_ACTION_DOWN = null;


    public void setInterceptTouchEventListener(KeyBoardLayout.InterceptTouchEventListener interceptTouchEventListener) {
        this.interceptTouchEventListener = interceptTouchEventListener;
    }

    public ImChatListview(Context context) {
        super(context);
        init();
    }

    public ImChatListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImChatListview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this, so the slop and the long-press runnable exist before any touch
     * arrives.
     */
    private void init() {
        TOUCH_SLOP = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mLongPressRunnable = new Runnable() {
            @Override
            public void run() {
                performLongClick();
            }
        };
    }

    public void setDeal_ACTION_DOWN(Runnable Deal_ACTION_DOWN) {
        this.Deal_ACTION_DOWN = Deal_ACTION_DOWN;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (Deal_ACTION_DOWN != null) {
                    Deal_ACTION_DOWN.run();
                }
                moveY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int MoveY = (int) ev.getY();
                int touchSlop =
                        ViewConfiguration.get(PepperGroupChatApplication.getContext()).getScaledTouchSlop();
                //判断滑动距离是否达到阈值
                if (Math.abs(MoveY - moveY) >= touchSlop) {
                    if (interceptTouchEventListener != null) {
                        interceptTouchEventListener.interceptTouchEvent(MoveY);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveY = 0f;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                final int moveY = (int) ev.getY();
                if (interceptTouchEventListener != null) {
                    // A true answer consumes the press and skips super, so neither the list nor
                    // its refresh logic sees this down.
                    if (interceptTouchEventListener.interceptTouchEvent(moveY))
                        return true;
                    mLastMotionX = x;
                    mLastMotionY = y;
                    isMoved = false;
                    // The long press is only scheduled when a listener is set, so without one the
                    // move and up/cancel branches find nothing to cancel.
                    postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
                }

                break;
            case MotionEvent.ACTION_MOVE:
                /**
                 * 判断滑动的距离,如果滑动的距离大于TOUCH_SLOP,就不再是长按了
                 */
                if (!isMoved && (Math.abs(mLastMotionX - x) > TOUCH_SLOP || Math.abs(mLastMotionY - y) > TOUCH_SLOP)) {
                    isMoved = true;
                    removeCallbacks(mLongPressRunnable);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting, or a cancelled gesture, before the timeout drops the pending long press,
                // so a tap never fires it.
                removeCallbacks(mLongPressRunnable);
                break;
        }
        return super.onTouchEvent(ev);
    }


}
