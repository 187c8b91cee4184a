/*
 * A relative layout that infers whether a soft keyboard is showing from how far its bottom edge
 * falls below the largest bottom it has been laid out with. It tells a listener INIT once, then
 * SHOW and HIDE on each crossing of the threshold. It also reports the press Y to an
 * InterceptTouchEventListener before children see the gesture, and can swallow all touches when
 * dispatch is turned off.
 */
package com.qihoo.qchatkit.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class KeyBoardLayout extends RelativeLayout {

    public static final int KEYBOARD_STATE_INIT = 0;
    public static final int KEYBOARD_STATE_SHOW = 1;
    public static final int KEYBOARD_STATE_HIDE = 2;
    private InterceptTouchEventListener interceptTouchEventListener;


    public void setInterceptTouchEventListener(InterceptTouchEventListener interceptTouchEventListener) {
        this.interceptTouchEventListener = interceptTouchEventListener;
    }

    public interface InterceptTouchEventListener {
        boolean interceptTouchEvent(int y);
    }


    private boolean hasKeybord;
    /**
     * Number of pixels the bottom must drop below its maximum to count as a shown keyboard;
     * setShowheight can only raise it.
     */
    private int showheight = 100;
    private boolean isInit;
    private onKeyboardsChangeListener keyboarddsChangeListener;
    private int viewHeight;

    public KeyBoardLayout(Context context) {
        super(context);
    }

    public KeyBoardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyBoardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public KeyBoardLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * With isLess, a new value is taken only if it exceeds the current one and fits within the
     * screen's shorter side: on a 1080x1920 screen, 800 is accepted but 1200 is ignored. Without
     * isLess, any larger value is taken, so the threshold never shrinks.
     */
    public void setShowheight(int showheight, boolean isLess) {
        DisplayMetrics dm = new DisplayMetrics();
        dm = getContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        int heightDifference = 0;
        if (screenHeight > screenWidth) {
            heightDifference = screenWidth;
        } else {
            heightDifference = screenHeight;
        }
        if (isLess) {
            if (showheight <= heightDifference && showheight > this.showheight) {
                this.showheight = showheight;
            }
        } else {
            if (showheight > this.showheight) {
                this.showheight = showheight;
            }
        }
    }

    private boolean isDispatch = true;

    public void setDispatch(boolean dispatch) {
        isDispatch = dispatch;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!isInit) {
            isInit = true;
            viewHeight = b;
            keyboardSateChange(KEYBOARD_STATE_INIT);
        } else {
            // The reference only grows, so a taller later layout raises it for every later check.
            viewHeight = viewHeight < b ? b : viewHeight;
        }
        // Example: a first layout with bottom 1920 sets the maximum. A later bottom of 1200 gives
        // 1920 >= 1200 + 100, so SHOW fires; returning to 1920 gives 1920 < 2020, so HIDE fires.
        // hasKeybord keeps either state from firing twice in a row.
        if (isInit && viewHeight >= b + showheight && !hasKeybord) {
            hasKeybord = true;
            keyboardSateChange(KEYBOARD_STATE_SHOW);
        }
        if (isInit && hasKeybord && viewHeight < b + showheight) {
            hasKeybord = false;
            keyboardSateChange(KEYBOARD_STATE_HIDE);
        }
    }

    public void setOnkeyboarddStateListener(onKeyboardsChangeListener keyboarddsChangeListener) {
        this.keyboarddsChangeListener = keyboarddsChangeListener;
    }

    public void keyboardSateChange(int state) {
        if (keyboarddsChangeListener != null) {
            keyboarddsChangeListener.onKeyBoardStateChange(state);
        }
    }

    public interface onKeyboardsChangeListener {
        public void onKeyBoardStateChange(int state);
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        return super.onInterceptHoverEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the press is reported and the listener's answer is ignored, so the decision to
        // intercept stays with RelativeLayout.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int moveY = (int) ev.getY();
            if (interceptTouchEventListener != null) {
                interceptTouchEventListener.interceptTouchEvent(moveY);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When dispatch is off, every event is claimed as handled without reaching this layout's
        // own handling or its children.
        if (isDispatch) {
            return super.dispatchTouchEvent(event);
        }
        return true;
    }

}
