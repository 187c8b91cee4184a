/*
 * Shows a full-screen pager of short videos taken from the source named by the launching intent's
 * "videos_from" code. For id and banner sources, a loader fetches the list behind a loading
 * overlay. For the other codes the list comes from the shared VideosPagerManager cache, the cache
 * is cleared, and some sources also get a loader that prefetches more pages. Loader results come
 * back through the VideosLoadListener callbacks to showVideos, which fills the pager on the first
 * delivery and appends after that. Reaching the end asks the loader for another page, gated by
 * canLoadMore and the pager's scroll flag.
 */
package com.bralefen.video;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.location.Location;
import com.bralefen.main.keybroaddialog.CommentKeyboardPauseEvent;
import com.bralefen.main.nearby.dynamic.NearByDynamicDataLoader;
import com.bralefen.manager.EventBusManager;
import com.bralefen.moment.bean.MomentItemBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.video.adapter.FocusVideoLoadingsAdapter;
import com.bralefen.video.adapter.MomentVideoLoadingsAdapter;
import com.bralefen.video.loader.BaseVideosDataLoader;
import com.bralefen.video.loader.MomentVideosDataLoader;
import com.bralefen.video.loader.SquareActivityVideosLoader;
import com.bralefen.video.loader.SquareHotDynamicVideoLoader;
import com.bralefen.video.loader.SquareVideosLoader;
import com.bralefen.video.loader.VideosDataLoader;
import com.bralefen.video.loader.VideosFromBannerLoader;
import com.bralefen.video.loader.VideosFromIdsLoader;
import com.bralefen.video.view.BaseDetailPageView;
import com.bralefen.video.view.FocusDeletedView;
import com.bralefen.video.view.VideoDetailPageView;
import com.bralefen.views.live.LiveLoadingView;
import com.bralefen.wallet.MyWalletCache;
import com.qihoo.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoDetailActivity extends BaseFocusDetailActivity implements
		BaseVideosDataLoader.VideosLoadListener {
	public static final String TAG = "ActivityVideoDetail";
	/**
	 * Read from the "load_more_video_loop" extra. A non-empty value turns on load-more for any
	 * source and is handed to the id loader.
	 */
	private String loadMoreLoop;
	/**
	 * Overlay created by showGuide. While it is non-null, no result has arrived yet, and
	 * showVideos uses that to choose between replacing the items and appending to them.
	 */
	private LiveLoadingView loadingView2;
	/**
	 * 是否可以加载更多
	 */
	private boolean canLoadMore = false;
	/**
	 * Stays null for sources 5, 9, 10, 11, 14, 15 and unknown codes, so onLastPageReached only
	 * shows a toast for them.
	 */
	private VideosDataLoader dataLoader;
	/**
	 * Counts each video switch and is reported once in onDestroy.
	 */
	private int watchCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while this activity's window is shown, so playback is not cut by the
		// display timeout.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Status code posted here is paired with 7502 posted in onDestroy.
		EventBusManager.getInstance().getStatusBus().post(7501);
	}

	@Override
	protected BaseDetailPageView createPageView() {
		return new VideoDetailPageView();
	}

	@Override
	protected int getSourceType() {
		return R.layout.video_detail_page;
	}
	
	@Override
	protected void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		if (intent.hasExtra("from")) {
			String from = intent.getStringExtra("from");
			HashMap<String, String> extras = new HashMap<String, String>();
			extras.put("type", from);
			EventAgentWrapper.onEvent(this, "from", extras);
		}
		int curPos = intent.getIntExtra("video_cur_pos", 0);
		LivingLog.log(TAG, "handleIntent:curPos:", curPos);
		String offset = intent.getStringExtra("videos_offset");
		// With the -1 default no case matches, the default adapter is used, and the cache lookup
		// yields null, which falls through to the single "relateid" video.
		int videosFrom = intent.getIntExtra("videos_from", -1);
		ArrayList videos = null;
		String rankName = null;
		if (intent.hasExtra("load_more_video_loop")) {
			loadMoreLoop = intent.getStringExtra("load_more_video_loop");
		} else {
			loadMoreLoop = null;
		}
		// Example: source 13 without a loop gives false, while source 6 or 8 gives true even
		// without one.
		canLoadMore = (videosFrom == 6
				|| videosFrom == 8 || !TextUtils.isEmpty(loadMoreLoop));
		// The indicators are visible only for a banner launch without a loop value.
		setControlsVisible((videosFrom == 8) && TextUtils.isEmpty(loadMoreLoop));
		// sources 6 and 13 pass explicit video ids, source 8 comes from a banner link
		if (videosFrom == 6
				|| videosFrom == 13) {
			loadVideoIds(intent, curPos);
			return;
		} else if (videosFrom == 8) {
			loadFromBanner(intent.getData());
			return;
		}

		if (intent.hasExtra("videos_rank_name")) {
			rankName = intent.getStringExtra("videos_rank_name");
		}
		LivingLog.log(TAG, "handleIntent:videosFrom:", videosFrom);
		switch (videosFrom) {
		case 1: {
			LivingLog.log(TAG, "handleIntent:来自广场:rankName:", rankName,"offset:",offset);
			dataLoader = new SquareVideosLoader(rankName, offset, true);
			loadingsAdapter = new FocusVideoLoadingsAdapter();
			videos = (ArrayList) VideosPagerManager
					.getInstance().get(VideosPagerManager.TAG_SQUARE);
			// clear() drops every tag, not just the one read, so each cached list is consumed by a
			// single launch.
			VideosPagerManager.getInstance().clear();
			break;
		}
		case 2: {
			String tag = intent.getStringExtra("videos_tag");
			LivingLog.log(TAG, "handleIntent:来自小视频活动:tag:", tag,"offset:",offset);
			dataLoader = new SquareActivityVideosLoader(tag, offset, true);
			loadingsAdapter = new FocusVideoLoadingsAdapter();
			videos = (ArrayList) VideosPagerManager.getInstance().get(VideosPagerManager.TAG_SQUARE);
			VideosPagerManager.getInstance().clear();
			break;
		}
		case 3: {
			String liveId = intent.getStringExtra("videos_moments_liveid");
			LivingLog.log(TAG, "handleIntent:来自小视频活动:liveid:", liveId, "offset:", offset);
			dataLoader = new MomentVideosDataLoader(liveId, offset, 1);
			loadingsAdapter = new MomentVideoLoadingsAdapter();
			videos = (ArrayList) VideosPagerManager.getInstance().get(VideosPagerManager.TAG_MOMENTS);
			VideosPagerManager.getInstance().clear();
			break;
		}
		case 5:
			LivingLog.log(TAG, "handleIntent:来自关注tab小视频活动:", "curPos:",curPos);
			loadingsAdapter = new FocusVideoLoadingsAdapter();
			videos = (ArrayList) VideosPagerManager.getInstance().get(VideosPagerManager.TAG_FOCUS);
			VideosPagerManager.getInstance().clear();
			break;
		case 9:
			LivingLog.log(TAG, "handleIntent:来自附近动态小视频:", "curPos:",curPos);
			loadingsAdapter = new FocusVideoLoadingsAdapter();
			videos = (ArrayList) VideosPagerManager.getInstance().get(VideosPagerManager.TAG_NEARBY);
			VideosPagerManager.getInstance().clear();
			break;
		case 10:
			LivingLog.log(TAG, "handleIntent:来自我的动态小视频:", "curPos:",curPos);
			loadingsAdapter = new FocusVideoLoadingsAdapter();
			videos = (ArrayList) VideosPagerManager.getInstance().get(VideosPagerManager.TAG_DYNAMIC);
			VideosPagerManager.getInstance().clear();
			break;
		case 11:
			LivingLog.log(TAG, "handleIntent:来自他的关注小视频:", "curPos:",curPos);
			loadingsAdapter = new FocusVideoLoadingsAdapter();
			videos = (ArrayList) VideosPagerManager.getInstance().get(VideosPagerManager.TAG_FOLLOW);
			VideosPagerManager.getInstance().clear();
			break;
		case 12: {
			NearByDynamicDataLoader dynamicDataLoader = new NearByDynamicDataLoader(offset, true);
			dynamicDataLoader.setLocation(Location.getLatitude(), Location.getLongitude());
			dataLoader = dynamicDataLoader;
			loadingsAdapter = new FocusVideoLoadingsAdapter();
			videos = (ArrayList) VideosPagerManager.getInstance().get(VideosPagerManager.VIDEO_NEARBY);
			VideosPagerManager.getInstance().clear();
			break;
		}
		case 14:
			LivingLog.log(TAG, "handleIntent:来自碰碰小视频:", "curPos:",curPos);
			loadingsAdapter = new FocusVideoLoadingsAdapter();
			videos = (ArrayList) VideosPagerManager.getInstance().get(VideosPagerManager.TAG_PENGPENG_VIDEO);
			VideosPagerManager.getInstance().clear();
			break;
		case 15:
			LivingLog.log(TAG, "handleIntent:来自我的小视频:", "curPos:",curPos);
			loadingsAdapter = new FocusVideoLoadingsAdapter();
			videos = (ArrayList) VideosPagerManager.getInstance().get(VideosPagerManager.TAG_MY_WORKS);
			VideosPagerManager.getInstance().clear();
			break;
		case 16:
			LivingLog.log(TAG, "handleIntent:来自热门动态小视频活动:", "curPos:", curPos,",rankName="+rankName,",offset="+offset);
			dataLoader = new SquareHotDynamicVideoLoader(rankName,offset, true);
			loadingsAdapter = new FocusVideoLoadingsAdapter();
			videos = (ArrayList) VideosPagerManager
					.getInstance().get(VideosPagerManager.TAG_HOT_DYNAMIC);
			VideosPagerManager.getInstance().clear();
			break;
			
		default:
			loadingsAdapter = new FocusVideoLoadingsAdapter();
			break;
		}
		LivingLog.log(TAG, "handleIntent:videos大小:", Utils.getSize(videos));
		
		// Fallback when nothing was cached for the source: a single placeholder item built from
		// "relateid", or a toast and finish when that id is absent. This path swaps in the moment
		// adapter, starts at position 0, and returns before any loader gets a listener or a
		// prefetch.
		if(Utils.isEmpty(videos)){
			if(videos==null){
				videos = new ArrayList<>();
			}
			String videoId = intent.getStringExtra("relateid");
			LivingLog.log(TAG, "handleIntent:videoId:", videoId);
			if(TextUtils.isEmpty(videoId)){
				ToastUtils.showToast(this, StringUtils.getString(R.string.yearvideo_info_invalid) );
				finish();
				return;
			}
			MomentItemBean video = new MomentItemBean();
			video.videoid = videoId;
			videos.add(video);//只有一条数据
			loadingsAdapter = new MomentVideoLoadingsAdapter();
			setItems(videos, 0);
			return;
		}
		setItems(videos, curPos);
		// The listener is attached after setItems, so prefetched results are appended to a pager
		// that already exists.
		if (dataLoader != null) {
			dataLoader.setLoadListener(this);
			dataLoader.prefetch();
		}
	}

	/**
	 * Reads the name, section, start and length query parameters, any of which may be null. It
	 * shows the overlay and prefetches with this activity as listener, so results reach
	 * onVideosLoaded and start at position 0. A null Uri only shows a toast; the activity stays
	 * open with no items.
	 */
	private void loadFromBanner(Uri data) {
		if (data == null) {
			ToastUtils.showToast(this, StringUtils.getString(R.string.incomplete_data));
			return;
		}
		String name = data.getQueryParameter("name");
		String section = data.getQueryParameter("section");
		String start = data.getQueryParameter("start");
		String length = data.getQueryParameter("length");
		showGuide();
		loadingsAdapter = new FocusVideoLoadingsAdapter();
		dataLoader = new VideosFromBannerLoader(name, section, start, length);
		dataLoader.setLoadListener(this);
		dataLoader.prefetch();
	}

	/**
	 * Uses its own listener so the first result opens at the launch position instead of 0. Errors
	 * and load-start are forwarded to this activity. Empty ids show a toast without finishing.
	 */
	private void loadVideoIds(@NonNull Intent intent, int curPos) {
		final int position = curPos;
		String videoIds = intent.getStringExtra("videos_ids");
		LivingLog.log(TAG, "handleVideoIds:videoIds:", videoIds);
		if (!TextUtils.isEmpty(videoIds)) {
			showGuide();
			loadingsAdapter = new FocusVideoLoadingsAdapter();
			dataLoader = new VideosFromIdsLoader(loadMoreLoop,
					videoIds, true, "0");
			dataLoader
					.setLoadListener(new BaseVideosDataLoader.VideosLoadListener() {

						@Override
						public void onVideosLoaded(
								ArrayList<? extends Parcelable> videos) {
							LivingLog.log(TAG, "handleVideoIds:videos:", videos);
							showVideos(videos, position);
						}

						@Override
						public void onError(String reason) {
							VideoDetailActivity.this.onError(reason);
						}

						@Override
						public void onLoadStarted() {
							VideoDetailActivity.this.onLoadStarted();
						}
					});
			dataLoader.prefetch();
		} else {
			ToastUtils.showToast(this, StringUtils.getString(R.string.incomplete_data));
		}
	}

	/**
	 * Adds a full-size loading overlay whose title reflects connectivity at the moment of the
	 * call; it is removed by showVideos.
	 */
	private void showGuide() {
		ViewGroup container = getContainer();
		loadingView2 = new LiveLoadingView(this);
		loadingView2.setLoadingData("defaulturi");
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		container.addView(loadingView2, layoutParams);
		String loadingStr = null;
		if (!NetworkUtils
				.isNetworkConnected(BaseApplication.getContext())) {
			loadingStr = StringUtils.getString(R.string.video_network_unavailable);
		} else {
			loadingStr = StringUtils.getString(R.string.live_waiting);
		}
		loadingView2.setTitle(loadingStr);
	}

	@Override
	public void playNext() {
		LivingLog.e(TAG, "**VideoDetailActivity**playNext,mLastPos="
						+ currentPosition + ",mAdapter.getCount()="
						+ loadingsAdapter.getCount() + ",vp_loadings.getCanScroll()="
						+ loadingsPager.getCanScroll());
		// Example: at position 4 of 5 items, the next index is 5, which is not less than 5.
		// Another page is then requested only if hasNextVideo allows it; otherwise nothing
		// happens.
		int currentPos = currentPosition + 1;
		if (currentPos >= loadingsAdapter.getCount()) {
			if (hasNextVideo()) {
				onLastPageReached();
			}
		} else {
			loadingsPager.setCurrentItem(currentPos, true);
		}
	}

	@Override
	public boolean hasNextVideo() {
		return canLoadMore && loadingsPager.getCanScroll();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape always hides the indicators. Returning to portrait shows them whenever
		// canLoadMore is set, which is broader than the rule used at launch.
		boolean isPort = Utils.isPortrait(this);
		loadingsPager.setLand(!isPort);
		if (!isPort) {
			pagerIndicators.setVisibility(View.GONE);
		} else {
			setControlsVisible(canLoadMore);
		}
	}

	/**
	 * Keeps visibility and touch enabling of the indicators in step.
	 */
	private void setControlsVisible(boolean visible) {
		pagerIndicators.setVisibility(visible ? View.VISIBLE : View.GONE);
		pagerIndicators.setIndicatorsEnabled(visible);
	}

	@Override
	protected void onLastPageReached() {
		// Asks the loader for its next page. With no loader, it shows the load-more failure toast.
		if (dataLoader == null) {
			ToastUtils.showToast(BaseApplication.getContext(),
					R.string.video_loadmore_failure);
			return;
		}
		dataLoader.refresh();
	}

	@Override
	public void onError(String reason) {
	}

	@Override
	public void onVideosLoaded(ArrayList<? extends Parcelable> videos) {
		showVideos(videos, 0);
	}

	/**
	 * On the first delivery the overlay is removed and the items replaced, starting at curPos.
	 * Later deliveries are appended and the indicator count is updated without moving the current
	 * page. Example: a prefetch of 10 fills positions 0 to 9, and a refresh of 10 more makes the
	 * count 20.
	 */
	public void showVideos(ArrayList<? extends Parcelable> videos,
			int curPos) {
		if (loadingView2 != null) {
			ViewGroup container = getContainer();
			loadingView2.hideLoading(true);
			container.removeView(loadingView2);
			loadingView2 = null;
			setItems(videos, curPos);
		} else {
			loadingsAdapter.appendData(videos);
			pagerIndicators.notifyCountChanged(
					loadingsAdapter.getCount(),
					loadingsPager.getCurrentItem());
		}
	}

	@Override
	public void onLoadStarted() {
		// The overlay is added only when a next page can be reached, because its close button
		// requests the next page.
		if (!hasNextVideo()) {
			return;
		}
		FocusDeletedView view = new FocusDeletedView(this);
		// Tapping close requests the next page through onLastPageReached, which calls refresh on
		// the loader.
		view.setCloseClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLastPageReached();
			}
		});
		view.setTip(StringUtils.getString(R.string.video_deleted_tip));
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		getContainer().addView(view, layoutParams);
	}

	@Override
	public void onVideoSwitched() {
		super.onVideoSwitched();
		watchCount++;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final UserBean user) {
		// Events that arrive while finishing, or that carry no user, are ignored. Only types 1 and
		// 15 reset the comment input.
		if (isFinishing() || user == null) {
			return;
		}
		if (user.type == 1 || user.type == 15) {
			pageView.resetInput();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refreshes the wallet cache every time the activity becomes visible, not only on
		// creation.
		MyWalletCache.getInstance().refresh();
	}

	@Override
	protected void onPause() {
		// Posted on the default bus before super.onPause, whereas the open and close codes go to
		// the status bus.
		EventBusManager.getInstance().getDefaultBus().post(new CommentKeyboardPauseEvent());
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling first stops pending loader callbacks from reaching views that are being torn
		// down.
		if (dataLoader != null) {
			dataLoader.cancel();
		}
		pageView.resetFeed();
		VideosPagerManager.getInstance().clear();
		EventBusManager.getInstance().getStatusBus().post(7502);
		EventAgentWrapper.recordVideosWatchCount(this, watchCount);
	}
}
