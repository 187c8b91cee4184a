/*
 * Shows one video feed channel as a two-column staggered grid. newInstance stores the channel info
 * in the arguments, and onCreate reads it back. onViewCreated treats the inflated root as a
 * RecyclerListViewWrapper and wires up the adapter, the video scheduler, the layout manager, the
 * item decoration and a VideoFeedDataLoader. The loader is seeded with the channel's name and
 * offset, so paging continues after the feeds that were shown first. Head loads stop the refresh
 * indicator of the host VideoFeedActivity, scroll events are forwarded to that activity, and cover
 * clicks open the player with the current feeds and offset.
 */
package com.bralefen.main.exploretag.video.feed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.main.exploretag.ExploreTagStaggeredAdapter;
import com.bralefen.main.exploretag.video.ExploreVideoAdapter;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.linear.component.VideoSchedulerManager;
import com.bralefen.main.feed.stagged.StaggeredFeedViewListenerImpl;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.video.utils.VideoUtil;

/**
 * 视频Feed单个流页面
 */
public class VideoFeedFragment extends BaseFragment {
    private VideoFeedInfo feedInfo;
    private RecyclerListViewWrapper<VideoFeedWithCard, VideoFeedData> listWrapper;
    private ExploreVideoAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;
    private VideoFeedDataLoader dataLoader;

    /**
     * Stores the info both in the arguments, which survive recreation, and directly in the field;
     * onCreate then overwrites the field from the arguments.
     */
    public static VideoFeedFragment newInstance(VideoFeedInfo feedInfo) {
        Bundle args = new Bundle();
        args.putParcelable("videoFeedInfo", feedInfo);
        VideoFeedFragment fragment = new VideoFeedFragment();
        fragment.setArguments(args);
        fragment.feedInfo = feedInfo;
        return fragment;
    }

    /**
     * Does nothing until onViewCreated has set up the wrapper.
     */
    public void refresh() {
        if (listWrapper != null) {
            listWrapper.reloadAll();
        }
    }

    public void scrollToTop() {
        if (listWrapper != null) {
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments hold this key when the fragment is created through newInstance.
        feedInfo = getArguments().getParcelable("videoFeedInfo");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout's root view must be a RecyclerListViewWrapper, because onViewCreated casts it
        // to one.
        return inflater.inflate(R.layout.video_feed_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Setup runs for each newly created view; a repeated call with the same view keeps the
        // existing wrapper and its adapter.
        if (listWrapper != view) {
            listWrapper = (RecyclerListViewWrapper<VideoFeedWithCard, VideoFeedData>) view;
            listWrapper.setOnRefreshCallBack(new RecyclerListViewWrapper.OnRefreshCallBack<VideoFeedWithCard, VideoFeedData>() {
                @Override
                public void onHeadLoaded(VideoFeedWithCard data, boolean isAvaliable, boolean hasMore) {
                    // getActivity can return null once the fragment is detached, so the activity
                    // is checked before use, along with whether it is finishing.
                    VideoFeedActivity activity = (VideoFeedActivity) getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.stopRefreshing();
                    }
                }

                @Override
                public void onFootLoaded(VideoFeedData data, boolean isAvaliable, boolean hasMore) {

                }
            });
            // Enables load-more before any loader result has said whether more pages exist.
            listWrapper.setMore(true);

            RecyclerView list = listWrapper.getRecyclerView();

            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    VideoFeedActivity videoFeedActivity = (VideoFeedActivity) getActivity();
                    // Passes scroll deltas to the host, which must be a VideoFeedActivity for this
                    // cast to succeed.
                    videoFeedActivity.onListScrolled(recyclerView, dx, dy);
                }
            });

            String pageName = feedInfo.name;

            adapter = new ExploreVideoAdapter(listWrapper, pageName, getActivity());
            // The scheduler receives scroll events, and it is also called after each layout pass
            // below, so visible items are precached even when no scroll has happened, such as on
            // the first layout.
            VideoSchedulerManager manager = new VideoSchedulerManager(adapter);
            list.addOnScrollListener(manager);
            // Two vertical columns. The layout manager is created as an inner class of this
            // wrapper instance.
            layoutManager = listWrapper.new CleverLoadingStaggeredLayoutManager(2, StaggeredGridLayoutManager.VERTICAL) {
                @Override
                public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                    super.onLayoutChildren(recycler, state);
                    manager.precacheVisible(list);
                }
            };

            // Handles cover clicks for the adapter; the banner callbacks do nothing.
            ListenerImpl listener5 = new ListenerImpl(getActivity(), pageName);
            adapter.setListener5(listener5);

            // The feeds carried in feedInfo are shown right away, without waiting for a network
            // load.
            adapter.replaceFeeds(feedInfo);

            // No card name is passed. The offset from feedInfo makes the first load-more fetch the
            // page after the preloaded feeds.
            dataLoader = new VideoFeedDataLoader(pageName, null, feedInfo.offset);

            // The horizontal-width dimension is passed first to ItemDecoration and the
            // vertical-width second, together with the span count of 2.
            int decorationLeft = getResources().getDimensionPixelOffset(R.dimen.staggered_vertical_width);
            int decorationRight = getResources().getDimensionPixelOffset(R.dimen.staggered_horizontal_width);

            ExploreVideoAdapter.ItemDecoration layoutOffsetItemDecoration = adapter.new ItemDecoration(decorationRight,
                    decorationLeft, layoutManager.getSpanCount());
            // Hands the loader to the wrapper, which calls its requestRefresh and requestLoadMore
            // methods.
            listWrapper.setupList(layoutManager, adapter, dataLoader, layoutOffsetItemDecoration);
        }
    }

    @Override
    public String getTitle() {
        return feedInfo.title;
    }

    public class ListenerImpl extends StaggeredFeedViewListenerImpl implements ExploreTagStaggeredAdapter.Listener {

        public ListenerImpl(Context context, String tag) {
            super(context, tag);
        }

        @Override
        public void onBannerShow(CardInfo cardInfo, int position) {

        }

        @Override
        public void onBannerClick(CardInfo cardInfo, int position) {

        }

        @Override
        public void onCoverClick(View view, BaseFocusFeed baseFeed) {
            // Passes the channel name, the loader's latest paging offset and the adapter's current
            // feed list.
            VideoUtil.openTopicVideo(getActivity(), baseFeed, feedInfo.name, dataLoader.getOffset(),
                    adapter.getFeeds());
        }
    }
}
