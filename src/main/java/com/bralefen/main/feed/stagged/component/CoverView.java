/*
 * Renders the cover of one feed tile in a staggered feed. It shows the cover image, a corner
 * badge, either a watch count or a location line, an owner-only operation button, a red-packet
 * marker, and a mask over replays that are still being prepared. bind and bindFeed wrap the feed
 * and its display options in a CoverFeed, then run the update steps in order. The stored pixel
 * size is later read by onMeasure to derive the height from the width. setLargeStyle, setUid and
 * setCoverStyle change state that the next bind or measure pass reads, and clicks go to the
 * Listener with the last bound feed.
 */
package com.bralefen.main.feed.stagged.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.ForwardFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.main.exploretag.nearby.NearByIconManager;
import com.bralefen.main.feed.SignIconManager;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;

import java.util.List;

public class CoverView extends RelativeLayout implements View.OnClickListener {

	protected ImageView hongbaoIcon;
	protected SimpleDraweeView cornerImage;
	/**
	 * Cover styles arrive as the mode argument of bind, and updateType picks the bottom line from
	 * them. A style above zero is also the key for a nearby corner icon in getCoverIconUrl.
	 */
	public static final int STYLE_LIVE_LOCATION = 1;
	public static final int STYLE_HIDDEN = 3;
	public static final int STATE_DEFAULT = 0;
	public static final int STATE_COMPACT = 1;
	public static final int STYLE_WATCH_COUNT = 0;
	public static final int STYLE_LOCATION = 2;
	private TextView watchCountText;
	/**
	 * The bound feed's pixel size, parsed in updateSize. It is zero when missing or unparseable,
	 * and onMeasure then falls back to a square.
	 */
	private int feedWidth;
	private int feedHeight;
	/**
	 * Set only through setCoverStyle and read only by onMeasure, which makes the cover square for
	 * STYLE_LIVE_LOCATION. Each bind carries its own style inside CoverFeed.
	 */
	private int coverStyle = STYLE_WATCH_COUNT;
	private SimpleDraweeView coverImage;
	private RelativeLayout watchCountContainer;
	private RelativeLayout locationContainer;
	private TextView locationText;
	private MomentView momentView;
	private ImageView operationView;
	private ImageView watchIcon;
	private ImageView locationIcon;
	private Listener listener;
	/**
	 * Holds the last non-null feed given to bindFeed, including a preparing replay, and is passed
	 * to the listener on clicks.
	 */
	private BaseFocusFeed currentFeed;
	private TextView iconView;
	private RelativeLayout replayPrepareMask;
	/**
	 * Viewer id compared with the feed owner in isOwnFeed. Set it before binding, since the
	 * operation button is decided at bind time.
	 */
	private String uid;
	/**
	 * Set by setLargeStyle and never cleared. It selects big or small corner images in
	 * getCoverIconUrl.
	 */
	private boolean isLargeCover = false;
	private static final int TEXT_LEFT_MARGIN = DisplayUtils.dpToPx(4);

	public CoverView(Context context) {
		super(context);
		initViews(context);
	}

	public CoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public CoverView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	private void initViews(Context context) {
		// With attachToRoot true the inflated children go straight into this layout, so the
		// lookups below find them.
		LayoutInflater.from(context).inflate(R.layout.stagged_cover_view, this, true);
		coverImage = (SimpleDraweeView) findViewById(R.id.feed_cover_view);
		coverImage.setOnClickListener(this);

		watchCountContainer = (RelativeLayout) findViewById(R.id.watch_count_container);
		watchCountText = (TextView) findViewById(R.id.watch_count);
		locationContainer = (RelativeLayout) findViewById(R.id.location_container);
		locationText = (TextView) findViewById(R.id.location_text);

		iconView = (TextView) findViewById(R.id.icon_view);
		cornerImage = (SimpleDraweeView) findViewById(R.id.corner_image);
		hongbaoIcon = (ImageView) findViewById(R.id.hongbao);

		momentView = (MomentView) findViewById(R.id.cover_moment_view);

		operationView = (ImageView) findViewById(R.id.operation_view);
		operationView.setOnClickListener(this);

		replayPrepareMask = (RelativeLayout) findViewById(R.id.replay_prepare_mask);
		replayPrepareMask.setOnClickListener(this);

		watchIcon = (ImageView) findViewById(R.id.watch_icon);
		locationIcon = (ImageView) findViewById(R.id.location_icon);
	}

	/**
	 * Binds with red packets and sign icons off. needRefreshLocation is carried into CoverFeed as
	 * highlighted.
	 */
	public void bind(BaseFocusFeed baseFeed, int mode, int backgroundColor, boolean needRefreshLocation) {
		bindFeed(baseFeed, mode, backgroundColor, needRefreshLocation, false, false);
	}

	public void bindFeed(BaseFocusFeed baseFeed, int mode, int backgroundColor, boolean needRefreshLocation, boolean needHongbao, boolean showSign) {
		// A null feed changes nothing, so the previous content and currentFeed stay.
		if(baseFeed == null) {
			return;
		}
		currentFeed = baseFeed;
		CoverFeed feed = new CoverFeed(baseFeed, mode, backgroundColor, needRefreshLocation, needHongbao , showSign);
		// A preparing replay shows only the mask and returns early, so the views beneath keep the
		// previous feed's content.
		if (feed.isReplayPreparing2()) {
			replayPrepareMask.setVisibility(View.VISIBLE);
			return;
		} else {
			replayPrepareMask.setVisibility(View.GONE);
		}

		// onMeasure uses the stored size on its next pass.
		updateSize(feed);// update feedWidth, feedHeight member
		updateIcon(feed);
		updateCover(feed);// update coverImage.set background color, imageUrl
		updateType(feed);
		updateCorner(feed);
		updateMoment(feed);// update momentView & operationView
		updateOperation(feed);
		updateHongbao(feed);
	}

	private void updateHongbao(CoverFeed feed) {
		if (feed.hasRedPacket()) {
			hongbaoIcon.setVisibility(View.VISIBLE);
		} else {
			hongbaoIcon.setVisibility(View.GONE);
		}
	}

	private void updateOperation(CoverFeed feed) {
		if (feed.isOwnFeed()) {
			operationView.setVisibility(View.VISIBLE);
		} else {
			operationView.setVisibility(View.GONE);
		}
	}

	private void updateCorner(CoverFeed feed) {
		// Hidden first, so a feed without a corner URL does not keep the previous feed's badge.
		cornerImage.setVisibility(View.GONE);
		String cornerUrl = feed.getCoverIconUrl();
		if (!TextUtils.isEmpty(cornerUrl)) {
			cornerImage.setVisibility(View.VISIBLE);
			FrescoImageLoader.getInstance().loadImage(cornerImage, cornerUrl);
		}
	}

	/**
	 * A mode outside the four styles leaves both containers as the last bind left them.
	 */
	private void updateType(CoverFeed feed) {
		switch (feed.coverStyle) {
			case STYLE_WATCH_COUNT:
				watchCountContainer.setVisibility(View.VISIBLE);
				locationContainer.setVisibility(View.GONE);
				updateWatchCount(feed);
				break;
			case STYLE_LIVE_LOCATION:
				watchCountContainer.setVisibility(View.GONE);
				locationContainer.setVisibility(View.VISIBLE);
				locationIcon.setVisibility(View.VISIBLE);
				updateHidden(feed);
				break;
			case STYLE_LOCATION:
				watchCountContainer.setVisibility(View.GONE);
				locationContainer.setVisibility(View.VISIBLE);
				locationIcon.setVisibility(View.VISIBLE);
				updateLocationOnly(feed);
				break;
			case STYLE_HIDDEN:
				watchCountContainer.setVisibility(View.GONE);
				locationContainer.setVisibility(View.VISIBLE);
				locationIcon.setVisibility(View.GONE);
				updateLocationText(feed);
				break;
		}
	}

	/**
	 * In this style the location icon is gone, and a 4dp left margin spaces the subtitle text.
	 */
	private void updateLocationText(CoverFeed feed) {
		String locationString = feed.getSubtitle();
		locationText.setText(locationString);
		ViewGroup.LayoutParams params = locationText.getLayoutParams();
		if (params != null && params instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) params).leftMargin = TEXT_LEFT_MARGIN;
		}
	}

	private void updateHidden(CoverFeed feed) {

	}

	private void updateCover(CoverFeed feed) {
		// The background colour sits behind the image, for example while it loads.
		coverImage.setBackgroundColor(feed.backgroundColor);
		FrescoImageLoader.getInstance().loadImage(coverImage, feed.getImageUrl());
	}

	private void updateSize(CoverFeed feed) {
		feedWidth = feed.getWidth();
		feedHeight = feed.getHeight();
	}

	private void updateLocationOnly(CoverFeed feed) {
		locationText.setText(feed.getLocationText());
	}

	private void updateWatchCount(CoverFeed feed) {
		watchCountText.setText(feed.getWatchCountText());
	}

	/**
	 * Resizes the type icon, watch-count row and corner badge for a large cover, and switches
	 * corner lookups to big images from then on. It edits the existing layout params in place. It
	 * casts the watch-count container's params to FrameLayout params and the rest to
	 * RelativeLayout params, so these must match the parents in the inflated layout or a
	 * ClassCastException follows.
	 */
	public void setLargeStyle() {
		isLargeCover = true;
		RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
		iconParams.width = DisplayUtils.dpToPx(70);
		iconParams.height = DisplayUtils.dpToPx(26);
		iconParams.topMargin = DisplayUtils.dpToPx(14);
		iconParams.rightMargin = DisplayUtils.dpToPx(14);

		FrameLayout.LayoutParams countParams = (FrameLayout.LayoutParams) watchCountContainer.getLayoutParams();
		countParams.height = DisplayUtils.dpToPx(21);
		countParams.leftMargin = DisplayUtils.dpToPx(8);
		countParams.topMargin = DisplayUtils.dpToPx(17);
		// Without a unit argument, setTextSize takes sp.
		watchCountText.setTextSize(13);
		LayoutParams watchIconParams = (LayoutParams) watchIcon.getLayoutParams();
		watchIconParams.width = DisplayUtils.dpToPx(25);
		watchIconParams.height = DisplayUtils.dpToPx(21);

		LayoutParams cornerParams = (LayoutParams) cornerImage.getLayoutParams();
		cornerParams.width = DisplayUtils.dpToPx(110);
		cornerParams.height = DisplayUtils.dpToPx(28);
	}

	/**
	 * With a moment strip the operation button is placed above it; otherwise it is pinned to the
	 * parent bottom. addRule with 0 removes a rule, so each branch clears the rule the other
	 * branch sets.
	 */
	private void updateMoment(CoverFeed feed) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)operationView.getLayoutParams();
		if(feed.isMoment()) {
			params.addRule(RelativeLayout.ABOVE, R.id.cover_moment_view);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			momentView.setVisibility(View.VISIBLE);
			momentView.bindFeed(feed.feed);
		} else {
			params.addRule(RelativeLayout.ABOVE, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			momentView.setVisibility(View.GONE);
		}
	}

	private void updateIcon(CoverFeed feed) {
		ViewUtils.setFeedIcon(iconView, feed.feed);
	}

	/**
	 * Height follows the feed's aspect ratio. For example, width 540 with a 720x1280 feed gives
	 * 540 / 720 * 1280 = 960. A zero dimension or STYLE_LIVE_LOCATION gives a square. The cover
	 * image params get the same size, and the height is forced with EXACTLY.
	 */
	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height;
		ViewGroup.LayoutParams imageParams = coverImage.getLayoutParams();
		if (feedHeight == 0 || feedWidth == 0 || coverStyle == STYLE_LIVE_LOCATION) {
			height = width;
		} else {
			// The int cast truncates any fraction.
			height = (int) ((width / (feedWidth + 0.0)) * feedHeight);
		}
		imageParams.width = width;
		imageParams.height = height;
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	/**
	 * Dispatches by view id. A tap on the replay mask never reaches the listener and shows a retry
	 * toast instead.
	 */
	@Override public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.feed_cover_view:
				if (listener != null) {
					listener.onCoverClick(v, currentFeed);
				}
				break;
			case R.id.operation_view:
				if (listener != null) {
					listener.onOperationClick(v, currentFeed);
				}
				break;
			case R.id.replay_prepare_mask:
				String prepareString = StringUtils.getString(R.string.feed_playback_create_retry, new Object[0]);
				ToastUtils.showToast(getContext(), prepareString, false);
				break;
		}
	}

	/**
	 * Per-bind snapshot of a feed and its display options. As an inner class it reads the outer
	 * uid and isLargeCover at call time, not at construction.
	 */
	class CoverFeed {
		final int coverStyle;
		final int backgroundColor;
		final BaseFocusFeed feed;
		final boolean highlighted;
		private final boolean showRedPacket;
        /**
         * Resolved from resources for every CoverFeed, which means once per bind, and shown when
         * the location is empty.
         */
        public final String unknownText = StringUtils.getString(R.string.unknown_planet, new Object[0]);
		private final boolean showSign;

		public CoverFeed(BaseFocusFeed feed, int coverStyle, int backgroundColor, boolean highlighted, boolean showRedPacket, boolean showSign) {
			this.feed = feed;
			this.coverStyle = coverStyle;
			this.backgroundColor = backgroundColor;
			this.highlighted = highlighted;
			this.showRedPacket = showRedPacket;
			this.showSign = showSign;
		}

		/**
		 * Feed dimensions are strings, and 0 is the parse fallback.
		 */
		public int getWidth() {
			return NumberUtils.parseInt(feed.ss_width, 0);
		}

		public int getHeight() {
			return NumberUtils.parseInt(feed.ss_height, 0);
		}

		public boolean isMoment() {
			return false;
		}

		public boolean isReplayPreparing2() {
			return (feed instanceof ReplayFeed) && ((ReplayFeed) feed).isReplayPreparing();
		}

		public String getImageUrl() {
			return feed.image;
		}

		/**
		 * A forwarded feed reports the original post's watch count, not the forward's own.
		 */
		public String getWatchCountText() {
			return NumberUtils.formatCount((feed instanceof ForwardFeed) ? ((ForwardFeed) feed).origin.watches : feed.watches);
		}

		public String getLocationText() {
			// As with the watch count, the location of a forwarded feed comes from its origin.
			BaseFocusFeed baseFocusFeed = (feed instanceof ForwardFeed) ? ((ForwardFeed) feed).origin : feed;
			String location = baseFocusFeed.location;
			return TextUtils.isEmpty(location) ? unknownText : location;
		}

		public String getSubtitle() {
			return "";
		}

		public boolean hasRedPacket() {
			// True only when the caller asked for red packets and the feed is a live feed flagged
			// with one.
			return showRedPacket && (feed instanceof LiveFeed) && ((LiveFeed) feed).hasRedPacket;
		}

		public boolean isOwnFeed() {
			// Shows the operation button for the viewer's own feeds except those of type 1. It
			// compares against whatever uid was last set.
			return (feed.isHis(uid) && feed.type != 1);
		}

		/**
		 * Priority is the feed's own corner image, chosen big or small by isLargeCover, then the
		 * nearby icon for the style, then the sign icon. The result is null when all are empty.
		 * For example, style 2 with an empty corner_small and a nearby icon returns that icon even
		 * when a sign exists. Both lookups run before the choice is made.
		 */
		public String getCoverIconUrl() {
			String nearbyIcon = null;
			if (coverStyle > 0) {
				NearByIconManager.NearbyIconBean iconBean = NearByIconManager.getInstance().getIcon(coverStyle);
				if (iconBean != null) {
					nearbyIcon = iconBean.icon;
				}
			}
			String signIcon = null;
			if (showSign) {
				List<String> signList = feed.sign;
				// Only the first sign entry is looked up, and only when it is non-empty.
				if (signList != null && signList.size() > 0 && !TextUtils.isEmpty(signList.get(0))) {
					SignIconManager.SignImageBean bean = SignIconManager.getInstance().getSignImage(signList.get(0));
					if (bean != null) {
						// The sign URL is trimmed and serves both cover sizes; a missing one stays null so the lookup falls
						// through to no sign icon.
						String bigUrl = (bean.url != null) ? bean.url.trim() : null;
						String smallUrl = (bean.url != null) ? bean.url.trim() : null;
						if (isLargeCover) {
							signIcon = bigUrl;
						} else {
							signIcon = smallUrl;
						}
					}
				}
			}
			String cornerIcon = null;
			if (isLargeCover) {
				cornerIcon = feed.corner_big;
			} else {
				cornerIcon = feed.corner_small;
			}
			String cornerUrl = null;
			if (!TextUtils.isEmpty(cornerIcon)) {
				cornerUrl = cornerIcon;
			} else if (!TextUtils.isEmpty(nearbyIcon)) {
				cornerUrl = nearbyIcon;
			} else if (!TextUtils.isEmpty(signIcon)) {
				cornerUrl = signIcon;
			}
			return cornerUrl;
		}
	}

	public void setCoverStyle(int style) {
		coverStyle = style;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public interface Listener extends MomentView.Listener {
		void onCoverClick(View view, BaseFocusFeed feed);

		void onOperationClick(View view, BaseFeed feed);
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
