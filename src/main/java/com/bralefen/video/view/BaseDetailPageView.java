/*
 * Drives one detail page for a video or feed: it fetches the feed, binds it to the header,
 * description, labels, praise and comment counts and forward panel, handles taps on those
 * controls, and answers the play view's and comments view's queries through its own overridable
 * hooks. Data flows loadRelateFeed → requestVideo → VideoUtil.requestFeedDetail with this page as
 * listener → onResponse → applyFeedData → bindFeed, which derives currentFeed, authorBean,
 * praiseTargetFeed and originFeed from the stored feedData. onCreate must run before any binding
 * because it looks up every view, and setCommentsView, setPageCallback and setCustomContainer must
 * be called before the paths that use them. It registers on the user event bus in onCreate and
 * unregisters in onDestroy; follow, praise and forward results arrive in onEventMainThread, and
 * count changes are re-posted on the feed bus as FeedUpdateInfo.
 */
package com.bralefen.video.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.viewcontroller.BaseViewController;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.DeleteFocusInfo;
import com.bralefen.bean.FeedUpdateInfo;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.ForwardFeed;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.detail.view.DetailGuideView;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.env.AppEnv;
import com.bralefen.imchat.api.OpenAppNotificationApi;
import com.bralefen.main.home.view.VideoDeletePopupMenuNew;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.profile.ta.PersonalFromVideoDetailActivity;
import com.bralefen.share.ContentShareMenu;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.video.VideoDetailActivity;
import com.bralefen.video.callback.PageCallback;
import com.bralefen.video.callback.VideoDetailInputCallback;
import com.bralefen.video.callback.VideoPlayManager;
import com.bralefen.video.callback.VideoPlayCallback;
import com.bralefen.video.download.DownloadVideoDialog;
import com.bralefen.video.menu.VideoDetailMoreMenu;
import com.bralefen.video.utils.VideoUtil;
import com.bralefen.video.widget.FeedCommentDialogFragment;
import com.bralefen.video.widget.OnBottomSheetDialogFragmentListener;
import com.bralefen.video.widget.VideoDetailInputDisplayView;
import com.bralefen.views.TextViewWithFont;
import com.bralefen.views.live.HostFocusView;
import com.qihoo.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses supply onRelateIdChanged, getShareButton, isLiveMode and onShareMenuReady. Through
 * the listed interfaces this one object serves as the feed request listener, the delete-menu
 * listener, the play manager and the comments callbacks.
 */
public abstract class BaseDetailPageView extends BaseViewController implements View.OnClickListener,
		VideoDeletePopupMenuNew.DeleteVideoListener, ModelRequestListener, VideoPlayManager, VideoCommentsView.CommentsViewCallback, FeedCommentDialogFragment.OnCommentTotalChangeListener {
	public static final String LOG_TAG = "DetailPageView";
	/**
	 * Upper bound on tags added by bindLabels; bindLabels trims the list to one label first, so at
	 * most one tag is added there.
	 */
	private static final int MAX_TAG_COUNT = 20;

	private ViewGroup tagsContainer;
	private TextView hostNameView;
	private TextView hostDescView;

	private ImageView commentsIcon;
	private TextView commentsNumView;

	private ImageView praiseIcon;
	private TextView praiseNumView;

	/**
	 * Loaded from DetailGuideView in onCreate and set true by showSwitchGuide; while it is false,
	 * a normal close may show the switch guide instead of finishing.
	 */
	private boolean hasShownSwitchGuide;

	private TextView forwardNameView;
	protected String relateId;
	protected String fromSource;
	/**
	 * Feed exactly as returned by the request; praise, reply and repost counts are read from and
	 * written to this object, while the other feed fields below are derived from it in bindFeed.
	 */
	protected BaseFocusFeed feedData;

	protected long startTime;
	ViewGroup actionsContainer;
	protected VideoDetailInputDisplayView inputDisplayView;
	protected VideoCommentsView commentsView;

	public View giftView;

	protected boolean isMainActivityRunning;
	private boolean isFromHomepage = false;
	private String fromUid;

	protected VideoDetailMoreMenu moreMenu;
	protected ContentShareMenu shareMenu;
	protected PageCallback pageCallback;
	/**
	 * 1 if feedData arrived favorited, else 0; it is set only in applyFeedData, so later toggles
	 * do not change it.
	 */
	protected int praiseState = 0;
	protected ViewGroup liveStatusContainer;
	/**
	 * Feed whose author is followed by onFollowClicked and whose living id is used by
	 * onLivingClicked; chosen in bindFeed and cleared by resetFeed.
	 */
	BaseFocusFeed praiseTargetFeed = null;
	protected AuchorBean authorBean = null;

	/**
	 * Feed whose title and labels are shown; getAuthorUid reads its author for the report sent by
	 * resetFeed.
	 */
	BaseFocusFeed originFeed = null;
	private TextView forwardDescView;
	private LinearLayout forwardTagsContainer;
	private View checkOriginContainer;

	/**
	 * The feed last passed to bindFeed, unchanged; the forward panel, the check-origin tap and
	 * downloadVideo read it.
	 */
	BaseFocusFeed currentFeed;
	private VideoDetailHostView hostView;
	FeedCommentDialogFragment commentDialog;
	private AnimationDrawable liveStatusAnim;
	private boolean isTopBarHidden = false;
	/**
	 * Initial playback offset from the intent's "seek" extra, handed out once by
	 * consumeSeekPosition.
	 */
	private int seekPosition;
	private ViewGroup customContainer;

	private ViewGroup detailPageContainer;
	private FocusDeletedView focusDeletedView;
	private boolean isPaused = false;

	/**
	 * setOriginMode gives these two lists opposite visibilities; both lists are filled at the end
	 * of onCreate.
	 */
	private List<View> visibleOnOriginViews = new ArrayList<>();
	private List<View> hiddenOnOriginViews = new ArrayList<>();
	private View detailInfoView;
	private DownloadVideoDialog downloadDialog;
	private HttpTask requestTask;

	/**
	 * Attached to the share menu in shareFeed; a tap logs the share event and starts
	 * downloadVideo.
	 */
	private ContentShareMenu.DownloadVideoListener downloadListener = new ContentShareMenu.DownloadVideoListener() {
		@Override
		public void onDownload() {
			EventAgentWrapper.onShareButtonClick(AppEnv.getContext(), "video_download");
			downloadVideo();
		}
	};

	@Override
	public void onAsyncResponse(Object object) {
		// The cast means the request must deliver a BaseFocusFeed (or null); any other type throws
		// ClassCastException.
		onAsyncFeedLoaded((BaseFocusFeed) object);
	}

	@Override
	public void onResponse(Object object) {
		applyFeedData((BaseFocusFeed) object);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// greenrobot EventBus throws when the same subscriber registers twice, so registration is
		// skipped if it is already done.
		if (!EventBusManager.getInstance().getUserBus().isRegistered(this)) {
			EventBusManager.getInstance().getUserBus().register(this);
		}
		// Missing extras fall back to defaults: seek 0, not from homepage, main activity assumed
		// running; fromSource and fromUid stay null.
		Intent data = getActivity().getIntent();
		if (data != null) {
			fromSource = data.getStringExtra("from");
			seekPosition = data.getIntExtra("seek", 0);
			isFromHomepage = data.getBooleanExtra("is_from_homepage", false);
			fromUid = data.getStringExtra("from_uid");
			isMainActivityRunning = data.getBooleanExtra("is_main_activity_running", true);
			LivingLog.e("BaseDetailPageView", "hasActivityRunning=" + isMainActivityRunning);
		}
		detailPageContainer = (ViewGroup) findViewById(R.id.detail_page_container);
		hostView = (VideoDetailHostView) findViewById(R.id.host_info);
		// Only avatar taps act here, and only after bindFeed has set authorBean.
		hostView.setOnHostFocusClickListener(new HostFocusView.OnHostFocusClickListener() {
			@Override
			public void onAvatarClick() {
				if (authorBean == null) {
					return;
				}
				openPersonalPage(authorBean.uid);
			}

			@Override
			public void onLotteryClick(long l) {
			}

			@Override
			public void onFollowClick() {

			}
		});
		hostView.getFollowView().setOnClickListener(this);
		liveStatusContainer = (ViewGroup) findViewById(R.id.live_status);
		ImageView liveStatus = (ImageView) findViewById(R.id.img_live_status);
		// The cast requires the img_live_status drawable to be an AnimationDrawable;
		// bindLiveStatus starts it when the author is live.
		liveStatusAnim = (AnimationDrawable) liveStatus.getDrawable();
		findViewById(R.id.img_more).setOnClickListener(this);

		hostNameView = (TextView) findViewById(R.id.txt_host_name);
		hostDescView = (TextView) findViewById(R.id.txt_host_desc);
		tagsContainer = (ViewGroup) findViewById(R.id.tags_container);
		actionsContainer = (ViewGroup) findViewById(R.id.video_detail_actions);
		commentsIcon = (ImageView) findViewById(R.id.img_video_comments);
		commentsIcon.setOnClickListener(this);

		commentsNumView = (TextView) findViewById(R.id.txt_video_comments_num);
		commentsNumView.setVisibility(View.VISIBLE);

		praiseIcon = (ImageView) findViewById(R.id.img_video_praises);
		praiseIcon.setOnClickListener(this);
		praiseNumView = (TextView) findViewById(R.id.txt_video_praises_num);
		praiseNumView.setVisibility(View.VISIBLE);

		findViewById(R.id.img_video_share).setOnClickListener(this);
		findViewById(R.id.img_back).setOnClickListener(this);

		giftView = findViewById(R.id.video_gift);
		findViewById(R.id.img_video_gift).setOnClickListener(this);

		inputDisplayView = (VideoDetailInputDisplayView) findViewById(R.id.comment_imme_container);
		inputDisplayView.setInputDisplayCallback(this);

		hasShownSwitchGuide = DetailGuideView.isGuided(DetailGuideView.TAG_UNDOWN_SWITCH);

		detailInfoView = findViewById(R.id.video_detail_info);
		View forwardContainer = findViewById(R.id.forward_view_container);
		forwardNameView = (TextView) forwardContainer.findViewById(R.id.forward_name);
		forwardNameView.setOnClickListener(this);
		forwardDescView = (TextView) forwardContainer.findViewById(R.id.forward_desc);
		forwardTagsContainer = (LinearLayout) forwardContainer.findViewById(R.id.forward_tags_container);
		checkOriginContainer = forwardContainer.findViewById(R.id.check_origin_container);
		// Acts only for a ForwardFeed: a VideoFeed origin is opened and this activity finished,
		// while the origin event is logged for any forward feed.
		checkOriginContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(currentFeed == null || !(currentFeed instanceof ForwardFeed)){
					return;
				}
				ForwardFeed forward = (ForwardFeed) currentFeed;
				BaseFocusFeed target = forward.origin;
				if(target instanceof VideoFeed){
					ActivityJumpUtils.jumpVideo(getContext(), (VideoFeed) target);
					getActivity().finish();
				}
				EventAgentWrapper.onEvent(getContext(), "FeedDetail_Origin_Action", "relate_id", forward.relateid);
			}
		});

		// setOriginMode(true) hides the info, input and action views and shows the forward
		// container; setOriginMode(false) does the reverse.
		visibleOnOriginViews.add(detailInfoView);
		visibleOnOriginViews.add(inputDisplayView);
		visibleOnOriginViews.add(actionsContainer);
		hiddenOnOriginViews.add(forwardContainer);
	}

	/**
	 * Must be called before loadRelateFeed, resetFeed or any comment path, since those dereference
	 * commentsView. The view stays invisible until showCommentInput.
	 */
	public void setCommentsView(VideoCommentsView view) {
		this.commentsView = view;
		commentsView.setVisibility(View.INVISIBLE);
		commentsView.setCommentsViewCallback(this);
		commentsView.setPlayManager(this);
	}

	public void loadRelateFeed(String relateId) {
		LivingLog.print(LOG_TAG, "start:relateid:", relateId);
		// startTime marks the load start; the comments view gets the relate id at once while the
		// feed request is still pending.
		startTime = System.currentTimeMillis();
		this.relateId = relateId;
		requestVideo(relateId);
		commentsView.setRelateId(relateId);
	}

	private void requestVideo(String relateId) {
		// Cancels any request still running before a new one starts, so requestTask holds at most
		// the latest feed request.
		if (requestTask != null) {
			requestTask.cancel();
		}
		requestTask = VideoUtil.requestFeedDetail(relateId, this);
	}

	public void applyFeedData(BaseFocusFeed data) {
		feedData = data;
		// praiseState records the favorited flag at load time; a null feed counts as not
		// favorited.
		if (feedData != null && feedData.favorited) {
			praiseState = 1;
		} else {
			praiseState = 0;
		}
		// A null feed, or one without an author, is stored but not bound, so the views keep
		// whatever they showed before.
		if (data == null || data.author == null) {
			return;
		}
		bindFeed(data);
	}

	/**
	 * Hides the top bar and actions and stops paging; pageCallback must already be set.
	 * isTopBarHidden lets resetFeed restore the bar.
	 */
	protected void enterFullscreen() {
		isTopBarHidden = true;
		findViewById(R.id.top_bar).setVisibility(View.GONE);
		actionsContainer.setVisibility(View.GONE);
		pageCallback.disableScroll();
	}

	protected void exitFullscreen() {
		findViewById(R.id.top_bar).setVisibility(View.VISIBLE);
		actionsContainer.setVisibility(View.VISIBLE);
		isTopBarHidden = false;
	}

	public void setPageCallback(PageCallback pageCallback) {
		this.pageCallback = pageCallback;
	}

	// Resolves the author, the feed to praise and the feed whose title and labels are shown
	protected void bindFeed(BaseFocusFeed data) {
		// A null feed clears the three derived fields but leaves currentFeed and the views as they
		// were.
		if (data == null) {
			praiseTargetFeed = null;
			authorBean = null;
			originFeed = null;
			return;
		}
		currentFeed = data;
		boolean isOriginShown = false;
		// For a forward, origin mode is switched on whatever the origin type. Example: a forward
		// of VideoFeed v whose own origin is r gives authorBean = r.author, praiseTargetFeed = r,
		// originFeed = v.
		if (data instanceof ForwardFeed) {
			ForwardFeed forward = (ForwardFeed) data;
			// With a deleted origin the page goes fullscreen and returns before anything else is
			// bound, so the derived fields keep their previous values.
			if (forward.isOriginDeleted()) {
				enterFullscreen();
				return;
			}
			BaseFocusFeed origin = forward.origin;
			// A forward without an origin object uses itself as author source, praise target and
			// shown feed.
			if (origin == null) {
				authorBean = forward.author;
				praiseTargetFeed = forward;
				originFeed = forward;
			} else {
				if (origin instanceof VideoFeed) {
					VideoFeed videoFeed = (VideoFeed) origin;
					if (videoFeed.origin != null) {
						authorBean = videoFeed.origin.author;
						praiseTargetFeed = videoFeed.origin;
						isOriginShown = true;
					}
				}
				if (!isOriginShown) {
					authorBean = origin.author;
					praiseTargetFeed = origin;
				}
				originFeed = origin;
			}
			isOriginShown = true;
		} else {
			// A non-forward feed uses its own author and praise target, shows its own title and
			// labels, and keeps origin mode off.
			boolean hasOrigin = false;
			if (data instanceof VideoFeed) {
				VideoFeed video = (VideoFeed) data;
				if (video.isOriginDeleted()) {
					enterFullscreen();
					return;
				}
				if (video.origin != null) {
					authorBean = video.author;
					praiseTargetFeed = video;
					hasOrigin = true;
				}
			}
			if (!hasOrigin) {
				authorBean = data.author;
				praiseTargetFeed = data;
			}
			originFeed = data;
		}
		// Counts come from feedData rather than data, so feedData must already be set;
		// applyFeedData does this before calling here.
		onRelateIdChanged(data.getRealFeed().relateid);
		hostView.setDataFromFocusDetail(data, authorBean);
		bindLiveStatus(data);
		bindHostName(data);
		bindDescription(originFeed);
		bindLabels(originFeed);
		setPraises(feedData.praises, feedData.favorited);
		setOriginMode(isOriginShown);
		// Fills the forward panel from currentFeed after the main views are bound.
		onDoubleClick();
	}

	/**
	 * Fills the forward panel from currentFeed: "@" plus the author's verified name, the title,
	 * and the first origin label as a tag. Each part is hidden when it is empty.
	 */
	private void onDoubleClick() {
		if(currentFeed == null){
			return;
		}
		if(currentFeed.author != null && !TextUtils.isEmpty(currentFeed.author.getVerifiedName())){
			forwardNameView.setVisibility(View.VISIBLE);
			forwardNameView.setText("@" + currentFeed.author.getVerifiedName());
		}else{
			forwardNameView.setVisibility(View.GONE);
		}
		if(TextUtils.isEmpty(currentFeed.title)){
			forwardDescView.setVisibility(View.GONE);
		}else{
			forwardDescView.setVisibility(View.VISIBLE);
			forwardDescView.setText(currentFeed.title);
		}
		String label = getOriginLabel(currentFeed);
		if(TextUtils.isEmpty(label)){
			forwardTagsContainer.setVisibility(View.GONE);
		}else{
			forwardTagsContainer.setVisibility(View.VISIBLE);
			forwardTagsContainer.removeAllViews();
			View view = createTagView(LayoutInflater.from(getContext()), label);
			forwardTagsContainer.addView(view);
		}
	}

	/**
	 * Returns a label only for a ForwardFeed whose origin has a non-empty label list, and then it
	 * is the origin's first label; otherwise it returns null.
	 */
	private String getOriginLabel(BaseFocusFeed feed) {
		if (feed instanceof ForwardFeed) {
			ForwardFeed forward = (ForwardFeed) feed;
			if(forward.origin != null && forward.origin.labels != null && forward.origin.labels.size() > 0){
				return forward.origin.labels.get(0);
			}
		}
		return null;
	}

	private void setOriginMode(boolean isOriginShown) {
		if(isOriginShown){
			// currentFeed is non-null here because bindFeed sets it before calling this.
			EventAgentWrapper.onEvent(getContext(), "FeedDetail_Origin_Exposure", "relate_id", currentFeed.relateid);
		}
		int visibility = isOriginShown? View.GONE: View.VISIBLE;
		int forwardVisibility = isOriginShown? View.VISIBLE: View.GONE;
		for(View v: visibleOnOriginViews){
			v.setVisibility(visibility);
		}
		for(View v: hiddenOnOriginViews){
			v.setVisibility(forwardVisibility);
		}
	}

	/**
	 * Handles only VideoFeed; other feed types leave hostNameView untouched. A video recorded from
	 * a live room shows the room host's name inside the "录制于@%s的直播间" format, and the tap opens
	 * that host. A plain video shows "@" plus its own author's name.
	 */
	private void bindHostName(BaseFocusFeed feed) {
		if (feed == null) {
			return;
		}
		if (feed instanceof VideoFeed) {
			final VideoFeed videoFeed = (VideoFeed) feed;
			if (videoFeed.origin != null && videoFeed.origin.author != null) {
				String name = videoFeed.origin.author.getVerifiedName();
				// An empty verified name for the origin author leaves the view exactly as it was,
				// including its visibility.
				if (!TextUtils.isEmpty(name)) {
					hostNameView.setVisibility(View.VISIBLE);
					hostNameView.setText(String.format("录制于@%s的直播间", name));
					hostNameView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							ActivityJumpUtils.jumpPersonal(getContext(), videoFeed.origin.author.getUid());
						}
					});
				}
			} else if (videoFeed.author != null) {
				hostNameView.setVisibility(View.VISIBLE);
				hostNameView.setText(String.format("@%s", videoFeed.author.getVerifiedName()));
				hostNameView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ActivityJumpUtils.jumpPersonal(getContext(), videoFeed.author.getUid());
					}
				});
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Follow status is reloaded on every resume, because it may have changed on another
		// screen.
		hostView.loadFollowStatus();
		isPaused = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Reported to the play views through isPaused.
		isPaused = true;
	}

	@Override
	public boolean isPaused() {
		return isPaused;
	}

	@Override
	public boolean isCommentsShowing() {
		return commentsView.isCommentsShowing();
	}

	// Returns the seek position from the intent once, then resets it
	@Override
	public int consumeSeekPosition() {
		// Example: an intent seek of 5000 gives 5000 on the first call and 0 on every later call.
		int result = seekPosition;
		seekPosition = 0;
		return result;
	}

	/**
	 * Adds a new overlay centred in the page container on each call; its close control reports to
	 * this page's onClick.
	 */
	protected void showFocusDeleted(String tip) {
		focusDeletedView = new FocusDeletedView(getActivity());
		focusDeletedView.setCloseClickListener(this);
		focusDeletedView.setTip(tip);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		detailPageContainer.addView(focusDeletedView, params);
	}

	protected void hideFocusDeleted() {
		if (focusDeletedView == null) {
			return;
		}
		detailPageContainer.removeView(focusDeletedView);
		// Nulling the field makes a repeated hideFocusDeleted a no-op.
		focusDeletedView = null;
	}

	protected void setPraises(long praises, boolean liked) {
		// Negative counts display as zero; for example, -1 shows as "0".
		if (praises < 0) {
			praises = 0;
		}
		praiseNumView.setText(NumberUtils.formatNumber(praises));
		int resId = liked ? R.drawable.video_details_liked_number : R.drawable.video_details_like_number;
		praiseIcon.setImageResource(resId);
	}

	/**
	 * Live status is taken from the origin author of a VideoFeed that has an origin, otherwise
	 * from the video's own author. A non-zero living value is passed as the live-room id when
	 * jumping, and any non-video feed hides the container.
	 */
	private void bindLiveStatus(BaseFocusFeed feed) {
		final AuchorBean author;
		if (feed instanceof VideoFeed) {
			BaseFocusFeed origin = ((VideoFeed) feed).origin;
			if (origin != null) {
				author = origin.author;
			} else {
				author = feed.author;
			}
		} else {
			author = null;
		}

		if (author != null && author.living != 0) {
			liveStatusContainer.setVisibility(View.VISIBLE);
			if (liveStatusAnim != null) {
				liveStatusAnim.start();
			}
			final long living = author.living;
			liveStatusContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ActivityJumpCenter.jumpWithSource(getActivity(), String.valueOf(living), Events.VideoFrom.SMALL_VIDEO.name());
				}
			});
		} else {
			if (author != null && !TextUtils.equals(author.getUid(), UserUtils.getUserId())) {
				liveStatusContainer.setVisibility(View.GONE);
			} else {
				liveStatusContainer.setVisibility(View.GONE);
			}
		}
	}

	private void bindDescription(BaseFocusFeed feed) {
		if (feed == null) {
			hostDescView.setVisibility(View.GONE);
			return;
		}
		if (TextUtils.isEmpty(feed.title)) {
			hostDescView.setVisibility(View.GONE);
		} else {
			hostDescView.setVisibility(View.VISIBLE);
			hostDescView.setText(feed.title);
		}
	}

	private void bindLabels(BaseFocusFeed feed) {
		// A null feed or an empty label list hides the tag row completely.
		if (feed == null || Utils.isEmpty(feed.labels)) {
			tagsContainer.setVisibility(View.GONE);
			return;
		}
		tagsContainer.setVisibility(View.VISIBLE);
		tagsContainer.removeAllViews();
		List<String> labels = feed.labels;
		// Only the first label is shown
		if (Utils.sizeOf(labels) > 1) {
			List<String> list = new ArrayList<>();
			list.add(labels.get(0));
			labels = list;
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Empty labels are skipped rather than added as blank tags.
		for (int i = 0; i < labels.size() && i < MAX_TAG_COUNT; i++) {
			String label = labels.get(i);
			if (TextUtils.isEmpty(label)) {
				continue;
			}
			View tagView = createTagView(inflater, label);
			tagsContainer.addView(tagView);
		}
	}

	/**
	 * Inflating against tagsContainer without attaching creates LinearLayout params, which the
	 * cast below requires. The same view is also added to forwardTagsContainer. A tap opens the
	 * feed list for that label, and each tag gets a 6dp right margin.
	 */
	private View createTagView(LayoutInflater inflater, final String label) {
		View tagView = inflater.inflate(R.layout.video_detail_tag, tagsContainer, false);
		TextViewWithFont tag = (TextViewWithFont) tagView.findViewById(R.id.txt_tag);
		tag.setText(label);
		tag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityJumpUtils.jumpVideoFeedActivity(getContext(), label);
			}
		});
		int margin = DisplayUtils.dip2px(6.0F);
		LinearLayout.LayoutParams tagLayoutParams = (LinearLayout.LayoutParams) tagView.getLayoutParams();
		tagLayoutParams.setMargins(0, 0, margin, 0);
		return tagView;
	}

	protected void closePage() {
		close(false);
	}

	@Override
	public void close(boolean fromDelete) {
		LivingLog.print(LOG_TAG, "close:mHasSwitchGuied:", hasShownSwitchGuide, "fromDelete:", fromDelete);
		if (fromDelete) {
			pageCallback.onFinishRequested();
			return;
		}
		if (!hasShownSwitchGuide && pageCallback.getCount() > 1) {
			showSwitchGuide();
		} else {
			pageCallback.onFinishRequested();
		}
	}

	/**
	 * The flag is set before the guide is shown, so the next close finishes. The guide covers the
	 * custom container, which must already be set, and on dismissal it is removed and the page
	 * callback reschedules its own guide.
	 */
	private void showSwitchGuide() {
		if (pageCallback.getCount() <= 1) {
			return;
		}
		hasShownSwitchGuide = true;
		pageCallback.cancelGuide();
		final ViewGroup container = getCustomContainer();
		final DetailGuideView guideView = new DetailGuideView(getActivity());
		guideView.setDetailGuideListener(new DetailGuideView.DetailGuideListener() {
			@Override
			public void onGuideDismissed() {
				container.removeView(guideView);
				pageCallback.scheduleGuide();
				pageCallback.setGuideView(null);
			}
		});
		guideView.showGuide("tag_undown_switch");
		container.addView(guideView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		pageCallback.setGuideView(guideView);
	}

	@Override
	public boolean isActivityAvailable() {
		return Utils.isActivityValid(getActivity());
	}

	@Override
	public boolean isPageActive() {
		return pageCallback.isPageActive();
	}

	@Override
	public void onCommentCountChanged(int numOfComment) {
		commentsNumView.setText(NumberUtils.formatCount(numOfComment));
	}

	@Override
	public ViewGroup getCustomContainer() {
		return customContainer;
	}

	abstract protected void onRelateIdChanged(String relateId);

	@Override
	public BaseFocusFeed getFeed() {
		return feedData;
	}

	@Override
	public boolean handleBackPressed() {
		return false;
	}

	@Override
	public void onClose() {
		commentsView.hide();
		pageCallback.onCommentsClosed();
	}

	@Override
	public void setHasNext(boolean hasNext) {
	}

	/**
	 * Returns "" when there is no shown feed or it has no author.
	 */
	private String getAuthorUid() {
		if (originFeed != null && originFeed.author != null) {
			return originFeed.author.getUid();
		}
		return "";
	}

	/**
	 * Returns "screen" for a video recorded from a live room, "origin" for any other video, and ""
	 * when feedData is not a video.
	 */
	private String getVideoSourceType() {
		VideoFeed originFeed = VideoUtil.toVideoFeed(feedData);
		if (originFeed == null) {
			return "";
		}
		return originFeed.isRecordFromLive() ? "screen" : "origin";
	}

	@Override
	public void onPlayStart() {
	}

	@Override
	public void onPlayPause() {
	}

	@Override
	public void onPlayResume() {
	}

	@Override
	public boolean isPlayCompleted() {
		return false;
	}

	@Override
	public void onPlayComplete() {

	}

	@Override
	public void onPlayError() {
	}

	@Override
	public void onBufferingStart() {

	}

	@Override
	public void onBufferingEnd() {
	}

	@Override
	public void onProgressUpdate(int position, int total) {
	}

	@Override
	public void setPlayView(VideoDetailPlayView view) {
	}

	@Override
	public void onPlayStateChanged(boolean playing) {
	}

	@Override
	public void onSeekComplete() {
	}

	@Override
	public void onRenderStart() {
	}

	/**
	 * The report runs first because it reads feedData, relateId and originFeed, which are cleared
	 * or reused just after. currentFeed and originFeed themselves are not cleared.
	 */
	public void resetFeed() {
		onVideoInfoReport(getVideoSourceType(), relateId, getAuthorUid(), fromSource);
		feedData = null;
		authorBean = null;
		praiseTargetFeed = null;
		commentsView.clearComments();
		praiseIcon.setSelected(false);
		setPraises(0, false);
		if (isTopBarHidden) {
			exitFullscreen();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.delete_video_close:
				closePage();
				break;
			case R.id.img_back:
				// When the detail page was launched without the main activity, the main activity
				// is started with "hotnewfeeds" before this page closes.
				if (!isMainActivityRunning) {
					VideoUtil.startMainActivity(getActivity(), "hotnewfeeds");
				}
				closePage();
				break;
			case R.id.img_video_praises:
				onPraiseClicked();
				break;
			case R.id.img_video_share:
				onShareClicked();
				break;
			case R.id.img_video_comments:
				showCommentDialog();
				break;
			case R.id.img_video_gift:
				// Without a network connection a toast is shown and no panel opens; showGiftPanel
				// here does nothing unless a subclass overrides it.
				if (!HttpUtils.isNetworkAvailable(getActivity())) {
					ToastUtils.show(getActivity(), R.string.network_disabled);
					return;
				}
				showGiftPanel(21);
				break;
			case R.id.txt_host_name:
				openHostPersonal();
				break;
			case R.id.forward_name: {
				if (currentFeed != null && currentFeed.author != null && !TextUtils.isEmpty(currentFeed.author.uid)) {
					ActivityJumpUtils.jumpPersonal(getContext(), currentFeed.author.uid);
				}
				break;
			}
			case R.id.live_status:
				onLivingClicked();
				break;
			case R.id.text_host_follow:
				// The follow result arrives later in onEventMainThread as type 3.
				onFollowClicked(feedData, hostView.getFollowView());
				break;
		}
	}

	protected void showGiftPanel(int giftType) {
	}

	protected void openHostPersonal() {
		if (authorBean == null) {
			return;
		}
		openPersonalPage(authorBean.uid);
	}

	void openPersonalPage(String uid) {
		openPersonal(uid, false);
	}

	// Coming from the same user's homepage, finishing returns there instead of opening it again
	void openPersonal(String uid, boolean isMe) {
		// Example: opened from the homepage of uid "42" with fromUid "42", opening "42" with isMe
		// false finishes this activity instead of stacking a new profile; opening "7" starts a new
		// profile page.
		if (isFromHomepage && TextUtils.equals(uid, fromUid)) {
			if (!isMe) {
				// The cast requires the controller's context to be an Activity.
				Activity activity = (Activity) this.getContext();
				activity.finish();
			}
		} else {
			PersonalFromVideoDetailActivity.start2(getContext(), uid, fromSource, 0);
		}
	}

	/**
	 * Returns true, after showing a toast of the origin's type label followed by the given tip,
	 * only when feedData is a ForwardFeed with a deleted origin.
	 */
	private boolean checkOriginDeleted(String notExitTip) {
		if(feedData instanceof ForwardFeed){
			if(((ForwardFeed) feedData).isOriginDeleted()){
				String label = VideoUtil.getFeedTypeLabel((BaseFeed) ((ForwardFeed) feedData).origin);
				String tip = label + notExitTip;
				ToastUtils.show(getActivity(), tip);
				return true;
			}
		}
		return false;
	}

	private void onShareClicked() {
		if (feedData == null) {
			return;
		}
		String tip = StringUtils.getString(R.string.not_exit_can_not_share);
		if (checkOriginDeleted(tip)) {
			return;
		}
		EventAgentWrapper.onEvent(getActivity(), "detail_bottom_share_event");
		shareFeed(feedData);
	}

	protected abstract ImageView getShareButton();

	/**
	 * The checks run in this order: login first, then loaded data, then the deleted-origin check.
	 */
	private void onPraiseClicked() {
		if (!UserUtils.isLogin()) {
			ActivityJumpUtils.jumpLoginActivity((Activity) getContext());
			return;
		}
		if (feedData == null) {
			return;
		}
		String tip = StringUtils.getString(R.string.video_not_exit_tip);
		if (checkOriginDeleted(tip)) {
			return;
		}
		EventAgentWrapper.onEvent(getActivity(), "detail_bottom_praise_event");
		togglePraise(feedData);
	}

	/**
	 * Opens the inline comments view; onClose hides it again and notifies pageCallback.
	 */
	private void showCommentInput() {
		if (feedData == null) {
			return;
		}
		String tip = StringUtils.getString(R.string.not_exit_can_not_comment);
		if (checkOriginDeleted(tip)) {
			return;
		}
		commentsView.setVisibility(View.VISIBLE);
		commentsView.show();
		pageCallback.onCommentsOpened();
	}

	private void showCommentDialog() {
		if (feedData == null) {
			return;
		}
		String tip = StringUtils.getString(R.string.not_exit_can_not_comment);
		if (checkOriginDeleted(tip)) {
			return;
		}
		// One dialog instance is reused across opens, with its feed info refreshed each time; the
		// listeners are set again on every show.
		if (commentDialog == null) {
			commentDialog = FeedCommentDialogFragment.newInstance(feedData.relateid, String.valueOf(feedData.type), 1, feedData.getAuthorId(), "video");
		} else {
			commentDialog.setFeedInfo(feedData.relateid, String.valueOf(feedData.type), feedData.getAuthorId(), "video");
		}
		commentDialog.setCommentTotalChangeListener(this);
		commentDialog.show(((VideoDetailActivity) getActivity()).getSupportFragmentManager(), FeedCommentDialogFragment.getFragmentTag());
		commentDialog.setDismissListener(new OnBottomSheetDialogFragmentListener() {
			@Override
			public void onDismiss() {
				LivingLog.e(LOG_TAG, "FeedCommentDialogFragment消失了!");
				// Pairs with the onCommentsOpened call below, so pageCallback sees each open
				// matched by a close.
				BaseDetailPageView.this.pageCallback.onCommentsClosed();
			}
		});
		pageCallback.onCommentsOpened();
	}

	@Override
	public void onCommentTotalChanged(int commentTotal) {
		// The new total is stored on feedData before posting, so other screens receive the same
		// count.
		if (feedData == null) {
			return;
		}
		commentsNumView.setText(NumberUtils.formatCount(commentTotal));
		feedData.replies = (long) commentTotal;
		EventBusManager.getInstance().getFeedBus().post(new FeedUpdateInfo(feedData.relateid, feedData.praises, feedData.replies));
	}

	public void addReplies(int num) {
		// feedData must be non-null here.
		feedData.replies += (long) num;
		commentsNumView.setText(NumberUtils.formatNumber(feedData.replies));
		EventBusManager.getInstance().getFeedBus().post(new FeedUpdateInfo(feedData.relateid, feedData.praises, feedData.replies));
	}

	/**
	 * The checks run in this order: network, then feed, then login. The follow targets
	 * praiseTargetFeed's author, not the feed passed in, and the button is hidden before the
	 * result arrives.
	 */
	private void onFollowClicked(BaseFocusFeed feed, View follow) {
		EventAgentWrapper.onEvent(getContext(), "video_detail_payattention");
		if (!NetworkUtils.isNetworkConnected(getActivity())) {
			ToastUtils.show(BaseApplication.getContext(), BaseApplication.getContext().getResources().getString(R.string.world_rpkg_tip_noline));
			return;
		}
		if (feed == null) {
			return;
		}
		if (UserUtils.isLogin()) {
			UserNetHelper.follow(praiseTargetFeed.author.uid, praiseTargetFeed.relateid, "video");
			follow.setVisibility(View.GONE);
			OpenAppNotificationApi.getInstance().notifyIfNeeded(getContext());
		} else {
			ActivityJumpUtils.jumpLoginActivity((Activity) getContext());
		}

	}

	public abstract boolean isLiveMode();

	private void onLivingClicked() {
		EventAgentWrapper.onEvent(getContext(), "video_detail_enter_living");
		// praiseTargetFeed.relateid is replaced by the living id before the jump, so later follow
		// requests send that value; the jump happens only for a non-zero living id.
		praiseTargetFeed.relateid = String.valueOf(praiseTargetFeed.author.living);
		if (praiseTargetFeed.author.living != 0) {
			ActivityJumpCenter.jumpWithSource(getActivity(), String.valueOf(praiseTargetFeed.author.living), Events.VideoFrom.SMALL_VIDEO.name());
		}
	}

	protected void showMoreMenu(Activity activity, BaseFocusFeed feed, String from, String via,
								VideoDeletePopupMenuNew.DeleteVideoListener listener) {
		if (feed == null) {
			return;
		}
		moreMenu = VideoUtil.showMoreMenu(activity, feed, from, via, listener);
	}

	@Override
	public void togglePraise(BaseFocusFeed feedData) {
		if (!UserUtils.isLogin()) {
			ActivityJumpUtils.jumpLoginActivity(getActivity());
			return;
		}
		if (feedData != null) {
			String originId = "";
			if (feedData instanceof ForwardFeed) {
				ForwardFeed forwardFeed = (ForwardFeed) feedData;
				if (forwardFeed.isOriginDeleted()) {
					ToastUtils.show(getActivity(), StringUtils.getString(R.string.dynamic_deleted));
					return;
				}
				originId = forwardFeed.getOriginId();
			}
			String relateId = feedData.relateid;
			if (!TextUtils.isEmpty(relateId)) {
				LivingLog.e(LOG_TAG, "点击操作之前currentPrase=" + praiseState + ",data.favorited=" + feedData.favorited + ",mData.praises=" + this.feedData.praises);
				if (praiseState == 1) {
					if (!feedData.favorited) {
						feedData.favorited = true;
						setPraises(this.feedData.praises + 1, true);
						VideoUtil.animateBounce(getShareButton());

						UserHttpManager.getInstance().praise(relateId, originId);
					} else {
						feedData.favorited = false;
						setPraises(this.feedData.praises - 1, false);
						UserHttpManager.getInstance().cancelPraise(relateId, originId);
					}
				} else {
					if (!feedData.favorited) {
						feedData.favorited = true;
						setPraises(this.feedData.praises + 1, true);
						VideoUtil.animateBounce(getShareButton());
						UserHttpManager.getInstance().praise(relateId, originId);
					} else {
						feedData.favorited = false;
						setPraises(this.feedData.praises - 1, false);
						UserHttpManager.getInstance().cancelPraise(relateId, originId);
					}
				}
				LivingLog.e(LOG_TAG, "点击操作之后currentPrase=" + praiseState + ",data.favorited=" + feedData.favorited + ",mData.praises=" + this.feedData.praises);
			}
		}
	}

	@Override
	public boolean isMyFeed() {
		// True only when feedData's author uid equals the logged-in user's id.
		return feedData != null && feedData.author != null && TextUtils.equals(feedData.author.getUid(), UserUtils.getUserId());
	}

	private boolean isActivityFinishing() {
		return getActivity().isFinishing();
	}

	/**
	 * Delivered on the main thread and ignored once the activity is finishing. The cases handled
	 * are bean types 3, 4, 12, 46 and 11, and errno 0 means success.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UserBean bean) {
		if (isActivityFinishing()) {
			return;
		}
		boolean isSuccess = bean.errno == 0;
		switch (bean.type) {
			case 3: { // follow
				if (isSuccess) {
					ToastUtils.show(getActivity(), R.string.toast_focus_success);
					setHostFollowed(true);
				} else {
					// For this errno, the server's own message is shown instead of the generic
					// failure text.
					if (bean.errno == 1136) {
						ToastUtils.show(BaseApplication.getContext(), bean.errmsg);
					} else {
						ToastUtils.show(getActivity(), R.string.toast_operation_failed);
					}
				}
				break;
			}
			case 4: { // unfollow
				if (isSuccess) {
					ToastUtils.show(getActivity(), R.string.toast_focus_cancel_success);
					setHostFollowed(false);
				} else {
					ToastUtils.show(getActivity(), R.string.toast_operation_failed);
				}
				break;
			}
			case 12: { // praise
				if (isSuccess) {
					increasePraise();
				} else if (bean.errno == -1) {
					ToastUtils.show(getActivity(), R.string.toast_operation_failed);
				} else if (bean.errno == 1801) {
					increasePraise();
					ToastUtils.show(getActivity(), R.string.toast_had_praise);
				} else {
					ToastUtils.show(getActivity(), R.string.toast_had_praise);
				}
				// After any praise result the current counts are posted so other lists stay in
				// step.
				if (feedData != null) {
					FeedUpdateInfo info = new FeedUpdateInfo(feedData.relateid, feedData.praises, feedData.replies);
					EventBusManager.getInstance().getFeedBus().post(info);
				}
				break;
			}
			case 46: { // cancel praise
				if (bean.errno == 0) {
					decreasePraise();
				} else if (bean.errno != 1800) {
					ToastUtils.show(getActivity(), R.string.toast_operation_failed);
				} else {
					// This errno both lowers the count and shows the not-praised toast.
					decreasePraise();
					ToastUtils.show(getActivity(), R.string.toast_had_not_praised);
				}
				if (feedData != null) {
					FeedUpdateInfo info = new FeedUpdateInfo(feedData.relateid, feedData.praises, feedData.replies);
					EventBusManager.getInstance().getFeedBus().post(info);
				}
				break;
			}
			case 11: { // forward
				if (isSuccess) {
					increaseReposts();
					ToastUtils.show(getActivity(), R.string.toast_farword_success);
				} else if (bean.errno == 1508) {
					ToastUtils.show(getActivity(), R.string.toast_had_farword);
				} else {
					ToastUtils.show(getActivity(), R.string.toast_forward_failed);
				}
				break;
			}
		}
	}

	@Override
	public boolean isMuted() {
		return false;
	}

	@Override
	public boolean isLooping() {
		return false;
	}

	@Override
	public boolean isFullScreen() {

		return false;
	}

	@Override
	public boolean isLandscape() {
		return false;
	}

	@Override
	public void onCommentClick(boolean show_replay) {
		ActivityJumpUtils.jumpLoginActivity(getActivity());
	}

	@Override
	public void onPlayStop() {

	}

	@Override
	public void onSurfaceReady() {

	}

	private void setHostFollowed(boolean followed) {
		if (feedData == null) {
			return;
		}
		// Assumes feedData.author is non-null.
		feedData.author.followed = followed;
	}

	private void decreasePraise() {
		if (feedData == null) {
			return;
		}
		// Stops at zero, so the stored count never goes below 0 here; for example, 1 becomes 0 and
		// a further call leaves it at 0.
		if (feedData.praises <= 0) {
			return;
		}
		feedData.favorited = false;
		if (praiseState == 1) {
			setPraises(feedData.praises -= 1, false);
		} else {
			setPraises(feedData.praises -= 1, false);
		}
		feedData.favorited = false;
	}

	private void increaseReposts() {
		if (feedData == null) {
			return;
		}
		// For a forward, the repost is counted on the real feed that getRealFeed returns.
		if (feedData instanceof ForwardFeed) {
			ForwardFeed forwardFeed = (ForwardFeed) feedData;
			forwardFeed.getRealFeed().reposts += 1;
		} else {
			feedData.reposts += 1;
		}
	}

	/**
	 * Stores the incremented count in feedData and shows it; this completes the display-only
	 * change made by togglePraise.
	 */
	private void increasePraise() {
		if (feedData == null) {
			return;
		}
		feedData.favorited = true;
		if (praiseState == 1) {
			setPraises(feedData.praises += 1, true);
		} else {
			setPraises(feedData.praises += 1, true);
		}
		feedData.favorited = true;
	}

	/**
	 * Hook for the listener's async path; it does nothing here.
	 */
	public void onAsyncFeedLoaded(BaseFocusFeed data) {
	}


	@Override
	public boolean isFinishing() {
		return getActivity() != null && getActivity().isFinishing();
	}

	@Override
	public void onVideoPrepared() {

	}

	@Override
	public void onRelease() {

	}

	@Override
	public void onReplay() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so the bus no longer delivers events to a
		// destroyed page.
		if (EventBusManager.getInstance().getUserBus().isRegistered(this)) {
			EventBusManager.getInstance().getUserBus().unregister(this);
		}
	}

	protected abstract void onShareMenuReady(ContentShareMenu shareMenu);

	@Override
	public void shareFeed(BaseFocusFeed feed) {
		EventAgentWrapper.onShareButtonClick(AppEnv.getContext(), "video_details");
		if (feed != null) {
			if(feed.isForwardAndOriginDeleted()){
				ToastUtils.show(getActivity(), StringUtils.getString(R.string.dynamic_deleted));
				return;
			}
			AuchorBean authorBean = feed.author;
			// A forwarded feed shares its origin
			if(feed instanceof ForwardFeed){
				ForwardFeed forwardFeed = (ForwardFeed) feed;
				if(forwardFeed.origin != null){
					feed = forwardFeed.origin;
					if(feed.author != null){
						authorBean = feed.author;
					}
				}
			}

			String uid = authorBean.getUid();
			String nickname = authorBean.getVerifiedName();
			if (shareMenu == null) {
				shareMenu = new ContentShareMenu(getActivity(), "video_details");
			}
			onShareMenuReady(shareMenu);
			if (shareMenu.setFeed(feed.type, feed, uid, nickname, authorBean)) {
				shareMenu.setDownloadListener(downloadListener);
				shareMenu.show4();
			} else {
				ToastUtils.show(getActivity(), StringUtils.getString(R.string.focus_share_unsupport, new Object[0]));
			}
		}
	}

	/**
	 * Hook called by resetFeed with the source type, relate id, author uid and entry source.
	 */
	protected void onVideoInfoReport(String type, String relateId, String uid, String from) {

	}

	protected Window getWindowCompat() {
		return getActivity().getWindow();
	}

	@Override
	public void onDeleteStart() {
	}

	@Override
	public void onDeleteFailed(int error, String msg) {
		ToastUtils.show(getActivity(), msg);
	}

	@Override
	public void onDeleteSuccess(Object object) {
		// Posts the deletion so other lists can drop the feed, then closes with fromDelete true,
		// which skips the switch guide.
		BaseFocusFeed feed = (BaseFocusFeed) object;
		DeleteFocusInfo info = new DeleteFocusInfo(feed);
		EventBusManager.getInstance().getFeedBus().post(info);
		close(true);
	}

	public void setCustomContainer(ViewGroup customContainer) {
		this.customContainer = customContainer;
	}

	public void resetInput() {
		inputDisplayView.loadAvatar();
		commentsView.resetInputDisplay();
	}

	/**
	 * The dialog is created lazily and reused; nothing downloads unless currentFeed is a
	 * VideoFeed.
	 */
	private void downloadVideo() {
		if (downloadDialog == null) {
			downloadDialog = new DownloadVideoDialog(getContext());
		}
		if (currentFeed != null && currentFeed instanceof VideoFeed) {
			final VideoFeed videoFeed = (VideoFeed) currentFeed;
			downloadDialog.download(videoFeed);
		}
	}

	// The play views call the page under these names; each answers through the page's own method.
	@Override
	public boolean isFullScreenMode() {
		return isFullScreen();
	}

	@Override
	public boolean isPortraitMode() {
		return !isLandscape();
	}

	@Override
	public boolean isLoopMode() {
		return isLooping();
	}

	@Override
	public boolean isForeground() {
		return isPageActive();
	}

	@Override
	public boolean isReleased() {
		return isFinishing();
	}

	@Override
	public boolean isAuthor() {
		return isMyFeed();
	}

	@Override
	public boolean isPraiseDisabled() {
		// Praise is reported as disabled whenever isInteractionAllowed returns false.
		return !isInteractionAllowed();
	}

	@Override
	public boolean isCompleted() {
		return isPlayCompleted();
	}

	@Override
	public boolean isCommentsFeedShowing() {
		return isCommentsShowing();
	}

	@Override
	public boolean isInputShowing() {
		return isInputPanelShown();
	}

	@Override
	public VideoPlayCallback getVideoPlayCallback() {
		return getPlayCallback();
	}

	@Override
	public VideoDetailInputCallback getInputView() {
		return getInputController();
	}

	@Override
	public int getPlayPosition() {
		return getCurrentProgress();
	}

	@Override
	public boolean canPlayNext() {
		return pageCallback.hasNextVideo();
	}

	@Override
	public void playNext() {
		pageCallback.playNext();
	}

	@Override
	public void seekTo(int targetPosition) {
		onVideoSeekProgress(targetPosition);
	}

	@Override
	public void startTracking() {
		onVideoSeekStart();
	}

	@Override
	public void stopTracking() {
	}

	@Override
	public void onSingleTap() {
		onVideoSingleTap();
	}

	@Override
	public void enterFullScreen() {
		// Applies the base fullscreen layout first, then the subclass hook.
		enterFullscreen();
		onFullScreenEnter();
	}

	@Override
	public void switchToFullScreen() {
		enterFullScreen();
	}

	@Override
	public void exitFullScreen() {
		exitFullscreen();
		onFullScreenExit();
	}

	@Override
	public void exitPlay(boolean fromDelete) {
		close(fromDelete);
	}

	@Override
	public void setPlaying(boolean playing) {
		onPlayStateChanged(playing);
	}

	@Override
	public void onPlayStateChanged() {
		// A null play callback counts as not playing.
		onPlayStateChanged(getPlayCallback() != null && getPlayCallback().isVideoPlaying());
	}

	@Override
	public void onVideoComplete() {
		onPlayComplete();
	}

	@Override
	public void onVideoProgress(int position, int total) {
		onProgressUpdate(position, total);
	}

	@Override
	public void onVideoSizeChanged(int width, int height) {
	}

	@Override
	public void onControllerShow() {
	}

	@Override
	public void onControllerShown() {
	}

	@Override
	public void updateControllerState() {
	}

	@Override
	public void showCommentsFeed() {
		showCommentInput();
	}

	@Override
	public void showInput(boolean show) {
		// true opens the input with the keyboard; false hides it.
		if (show) {
			getInputController().showWithKeyboard();
		} else {
			getInputController().hideInput();
		}
	}

	@Override
	public void onCommentSuccess() {
	}

	@Override
	public void onLoginRequired(boolean showReply) {
		// Routes to onCommentClick, which opens the login screen.
		onCommentClick(showReply);
	}
}
