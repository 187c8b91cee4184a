package com.bralefen.views.swipelayout.app;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bralefen.views.swipelayout.SwipeBackLayout;

/**
 * Gives an activity its SwipeBackLayout: onActivityCreate after super.onCreate, onPostCreate
 * once the content is set.
 */
public class SwipeBackActivityHelper {
    private final Activity activity;
    private SwipeBackLayout swipeBackLayout;
    private Drawable windowBackground;

    public SwipeBackActivityHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The window turns transparent; its old background goes behind the content instead.
     */
    public void onActivityCreate() {
        windowBackground = activity.getWindow().getDecorView().getBackground();
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        swipeBackLayout = new SwipeBackLayout(activity);
    }

    public void onPostCreate() {
        swipeBackLayout.attachToActivity(activity, windowBackground);
    }

    public View findViewById(int id) {
        return swipeBackLayout == null ? null : swipeBackLayout.findViewById(id);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }
}
