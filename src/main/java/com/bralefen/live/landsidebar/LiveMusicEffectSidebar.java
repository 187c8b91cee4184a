/*
 * Puts a music effect panel, built in code, into a right-edge sidebar. The sidebar acts as the
 * panel's close listener so the panel can dismiss it, and showWithEffect opens the window and then
 * sets the panel's visibility.
 */
package com.bralefen.live.landsidebar;

import android.app.Activity;
import android.view.View;

import com.bralefen.live.landsidebar.view.LiveMusicEffectSidebarView;
import com.bralefen.music.customviews.LiveMusicEffectView;

public class LiveMusicEffectSidebar extends BaseSidebar implements LiveMusicEffectView.CloseListener {
    public static final String TAG = "LiveMusicEffectSidebar";

    private LiveMusicEffectView effectView;

    public LiveMusicEffectSidebar(Activity activity) {
        super(activity);
    }

    @Override
    protected View createContentView(Activity activity) {
        effectView = new LiveMusicEffectSidebarView(activity);
        effectView.setCloseListener(this);
        return effectView;
    }

    @Override
    public void onClose() {
        dismiss();
    }

    /**
     * The window is shown first, then both flags are forwarded unchanged to setPanelVisibility.
     */
    public void showWithEffect(boolean show,boolean mReturnToTop) {
        super.show();
        effectView.setPanelVisibility(show, mReturnToTop);
    }

    @Override
    public int getLayoutId() {
        return -1;
    }

    @Override
    public void initViews() {

    }
}
