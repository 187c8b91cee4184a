/*
 * Shows one feed in a grid cell. The cell has a cover image (animated for videos that have an anim
 * URL), a type icon, at most one corner decoration, a name line, and a bottom line chosen by the
 * ShowConfig mode. bind stores the feed and its size, closes the negative-feedback panel and runs
 * the bind steps. onMeasure then sizes the cell from the stored dimensions. setIsSquare,
 * setHideIcon and setInGameGrid set state that later binds or measures read, and a logged-in long
 * press opens a not-like panel whose button reports to the Listener.
 */
package com.bralefen.main.feed.stagged.component;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.GlobalFunctions;
import com.bralefen.R;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.ForwardFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.main.FeedView;
import com.bralefen.main.feed.stagged.FeedDisplayUtils;
import com.bralefen.main.feed.stagged.StaggeredColors;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ViewUtils;

import java.math.BigDecimal;

public class FeedGridView extends RelativeLayout implements FeedView {

	/**
	 * Resolved once, when the class is first initialized, and shown whenever a feed's location is
	 * empty.
	 */
	public static final String UNKNOWN_LOCATION = StringUtils.getString(R.string.unknown_planet, new Object[0]);

	private TextView iconView;
	private SimpleDraweeView coverImage;
	private SimpleDraweeView cornerImage;
	private SimpleDraweeView cornerFullImage;
	private TextView recommendText;
	private TextView nickNameText;
	private TextView watchCountText;

	private Typeface boldTypeface;
	private BaseFocusFeed feed;
	private int feedWidth;
	private int feedHeight;
	/**
	 * hideIcon is passed on to FeedDisplayUtils.getCornerImage when the corner is chosen.
	 */
	private boolean hideIcon = false;
	private boolean compactMode = false;
	private Listener listener;
	private TextView notLikeButton;
	private View negativeFeedbackLayout;
	private View negativeFeedbackGuide;
	private ShowConfig showConfig;
	/**
	 * Bottom margins of 5dp and 3dp for the bottom text. Location-style lines use the larger one
	 * and counts use the smaller one.
	 */
	private int iconMargin, bottomMargin;
	/**
	 * Forces a square cell in onMeasure and lets bindCorner try the full-width corner image.
	 */
	private boolean isSquare;
	private boolean inGameGrid;
	private ImageView cornerOverlay;

	public boolean isNegativeShown() {
		return negativeFeedbackLayout.isShown();
	}

	/**
	 * Only toggles the cell's own long press. The guide view keeps its listener regardless.
	 */
	public void setLongPressEnabled(boolean enabled) {
		if (enabled) {
			setOnLongClickListener(longPressListener);
		} else {
			setOnLongClickListener(null);
		}
	}

	/**
	 * Returns false, leaving the press unconsumed, when the user is logged out or the panel is
	 * already open. Any logged-in long press hides the guide. The panel opens with a 200 ms
	 * vibration only when it was GONE.
	 */
	private OnLongClickListener longPressListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if (!UserUtils.isLogin()) {
				return false;
			}

			if (negativeFeedbackGuide.isShown()) {
				negativeFeedbackGuide.setVisibility(GONE);
			}

			if (negativeFeedbackLayout.getVisibility() == View.GONE) {
				negativeFeedbackLayout.setVisibility(View.VISIBLE);
				Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(200);
				return true;
			}
			return false;
		}
	};

	public FeedGridView(Context context) {
		super(context);
		initViews(context);
	}

	public FeedGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public FeedGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	private void initViews(Context context) {
		// Passing this as root attaches the inflated children to this layout.
		LayoutInflater.from(context).inflate(R.layout.feed_grid_view, this);

		coverImage = (SimpleDraweeView) findViewById(R.id.hot_new_grid_cover_view);
		iconView = (TextView) findViewById(R.id.hot_new_grid_icon_view);
		cornerImage = (SimpleDraweeView) findViewById(R.id.hot_new_grid_corner_image);
		recommendText = (TextView) findViewById(R.id.recommend_text);
		nickNameText = (TextView) findViewById(R.id.hot_new_grid_nick_name);
		cornerOverlay = (ImageView) findViewById(R.id.foreground_cover_corner);

		cornerFullImage = (SimpleDraweeView) findViewById(R.id.hot_new_grid_corner_full_image);
		watchCountText = (TextView) findViewById(R.id.hot_new_grid_watch_count);
		// Taps anywhere on the cell report the bound feed, which is null before the first bind.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCoverClick(v, feed);
				}
			}
		});

		iconView = (TextView) findViewById(R.id.hot_new_grid_icon_view);

		// Bold typeface applied to location text in bindLocation.
		boldTypeface = Typeface.create("bold", Typeface.BOLD);
		iconMargin = DisplayUtils.dpToPx(5);
		bottomMargin = DisplayUtils.dpToPx(3);

		negativeFeedbackGuide = findViewById(R.id.negative_feedback_guid);
		negativeFeedbackGuide.setClickable(true);
		negativeFeedbackGuide.setOnLongClickListener(longPressListener);

		// negative feedback
		negativeFeedbackLayout = findViewById(R.id.negative_feedback_layout);
		// A tap on the panel outside the not-like button dismisses it.
		negativeFeedbackLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideNegativeFeedback();
			}
		});
		notLikeButton = (TextView) findViewById(R.id.not_like_btn);
		notLikeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onNotLikeClick(v, feed);
				}
			}
		});
	}

	public void hideNegativeFeedback() {
		negativeFeedbackLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height;
		// Same aspect rule as the cover: width 360 with a 720x960 feed gives 360 / 720 * 960 =
		// 480. A zero dimension or isSquare makes the cell square. Only this view's height is
		// forced here.
		if (feedHeight == 0 || feedWidth == 0 || isSquare) {
			height = width;
		} else {
			height = (int) ((width / (feedWidth + 0.0)) * feedHeight);
		}
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void bind(BaseFocusFeed baseFocusFeed, ShowConfig showConfig) {
		feed = baseFocusFeed;
		// Closes any panel left open when a recycled cell is rebound.
		negativeFeedbackLayout.setVisibility(View.GONE);
		// Type 4 feeds use numeric sizes with height capped at 4:3 of width, so 600x1000 becomes
		// 600x800. Other feeds parse the string sizes, falling back to 0.
		if (this.feed.getRealType() == 4) {
			feedWidth = this.feed.width;
			feedHeight = this.feed.height;
			int standardHeight = feedWidth * 4 / 3;
			if (feedHeight > standardHeight) {
				feedHeight = standardHeight;
			}
		} else {
			feedWidth = NumberUtils.parseInt(this.feed.ss_width, 0);
			feedHeight = NumberUtils.parseInt(this.feed.ss_height, 0);
		}

		// A null config falls back to the watch-count mode.
		if (showConfig == null) {
			this.showConfig = ShowConfig.DEFAULT;
		} else {
			this.showConfig = showConfig;
		}

		// bindCorner and bindWatchCount read feedWidth, feedHeight and showConfig, so these are
		// assigned first.
		bindIcon();
		bindCoverImage();
		bindCorner();
		bindNickName();
		bindWatchCount();
	}

	public void bind(BaseFocusFeed feed) {
		bind(feed, ShowConfig.DEFAULT);
	}

	public void setCornerVisible(boolean visible) {
		if (null != cornerOverlay) {
			cornerOverlay.setVisibility(visible ? VISIBLE : GONE);
		}
	}

	/**
	 * Starts from the author's verified name, or empty without an author. Game live and replay
	 * feeds outside a game grid use their non-empty title. Videos prefer recommend, then title,
	 * then the original author for recordings from a live.
	 */
	private void bindNickName() {
		String name = (this.feed.author == null) ? "" : this.feed.author.getVerifiedName();

		// 主播
		if (this.feed instanceof LiveFeed) {
			LiveFeed liveFeed = (LiveFeed) this.feed;
			if (!inGameGrid && liveFeed.isGame()) {
				String title = liveFeed.title;
				if (!TextUtils.isEmpty(title)) {
					name = title;
				}
			}
		} else if (this.feed instanceof ReplayFeed) {
			ReplayFeed replayFeed = (ReplayFeed) this.feed;
			if (!inGameGrid && replayFeed.isGame()) {
				String title = this.feed.title;
				if (!TextUtils.isEmpty(title)) {
					name = title;
				}
			}
		} else if (this.feed instanceof VideoFeed) {
			VideoFeed video = (VideoFeed) this.feed;
			if (!TextUtils.isEmpty(video.recommend)) {
				name = video.recommend;
			} else if (!TextUtils.isEmpty(video.title)) {
				name = video.title;
			} else if (video.isRecordFromLive()) {
				// A recording from a live is expected to have an origin with an author here.
				name = video.origin.author.getVerifiedName();
			}
		}

		nickNameText.setText(name);
	}

	private void bindCoverImage() {
		String image = feed.image;
		if (feed instanceof VideoFeed) {
			VideoFeed video = (VideoFeed) feed;
			String anim = video.anim;
			if (!TextUtils.isEmpty(anim)) {
				image = anim;
			}
		}
		FrescoImageLoader.getInstance().loadImage(coverImage, image);
		// Each bind takes the next colour from StaggeredColors, so a rebound cell can change its
		// placeholder colour.
		coverImage.setBackgroundColor(StaggeredColors.nextColor());
	}

	private void bindIcon() {
		// Type 4 feeds hide the type icon. Other feeds are passed to ViewUtils.setFeedIcon.
		if (feed.getRealType() == 4) {
			iconView.setVisibility(GONE);
		} else {
			ViewUtils.setFeedIcon(iconView, feed);
		}
	}

	private void bindCorner() {
		// All three decorations start INVISIBLE, keeping their space, and at most one is then
		// shown.
		cornerFullImage.setVisibility(INVISIBLE);
		cornerImage.setVisibility(INVISIBLE);
		recommendText.setVisibility(INVISIBLE);

		// Square cells, or cells whose sides differ by under 5 px such as 720x723, try the
		// full-width corner first.
		if (isSquare || Math.abs(feedWidth - feedHeight) < 5) {
			String cornerFullUrl = feed.corner_full;
			if (!TextUtils.isEmpty(cornerFullUrl)) {
				cornerFullImage.setVisibility(View.VISIBLE);
				FrescoImageLoader.getInstance().loadImageWithOptions(cornerFullImage, cornerFullUrl, true, false, null);
				return;
			}
		}
		// Otherwise the shared helper chooses a corner image. A live feed with no corner image
		// falls back to its corner text.
		String cornerUrl = FeedDisplayUtils.getCornerImage(feed, hideIcon, compactMode);
		if (!TextUtils.isEmpty(cornerUrl)) {
			cornerImage.setVisibility(View.VISIBLE);
			FrescoImageLoader.getInstance().loadImage(cornerImage, cornerUrl);
			return;
		}
		if (feed instanceof LiveFeed && !TextUtils.isEmpty(((LiveFeed) feed).corner_text)) {
			recommendText.setVisibility(View.VISIBLE);
			recommendText.setText(((LiveFeed) feed).corner_text);
			return;
		}
	}

	public void setIsSquare(boolean isSquare) {
		this.isSquare = isSquare;
	}

	private void bindWatchCount() {
		RelativeLayout.LayoutParams watchLayout = (RelativeLayout.LayoutParams) watchCountText.getLayoutParams();
		switch (showConfig.mode) {
			case ShowConfig.MODE_WATCH:
				watchLayout.bottomMargin = bottomMargin;
				String watchCount = NumberUtils.formatCount(feed.watches);
				Typeface typeFace = GlobalFunctions.getCyrillicTypeface();
				watchCountText.setTypeface(typeFace);
				watchCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
				// A count ending in one of the unit suffixes gets that suffix drawn at 75% size
				// and bold. The span start always uses TEN_THOUSAND's length for either suffix.
				if (watchCount.endsWith(NumberUtils.TEN_THOUSAND) || watchCount.endsWith(NumberUtils.HUNDRED_MILLION)) {
					Spannable spannable = Spannable.Factory.getInstance().newSpannable(watchCount);
					spannable.setSpan(new RelativeSizeSpan(0.75f), watchCount.length() - NumberUtils.TEN_THOUSAND.length(),
							watchCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannable.setSpan(new StyleSpan(Typeface.BOLD), watchCount.length() - NumberUtils.TEN_THOUSAND.length(),
							watchCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					watchCountText.setText(spannable);
				} else {
					watchCountText.setText(watchCount);
				}
				break;

			case ShowConfig.MODE_DISTANCE:
				watchLayout.bottomMargin = bottomMargin;
				// A zero distance shows the location instead, with the larger location margin.
				if (feed.distance == 0) {
					watchLayout.bottomMargin = iconMargin;
					bindLocation();
				} else {
					double distance = feed.distance;
					// Distances are floored at 0.5 and rounded up to one decimal: 0.2 shows 0.5km
					// and 1.23 shows 1.3km.
					if (distance <= 0.5) {
						distance = 0.5;
					}
					Typeface kmTypeFace = GlobalFunctions.getCyrillicTypeface();
					watchCountText.setTypeface(kmTypeFace);
					watchCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
					String d = BigDecimal.valueOf(distance).setScale(1, BigDecimal.ROUND_UP).toPlainString();
					watchCountText.setText(d + "km");
				}
				break;

			case ShowConfig.MODE_LOCATION:
				watchLayout.bottomMargin = iconMargin;
				bindLocation();
				break;

			// Names longer than 6 characters keep the first 5 plus "...", so an 8-character name
			// shows 5 characters and the dots. A feed without an author shows no school.
			case ShowConfig.MODE_SCHOOL:
				watchLayout.bottomMargin = iconMargin;
				// These one-line and ellipsize settings stay on the view through later binds in
				// other modes.
				watchCountText.setLines(1);
				watchCountText.setEllipsize(TextUtils.TruncateAt.END);
				watchCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
				String school = "";
				// A school shows only for a student-verified author who allows it. Otherwise the
				// line is cleared.
				if (feed.author != null && feed.author.isStudentVerified() && !TextUtils.isEmpty(feed.author.vs_school) && feed.author.isShowSchool()) {
					school = feed.author.vs_school.toString();
					if (!TextUtils.isEmpty(school)) {
						if (school.length() > 6) {
							school = school.substring(0, 5) + "...";
						}
						watchCountText.setText(school);
					}
				} else {
					watchCountText.setText("");
				}

				break;
		}
	}

	/**
	 * Small bold text with the feed location, or the unknown-location string when it is empty.
	 */
	private void bindLocation() {
		watchCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
		String location = getLocationText(feed);
		watchCountText.setTypeface(boldTypeface);
		watchCountText.setText(location);
	}

	public void setHideIcon(boolean hideIcon) {
		this.hideIcon = hideIcon;
	}

	@Override
	public BaseFeed getFeed() {
		return feed;
	}

	public String getLocationText(BaseFocusFeed baseFeed) {
		// A forwarded feed shows the location of its origin.
		BaseFocusFeed baseFocusFeed = (baseFeed instanceof ForwardFeed) ? ((ForwardFeed) baseFeed).origin : baseFeed;
		String location = baseFocusFeed.location;
		return TextUtils.isEmpty(location) ? UNKNOWN_LOCATION : location;
	}

	public void setInGameGrid(boolean b) {
		this.inGameGrid = b;
	}

	/**
	 * Wraps the mode that bindWatchCount switches on, with one shared instance per mode. A mode
	 * outside 0 to 3 leaves the bottom text as it was.
	 */
	public static class ShowConfig {

		public static final int MODE_WATCH = 0;
		public static final int MODE_DISTANCE = 1;
		public static final int MODE_LOCATION = 2;
		public static final int MODE_SCHOOL = 3;

		public static final ShowConfig DEFAULT = new ShowConfig(MODE_WATCH);
		public static final ShowConfig DISTANCE = new ShowConfig(MODE_DISTANCE);
		public static final ShowConfig LOCATION = new ShowConfig(MODE_LOCATION);
		public static final ShowConfig SCHOOL = new ShowConfig(MODE_SCHOOL);

		public ShowConfig(int mode) {
			this.mode = mode;
		}

		public final int mode;
	}

	/**
	 * Both callbacks receive the currently bound feed.
	 */
	public interface Listener {
		void onCoverClick(View view, BaseFocusFeed baseFeed);
		void onNotLikeClick(View view, BaseFocusFeed baseFeed);
	}
}
