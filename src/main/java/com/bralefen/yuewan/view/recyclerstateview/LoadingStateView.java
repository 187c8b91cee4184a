/*
 * A load-more footer for the recycler adapter library that uses the same layout and loading and
 * failure views as CommonStateView, but shows load_more_loading_end_view once no more data
 * remains.
 */
package com.bralefen.yuewan.view.recyclerstateview;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.bralefen.R;

public class LoadingStateView extends LoadMoreView {
    @Override
    public int getLayoutId() {
        return R.layout.load_more_view;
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
