/*
 * Hosts the video discovery tab. It inflates a RecyclerListViewWrapper, wires it to a
 * VideoDiscoveryAdapter and a VideoDiscoveryDataLoader, and turns user actions on the rows into
 * navigation and ad reporting. The wrapper drives refresh and load-more and passes loader results
 * to the adapter. The fragment only triggers refreshes, on resume when the list is empty or when
 * the tab is selected again. One listener object serves both the topic rows and the banner card.
 */
package com.bralefen.main.exploretag.video.discovery;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.advertmanager.AdReportManager;
import com.bralefen.main.exploretag.video.ExploreVideoBaseFrag;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.CollectionUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.video.utils.VideoUtil;

import java.util.List;

public class VideoDiscoveryFragment extends ExploreVideoBaseFrag {

    public RecyclerListViewWrapper<VideoDiscoveryTopicsWithCards, List<VideoDiscoveryTopic>> listWrapper;
    private VideoDiscoveryAdapter adapter;
    private VideoDiscoveryDataLoader dataLoader;
    private LinearLayoutManager layoutManager;

    public static VideoDiscoveryFragment newInstance() {

        Bundle args = new Bundle();

        VideoDiscoveryFragment fragment = new VideoDiscoveryFragment();
        fragment.setArguments(args);
        return fragment;
    }


    public VideoDiscoveryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The wrapper is kept across view recreation, so later calls return the same instance
        // rather than inflating again.
        if (listWrapper == null) {
            listWrapper = (RecyclerListViewWrapper) inflater.inflate(R.layout.video_discovery_fragment, container, false);
        }
        return listWrapper;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity context = getActivity();
        layoutManager = new LinearLayoutManager(context);
        // The wrapper also acts as the adapter's loading listener. A new adapter and loader are
        // made each time the view is created, so earlier rows and the paging offset are dropped.
        adapter = new VideoDiscoveryAdapter(listWrapper, context, listener);
        dataLoader = new VideoDiscoveryDataLoader();
        listWrapper.setupList(layoutManager, adapter, dataLoader, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only when no rows are loaded, so returning to the tab keeps the existing list
        // and scroll state.
        if (listWrapper != null && adapter.getDataCount() == 0) {
            listWrapper.autoRefresh();
        }
    }

    @Override
    public void onTabRefresh() {
        setTabSelected(true);
    }

    @Override
    public void onTabHidden() {
    }

    @Override
    public void onTabShown() {

    }

    @Override
    public void setTabSelected(boolean autoRefresh) {
        if (listWrapper != null) {
            if (layoutManager != null) {
                // Resets the scroll to the first row with no offset, so the refreshed list is
                // shown from its start.
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
            listWrapper.pullRefresh(autoRefresh);
        }
    }

    @Override
    public void setTabVisible(boolean visible) {

    }

    @Override
    public int getTabPosition() {
        return adapter == null ? 0 : adapter.getDataCount();
    }

    public VideoDiscoveryView.Listener listener = new VideoDiscoveryView.Listener() {
        @Override
        public void onFeedClick(View view, int position, List<String> relateIds) {
            if (CollectionUtils.isEmpty(relateIds)) {
                return;
            }
            // The ids are joined with commas, e.g. [a, b, c] becomes "a,b,c", and the clicked
            // index opens that video within the whole topic list.
            String value = StringUtils.join(relateIds, ",");
            VideoUtil.openVideoIdListAt(view.getContext(), value, position, "video_tab_explore");
        }

        @Override
        public void onMoreClick(View view, VideoDiscoveryTopic topic) {
            if (topic == null || TextUtils.isEmpty(topic.topic)) {
                return;
            }
            ActivityJumpUtils.jumpVideoFeedActivity(getContext(), topic.topic);
        }

        @Override
        public void onBannerShow(CardInfo cardInfo, int position) {
            // Exposure is reported only for banners that have both a target and an ad parameter;
            // the uid is sent when the user is logged in and null otherwise.
            if (!TextUtils.isEmpty(cardInfo.target) && !TextUtils.isEmpty(cardInfo.ad_param)) {
                AdReportManager.getInstance().report(AdReportManager.TYPE_EXPOSE, position, UserUtils.isLogin() ? UserUtils.getUserBean().uid : null, cardInfo.ad_param);
            }
        }

        @Override
        public void onBannerClick(CardInfo cardInfo, int position) {
        }

    };
}
