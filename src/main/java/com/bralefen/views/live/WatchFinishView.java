/*
 * Shows the end-of-watch screen for a viewer. It has an anchor card (avatar, name, gender, level
 * badges, location, blurred backdrop and follow button), a two-column grid of up to eight
 * recommended feeds, and a strip of up to three moment items. Callers push data in through
 * setmAuchorBean, setGuessFeeds and setWonderfulMoments. setGuessFeeds drops the anchor's own
 * feeds by uid, so it only filters once setmAuchorBean has run. A follow tap only sends a request;
 * the result comes back as a UserBean over the event bus, which this view receives only while
 * attached, and that handler updates anchor.followed and the button.
 */
package com.bralefen.views.live;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.utils.DensityUtil;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.manager.EventBusManager;
import com.bralefen.moment.bean.MomentBean;
import com.bralefen.moment.bean.MomentItemBean;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.HostLevelView;
import com.bralefen.views.MyNoScrollListView;
import com.bralefen.views.TextViewWithBlodFont;
import com.bralefen.views.UserLevelView;
import com.bralefen.views.listview.grid.BaseGridAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WatchFinishView extends LinearLayout implements View.OnClickListener {
	/**
	 * Current anchor, null until setmAuchorBean runs. Click handling, follow toggling, feed
	 * filtering, event matching and the header load all read it.
	 */
	private AuchorBean anchor;

	public void setFinishWonderfulViewListener(LiveFinishViewWatchError.FinishWonderfulViewListener finishlistener) {
		this.finishListener = finishlistener;
	}

	private LiveFinishViewWatchError.FinishWonderfulViewListener finishListener = null;
	private static final int GRID_COLUMNS = 2;

	private Context context = null;
	private static final int MAX_DISPLAY_FEEDS = 8;
	private static final int MIN_FEEDS_TO_SHOW = 4;
	/**
	 * Backing list for the grid adapter. It is created once in initView and refilled in place, so
	 * the adapter always reads the same list object.
	 */
	private List<BaseFocusFeed> feeds = null;
	private MyAdapter adapter = null;
	private MyNoScrollListView feedGrid;
	private GoldBorderRoundedView headerView;
	private int itemSpacing = 0;
	private ImageView sexIcon;
	private TextViewWithBlodFont cityText;
	private HostLevelView hostLevel;
	private UserLevelView userLevel;
	private TextView nameText;
	private String relateId = "";
	private TextView errorTitle;
	private LinearLayout hostBtn;
	private LinearLayout followBtn;
	private TextView followText;
	private ImageView followIcon;
	private ImageView closeButton;
	private TextView wonderfulTitle;
	private LiveFinishAuchorWonderfulView wonderfulView;
	private LiveFinishViewWatchError.OnWatchesLiveRestart watchesRestartListener;
	private SimpleDraweeView backgroundImage;
	/**
	 * Set on the first loadBackground call, so the blurred backdrop is requested at most once per
	 * view, even if setmAuchorBean runs again.
	 */
	private boolean backgroundLoaded;

	/**
	 * Binds every anchor-driven widget. Gender "F" or "M" (any case) picks an icon; any other
	 * value, including null, hides the icon.
	 */
	public void setmAuchorBean(AuchorBean mAuchorBean) {
		this.anchor = mAuchorBean;
		if (anchor != null) {
			if (this.sexIcon != null) {
				if ("F".equalsIgnoreCase(anchor.gender)) {
					sexIcon.setVisibility(View.VISIBLE);
					sexIcon.setImageResource(R.drawable.ic_sex_female);
				} else if ("M".equalsIgnoreCase(anchor.gender)) {
					sexIcon.setVisibility(View.VISIBLE);
					sexIcon.setImageResource(R.drawable.ic_sex_male);
				} else {
					// unknown gender
					sexIcon.setVisibility(View.GONE);
				}
			}
			nameText.setText(anchor.getVerifiedName());
			setHeaderIcon(anchor.avatar, anchor.getVerifiedType(),
					anchor.getTuHaoMedal());
			if (this.hostLevel != null) {
				this.hostLevel.setLevel(anchor.charmlevel);
			}
			if(userLevel != null && anchor != null)
			{
				userLevel.setLevel(anchor.level);
			}
			updateFollowState(anchor.followed);
			LivingLog.debug("zs-live", "mAuchorBean===" + anchor.toString());
			if (cityText != null) {
				// An empty location and the literal "0" both show the unknown-planet text.
				if (TextUtils.isEmpty(anchor.location)
						|| TextUtils.equals("0", anchor.location))
					cityText.setText(StringUtils.getString(R.string.unknown_planet));
				else
					cityText.setText(anchor.location);
			}
			// The large avatar is preferred for the backdrop; an empty one falls back to the
			// normal avatar.
			String back = anchor.avatar_l;
			if (TextUtils.isEmpty(back)) {
				back = anchor.avatar;
			}
			loadBackground(back);
		}
	}

	private void loadBackground(String url) {
		if (backgroundLoaded)
			return;
		backgroundLoaded = true;
		FrescoImageLoader.getInstance().loadBlurredWithRadius(backgroundImage, url, 10);

	}

	public void setRelateId(String relateId) {
		this.relateId = relateId;
	}

	public WatchFinishView(Context context) {
		super(context);
		initView(context);
	}

	public WatchFinishView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public WatchFinishView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Inflates the layout into this view itself and wires the four click targets. feeds must be
	 * created before updateGridLayout, because that method reads feeds.size().
	 */
	private void initView(Context context) {
		this.context = context;
		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(VERTICAL);
		setBackgroundResource(android.R.color.transparent);
		LayoutInflater.from(context).inflate(R.layout.watch_finish_view, this);
		this.nameText = (TextView) findViewById(R.id.tv_name);
		errorTitle = (TextView) findViewById(R.id.tv_error_title);

		feedGrid = (MyNoScrollListView) this.findViewById(R.id.gridview);

		headerView = (GoldBorderRoundedView) this.findViewById(R.id.img_header);
		wonderfulTitle = (TextView) findViewById(R.id.tv_wonderful_recommend);
		wonderfulView = (LiveFinishAuchorWonderfulView) findViewById(R.id.live_finish_wonderfulview_auchor);
		cityText = (TextViewWithBlodFont) findViewById(R.id.tv_city);
		sexIcon = (ImageView) findViewById(R.id.img_sex);
		hostLevel = (HostLevelView) findViewById(R.id.host_level_view);
		userLevel = (UserLevelView) findViewById(R.id.user_level_view);
		hostBtn = (LinearLayout) findViewById(R.id.host_btn);
		followBtn = (LinearLayout) findViewById(R.id.follow_btn);
		followText = (TextView) findViewById(R.id.follow_tv);
		followIcon = (ImageView) findViewById(R.id.follow_icon_tv);
		closeButton = (ImageView) findViewById(R.id.finish_close);
		closeButton.setOnClickListener(this);
		hostBtn.setOnClickListener(this);
		followBtn.setOnClickListener(this);
		headerView.setOnClickListener(this);
		feeds = new ArrayList<BaseFocusFeed>();
		adapter = new MyAdapter(this.context);
		feedGrid.setAdapter(adapter);
		updateGridLayout();
		backgroundImage = (SimpleDraweeView) findViewById(R.id.finish_bg);
		updateGridLayout();
	}

	public void setTitle(String text) {
		this.errorTitle.setText(text);
	}

	public void setHeaderIcon(String photoUrl, int verifiedType,
			int tuhaoLevel) {
		// Also passes the current anchor field, so an outside caller should set the anchor first.
		headerView.loadData(anchor, photoUrl, verifiedType, tuhaoLevel);
	}

	/**
	 * Caches one grid cell's photo and label views in the cell's tag, so a recycled cell skips the
	 * findViewById lookups.
	 */
	class Holder {
		SimpleDraweeView photo;
		TextView label;

		public Holder(View view) {
			photo = (SimpleDraweeView) view.findViewById(R.id.img_photo);
			label = (TextView) view.findViewById(R.id.tv_label);
		}
	}

	@Override
	public void onClick(View v) {
		// The avatar and the host button both open the anchor's profile. The close button finishes
		// the hosting activity.
		switch (v.getId()) {
		case R.id.img_header:
			if (anchor != null) {
				openPersonalPage(anchor.uid);
			}
			break;
		case R.id.host_btn:
			if (anchor != null) {
				openPersonalPage(anchor.uid);
			}
			break;
		case R.id.follow_btn:
			toggleFollow();
			break;
		case R.id.finish_close:
			closeActivity();
		}

	}

	/**
	 * Returns without navigating for an empty uid or a finishing context. Otherwise it opens the
	 * profile and logs a home_click event.
	 */
	private void openPersonalPage(String feedAuthorId) {
		if (TextUtils.isEmpty(feedAuthorId)) {
			return;
		}
		if (isActivityFinishing()) {
			return;
		}
		PersonalActivity.start(context, feedAuthorId, "", 0);
		EventAgentWrapper.onEvent(context, "home_click");
	}

	/**
	 * A null context counts as finishing; a context that is not an Activity counts as not
	 * finishing.
	 */
	private boolean isActivityFinishing() {
		if (context == null) {
			return true;
		}
		if (context instanceof Activity) {
			if (((Activity) context).isFinishing()) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Reads the outer feeds list directly. The cell count equals feeds.size(), laid out in
	 * GRID_COLUMNS columns with itemSpacing gaps and 2dp side padding.
	 */
	class MyAdapter extends BaseGridAdapter {
		LayoutInflater inflater;

		public MyAdapter(Context context) {
			super(context);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getGridCount() {
			return feeds.size();
		}

		@Override
		public Object getGridItem(int position) {
			return getFeed(position);
		}

		public BaseFocusFeed getFeed(int position) {
			return feeds.get(position);
		}

		@Override
		public View getGridView(int position, View convertView,
				ViewGroup parent) {
			View root = convertView;
			Holder holder = null;
			if (root == null) {
				// New item views are sized as squares of getColumnWidth. Recycled views keep the size
				// they already have.
				root = inflater.inflate(R.layout.grid_item_finish_wonderful,
						null);

				LayoutParams layoutParam = (LayoutParams) root
						.getLayoutParams();
				if (layoutParam == null) {
					layoutParam = new LayoutParams(getColumnWidth(),
							getColumnWidth());
				} else {
					layoutParam.width = getColumnWidth();
					layoutParam.height = getColumnWidth();
				}
				root.setLayoutParams(layoutParam);
				holder = new Holder(root);
				root.setTag(holder);
			} else {
				holder = (Holder) root.getTag();
			}

			// The click listener is rebound on every call, so a recycled cell opens the feed now
			// shown at this position rather than an older one.
			final BaseFocusFeed feed = getFeed(position);
			ViewUtils.setRtopText(holder.label, feed);
			FrescoImageLoader.getInstance().loadImage(holder.photo, feed.image);
			holder.photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					ActivityJumpUtils.jumpFocuse(feed, WatchFinishView.this.getContext(),
							"watch_finish", "watch_finish", -1, null);

				}
			});

			return root;
		}

		@Override
		public int getHorizontalSpacing() {
			return itemSpacing;
		}

		@Override
		public int getVerticalSpacing() {
			return itemSpacing;
		}

		@Override
		public int getPaddingLeft() {
			return DensityUtil.dip2px(context, 2.0f);
		}

		@Override
		public int getPaddingRight() {
			return DensityUtil.dip2px(context, 2.0f);
		}

		@Override
		public int getColumnCount() {
			return GRID_COLUMNS;
		}

	}

	/**
	 * set guess your like feeds, leaving out the anchor's own
	 */
	public void setGuessFeeds(List<BaseFeed> guessFeeds) {
		// The size check counts input feeds before filtering. Fewer than four leave the grid and
		// title untouched. For example, 10 inputs with 2 by the anchor and 1 that is not a
		// BaseFocusFeed keep 7; 12 kept would be cut to the first 8.
		if (guessFeeds == null || guessFeeds.size() < MIN_FEEDS_TO_SHOW) {
			return;
		}

		List<BaseFocusFeed> lastFeeds = new ArrayList<BaseFocusFeed>();

		String uid = "";
		if (anchor != null && !TextUtils.isEmpty(anchor.uid)) {
			uid = anchor.uid;
		}
		// Without a known anchor uid every BaseFocusFeed is kept. With one, feeds with a null
		// author are dropped as well as the anchor's own.
		boolean needFilter = !TextUtils.isEmpty(uid);
		for (int i = 0; i < guessFeeds.size(); i++) {
			LivingLog.e("zs", "feed:" + i + "===" + guessFeeds.get(i));
			BaseFeed feed = guessFeeds.get(i);
			if (feed != null && feed instanceof BaseFocusFeed) {
				BaseFocusFeed focusFeed = (BaseFocusFeed) feed;
				if (!needFilter) {
					lastFeeds.add(focusFeed);
				} else if (needFilter && focusFeed.author != null
						&& !uid.equals(focusFeed.author.getUid())) {
					lastFeeds.add(focusFeed);
				}
			}
		}

		if (lastFeeds.size() > MAX_DISPLAY_FEEDS) {
			lastFeeds = lastFeeds.subList(0, MAX_DISPLAY_FEEDS);
		}
		feedGrid.setFocusable(false);
		// Clearing and refilling keeps the list object the adapter holds. addAll copies the
		// elements out of the subList view.
		feeds.clear();
		feeds.addAll(lastFeeds);

		adapter.notifyDataSetChanged();
		updateGridLayout();

		wonderfulTitle.setVisibility(View.VISIBLE);
		wonderfulTitle.setText(StringUtils
				.getString(R.string.views_guess_your_favorite_anchor));
		// The listener fires only after the grid and title are filled, and never on the early
		// return above.
		if (finishListener != null) {
			finishListener.onRecommendLoaded();
		}

	}

	public interface FinishWonderfulViewListener {
		public void onFeedsLoaded();
	}

	/**
	 * The live id is passed on even when there are no moments. At most the first three items are
	 * bound, together with the full count; for example, 5 moments bind items 0 to 2 with count 5.
	 */
	public void setWonderfulMoments(String liveid, MomentBean bean) {
		wonderfulView.setLiveid(liveid);
		if (bean == null || bean.list == null || bean.list.size() == 0) {
			return;
		}
		ArrayList<MomentItemBean> infos = bean.list;
		List<MomentItemBean> cutedList = new ArrayList<MomentItemBean>();
		if (infos.size() > 3) {
			cutedList.addAll(infos.subList(0, 3));
		} else {
			cutedList.addAll(infos);
		}
		wonderfulView.bindItems(cutedList, infos.size());
	}

	/**
	 * Sizes the grid from the shorter screen side: width is that side, and height is twice it plus
	 * three 2dp gaps. On a 1080x1920 screen where 2dp is 6px, that gives 1080 by 2160 + 18 = 2178.
	 * The top margin is set to 0 only once feeds exist.
	 */
	private void updateGridLayout() {
		boolean isNoGuessFeed = feeds.size() == 0;
		LayoutParams layoutParam = (LayoutParams) feedGrid
				.getLayoutParams();
		if (layoutParam != null) {
			DisplayMetrics displayMetrics = BaseApplication.getContext()
					.getResources().getDisplayMetrics();
			int smaller = displayMetrics.widthPixels > displayMetrics.heightPixels ? displayMetrics.heightPixels
					: displayMetrics.widthPixels;
			layoutParam.width = smaller;
			layoutParam.height = smaller * 2
					+ DensityUtil.dip2px(context, 2.0f)
					* 3;
			if (!isNoGuessFeed) {
				layoutParam.topMargin = 0;
			}
			feedGrid.setLayoutParams(layoutParam);
		}
	}

	/**
	 * Set on detach, so a follow result that arrives after the view has left the window is
	 * ignored.
	 */
	private boolean detached = false;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The isRegistered check keeps a repeated attach from registering this view twice.
		if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().register(this);
		}
		detached = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().unregister(this);
		}
		detached = true;
	}

	/**
	 * Logged-out users are sent to login, which needs getContext() to be an Activity. Logged-in
	 * taps follow or unfollow based on anchor.followed. The button itself changes only when the
	 * result event arrives.
	 */
	private void toggleFollow() {
		if (UserUtils.isLoggedIn()) {
			if (anchor != null) {
				if (anchor.followed) {
					unfollowUser();
				} else {
					followUser();
				}
			}
		} else {
			ActivityJumpUtils.jumpLoginActivity((Activity) getContext());
		}
	}

	private void followUser() {
		if (anchor != null) {

			UserNetHelper.follow(String.valueOf(anchor.getUid()), "0");
		}
	}

	private void unfollowUser() {
		if (anchor != null) {
			UserNetHelper.unfollow(String.valueOf(anchor.getUid()));
		}
	}

	/**
	 * Switches the text and icon between the followed and follow states. It does nothing if either
	 * view is missing.
	 */
	private void updateFollowState(boolean isFollowed) {
		if (isFollowed) {
			if (followText != null && followIcon != null) {
				followText.setText(StringUtils.getString(R.string.followed));
				followIcon.setImageResource(R.drawable.index_btnicon_okbingbing);
			}
		} else {
			if (followText != null && followIcon != null) {
				followText.setText(StringUtils.getString(R.string.follow));
				followIcon
						.setImageResource(R.drawable.interface_icon_add_bingbing);
			}
		}
	}

	/**
	 * Type 3 is the follow result and type 4 the unfollow result, acted on only for this anchor. A
	 * failed follow shows the server message when one is present. A failed unfollow always shows the generic toast.
	 */
	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UserBean bean) {
		// Events for another user, events arriving while detached, and events arriving with no
		// anchor are ignored. The uid is compared as a string.
		if (detached || anchor == null || !TextUtils.equals(bean.mUserId, String.valueOf(anchor.getUid()))) {
			return;
		}
		switch (bean.type) {
		case 3:
			if (bean.errno == 0) {
				anchor.followed = true;
				updateFollowState(true);
			} else {
				if (TextUtils.isEmpty(bean.errmsg)) {
					ToastUtils.showToast(context, R.string.toast_operation_failed);
				} else {
					ToastUtils.showText(context, bean.errmsg);
				}

			}
			break;
		case 4:
			if (bean.errno == 0) {
				ToastUtils.showToast(context, R.string.toast_focus_cancel_success);
				anchor.followed = false;
				updateFollowState(false);
			} else {
				ToastUtils.showToast(context, R.string.toast_operation_failed);

			}
			break;
		default:
			break;
		}
	}

	public interface OnWatchesLiveRestart {
		public void onRestart();
	}

	/**
	 * Stores the restart listener; nothing else in this view reads it.
	 */
	public void setOnWatchesLiveRestart(
			LiveFinishViewWatchError.OnWatchesLiveRestart l) {
		watchesRestartListener = l;
	}

	/**
	 * Does nothing when the context is not an Activity.
	 */
	private void closeActivity() {
		if (context != null && context instanceof Activity)
			((Activity) context).finish();
	}
}
