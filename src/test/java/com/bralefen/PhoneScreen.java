package com.bralefen;

import android.view.View;

/** Test helper: lays a window out on a 720x1280 phone screen and tells whether a view is drawn whole on it. */
public final class PhoneScreen {

    public static final int WIDTH = 720;
    public static final int HEIGHT = 1280;

    private PhoneScreen() {
    }

    /** Measures and lays the root out at exactly the screen's size; returns it. */
    public static <T extends View> T layOut(T root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, WIDTH, HEIGHT);
        return root;
    }

    /** Whether the view is shown, has a size and lies whole inside the screen. */
    public static boolean inSight(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= WIDTH && at[1] + view.getHeight() <= HEIGHT;
    }
}
