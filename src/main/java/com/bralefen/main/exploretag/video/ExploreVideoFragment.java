/*
 * Shows one video tab as a two-column staggered feed. The root view and all list objects are built
 * once and kept when the view is recreated. The list wrapper then drives paging through the data
 * loader and fills the adapter. A video scheduler is fed both by scroll events and by every
 * completed layout. Clicking the cover of a video feed opens the detail screen with the loader's
 * cursor and the adapter's list.
 */
package com.bralefen.main.exploretag.video;

import android.graphics.Rect;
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
import com.bralefen.main.explore.activity.ActivityView;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.linear.component.VideoSchedulerManager;
import com.bralefen.main.feed.stagged.StaggeredFeedViewListenerImpl;
import com.bralefen.main.feed.stagged.StaggeredViewListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.video.utils.VideoUtil;

public class ExploreVideoFragment extends ExploreVideoBaseFrag {
    protected String rankName;
    protected int tagPosition;
    protected View rootView;
    protected RecyclerListViewWrapper listWrapper;
    protected RecyclerView recyclerView;
    protected StaggeredGridLayoutManager layoutManager;
    protected ExploreVideoDataLoader dataLoader;
    protected ExploreVideoRecyclerAdapter feedAdapter;
    protected StaggeredViewListener feedListener;
    protected RecyclerView.ItemDecoration itemDecoration;
    /**
     * Defaults to true, but any arguments bundle overwrites it, and a missing key in that bundle
     * reads as false.
     */
    protected boolean loadBanner = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            tagPosition = bundle.getInt("tagPosition");
            rankName = bundle.getString("rank_name");
            loadBanner = bundle.getBoolean("loadBanner");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is cached in the field and returned on later calls, so the same view
        // hierarchy is reused.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.explore_tag_video, container, false);

        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The cached root already has its list set up, so building it again would attach a second
        // adapter, loader and set of listeners.
        if (recyclerView != null) {
            return;
        }
        listWrapper = (RecyclerListViewWrapper) view.findViewById(R.id.recycler_view_wrapper);
        listWrapper.setViewStatus(3);
        feedAdapter = new ExploreVideoRecyclerAdapter(listWrapper, getActivity(), rankName);

        // The scheduler works on the adapter. It is added as a scroll listener below and is also
        // called after each layout pass.
        final VideoSchedulerManager scheduler = new VideoSchedulerManager(feedAdapter);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state);
                // Pre-layout passes are skipped so that precaching sees only the final positions.
                if (state.isPreLayout()) {
                    return;
                }
                scheduler.precacheVisible(recyclerView);
            }
        };
        feedListener = new StaggeredFeedViewListenerImpl(getActivity(), rankName) {
            @Override
            public void onCoverClick(View view, BaseFocusFeed feed) {
                int position = listWrapper.getItemPosition(view);
                // A position of -1 means the view could not be located, so no click event is
                // logged.
                if (position != -1) {
                    EventAgentWrapper.onVideoTabClick(ExploreVideoFragment.this.getActivity(), position, rankName);
                }
                // behave like a video
                if (feed.getRealType() == 4) {
                    // from stays null for rank names other than these two.
                    String from = null;
                    if ("video".equals(rankName)) {
                        from = "video_tab";
                    } else if ("video_latest".equals(rankName)) {
                        from = "video_tab_new";
                    }
                    // The live cursor and feed list are passed so that the detail screen can
                    // continue the same paging.
                    VideoUtil.openVideoDetailFrom(ExploreVideoFragment.this.getActivity(),
                            feed, rankName, dataLoader.getOffset(),
                            feedAdapter.getFeeds(), from);
                } else {
                    super.onCoverClick(view, feed);
                }
            }

            @Override
            public void onActivityClick(View v, ActivityInfo json, String name) {
                EventAgentWrapper.onEvent(v.getContext(), "video_tab_ad", "aid", "url");
                super.onActivityClick(v, json, name);
            }
        };
        feedAdapter.setViewListener(feedListener);

        int verticalWidth = getResources().getDimensionPixelOffset(R.dimen.staggered_vertical_width);
        int horizontalWidth = getResources().getDimensionPixelOffset(R.dimen.staggered_horizontal_width);
        itemDecoration = new RecyclerListViewWrapper.StaggeredDecoration(
                horizontalWidth, verticalWidth, layoutManager.getSpanCount()) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Activity views get zero spacing only while the adapter holds tags and a card;
                // otherwise they get the normal staggered offsets.
                if (feedAdapter.hasTagsAndCard() && view instanceof ActivityView) {
                    outRect.set(0, 0, 0, 0);
                    return;
                }
                super.getItemOffsets(outRect, view, parent, state);
            }
        };

        // Created here, after onCreate has run, so it receives the rankName and loadBanner values
        // read from the arguments.
        dataLoader = new ExploreVideoDataLoader(rankName, loadBanner);
        listWrapper.setupList(layoutManager, feedAdapter, dataLoader, itemDecoration);
        recyclerView = listWrapper.getRecyclerView();
        recyclerView.addOnScrollListener(scheduler);
        onListReady();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (feedAdapter != null) {
            feedAdapter.reportBrowse();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty list on resume triggers a non-manual refresh. This relies on feedAdapter having
        // been set in onViewCreated.
        if (feedAdapter.getDataCount() == 0) {
            listWrapper.pullRefresh(false);
        }
    }

    @Override
    public void onTabRefresh() {
        setTabSelected(true);
    }

    @Override
    public void setTabSelected(boolean manual) {
        if (listWrapper != null) {
            if (layoutManager != null) {
                // Jumps back to the top before starting the refresh.
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
            listWrapper.pullRefresh(manual);
        }
    }

    @Override
    public int getTabPosition() {
        if (feedAdapter != null) {
            // The number of rows is what this method reports as the tab position.
            return feedAdapter.getDataCount();
        } else {
            return 0;
        }
    }

    /**
     * Called once at the end of setup, after the recycler view and the scroll listener are in
     * place.
     */
    public void onListReady() {
    }

    @Override
    public void setTabVisible(boolean visible) {
    }

    @Override
    public void onTabHidden() {
    }

    @Override
    public void onTabShown() {
    }


}
