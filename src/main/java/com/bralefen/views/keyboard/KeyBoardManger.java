/*
 * Keeps a target view visible above the soft keyboard, and bindView picks one of three strategies
 * by container type. A KeyBoardLayout is switched to adjust-resize mode and shifted up with
 * negative top padding when it shrinks. A ScrollView or RecyclerView is scrolled by the overlap
 * measured from the visible window frame, and any other container is shifted with negative padding
 * based on that same frame. Each reaction runs 50 ms after the layout change and reads the
 * activity set in bindView; bindViewGroup and bindLayout share lastKeyBoardHeight to skip layouts
 * where the keyboard height hasn't changed.
 */
package com.bralefen.views.keyboard;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import android.support.v7.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import com.bralefen.base.WeakHandler;
import com.bralefen.baseui.R;

public class KeyBoardManger implements WeakHandler.IHandler {

    /**
     * Only postDelayed is used on this handler; handleMessage is empty.
     */
    private WeakHandler mWeakHandler = new WeakHandler(this);

    /**
     * Extra pixels added to every computed shift or scroll, set through Builder; positive values
     * leave more room below the target view.
     */
    private int offset;

    /**
     * Cached pixel heights, where 0 means not found yet and triggers a new lookup on the next
     * call.
     */
    private int statusBarHeight = 0;
    private int actionBarHeight = 0;

    private Activity activity;

    private KeyBoardManger(Builder builder) {
        this.offset = builder.offset;
    }

    public void bindView(ViewGroup viewGroup,View currentView) {
        // activity is set only when the container's context is an Activity. The delayed tasks
        // return early if it is null.
        if(viewGroup.getContext() instanceof Activity)
        {
            activity = (Activity) viewGroup.getContext();
        }
        // The KeyBoardLayout path needs no global-layout polling because the layout reports its
        // own resizes.
        if (viewGroup instanceof KeyBoardLayout) {
            bindKeyBoardLayout((KeyBoardLayout) viewGroup,currentView);
        } else if (viewGroup instanceof ScrollView
                || viewGroup instanceof RecyclerView) {
            bindViewGroup(viewGroup);
        } else {
            bindLayout(viewGroup,currentView);
        }
    }

    private void bindKeyBoardLayout(final KeyBoardLayout viewGroup,final View view) {
        if(activity!=null)
        {
            // Adjust-resize makes the window shrink the layout for the keyboard, which is what
            // fires onSizeChanged; the keyboard also starts hidden.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        viewGroup.setKeyBoardListener(new KeyBoardLayout.KeyBoardListener() {
            @Override
            public void onSizeChange(final boolean showKeyBoard, final int currentH, int oldH) {
                // The 50 ms delay lets the resized layout settle before screen positions are read.
                mWeakHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(activity==null||activity.isFinishing())
                        {
                            return;
                        }
                        View lastVisibleView = view;
                        // A null view means the currently focused view is kept visible instead.
                        if (lastVisibleView == null) {
                            lastVisibleView = activity.getCurrentFocus();
                        }
                        if (showKeyBoard) {
                            // Despite its name, this is the layout's new height after shrinking,
                            // that is, the space left above the keyboard.
                            int keyboardHeight = currentH;
                            int[] location = new int[2];
                            lastVisibleView.getLocationOnScreen(location);
                            // This is how far the view's bottom sits below the shrunken layout.
                            // The status bar height is subtracted because screen coordinates
                            // include it.
                            int scrollY = location[1] + lastVisibleView.getHeight() - keyboardHeight - getStatusBarHeight();
                            if(activity!=null&&activity instanceof AppCompatActivity&&((AppCompatActivity) activity).getSupportActionBar()!=null)
                            {
                                AppCompatActivity actionBarActivity = (AppCompatActivity) activity;
                                if (actionBarActivity.getSupportActionBar().isShowing()) {
                                    scrollY -= getActionBarHeight();
                                }
                            }
                            scrollY += offset;
                            // The screen position already includes any earlier negative padding,
                            // so subtracting paddingTop (0 or negative) gives the total shift.
                            // Example: view bottom 1500, height 1000, status bar 60, no action
                            // bar, offset 20 and padding 0 give 460, so the top padding becomes
                            // -460.
                            scrollY -= viewGroup.getPaddingTop();
                            // The layout shifts only when the view would be covered; a result of 0
                            // or less leaves the padding as it is.
                            if (scrollY > 0) {
                                TransitionManager.beginDelayedTransition(viewGroup);
                                viewGroup.setPadding(0, -scrollY, 0, 0);
                            }
                        } else {
                            TransitionManager.beginDelayedTransition(viewGroup);
                            viewGroup.setPadding(0, 0, 0, 0);
                        }
                    }
                }, 50);
            }
        });
    }

    private void bindViewGroup(final ViewGroup viewGroup) {
        viewGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Unlike the other two paths, this posts on a new Handler bound to the calling
                // thread's looper, which is the UI thread during global layout.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(activity==null||activity.isFinishing())
                        {
                            return;
                        }
                        int rootViewHeight = viewGroup.getRootView().getHeight();
                        Rect rect = new Rect();
                        viewGroup.getWindowVisibleDisplayFrame(rect);
                        // The keyboard height is the root view height minus the height of the
                        // visible window frame.
                        int keyboardHeight = rootViewHeight - (rect.bottom - rect.top);
                        // Global layout fires often, and an unchanged height means there is
                        // nothing to do.
                        if (keyboardHeight == lastKeyBoardHeight) {
                            return;
                        }
                        lastKeyBoardHeight = keyboardHeight;
                        View currentFocus = activity.getWindow().getCurrentFocus();
                        // Heights of 300 px or less, or no focused view, are treated as the
                        // keyboard hiding and scroll back to the top; a focused view that isn't a
                        // TextView leaves the scroll alone.
                        if (keyboardHeight > 300 && currentFocus != null) {
                            if (currentFocus instanceof TextView) {
                                int viewBottom = rootViewHeight - keyboardHeight;
                                int[] location = new int[2];
                                currentFocus.getLocationOnScreen(location);
                                int scrollY = location[1] + currentFocus.getHeight();
                                if (scrollY <= viewBottom) {
                                    return;
                                }
                                // Example: root 2000 and visible height 1200 give keyboard 800 and
                                // viewBottom 1200. A focused bottom at 1400 overlaps by 200, and
                                // with status bar 60 and offset 20 the container scrolls by 160.
                                scrollY = (scrollY - viewBottom) - getStatusBarHeight() + offset;
                                if (viewGroup instanceof ScrollView) {
                                    ((ScrollView) viewGroup).smoothScrollBy(0, scrollY);
                                } else if (viewGroup instanceof RecyclerView) {
                                    ((RecyclerView) viewGroup).smoothScrollBy(0, scrollY);
                                }
                            }
                        } else {
                            if (viewGroup instanceof ScrollView) {
                                ((ScrollView) viewGroup).smoothScrollTo(0, 0);
                            } else if (viewGroup instanceof RecyclerView) {
                                ((RecyclerView) viewGroup).smoothScrollToPosition(0);
                            }
                        }
                    }
                }, 50);
            }
        });
    }

    /**
     * The last measured keyboard height, shared by both global-layout paths. It starts at 0, so an
     * initial layout with no keyboard is ignored.
     */
    private int lastKeyBoardHeight;

    private void bindLayout(final ViewGroup lastVisibleViewLayout,final View view) {
        lastVisibleViewLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.e("kbtrace", "onGlobalLayout");
                mWeakHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(activity==null||activity.isFinishing())
                        {
                            return;
                        }
                        View lastVisibleView = view;
                        if (lastVisibleView == null) {
                            lastVisibleView = activity.getCurrentFocus();
                        }
                        Log.e("kbtrace", "onGlobalLayout-lastVisibleView=" + lastVisibleView);
                        int rootViewHeight = lastVisibleViewLayout.getRootView().getHeight();
                        Rect rect = new Rect();
                        lastVisibleViewLayout.getWindowVisibleDisplayFrame(rect);
                        int keyboardHeight = rootViewHeight - (rect.bottom - rect.top);
                        Log.e("kbtrace", "onGlobalLayout-keyboardHeight=" + keyboardHeight);
                        if (keyboardHeight == lastKeyBoardHeight) {
                            return;
                        }
                        lastKeyBoardHeight = keyboardHeight;
                        // Below 300 px the keyboard is taken as hidden, and the padding shift is
                        // undone.
                        if (keyboardHeight < 300) {
                            TransitionManager.beginDelayedTransition(lastVisibleViewLayout);
                            lastVisibleViewLayout.setPadding(0, 0, 0, 0);
                        } else {
                            int[] location = new int[2];
                            lastVisibleView.getLocationOnScreen(location);
                            // This is how far the view's bottom sits below the visible area, whose
                            // bottom is at rootViewHeight - keyboardHeight. As in
                            // bindKeyBoardLayout, subtracting the current paddingTop turns it into
                            // the total shift to apply.
                            int viewTop = location[1] + lastVisibleView.getHeight() - (rootViewHeight - keyboardHeight);
                            viewTop -= getStatusBarHeight();
                            viewTop += offset;
                            viewTop -= lastVisibleViewLayout.getPaddingTop();
                            if (viewTop > 0) {
                                TransitionManager.beginDelayedTransition(lastVisibleViewLayout);
                                lastVisibleViewLayout.setPadding(0, -viewTop, 0, 0);
                            }
                        }
                    }
                }, 50);
            }
        });
    }

    /**
     * Looks up the platform dimen status_bar_height and caches it; if the resource isn't found, it
     * returns 0 and looks again on the next call. It needs activity to be non-null, which every
     * caller checks first.
     */
    private int getStatusBarHeight(){
        if(statusBarHeight>0)
        {
            return statusBarHeight;
        }
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelOffset(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Cached like the status bar height. The cast assumes an AppCompatActivity, which its only
     * caller checks before calling. It resolves a theme attribute and converts that complex
     * dimension value to pixels.
     */
    private int getActionBarHeight(){
        if(actionBarHeight>0)
        {
            return actionBarHeight;
        }
        if (((AppCompatActivity) activity).getSupportActionBar() != null) {
            TypedValue tv = new TypedValue();
            if (activity.getTheme().resolveAttribute(R.attr.d, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
            }
        }
        return actionBarHeight;
    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * offset defaults to 0 when it isn't set.
     */
    public static final class Builder {

        int offset;

        public Builder() {
        }

        public Builder offset(int val) {
            offset = val;
            return this;
        }

        public KeyBoardManger build() {
            return new KeyBoardManger(this);
        }
    }
}
