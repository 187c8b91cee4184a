/*
 * A RelativeLayout that infers soft-keyboard show and hide from height changes between successive
 * measure passes and reports them through OnSoftKeyboardStateChangedListener. A change counts only
 * when the height moves by more than screenHeight divided by heightRatio. It must also happen in
 * the orientation recorded at the first measure after creation, a detach, or
 * setIsFirstMeaure(true). Separately, each touch-down y is handed to an
 * InterceptTouchEventListener before normal interception, and setDispatch(false) makes the layout
 * swallow every touch event.
 */
package com.bralefen.imchat.ui.chatview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.utils.ImChatUitl;
import com.bralefen.utils.DisplayUtils;

/**
 * 拦截键盘弹起/隐藏的Layout
 */
public class KeyBoardLayout extends RelativeLayout {

    /**
     * 用于Host Activity监听键盘状态变化用的Listener
     */
    private OnSoftKeyboardStateChangedListener keyboardStateListener = null;
    /**
     * Divisor for the change threshold; with screenHeight 1920 a height change must exceed 1920/3
     * = 640 px to be reported.
     */
    private static int heightRatio = 3;

    /**
     * Starts as the display height from resources in initDimensions and can be replaced through
     * setScreenHeight, which changes the threshold.
     */
    private int screenHeight = 0;

    //分发touch事件的标志位
    private boolean dispatchEnabled = true;

    public void setmOnSoftKeyboardStateChangedListener(OnSoftKeyboardStateChangedListener listener) {
        keyboardStateListener = listener;
    }

    public KeyBoardLayout(Context context) {
        super(context);

        initDimensions(context);
    }

    public KeyBoardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initDimensions(context);
    }

    public KeyBoardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initDimensions(context);
    }

    private InterceptTouchEventListener interceptTouchListener;

    public void setInterceptTouchEventListener(InterceptTouchEventListener listener) {
        interceptTouchListener = listener;
    }

    /**
     * Overrides the height used for the threshold; takes effect on the next measure pass.
     */
    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }


    public void setDispatch(boolean isTouch) {
        dispatchEnabled = isTouch;
    }

    private void initDimensions(Context context) {
        DisplayMetrics dm = new DisplayMetrics();

        screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        minTouchDistance = ImChatUitl.dpToPx(AppEnvLite.getContext(), 120.0F);
    }

    /**
     * Height and width from the last counted measure; both zero means no baseline has been
     * recorded yet.
     */
    private int lastHeight = 0;
    private int lastWidth = 0;
    private int cachedHeight = 0;
    private int spareInt = 0;
    /**
     * Orientation captured only while firstMeasure is set, so a later rotation is not picked up
     * until a detach or setIsFirstMeaure(true).
     */
    private boolean lastOrientation = false;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        //记录第一次初始化信息
        if (firstMeasure) {
            firstMeasure = false;
            lastOrientation = DisplayUtils.isLandscape();
        }

        // The first measure only records the baseline and reports nothing.
        if (lastHeight == 0 && lastWidth == 0) {
            lastHeight = heightSpecSize;
            lastWidth = widthSpecSize;
        } else {
            // Measures in a different orientation are ignored entirely and leave the old baseline
            // in place.
            if (DisplayUtils.isLandscape() == lastOrientation) {
                // Growth example: threshold 640, lastHeight 1000, new 1800; 1640 < 1800, so the
                // listener gets false with gap 800.
                if ((lastHeight + screenHeight/heightRatio) < heightSpecSize) {
                    if (keyboardStateListener != null) {
                        keyboardStateListener.onKeyboardStateChanged(false, heightSpecSize - lastHeight);
                    }
                } else if (lastHeight > heightSpecSize + screenHeight/heightRatio) {
                    if (keyboardStateListener != null) {
                        keyboardStateListener.onKeyboardStateChanged(true, lastHeight - heightSpecSize);
                    }
                }
                lastHeight = heightSpecSize;
                lastWidth = widthSpecSize;
            }
        }
        // Detection runs before the normal RelativeLayout measurement, using only the spec sizes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        clearState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the orientation flag is reset; lastHeight survives, so the next attach compares
        // against the old baseline.
        firstMeasure = true;
    }

    private boolean firstMeasure = true;

    /**
     * Passing true makes the next measure re-read the orientation.
     */
    public void setIsFirstMeaure(boolean isFirstMeaure){
        firstMeasure = isFirstMeaure;
    }

    private void clearState() {

    }

    // 自定义键盘状态变化监听器
    public static interface OnSoftKeyboardStateChangedListener {
        /**
         * gap is always a positive pixel difference; the boolean is true when the height shrank
         * and false when it grew.
         */
        void onKeyboardStateChanged(boolean isChangeToPhoneKeyboard, int gap);
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        return super.onInterceptHoverEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();

        // Only the initial down event is reported; the listener's return value is ignored and
        // interception is left to RelativeLayout.
        if (action == MotionEvent.ACTION_DOWN) {
            int y = (int) event.getY();
            if(interceptTouchListener != null){
                interceptTouchListener.onInterceptTouchY(y);
            }
        }
        return super.onInterceptTouchEvent(event);

    }

    private int minTouchDistance = ImChatUitl.dpToPx(AppEnvLite.getContext(), 120.0F);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dispatchEnabled) {
            return super.dispatchTouchEvent(ev);
        } else {
            // Returning true marks the event as consumed even though nothing handled it.
            return true;
        }

    }
}
