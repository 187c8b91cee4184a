/*
 * ChooseFaceLayout variant for the sidebar. It inflates live_faceu_layout, lays items out in a
 * three-column grid, and gives each category a FaceusAdapter whose rows use
 * live_sidebar_faceu_item.
 */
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
    protected int getLayoutRes() {
        return R.layout.live_faceu_layout;
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    protected RecyclerView.LayoutManager createGridLayoutManager() {
        // With three columns, a category of 7 items fills rows of 3, 3 and 1.
        return new GridLayoutManager(getContext(), 3);
    }

    @Override
    protected InnerHorRecyclerViewAdapter createInnerAdapter(int position) {
        // position indexes categories. Each group's items get an adapter that uses the sidebar item
        // layout.
        return new FaceusAdapter(categories.get(position).items);
    }

    /**
     * Only the item layout is overridden; binding and behaviour come from
     * InnerHorRecyclerViewAdapter.
     */
    class FaceusAdapter extends InnerHorRecyclerViewAdapter {

        public FaceusAdapter(List<ItemData> list) {
            super(list);
        }

        @Override
        protected int getItemLayout() {
            return R.layout.live_sidebar_faceu_item;
        }
    }
}
