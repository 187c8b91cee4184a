/*
 * A right-edge sidebar whose width comes from the live_sidebar_width dimen. getLayoutId returns -1
 * and createContentView is not overridden, so its content view is null.
 */
package com.bralefen.live.landsidebar;

import android.app.Activity;

import com.bralefen.R;

public class LiveSidebar extends BaseSidebar {


    public LiveSidebar(Activity activity) {
        super(activity);
    }

    @Override
    public int getPopupWidth(){
        return activity.getResources().getDimensionPixelSize(
                R.dimen.live_sidebar_width);
    }

    @Override
    public int getLayoutId() {
        return -1;
    }

    @Override
    public void initViews() {

    }
}
