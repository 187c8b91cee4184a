/*
 * Shows nearby video feeds in a two-column staggered grid. The root view is inflated once and
 * reused, and the list is built only the first time a view is created. onViewCreated wires a
 * RecyclerListViewWrapper to the adapter, a NearByDynamicDataLoader and a spacing decoration. It
 * also attaches a VideoSchedulerManager to both layout passes and scrolling. Tab callbacks and
 * onResume start refreshes through the wrapper, and onDestroy lets the adapter report how far the
 * user browsed.
 */
package com.bralefen.main.exploretag.video.nearby;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.bean.feed.ActivityInfo;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.main.exploretag.video.ExploreVideoBaseFrag;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.linear.component.VideoSchedulerManager;
import com.bralefen.main.feed.stagged.StaggeredFeedViewListenerImpl;
import com.bralefen.main.nearby.dynamic.NearByDynamicDataLoader;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.video.utils.VideoUtil;

public class NearbyVideoFragment extends ExploreVideoBaseFrag {
    /**
     * Used as the feed listener's channel and passed twice to video playback, once as the channel
     * and once as the source.
     */
    public static final String CHANNEL_NAME = "nearby_video";

    protected View rootView;

    protected RecyclerView recyclerView;

    protected RecyclerListViewWrapper<FocusData, FocusData> recyclerWrapper;

    protected StaggeredGridLayoutManager layoutManager;

    private NearbyVideoRecyclerAdapter adapter;

    private NearByDynamicDataLoader dataLoader;

    private StaggeredFeedViewListenerImpl feedListener;

    public static NearbyVideoFragment newInstance() {

        Bundle args = new Bundle();
        NearbyVideoFragment fragment = new NearbyVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept after the first inflate, so later calls return the same view and the
        // list built in onViewCreated is reused rather than rebuilt.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.nearby_video_fragment, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // recyclerView is assigned only at the end of this block, so it marks that setup has
        // already run; a second onViewCreated with the cached root view skips all wiring.
        if (recyclerView == null) {
            recyclerWrapper = (RecyclerListViewWrapper<FocusData, FocusData>) view.findViewById(R.id.recycler_view_wrapper);
            recyclerWrapper.setViewStatus(3);

            adapter = new NearbyVideoRecyclerAdapter(recyclerWrapper, getActivity());
            final VideoSchedulerManager videoScheduler = new VideoSchedulerManager(adapter);

            // Precaching runs after every real layout pass but not during pre-layout, so items
            // visible after a data change are prepared without waiting for a scroll. It reads the
            // recyclerView field, which is set only once setupList has run below.
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL) {
                @Override
                public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                    super.onLayoutChildren(recycler, state);
                    if (!state.isPreLayout()) {
                        videoScheduler.precacheVisible(NearbyVideoFragment.this.recyclerView);
                    }
                }
            };

            dataLoader = new NearByDynamicDataLoader(0, 4, 1);

            feedListener = new StaggeredFeedViewListenerImpl(getActivity(), CHANNEL_NAME) {

                @Override
                public void onCoverClick(View v, BaseFocusFeed baseFeed) {
                    // Feeds with real type 4 open the video player with the loader's current
                    // offset and the adapter's whole feed list; every other type falls back to the
                    // default cover handling.
                    if (baseFeed.getRealType() == 4) {
                        VideoUtil.openVideoWithSource(NearbyVideoFragment.this.getActivity(), baseFeed, CHANNEL_NAME, dataLoader.getOffset(), adapter.getFeeds(), CHANNEL_NAME);
                    } else {
                        super.onCoverClick(v, baseFeed);
                    }

                }

                @Override
                public void onActivityClick(View v, ActivityInfo info, String tag) {
                	// Logs a fixed event whose parameters are the literal strings shown, then
                	// delegates to the default activity click.
                	EventAgentWrapper.onEvent(v.getContext(), "video_tab_ad", "aid", "url");
                    super.onActivityClick(v, info, tag);
                }
            };
            adapter.setViewListener(feedListener);

            int verticalMarginInPx = getResources().getDimensionPixelOffset(R.dimen.staggered_vertical_width);
            int horizontalMarginInPx = getResources().getDimensionPixelOffset(R.dimen.staggered_horizontal_width);
            // Spacing comes from the staggered dimension resources, and the column count comes
            // from the layout manager (2 here).
            RecyclerListViewWrapper.StaggeredDecoration decoration = new RecyclerListViewWrapper.StaggeredDecoration(horizontalMarginInPx, verticalMarginInPx, layoutManager.getSpanCount());

            recyclerWrapper.setupList(layoutManager, adapter, dataLoader, decoration);

            recyclerView = recyclerWrapper.getRecyclerView();

            // The scheduler receives scroll events as well as the layout-pass calls above.
            recyclerView.addOnScrollListener(videoScheduler);
        }

    }

    /**
     * A tab refresh is handled as selecting the tab, which asks the wrapper for a pull refresh.
     */
    @Override
    public void onTabRefresh() {
        setTabSelected(true);
    }

    /**
     * Returns the number of loaded feeds, or 0 before the adapter exists.
     */
    @Override
    public int getTabPosition() {
        if (adapter == null) {
            return 0;
        }
        return adapter.getDataCount();
    }

    @Override
    public void setTabVisible(boolean isVisible) {

    }

    @Override
    public void onTabHidden() {

    }

    @Override
    public void onTabShown() {

    }

    /**
     * On resume, an empty list is scrolled to the top and auto-refreshed, and a list that already
     * has items is left alone. The null checks skip this until onViewCreated has built the list.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (recyclerWrapper != null && adapter != null && adapter.getDataCount() == 0) {
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
            recyclerWrapper.autoRefresh();
        }


    }

    /**
     * Sends the browse depth collected by the adapter before the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.reportBrowse();
        }
    }

    /**
     * Does nothing until onViewCreated has created the wrapper.
     */
    @Override
    public void setTabSelected(boolean isSelected) {
        if (recyclerWrapper != null) {
            recyclerWrapper.pullRefresh(isSelected);
        }
    }
}
