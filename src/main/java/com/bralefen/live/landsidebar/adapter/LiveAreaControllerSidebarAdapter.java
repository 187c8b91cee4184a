/*
 * Adapts the area controller list for the sidebar. It uses the sidebar item layout and a holder
 * whose scheduleNameWidthAdjust does nothing, so sidebar rows skip the name width handling of the
 * base holder.
 */
package com.bralefen.live.landsidebar.adapter;

import android.content.Context;
import android.view.View;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.live.areacontroller.AreaControllerListAdapter;

import java.util.List;

public class LiveAreaControllerSidebarAdapter extends AreaControllerListAdapter {
    public LiveAreaControllerSidebarAdapter(Context context, List<AuchorBean> listdata) {
        super(context, listdata);
    }

    @Override
    public Holder createHolder(View view) {
        return new AreaCtrlHodler(view);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.live_sidebar_area_controller_item;
    }

    /**
     * Every row in this adapter gets this holder, through createHolder.
     */
    class AreaCtrlHodler extends Holder {

        AreaCtrlHodler(View view) {
            super(view);
        }

        //侧边栏中不做处理
        @Override
        protected void scheduleNameWidthAdjust() {

        }
    }

}
