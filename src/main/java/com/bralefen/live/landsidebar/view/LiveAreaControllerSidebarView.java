/*
 * Area controller view for the landscape sidebar. It inflates popup_area_controller_land and
 * builds its list through LiveAreaControllerSidebarAdapter. LiveAreaControllerSidebar creates it
 * in code using the one-argument constructor.
 */
package com.bralefen.live.landsidebar.view;

import android.content.Context;
import android.util.AttributeSet;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.live.areacontroller.AreaControllerListAdapter;
import com.bralefen.live.areacontroller.AreaControllerView;
import com.bralefen.live.landsidebar.adapter.LiveAreaControllerSidebarAdapter;

import java.util.List;

public class LiveAreaControllerSidebarView extends AreaControllerView {
    public LiveAreaControllerSidebarView(Context context) {
        super(context);
    }

    public LiveAreaControllerSidebarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public AreaControllerListAdapter createAdapter(Context context, List<AuchorBean> listdata) {
        return new LiveAreaControllerSidebarAdapter(context, listdata);
    }

    @Override
    public int getLayoutId() {
        return R.layout.popup_area_controller_land;
    }

}
