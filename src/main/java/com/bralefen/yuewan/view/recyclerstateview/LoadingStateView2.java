/*
 * A load-more footer for the recycler adapter library matching LoadingStateView, except that it
 * inflates the alternative layout load_more_view2, which must contain all three state view ids
 * returned here.
 */
package com.bralefen.yuewan.view.recyclerstateview;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.bralefen.R;

public class LoadingStateView2 extends LoadMoreView {
    @Override
    public int getLayoutId() {
        return R.layout.load_more_view2;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_loading_end_view;
    }
}
