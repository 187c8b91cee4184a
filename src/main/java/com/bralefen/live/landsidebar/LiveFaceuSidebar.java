/*
 * Shows the face effect chooser as a right-edge sidebar. Before delegating to the base show, it
 * adjusts the chooser's bottom padding to match the full-screen state.
 */
package com.bralefen.live.landsidebar;

import android.app.Activity;

import com.bralefen.base.WeakHandler;
import com.bralefen.baseui.R;
import com.bralefen.live.landsidebar.view.LiveFaceuSidebarView;
import com.bralefen.utils.DisplayUtils;

public class LiveFaceuSidebar extends BaseSidebar {
    public static final String TAG = "LiveFaceuSidebar";

    private LiveFaceuSidebarView faceuView;

    public LiveFaceuSidebar(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.live_faceu_sidebar;
    }

    @Override
    public void initViews() {
        faceuView = (LiveFaceuSidebarView) findViewById2(R.id.faceu_view);
    }

    public void setHandler(WeakHandler handler) {
        faceuView.setHandler(handler);
    }

    @Override
    public void show(boolean isFullscreen) {
        // In full screen there is no padding. Otherwise the view gets a 20dp bottom padding, and
        // the base class also shifts the window down by the status bar height. show() without
        // arguments is not overridden, so it keeps whatever padding was set last.
        if (isFullscreen) {
            faceuView.setPadding(0, 0, 0, 0);
        } else {
            faceuView.setPadding(0, 0, 0, DisplayUtils.dip2px(20.0F));
        }
        super.show(isFullscreen);
    }

}
