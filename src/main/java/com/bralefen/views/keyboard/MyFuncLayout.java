/*
 * A FrameLayout that holds function panels keyed by int. addFuncView registers each panel hidden.
 * showFuncView makes the chosen panel visible and hides the rest, sizes this container to that
 * panel's height, and tells listeners it popped. setVisibility(false) hides the container, clears
 * the current key and tells listeners it closed.
 */
package com.bralefen.views.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MyFuncLayout extends FrameLayout {

    /**
     * Sentinel key meaning no panel is shown; a real key of Integer.MIN_VALUE can't be told apart
     * from it.
     */
    public static final int DEF_KEY = Integer.MIN_VALUE;

    private final SparseArray<View> mFuncViewArrayMap = new SparseArray<View>();

    private int mCurrentFuncKey = DEF_KEY;

    /**
     * Height of the last shown panel, which isn't reset when the container closes.
     */
    protected int mHeight = 0;

    public MyFuncLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean containsKey(int type) {
        return (mFuncViewArrayMap.get(type) != null);
    }

    public void addFuncView(int type, View view) {
        // A key already in use keeps its first view; later views for that key are neither stored
        // nor added.
        if (mFuncViewArrayMap.get(type) == null) {
            mFuncViewArrayMap.put(type, view);
            addView(view);
            view.setVisibility(GONE);
        }
    }

    public void updateFuncViewHeight(int type, int toHeight) {
        View view = mFuncViewArrayMap.get(type);
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // This takes effect only once the view has layout params, which addView supplies; an
            // equal height skips the relayout.
            if (layoutParams != null && toHeight != layoutParams.height) {
                layoutParams.height = toHeight;
                view.setLayoutParams(layoutParams);
            }
        }
    }

    public void showFuncView(int type) {
        View needShowView = mFuncViewArrayMap.get(type);
        // Unknown keys do nothing, leaving the current panel and the listeners untouched.
        if (needShowView != null) {
            for (int i = 0; i < mFuncViewArrayMap.size(); i++) {
                int keyAt = mFuncViewArrayMap.keyAt(i);
                if (keyAt == type) {
                    mFuncViewArrayMap.get(keyAt).setVisibility(VISIBLE);
                } else {
                    mFuncViewArrayMap.get(keyAt).setVisibility(GONE);
                }
            }
            ViewGroup.LayoutParams needShowViewLayoutParams = needShowView.getLayoutParams();
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            // The container copies the panel's height so that it takes exactly the panel's space;
            // the inequality check avoids a needless relayout.
            if (needShowViewLayoutParams != null && layoutParams != null && layoutParams.height != needShowViewLayoutParams.height) {
                layoutParams.height = needShowViewLayoutParams.height;
                setLayoutParams(layoutParams);
            }
            mHeight = needShowViewLayoutParams.height;
            mCurrentFuncKey = type;
            // The container is made visible before listeners run, so they see it already showing.
            setVisibility(true);
            if (mListenerList != null) {
                for (OnFuncKeyBoardListener l : mListenerList) {
                    l.OnFuncPop(mCurrentFuncKey, mHeight);
                }
            }
        }
    }

    public int getCurrentHeight() {
        return mHeight;
    }

    public int getCurrentFuncKey() {
        return mCurrentFuncKey;
    }

    /**
     * A boolean overload, separate from View.setVisibility(int), which it calls.
     */
    public void setVisibility(boolean flag) {
        if (flag) {
            if (getVisibility() == GONE) {
                setVisibility(VISIBLE);
            }
        } else {
            if (getVisibility() == VISIBLE) {
                setVisibility(GONE);
            }
            // Closing always clears the key and notifies every listener, even when the container
            // was already hidden.
            mCurrentFuncKey = DEF_KEY;
            if (mListenerList != null) {
                for (OnFuncKeyBoardListener l : mListenerList) {
                    l.OnFuncClose();
                }
            }
        }
    }

    public interface OnFuncKeyBoardListener {

        void OnFuncPop(int funcType, int toHeight);

        void OnFuncClose();
        
    }

    /**
     * Created on the first add; duplicates are kept, so a listener added twice is called twice.
     */
    private List<OnFuncKeyBoardListener> mListenerList;

    public void addOnKeyBoardListener(OnFuncKeyBoardListener l) {
        if (mListenerList == null) {
            mListenerList = new ArrayList<OnFuncKeyBoardListener>();
        }
        mListenerList.add(l);
    }

}
