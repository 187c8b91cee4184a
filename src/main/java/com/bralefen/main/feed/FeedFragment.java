/*
 * Hosts the feed of followed users. The list, adapter, data loader and filter popup are built once
 * per fragment instance, and the chosen filter type is kept in preferences. The list refreshes
 * when the filter changes, when the follow button is tapped, on resume with no items, and after an
 * upload or an error tap. When scrolling stops, the visible feeds of type 1 go to ScheduleUtils.
 * The fragment also listens to the publish dialog, the adapter's upload flow and the delete menu,
 * turning delete progress into a loading overlay, toasts and list updates, and its EventBus
 * registration lasts from onCreate to onDestroy.
 */
package com.bralefen.main.feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragment;
import com.bralefen.bean.DeleteFocusInfo;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.effvideo.LocalVideoManager;
import com.bralefen.main.MainActivity;
import com.bralefen.main.feed.empty.FeedEmptyView;
import com.bralefen.main.feed.linear.LinearFeedListener;
import com.bralefen.main.feed.linear.LinearFeedListenerImpl;
import com.bralefen.main.feed.linear.LinearFeedStateManager;
import com.bralefen.main.feed.linear.component.VideoAutoPlayController;
import com.bralefen.main.home.bean.TabEvent;
import com.bralefen.main.home.view.UploadHeaderView;
import com.bralefen.main.home.view.VideoDeletePopupMenu;
import com.bralefen.main.schedule.ScheduleUtils;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.NetWorkBean;
import com.bralefen.picturecreate.PictureCreateManager;
import com.bralefen.picturecreate.upload.UploadPhotoBean;
import com.bralefen.statistics.Events;
import com.bralefen.statistics.FragmentTracer;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video.utils.VideoUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeedFragment extends BaseFragment implements
		FeedPublishDialog.FeedPublishDialogListener,
		RecyclerFeedAdapter.PublishListener,
		RecyclerListViewWrapper.Listener, VideoDeletePopupMenu.DeleteVideoListener {
	public static final String TAG = "FeedFragment";
	public static final String focusTag = "focus";
	/**
	 * Preference key for the last chosen filter type; onViewCreated reads it back with a default
	 * of 0.
	 */
	public static final String filterKey = "focus_filter_value_key";

	private View rootView;
	private FeedListViewWrapper listViewWrapper;
	private RecyclerFeedAdapter feedAdapter;
	private LinearLayoutManager layoutManager;
	private FeedFilterPopWindow filterPopWindow;
	private FeedPublishDialog publishDialog;
	private View loadingView;
	private PictureCreateManager pictureCreateManager;
	private FeedDataLoader dataLoader;
	private FeedMorePopupMenu morePopupMenu;
	/**
	 * Read once when the fragment instance is built, so scheduling uses that id even if the login
	 * changes later; onOperationClick reads the id afresh instead.
	 */
	private String userId = UserUtils.getUserId();
	/**
	 * Current filter, 0 by default; the filter popup maps its four items to the types 0, 2, 4 and
	 * 3.
	 */
	private int filterType = 0;
	private LinearFeedListener linearFeedListener;

	private RecyclerView recyclerView;

	/**
	 * The type is saved to preferences even before the view exists, but the loader and wrapper are
	 * updated only once onViewCreated has built them. scrollToTop then refreshes the list so the
	 * new filter takes effect. Example: tapping the video item saves 4, and the next onViewCreated
	 * restores 4.
	 */
	private OnFilterClickListener filterClickListener = new OnFilterClickListener() {
		@Override
		public void onFilterClick(int type) {
			filterType = type;
			PreferenceManager.setInt(filterKey, filterType);
			if (dataLoader != null) {
				dataLoader.setType(type);
				listViewWrapper.setFilterType(filterType);
			}
			scrollToTop();
		}
	};
	private FeedTopBar.FeedTopBarListener topBarListener = new FeedTopBar.FeedTopBarListener() {
		@Override
		public void onFilterClick(View view) {
			filterPopWindow.showAt(view, filterType);
		}

		@Override
		public void onFollowClick(View view) {
			scrollToTop();
		}
	};
	private FeedEmptyView emptyView;
	/**
	 * Only whichpage 1 and 0 act: 1 switches to the "live" tab when the host activity implements
	 * JumpTab, and 0 selects tab 3 of MainActivity; any other value is ignored.
	 */
	private FeedEmptyView.Listener emptyViewListener = new FeedEmptyView.Listener() {
		@Override
		public void onJumpClick(View view, int whichpage) {
			if (whichpage == 1) {
				FragmentActivity activity = getActivity();
				if (activity instanceof JumpTab) {
					((JumpTab) activity).switchTab("live");
				}
			} else if(whichpage == 0){
				MainActivity mainActivity = (MainActivity) getActivity();
				mainActivity.selectTab(3);
			}
		}
	};

	public static FeedFragment newInstance(Bundle args) {
		FeedFragment fragment = new FeedFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated tree is kept across view recreations, so the same already configured view
		// is returned each time; it is inflated without a parent because the framework attaches
		// it.
		if (rootView == null) {
			rootView = inflater
					.inflate(R.layout.feed_fragment_layout, null);
		}
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// greenrobot EventBus throws when one subscriber registers twice, so the check lets
		// onCreate run again without failing; onDestroy mirrors it.
		if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().register(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().unregister(this);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(DeleteFocusInfo visionFeedInfo) {
		if (visionFeedInfo == null || visionFeedInfo.getFeed() == null) {
			return;
		}
		final BaseFocusFeed baseFocusFeed = visionFeedInfo.getFeed();
		if (listViewWrapper != null) {
			listViewWrapper.addData(baseFocusFeed);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// Setup runs once per fragment instance: because rootView is reused, a second
		// onViewCreated finds the wrapper already built and leaves everything as it was.
		if (listViewWrapper != null) {
			return;
		}
		listViewWrapper = (FeedListViewWrapper) rootView
				.findViewById(R.id.recycler_view_wrapper);
		emptyView = (FeedEmptyView) rootView.findViewById(R.id.feed_empty_view);
		emptyView.setListener(emptyViewListener);
		listViewWrapper.setFeedEmptyView(emptyView);
		listViewWrapper.setListener(this);

		// This dimension becomes the recycler's top padding; the other three paddings are kept.
		int groupTime = getResources().getDimensionPixelOffset(
				R.dimen.staggered_vertical_width);

		recyclerView = listViewWrapper.getRecyclerView();
		recyclerView.setPadding(recyclerView.getPaddingLeft(), groupTime,
				recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
		recyclerView.addOnScrollListener(scrollListener);

		layoutManager = new LinearLayoutManager(getActivity());
		linearFeedListener = new LinearFeedListenerImpl(focusTag, Events.VideoFrom.FOCUSES.name()) {

			@Override
			public void playFeedVideo(BaseFocusFeed baseFeed, View v, int position) {
				VideoUtil.openFocusVideoAt(getActivity(), baseFeed,
						feedAdapter.getFeeds(), position);
			}

			@Override
			public void onOperationClick(BaseFocusFeed baseFeed, View anchor) {
				// The menu is created on first use and then reused, with this fragment receiving
				// its delete callbacks.
				if (morePopupMenu == null) {
					morePopupMenu = new FeedMorePopupMenu();
					morePopupMenu.setDeleteListener(FeedFragment.this);
				}

				// Ownership is checked against the user id read now, so the menu shows delete for
				// the user's own feed and report for any other.
				boolean isSelfFeed = baseFeed.isHis(UserUtils.getUserId());
				morePopupMenu.setFeed(baseFeed.relateid, baseFeed, isSelfFeed);
				morePopupMenu.show(getActivity());

			}
		};

		final VideoAutoPlayController playController = new VideoAutoPlayController();
		recyclerView.addOnScrollListener(playController);
		final LinearFeedStateManager feedStateManager = new LinearFeedStateManager();
		// Each recycled holder goes to both the autoplay controller, which is also a scroll
		// listener, and the state manager shared with the adapter, so neither keeps state for a
		// view that is being reused.
		recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
			@Override
			public void onViewRecycled(RecyclerView.ViewHolder holder) {
				playController.onViewRecycled(holder);
				feedStateManager.onViewRecycled(holder);
			}
		});
		feedAdapter = new RecyclerFeedAdapter(getActivity(), focusTag, linearFeedListener,
				listViewWrapper, feedStateManager);
		feedAdapter.setHasStableIds(false);
		feedAdapter.setPublishListener(this);
		dataLoader = new FeedDataLoader();
		// The saved filter is restored before setupList, so the loader, the wrapper and the
		// popup's selection all start from the same type.
		filterType = PreferenceManager.getInt(filterKey, 0);
		dataLoader.setType(filterType);
		listViewWrapper.setFilterType(filterType);
		// The decoration is an inner class of the adapter, so it must be created from this adapter
		// instance.
		RecyclerFeedAdapter.LinearItemDecoration itemDecoration = feedAdapter.new LinearItemDecoration();
		listViewWrapper.setupList(layoutManager, feedAdapter, dataLoader, itemDecoration);

		listViewWrapper.emptyView.showJumpBtn();

		listViewWrapper.emptyView.setJumpBtnText(StringUtils.getString(R.string.go_to_hot));

		loadingView = rootView.findViewById(R.id.progress_loading);
		FeedTopBar topBar = (FeedTopBar) rootView.findViewById(R.id.top_bar);
		topBar.setFeedTopBarListener(topBarListener);
		filterPopWindow = new FeedFilterPopWindow(getActivity());
		filterPopWindow.setFilterClickListener(filterClickListener);
	}

	/**
	 * Only the change to idle matters: once scrolling stops, the feeds then visible are scheduled,
	 * so a fling schedules once instead of on every frame.
	 */
	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				scheduleVisibleFeeds();
			}
		}
	};

	/**
	 * Collects feeds whose type is 1, from range[0] up to and including range[1], and
	 * schedules them for the current user. An empty result schedules nothing. Any exception is
	 * logged and dropped, so a scroll stop cannot crash the list.
	 */
	private void scheduleVisibleFeeds() {
		try {
			// Example: with positions 3 to 6 visible and feeds there of types 1, 0, 1 and 2,
			// positions 3 and 5 are collected and sent in one call.
			int[] range = {layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition()};
			List<BaseFeed> newlist = new ArrayList<>();
			if (range != null) {
				for (int i = range[0]; i <= range[1]; i++) {
					BaseFeed baseFeed = feedAdapter.getFeed(i);
					if (baseFeed != null) {
						if (baseFeed.type == 1) {
							newlist.add(baseFeed);
						}
					}
				}
			}
			if (newlist.size() > 0) {
				ScheduleUtils.scheduleFeeds(newlist, userId);
			}
		} catch (Exception e) {
			LivingLog.log("schedule on focus failed " + e.getMessage());
		}
	}

	/**
	 * Returns the smallest and largest value across both arrays, or null when both are null.
	 * Example: {3, 7} and {5, 10} give {3, 10}, and {4, 9} with null gives {4, 9}. If the arrays
	 * hold no values, the result is {Integer.MAX_VALUE, Integer.MIN_VALUE}.
	 */
	private int[] mergeRange(int[] range1, int[] range2) {
		if (range1 == null && range2 == null) {
			return null;
		}
		int[] newRange;
		if (range1 == null || range2 == null) {
			newRange = range1 == null ? range2 : range1;
		} else {
			newRange = new int[range1.length + range2.length];
			System.arraycopy(range1, 0, newRange, 0, range1.length);
			System.arraycopy(range2, 0, newRange, range1.length, range2.length);
		}
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		for (int value : newRange) {
			if (value > max) {
				max = value;
			}
			if (value < min) {
				min = value;
			}
		}
		return new int[]{min, max};
	}

	/**
	 * Returns the host activity's NetWorkBean when that activity implements
	 * NetWorkBean.NetWorkObserver, and null when detached or not an observer.
	 */
	private NetWorkBean getNetWorkBean() {
		FragmentActivity activity = getActivity();
		NetWorkBean bean = null;
		if (activity != null) {
			if (activity instanceof NetWorkBean.NetWorkObserver) {
				bean = ((NetWorkBean.NetWorkObserver) activity).getNetWorkBean();
			}
		}
		return bean;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Relies on onViewCreated having built the adapter. An empty list hides the empty view and
		// starts a refresh, so coming back to an empty feed loads it again.
		if (feedAdapter.getItemCount() == 0) {
			emptyView.setVisibility(View.GONE);
			listViewWrapper.autoRefresh();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Page end is recorded both on pause and on hide, while page start is recorded only when
		// the fragment is shown again through onHiddenChanged.
		FragmentTracer.onPageEnd(getActivity(), getClass());
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			FragmentTracer.onPageEnd(getActivity(), getClass());
		} else {
			FragmentTracer.onPageStart(getActivity(), getClass());
		}
	}

	/**
	 * Jumps without animation to the first item at zero offset, then refreshes; each step is
	 * skipped while its object is still null before view setup.
	 */
	public void scrollToTop() {
		if (layoutManager != null) {
			layoutManager.scrollToPositionWithOffset(0, 0);
		}
		if (listViewWrapper != null) {
			listViewWrapper.autoRefresh();
		}
	}

	private void showPublishDialog() {
		if (publishDialog == null) {
			publishDialog = new FeedPublishDialog(getActivity(),
					R.style.ReportDialog);
			publishDialog.setFeedPublishDialogListener(this);
		}
		publishDialog.show();
		// Each opening of the publish dialog resets the shared last upload id to 0.
		UploadHeaderView.lastUploadId = 0L;
	}

	@Override
	public void onLittleVideoClick(View v) {
		// Only the publish dialog calls this, so publishDialog already exists here.
		publishDialog.dismiss();
		LivingLog.e("GNM673","onLittleVideoClick startLocalvideoActivityOrPlugin");
		LocalVideoManager.startLocalVideoPage(getActivity(), true, "feed", null,-1);
	}

	@Override
	public void onTakePictureClick(View v) {
		publishDialog.dismiss();
		// The picture manager is created on first use; onActivityResult forwards results only once
		// it exists.
		ensurePictureManager();
		pictureCreateManager.openAlbumFromFragment(this,0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (pictureCreateManager != null) {
			pictureCreateManager.onCameraResultFromFragment(requestCode, resultCode, data,this);
		}
	}

	private void ensurePictureManager() {
		if (pictureCreateManager == null) {
			pictureCreateManager = new PictureCreateManager();
		}
	}

	/**
	 * A null bean means the upload failed and shows a toast. Without a layout manager the view is
	 * not set up, so nothing happens. Otherwise the list goes to the top, the adapter adds the
	 * uploaded photo, and the wrapper gets view status 1.
	 */
	public void onPhotoUploaded(UploadPhotoBean uploadPhotoBean) {
		if (uploadPhotoBean == null) {
			ToastUtils.showToast(getActivity(), StringUtils.getString(R.string.feed_upload_file_fail));
			return;
		}
		if (layoutManager == null) {
			return;
		}
		layoutManager.scrollToPosition(0);
		if (feedAdapter != null) {
			feedAdapter.addUploadPhoto(uploadPhotoBean);
			if (listViewWrapper != null) {
				listViewWrapper.setViewStatus(1);
			}
		}
	}

	@Override
	public void onUploadFinished() {
		if (listViewWrapper != null) {
			listViewWrapper.autoRefresh();
		}
	}

	/**
	 * Acts only when the list becomes empty, setting status 2 with network and 4 without; a list
	 * that becomes non-empty keeps its status.
	 */
	@Override
	public void onEmptyStateChanged(boolean isEmpty) {
		if (isEmpty && listViewWrapper != null) {
			if (HttpUtils.isNetworkAvailable(BaseApplication.getContext())) {
				listViewWrapper.setViewStatus(2);
			} else {
				listViewWrapper.setViewStatus(4);
			}
		}
	}

	@Override
	public void onDeleteStart() {
		setLoadingVisible(true);
	}

	private void setLoadingVisible(boolean visible) {
		// Skips the change when the base class reports the fragment invalid, so a delete that
		// finishes after the view is gone does not touch loadingView.
		if (isFragmentInvalid()) {
			return;
		}
		if (visible) {
			loadingView.setVisibility(View.VISIBLE);
		} else {
			loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDeleteSuccess(Object feed) {
		setLoadingVisible(false);
		// The deleted feed object is handed to the wrapper's addData.
		listViewWrapper.addData(feed);
	}

	@Override
	public void onDeleteFailed(int errno, String msg) {
		setLoadingVisible(false);
		// When the server returns a non-zero errno, FeedMorePopupMenu sends 1099 with its failure
		// text, so that text is shown. A request failure shows its own message only if its code is
		// also 1099; otherwise the generic delete failure string appears.
		if (errno == 1099 && !TextUtils.isEmpty(msg)) {
			ToastUtils.showToast(getActivity(), msg);
		} else {
			ToastUtils.showToastRes(getActivity(), R.string.toast_delete_failure);
		}
	}

	@Override
	public void onEmptyClick(View view) {
		// Posts a TabEvent carrying 0 on the shared event bus; this fragment has no subscriber for
		// it.
		TabEvent event = new TabEvent(0);
		EventBusManager.getInstance().getEventBus().post(event);
	}

	@Override
	public void onErrorClick(View view) {
		if (listViewWrapper != null) {
			listViewWrapper.autoRefresh();
		}
	}

	public interface JumpTab {
		void switchTab(String tab);
	}

	public interface OnFilterClickListener {
		void onFilterClick(int type);
	}

	/**
	 * Inner class built with the activity; its window is created on the first showAt and reused
	 * afterwards. The items select type 0 for all, 2 for replay, 4 for video and 3 for image.
	 */
	public class FeedFilterPopWindow {
		public Context context;
		public View contentView;
		public OnFilterClickListener filterClickListener;
		public PopupWindow popupWindow;

		private View allDynamicsView;
		private View replayDynamicsView;
		private View videoDynamicsView;
		private View imageDynamicsView;

		public FeedFilterPopWindow(Context context) {
			this.context = context;
		}

		public void showAt(View anchor, int type) {
			if (popupWindow == null) {
				createView();
			}
			updateSelection(type);
			// The selection is refreshed before each show, so the item matching the type passed in
			// is marked selected.
			popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
		}

		// each item's tag holds the filter type it selects
		private void updateSelection(int type) {
			allDynamicsView.setSelected(type == (int) allDynamicsView.getTag());
			replayDynamicsView.setSelected(type == (int) replayDynamicsView.getTag());
			videoDynamicsView.setSelected(type == (int) videoDynamicsView.getTag());
			imageDynamicsView.setSelected(type == (int) imageDynamicsView.getTag());
		}

		private void createView() {
			contentView = LayoutInflater.from(context).inflate(R.layout.feed_filter_window_view, null);
			// The content fills the screen, so a tap on the backdrop outside the items closes the
			// window.
			contentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				}
			});
			allDynamicsView = contentView.findViewById(R.id.content_all_dynamics);
			replayDynamicsView = contentView.findViewById(R.id.content_replay_dynamics);
			videoDynamicsView = contentView.findViewById(R.id.content_video_dynamics);
			imageDynamicsView = contentView.findViewById(R.id.content_image_dynamics);
			bindFilterItem(0, allDynamicsView);
			bindFilterItem(2, replayDynamicsView);
			bindFilterItem(4, videoDynamicsView);
			bindFilterItem(3, imageDynamicsView);

			popupWindow = new PopupWindow(contentView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// Focusable so the window takes key input such as back while it is shown; the color
			// drawable paints the area around the items.
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(false);
			ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.alpha40_black));
			popupWindow.setBackgroundDrawable(dw);
			popupWindow.update();
		}

		public void setFilterClickListener(OnFilterClickListener filterClickListener) {
			this.filterClickListener = filterClickListener;
		}

		private void bindFilterItem(int type, View itemView) {
			itemView.setTag(type);
			itemView.setOnClickListener(itemClickListener);
		}

		private View.OnClickListener itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// bindFilterItem stored the tag as an Integer, so unboxing gives the type. The
				// window closes before the listener refreshes the list.
				int type = (Integer) v.getTag();
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				if (filterClickListener != null) {
					filterClickListener.onFilterClick(type);
				}
			}
		};

	}
}
