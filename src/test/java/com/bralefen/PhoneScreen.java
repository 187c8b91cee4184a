package com.bralefen;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.robolectric.shadows.ShadowLooper;

/** Test helper: lays a window out on a 720x1280 phone screen, tells whether a view is drawn whole on it and touches it there. */
public final class PhoneScreen {

    public static final int WIDTH = 720;
    public static final int HEIGHT = 1280;

    private PhoneScreen() {
    }

    /**
     * Measures and lays the root out as the system lays out its window: by the window's own size, a MATCH_PARENT side at
     * exactly the screen's, a WRAP_CONTENT side at most the screen's, a fixed side at its own size (a root in no window
     * takes the whole screen); returns it.
     */
    public static <T extends View> T layOut(T root) {
        ViewGroup.LayoutParams window = root.getLayoutParams() instanceof WindowManager.LayoutParams ? root.getLayoutParams() : null;
        root.measure(side(window == null ? ViewGroup.LayoutParams.MATCH_PARENT : window.width, WIDTH),
                side(window == null ? ViewGroup.LayoutParams.MATCH_PARENT : window.height, HEIGHT));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        return root;
    }

    private static int side(int size, int screen) {
        if (size >= 0) return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        return View.MeasureSpec.makeMeasureSpec(screen, size == ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY);
    }

    /** Where the view is drawn in its window. */
    public static Rect drawn(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** Whether the view is shown, has a size and lies whole inside the screen. */
    public static boolean inSight(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= WIDTH && at[1] + view.getHeight() <= HEIGHT;
    }

    /** Touches the view's window, laid out on the screen, where the view is drawn (a press and a release at its centre), as a finger would. */
    public static void tap(View view) {
        // The window the view is in is attached (a dialog just shown is, once the looper has run) and laid out on the screen.
        ShadowLooper.idleMainLooper();
        layOut(view.getRootView());
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
