package com.bralefen.views.keyboard;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * Watches the soft keyboard: when the window's visible frame shrinks by more than a quarter of the
 * screen the keyboard is up, and its height is reported to the subclass.
 */
public abstract class AutoHeightLayout extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    protected int mSoftKeyboardHeight;
    private boolean mSoftKeyboardPop;
    private final Rect mVisibleFrame = new Rect();

    public AutoHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onGlobalLayout() {
        getRootView().getWindowVisibleDisplayFrame(mVisibleFrame);
        int screenHeight = getRootView().getHeight();
        int heightDiff = screenHeight - mVisibleFrame.bottom;
        boolean pop = heightDiff > screenHeight / 4;
        if (pop) {
            if (heightDiff != mSoftKeyboardHeight) {
                mSoftKeyboardHeight = heightDiff;
                onSoftKeyboardHeightChanged(heightDiff);
            }
            if (!mSoftKeyboardPop) {
                mSoftKeyboardPop = true;
                OnSoftPop(heightDiff);
            }
        } else if (mSoftKeyboardPop) {
            mSoftKeyboardPop = false;
            OnSoftClose();
        }
    }

    public boolean isSoftKeyboardPop() {
        return mSoftKeyboardPop;
    }

    public abstract void onSoftKeyboardHeightChanged(int height);

    public void OnSoftPop(int height) {
    }

    public void OnSoftClose() {
    }
}
