package com.bralefen.live.landsidebar.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.bralefen.baseui.R;
import com.bralefen.live.hd.ChooseFaceLayout;

import java.util.List;

public class LiveFaceuSidebarView extends ChooseFaceLayout {

    public LiveFaceuSidebarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_faceu_layout;
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Items are laid out in a grid of three columns per row.
        return new GridLayoutManager(getContext(), 3);
    }

    @Override
    protected InnerHorRecyclerViewAdapter createAdapter(int i) {
        // i indexes groupList. Each group's items get an adapter that uses the sidebar item
        // layout.
        return new FaceusAdapter(groupList.get(i).itemDataList);
    }

    /**
     * This differs from the parent adapter only in the item layout resource.
     */
    class FaceusAdapter extends InnerHorRecyclerViewAdapter {

        public FaceusAdapter(List<ItemData> list) {
            super(list);
        }

        @Override
        protected int getItemLayoutId() {
            return R.layout.live_sidebar_faceu_item;
        }
    }
}
