/*
 * Loads the default content of the search page through SearchDefaultDataloader and shows exactly
 * one of four states: loading, error, empty or content. onViewCreated binds the views once,
 * creates the loader and starts loadData. The loader reports back through onDefaultsLoaded. That
 * callback shows or hides the live, anchor and rank sections by whether each has data, and keeps
 * the tag wall hidden. Live and anchor feeds become horizontal FeedGridView cards and are also
 * handed to the shared WatchesPagerManager under their section tag. The rank switcher is stopped
 * in onStop and restarted only through resumeRankSwitch.
 */
package com.bralefen.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.main.exploretag.latest.StaggeredLayout;
import com.bralefen.main.exploretag.latest.TagWallLayout;
import com.bralefen.main.feed.stagged.component.FeedGridView;
import com.bralefen.manager.WatchesPagerManager;
import com.bralefen.recommend.beans.RankData;
import com.bralefen.recommend.beans.RankViewSwitcherItemBean;
import com.bralefen.recommend.views.RankViewSwitcherContainer;
import com.bralefen.topic.twocoloum.TwoColumnFeedActivity;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;
import com.qihoo.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索下的默认页
 */
public class SearchDefaultFragment extends BaseFragment implements StaggeredLayout.OnItemClickListener, SearchDefaultDataloader.SearchDefaultDataloaderListener {

	/**
	 * Cached across view recreation, so onCreateView inflates the layout only on the first call
	 * and returns the same view after that.
	 */
	private View rootView;

	private ScrollView contentScroll;
	private ViewError errorView;
	private ViewLoading loadingView;
	private ViewEmpty emptyView;

	private TagWallLayout tagWallLayout;
	private RankViewSwitcherContainer rankSwitcher;
	private RelativeLayout liveContainer;
	private TextView moreLiveView;
	private LinearLayout liveLayout;
	private RelativeLayout anchorContainer;
	private TextView moreAnchorView;
	private LinearLayout anchorLayout;

	private SearchDefaultDataloader dataloader;
	private TextView hotTagView;

	/**
	 * These section tags key each section's feed list in watchesManager and are also passed on
	 * when a card is clicked.
	 */
	public static final String RECOMMEND_ANCHOR_TAG = "recommand_anchor_tag";
	public static final String RECOMMEND_LIVE_TAG = "recommand_live_tag";
	public static final String HOT_ANCHORS_TAG = "hot_anchors";

	/**
	 * Shared singleton; setFeeds stores each section's full feed list under that section's tag.
	 */
	private WatchesPagerManager watchesManager = WatchesPagerManager.getInstance();

	/** Returns a new instance of this fragment */
	public static SearchDefaultFragment newInstance(String style,
			boolean isTodayHotUser) {
		// Both values go into the arguments bundle so they survive when the fragment is recreated.
		SearchDefaultFragment fragment = new SearchDefaultFragment();
		Bundle args = new Bundle();
		args.putString("style", style);
		args.putBoolean("isTodayHotUser", isTodayHotUser);
		fragment.setArguments(args);
		return fragment;
	}

	/** default constructor no parameters */
	public SearchDefaultFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (rootView == null) {
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			rootView = inflater.inflate(R.layout.stars_child_fragment,
					container, false);
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A null contentScroll acts as a one-time guard. When the cached rootView comes back, the
		// views, listeners and loader are not bound again and loadData is not run again.
		if (contentScroll == null) {
			contentScroll = (ScrollView) view.findViewById(R.id.normal_content);
			errorView = (ViewError) view.findViewById(R.id.error_view);
			loadingView = (ViewLoading) view.findViewById(R.id.loading_view);
			emptyView = (ViewEmpty) view.findViewById(R.id.empty_view);

			hotTagView = (TextView) view.findViewById(R.id.hot_tag);
			tagWallLayout = (TagWallLayout) view.findViewById(R.id.tag_wall_layout);
			// The fragment serves the staggered layout twice: it handles item clicks and builds
			// each item view in getItemView.
			tagWallLayout.staggeredLayout.setOnItemClickListener(this);


			rankSwitcher = (RankViewSwitcherContainer) view.findViewById(R.id.rank_view_switcher_layout);
			liveContainer = (RelativeLayout) view.findViewById(R.id.recommand_live_container);
			moreLiveView = (TextView) view.findViewById(R.id.more_live);
			// Opens the two-column feed screen on the "recommend" feed, with a localized title.
			moreLiveView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), TwoColumnFeedActivity.class);
					intent.putExtra("feedName", "recommend");
					intent.putExtra("feedTitle", StringUtils.getString(R.string.recommend_you_would_like));
					getActivity().startActivity(intent);
				}
			});
			liveLayout = (LinearLayout) view.findViewById(R.id.recommand_live_linearlayout);
			anchorContainer = (RelativeLayout) view.findViewById(R.id.recommand_anchor_container);
			moreAnchorView = (TextView) view.findViewById(R.id.more_anchor);
			moreAnchorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), TwoColumnFeedActivity.class);
					intent.putExtra("feedName", "search_latest");
					intent.putExtra("feedTitle", StringUtils.getString(R.string.recommend_new_anchor));
					getActivity().startActivity(intent);
				}
			});
			anchorLayout = (LinearLayout) view.findViewById(R.id.recommand_anchor_linearlayout);

			// The loader calls back into this fragment through onDefaultsLoaded.
			dataloader = new SearchDefaultDataloader(this);

			loadData();

			// The error view's refresh button and the empty view both retry through loadData.
			errorView.refresh_btn.setOnClickListener(retryListener);
			emptyView.setJumpListener(retryListener);
		}
	}

	public View.OnClickListener retryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			loadData();
		}
	};

	/**
	 * True while a loader request is outstanding. It blocks a second request and is cleared at the
	 * start of onDefaultsLoaded.
	 */
	private boolean loading = false;

	private void loadData() {
		// The loading view is shown before the checks run. A retry made while offline switches to
		// the error view at once, even if an earlier request is still pending.
		showLoading();
		if (!NetworkUtils.isNetworkConnected(getActivity())) {
			showError();
			ToastUtils.showToast(getActivity(), StringUtils.getString(R.string.cover_fail_net));
			return;
		}
		if (loading) {
			// A duplicate call leaves the loading view up; the pending request's callback will
			// switch the state.
			return;
		}
		loading = true;
		dataloader.loadDefaultData();
	}


	/**
	 * Each of the four show methods makes exactly one of error, empty, loading and content
	 * visible, so together they form a single state switch.
	 */
	private void showError() {
		errorView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		contentScroll.setVisibility(View.GONE);
	}

	/**
	 * 没有数据
	 */
	private void showEmpty() {
		errorView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		contentScroll.setVisibility(View.GONE);
	}

	/**
	 * 加载成功，显示内容
	 */
	private void showContent() {
		errorView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		contentScroll.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示loading
	 */
	private void showLoading() {
		errorView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		contentScroll.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(View view, String tagName, int position) {
		// The tag name is turned into the title and bean id; for example, "music" gives the title
		// "tag_music" and the beanId "banner_tag_music".
		String title = "tag_"+tagName;
		String beanId = "banner_"+title;
		ActivityJumpUtils.jumpTopicListCategoryActivity(getActivity(), tagName, title, beanId, false, false);
	}

	@Override
	public TextView getItemView(int position) {
		// The parent is passed only so layout params can be resolved; the view is not attached
		// here.
		return (TextView) LayoutInflater.from(getActivity())
						.inflate(R.layout.latest_tag_view, tagWallLayout.staggeredLayout, false);
	}

	@Override
	public void onDefaultsLoaded(List<String> tagList, FocusData liveData, FocusData anchorData, RankData rankData) {
		// The flag is cleared before the validity checks, so a result that arrives after the
		// fragment became invalid still allows later loads.
		loading = false;
		if (isFragmentInvalid()) {
			return;
		}
		if (getActivity() == null) {
			return;
		}
		boolean hasContent = false;

		// 话题现在不显示了
		hotTagView.setVisibility(View.GONE);
		tagWallLayout.setVisibility(View.GONE);

		// A section counts as content only when its feed list is non-empty; otherwise its whole
		// container is hidden.
		if (liveData != null && liveData.feeds != null && liveData.feeds.size() > 0) {
			hasContent = true;
			showLiveFeeds(liveData);
		} else {
			liveContainer.setVisibility(View.GONE);
		}
		if (anchorData!= null && anchorData.feeds != null && anchorData.feeds.size() > 0) {
			hasContent = true;
			showAnchorFeeds(anchorData);
		} else {
			anchorContainer.setVisibility(View.GONE);
		}

		// Only rank entries with a non-empty inner list are kept. For example, three entries where
		// one has an empty list give a two-item list to the switcher.
		List<RankViewSwitcherItemBean> rankList = new ArrayList<>();
		if (rankData != null && rankData.ranks != null) {
			for (int i=0; i<rankData.ranks.size(); i++) {
				RankViewSwitcherItemBean item = rankData.ranks.get(i);
				if (item == null || item.ranks == null || item.ranks.isEmpty()) {
					continue;
				}
				rankList.add(item);
			}
		}
		if (!rankList.isEmpty()) {
			hasContent = true;
			setRankData(rankList);
		} else {
			rankSwitcher.setVisibility(View.GONE);
		}

		// The empty view appears only when the live, anchor and rank sections are all without
		// data.
		if (!hasContent) {
			showEmpty();
		} else {
			showContent();
		}
	}

	private void setRankData(List<RankViewSwitcherItemBean> rankList) {
		// The switcher starts cycling through the list here; onStop halts it.
		rankSwitcher.setDataAndLoop(rankList);
	}

	private void showTags(List<String> tagList) {
		tagWallLayout.setVisibility(View.VISIBLE);
		tagWallLayout.setTags(tagList);
	}

	private void showAnchorFeeds(FocusData anchorData) {
		anchorContainer.setVisibility(View.VISIBLE);
		// Old cards are cleared first, so a reload replaces the row instead of appending to it.
		anchorLayout.removeAllViews();
		List<BaseFeed> feeds = anchorData.feeds;
		// Each card is sized from the screen width, for example 1080 px / 2.5 = 432 px, truncated
		// to an int.
		int viewWidth = (int) (DisplayUtils.getScreenWidth() / 2.5);
		// One listener is shared by every card in the section and carries the section tag into the
		// click handling.
		FeedGridViewListenerImpl feedListener = new FeedGridViewListenerImpl(RECOMMEND_ANCHOR_TAG);
		for (BaseFeed feed : feeds) {
			// Feeds that are not BaseFocusFeed get no card here, as in the live section.
			if (!(feed instanceof BaseFocusFeed)) {
				continue;
			}
			FeedGridView feedView = new FeedGridView(getActivity());
			feedView.bind((BaseFocusFeed) feed);
			feedView.setListener(feedListener);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			anchorLayout.addView(feedView, params);
		}
		// The whole feed list is stored, including entries that were skipped above and got no
		// card.
		watchesManager.setFeeds(RECOMMEND_ANCHOR_TAG, feeds);
	}

	private void showLiveFeeds(FocusData liveData) {
		liveContainer.setVisibility(View.VISIBLE);
		liveLayout.removeAllViews();
		List<BaseFeed> feeds = liveData.feeds;
		int viewWidth = (int) (DisplayUtils.getScreenWidth() / 2.5);
		FeedGridViewListenerImpl feedListener = new FeedGridViewListenerImpl(RECOMMEND_LIVE_TAG);
		for (BaseFeed feed : feeds) {
			if (feed instanceof BaseFocusFeed) {
				FeedGridView feedView = new FeedGridView(getActivity());
				feedView.bind((BaseFocusFeed) feed);
				feedView.setListener(feedListener);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
				liveLayout.addView(feedView, params);
			}
		}
		// As in the anchor section, the unfiltered list is stored under the live tag.
		watchesManager.setFeeds(RECOMMEND_LIVE_TAG, feeds);
	}

	@Override
	public void onStop() {
		super.onStop();
		// rankSwitcher is still null if the view was never created.
		if (rankSwitcher != null) {
			rankSwitcher.stop();
		}
	}

	/**
	 * Public so that the owner can restart the rank cycling after onStop has stopped it.
	 */
	public void resumeRankSwitch() {
		if (rankSwitcher != null) {
			rankSwitcher.restart();
		}
	}


	class FeedGridViewListenerImpl implements FeedGridView.Listener {

		/**
		 * The section name passed to the live room jump, either the live or the anchor tag.
		 */
		private String tag;

		public FeedGridViewListenerImpl(String sectionName) {
			tag = sectionName;
		}

		@Override
		public void onCoverClick(View v, BaseFocusFeed feed) {
			// 进入直播间
			ActivityJumpUtils.jumpFocuse(feed, getActivity(), "serach", tag, -1, null);
		}

		/**
		 * Not-like clicks are ignored in this section.
		 */
		@Override
		public void onNotLikeClick(View v, BaseFocusFeed feed) {
		}
	}
}
