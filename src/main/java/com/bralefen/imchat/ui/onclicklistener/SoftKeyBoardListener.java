/*
 * Detects the soft keyboard by watching the window's visible height on every global layout pass.
 * The first pass records a baseline. A drop of more than 100 px is reported as a show with the
 * drop size, and a rise of more than 100 px as a hide. Smaller changes leave the baseline alone,
 * so they are measured against the last reported height. Instances are created and given their
 * listener only through the two register methods, and the layout listener is never removed.
 */
package com.bralefen.imchat.ui.onclicklistener;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyBoardListener {
    private View rootView;
    /**
     * 0 means no baseline recorded yet.
     */
    int previousHeight;

    /**
     * Watches the activity's decor view.
     */
    public SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                int height = rect.height();
                if (previousHeight == 0) {
                    previousHeight = height;
                    return;
                } else {
                    if (previousHeight == height) {
                        return;
                    } else {
                        // E.g. 2000 px to 1200 px reports keyBoardShow(800) and stores 1200; a
                        // shift of 100 px or less changes nothing.
                        if (previousHeight - height > 100) {
                            if (changeListener != null)
                                changeListener.keyBoardShow(previousHeight - height);
                            previousHeight = height;
                        } else if (height - previousHeight > 100) {
                            if (changeListener != null)
                                changeListener.keyBoardHide(height - previousHeight);
                            previousHeight = height;
                        }
                    }

                }
            }
        });
    }
    /**
     * Same logic applied to a given view's window frame.
     */
    public SoftKeyBoardListener(View rootView) {
        this.rootView = rootView;
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                SoftKeyBoardListener.this.rootView.getWindowVisibleDisplayFrame(rect);
                int height = rect.height();
                if (previousHeight == 0) {
                    previousHeight = height;
                    return;
                } else {
                    if (previousHeight == height) {
                        return;
                    } else {
                        if (previousHeight - height > 100) {
                            if (changeListener != null)
                                changeListener.keyBoardShow(previousHeight - height);
                            previousHeight = height;
                        } else if (height - previousHeight > 100) {
                            if (changeListener != null)
                                changeListener.keyBoardHide(height - previousHeight);
                            previousHeight = height;
                        }
                    }

                }
            }
        });
    }

    private OnSoftKeyBoardChangeListener changeListener;

    /**
     * Called right after construction; passes that run before a listener is set still move the
     * baseline.
     */
    private void setChangeListener(OnSoftKeyBoardChangeListener listener) {
        changeListener = listener;
    }

    public static void registerForActivity(Activity activity, OnSoftKeyBoardChangeListener listener) {
        new SoftKeyBoardListener(activity).setChangeListener(listener);
    }

    public static void registerForView(View view, OnSoftKeyBoardChangeListener listener) {
        new SoftKeyBoardListener(view).setChangeListener(listener);
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
