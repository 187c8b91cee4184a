/*
 * Shows the activity banner for a header item: onCreate finds the banner view and sets its pager
 * parameters and dot display, and onSetValues feeds it the item's list, hiding the banner when
 * there is nothing to show.
 */
package com.bralefen.yuewan.party.page.proom;

import android.view.View;

import com.bralefen.R;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.yuewan.party.bean.PartyHeaderBean;
import com.bralefen.yuewan.view.ActivityViewNew;

import java.util.List;

public class PartyPageBannerHolder extends ItemViewHolder<PartyHeaderBean> {

    private ActivityViewNew mActivityView;

    @Override
    public void onSetValues(PartyHeaderBean item, PositionInfo position) {
        // item.data is taken as a raw list; null or empty hides the banner instead of refreshing
        // it.
        List activityBeans = (List) item.data;
        if (activityBeans != null && activityBeans.size() > 0) {
            mActivityView.setVisibility(View.VISIBLE);
            mActivityView.refreshData(activityBeans);
        } else {
            mActivityView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(int viewType) {
        mActivityView = getView().findViewById(R.id.DK);
        mActivityView.setViewPagerParam(0, 0, 100, 394);
        mActivityView.setDot(true, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.gz;
    }


}
