/*
 * Puts an area controller list view into a right-edge sidebar with a white background. The view is
 * built in code, so getLayoutId returns -1. The sidebar registers itself as the view's close
 * listener, so closing the view dismisses the popup, and each show() refreshes the list after the
 * window appears.
 */
package com.bralefen.live.landsidebar;

import android.app.Activity;
import android.view.View;

import com.bralefen.R;
import com.bralefen.live.areacontroller.AreaControllerView;
import com.bralefen.live.landsidebar.view.LiveAreaControllerSidebarView;

public class LiveAreaControllerSidebar extends BaseSidebar implements AreaControllerView.CloseListener {
    public static final String TAG = "LiveAreaControllerSidebar";

    private LiveAreaControllerSidebarView sidebarView;

    public LiveAreaControllerSidebar(Activity activity) {
        super(activity);
    }

    @Override
    protected View createContentView(Activity activity) {
        // This runs from the BaseSidebar constructor, before this class's own constructor body, so
        // sidebarView is set by the time show() can be called.
        sidebarView = new LiveAreaControllerSidebarView(activity);
        sidebarView.setCloseListener(this);
        return sidebarView;
    }

    @Override
    public void onClose() {
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        sidebarView.refresh();
    }

    @Override
    public int getBackgroundColorRes() {
        return R.color.white;
    }

    @Override
    public int getLayoutId() {
        return -1;
    }

    @Override
    public void initViews() {

    }
}
