/*
 * Inflates the beauty sidebar layout and passes a WeakHandler through to the beauty view inside
 * it.
 */
package com.bralefen.live.landsidebar;

import android.app.Activity;

import com.bralefen.base.WeakHandler;
import com.bralefen.baseui.R;
import com.bralefen.live.landsidebar.view.LiveBeautySidebarView;

public class LiveBeautySidebar extends BaseSidebar {
    public static final String TAG = "LiveBeautySidebar";

    private LiveBeautySidebarView beautyView;

    public LiveBeautySidebar(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.live_beauty_sidebar;
    }

    @Override
    public void initViews() {
        // This runs once, during the BaseSidebar constructor, and setHandler depends on the view
        // found here.
        beautyView = (LiveBeautySidebarView) findViewById2(R.id.beauty_view);
    }

    public void setHandler(WeakHandler handler){
        beautyView.setHandler(handler);
    }
}
