/*
 * Renders one feed as a grid cell: a cover image, a type icon, a corner badge, a nickname line and
 * a bottom line showing a watch count, distance, location or school, depending on a ShowConfig.
 * bindFeed or bindFeedWithConfig stores the feed, works out its width and height, then runs the
 * bind helpers in order; onMeasure later uses those stored sizes to give the cell the feed's
 * aspect ratio. Clicks go to the Listener with the bound feed. A long click reveals a
 * negative-feedback overlay whose not-like button also reports to the Listener. The mainTab,
 * inGameGrid and square flags take effect on the next bind or measure.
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

public class HotFeedGridView extends RelativeLayout implements FeedView {

    /**
     * Resolved once when the class loads, and used by getLocation whenever a feed has no location.
     */
    public static final String unknownPlanet = StringUtils.getString(R.string.unknown_planet);

    /**
     * Selects what bindWatchCount puts on the bottom line. A mode value outside the four listed
     * leaves that line's margin and text as they were.
     */
    public static class ShowConfig {
        /**
         * The MODE_ values are compile-time constants, so these instances receive the right mode
         * even though they are declared before those constants.
         */
        public static final ShowConfig DEFAULT = new ShowConfig(ShowConfig.MODE_DEFAULT);
        public static final ShowConfig DISTANCE = new ShowConfig(ShowConfig.MODE_DISTANCE);
        public static final ShowConfig LOCATION = new ShowConfig(ShowConfig.MODE_LOCATION);
        public static final ShowConfig SCHOOL = new ShowConfig((ShowConfig.MODE_SCHOOL));

        public static final int MODE_DEFAULT = 0;
        public static final int MODE_DISTANCE = 1;
        public static final int MODE_LOCATION = 2;
        public static final int MODE_SCHOOL = 3;

        public final int mode;

        public ShowConfig(int mode) {
            this.mode = mode;
        }
    }

    private BaseFocusFeed feed;
    /**
     * When true, onMeasure makes the cell square whatever the feed's size.
     */
    private boolean square;

    private SimpleDraweeView coverView;
    private TextView iconView;
    private TextView watchCountView;
    private SimpleDraweeView cornerImage;
    private SimpleDraweeView cornerFullImage;
    private TextView nickNameView;
    private ImageView cornerForeground;
    private ShowConfig showConfig;
    private int largeMargin;
    private int smallMargin;
    private boolean mainTab = false;
    private Listener listener;

    /**
     * Passed to FeedDisplayUtils.getCornerImage together with mainTab when choosing the corner
     * badge.
     */
    private boolean showCornerBadge = false;

    /**
     * Source size of the bound feed. onMeasure uses only the ratio between the two, and a zero in
     * either gives a square cell.
     */
    private int feedWidth;
    private int feedHeight;


    /**
     * Shared by the cell and the guide overlay. When the user is not logged in it returns false,
     * so the press is not consumed. Otherwise the guide is hidden if it is showing, and a closed
     * overlay is opened with a 200 ms vibration. Returning true then consumes the press, so the
     * normal click does not also fire. If the overlay is already open, it returns false and
     * nothing changes.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            if (!UserUtils.isLogin()) {
                return false;
            }

            // 长按触发负反馈
            // 引导界面展示过了，直接关闭。
            if (negativeFeedbackGuide.isShown()) {
                negativeFeedbackGuide.setVisibility(GONE);
            }
            if (negativeFeedbackLayout.getVisibility() == GONE) {
                negativeFeedbackLayout.setVisibility(VISIBLE);
                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(200);
                return true;
            }
            return false;

        }
    };

    private boolean inGameGrid;
    private TextView recommendReasonView;
    private View negativeFeedbackGuide;
    private View negativeFeedbackLayout;
    private TextView notLikeButton;
    private Typeface boldTypeface;

    public HotFeedGridView(Context context) {
        super(context);
        initView(context);
    }

    public HotFeedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HotFeedGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.hot_feed_grid_view, this);
        coverView = (SimpleDraweeView) findViewById(R.id.hot_new_grid_cover_view);
        iconView = (TextView) findViewById(R.id.hot_new_grid_icon_view);
        cornerImage = (SimpleDraweeView) findViewById(R.id.hot_new_grid_corner_image);
        cornerFullImage = (SimpleDraweeView) findViewById(R.id.hot_new_grid_corner_full_image);
        nickNameView = (TextView) findViewById(R.id.hot_new_grid_nick_name);
        cornerForeground = (ImageView) findViewById(R.id.foreground_cover_corner);
        watchCountView = (TextView) findViewById(R.id.hot_new_grid_watch_count);
        // The field feed is read at click time, so the click reports the most recently bound feed.
        // Nothing happens until a Listener is set.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCoverClick(view, feed);
                }
            }
        });
        setOnLongClickListener(longClickListener);
        iconView = (TextView) findViewById(R.id.hot_new_grid_icon_view);
        // Bold face used by bindLocation; the number face for counts and distances comes from
        // GlobalFunctions instead.
        boldTypeface = Typeface.create("bold", Typeface.BOLD);

        // Bottom margins for the watch-count line: the larger one is used for location and school
        // text, the smaller one for counts and distances.
        largeMargin = DisplayUtils.dpToPx(5);
        smallMargin = DisplayUtils.dpToPx(3);

        recommendReasonView = (TextView) findViewById(R.id.recommend_reason);
        negativeFeedbackGuide = findViewById(R.id.negative_feedback_guid);
        // Made clickable and given the shared long-click listener, so a long press on the guide
        // closes it and opens the overlay.
        negativeFeedbackGuide.setClickable(true);
        negativeFeedbackGuide.setOnLongClickListener(longClickListener);
        negativeFeedbackLayout = findViewById(R.id.negative_feedback_layout);
        // A tap anywhere on the open overlay closes it; the not-like button below handles its own
        // taps.
        negativeFeedbackLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击关闭负反馈
                hideNegativeFeedback();
            }
        });
        notLikeButton = (TextView) findViewById(R.id.not_like_btn);
        notLikeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 不喜欢
                if (listener != null) {
                    listener.onNotLikeClick(view, feed);
                }
            }
        });
    }

    public void hideNegativeFeedback() {
        negativeFeedbackLayout.setVisibility(GONE);
    }

    /**
     * isShown also requires the view to be attached and every ancestor to be visible, so it can be
     * false while the overlay's own visibility is VISIBLE.
     */
    public boolean isNegativeFeedbackShown() {
        return negativeFeedbackLayout.isShown();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The feed must be non-null. The feed, its size and the closed overlay are all set before the
     * bind helpers run, because each helper reads these fields. A recycled cell therefore never
     * keeps an overlay from its previous feed.
     */
    public void bindFeedWithConfig(BaseFocusFeed base, ShowConfig config) {

        this.feed = base;

        negativeFeedbackLayout.setVisibility(GONE);

        // For real type 4 the feed's own width and height are used, with the height capped at four
        // thirds of the width: 600 x 1200 becomes 600 x 800. Other types parse ss_width and
        // ss_height with a default of 0.
        if (feed.getRealType() == 4) {
            feedWidth = this.feed.width;
            feedHeight = this.feed.height;
            int w = feedWidth;
            // 高度不能超过宽度的4/3
            int h = w * 4 / 3;
            feedHeight = feedHeight > h ? h : feedHeight;
        } else {
            feedWidth = NumberUtils.parseInt(feed.ss_width, 0);
            feedHeight = NumberUtils.parseInt(feed.ss_height, 0);
        }

        // A null config falls back to the default watch-count mode.
        if (config == null) {
            this.showConfig = ShowConfig.DEFAULT;
        } else {
            this.showConfig = config;
        }

        bindIcon();
        bindCover();
        bindCorner();
        bindNickName();
        bindWatchCount();
    }


    public void bindFeed(BaseFocusFeed base) {
        // Unlike bindFeedWithConfig, this also hides the long-press guide before binding in the
        // default mode.
        negativeFeedbackGuide.setVisibility(GONE);
        bindFeedWithConfig(base, ShowConfig.DEFAULT);
    }

    public void setCornerVisible(boolean visible) {
        if (cornerForeground != null) {
            cornerForeground.setVisibility(visible ? VISIBLE : GONE);
        }
    }


    private void bindNickName() {
        // Starts from the author's verified name, or an empty string when there is no author, and
        // the branches below override it by feed class.
        String text = feed.author == null ? "" : feed.author.getVerifiedName();
        if (feed instanceof LiveFeed) {
            LiveFeed liveFeed = (LiveFeed) feed;
            // Outside a game grid, a game live or replay shows its title instead of the author's
            // name when the title is non-empty.
            if (!inGameGrid && liveFeed.isGame()) {
                String title = liveFeed.title;
                if (!TextUtils.isEmpty(title)) {
                    text = title;
                }
            }
        } else if (feed instanceof ReplayFeed) {
            ReplayFeed replayFeed = (ReplayFeed) feed;
            if (!inGameGrid && replayFeed.isGame()) {
                String title = feed.title;
                if (!TextUtils.isEmpty(title)) {
                    text = title;
                }
            }
        } else if (feed instanceof VideoFeed) {
            // For a video the order is: recommend text, then title, then, for a record from a
            // live, the origin author's verified name. If none applies, the author's name stays.
            VideoFeed videoFeed = (VideoFeed) feed;
            if (!TextUtils.isEmpty(videoFeed.recommend)) {
                text = videoFeed.recommend;
            } else if (!TextUtils.isEmpty(videoFeed.title)) {
                text = videoFeed.title;
            } else if (videoFeed.isRecordFromLive()) {
                text = videoFeed.origin.author.getVerifiedName();
            }
        }
        nickNameView.setText(text);
    }

    private void bindCover() {
        String url = feed.image;
        // A video with a non-empty anim URL shows that URL instead of the still image.
        if (feed instanceof VideoFeed) {
            String animUrl = ((VideoFeed) feed).anim;
            if (!TextUtils.isEmpty(animUrl)) {
                url = animUrl;
            }
        }
        FrescoImageLoader.getInstance().loadImageWithOptions(coverView, url, true, false, null);
        // Each bind takes the next color from StaggeredColors as the cover's background.
        coverView.setBackgroundColor(StaggeredColors.nextColor());
    }

    private void bindIcon() {
        // Real type 4 hides the icon; every other type is styled by ViewUtils.setFeedIcon.
        if (feed.getRealType() == 4) {
            iconView.setVisibility(GONE);
        } else {
            ViewUtils.setFeedIcon(iconView, feed);
        }
    }

    private void bindCorner() {
        // All three badges are first reset to INVISIBLE, which keeps their layout space, so a
        // reused cell drops the previous feed's badge. Then only the first match is shown: the
        // corner_full image, else the corner image chosen by FeedDisplayUtils, else a live's
        // corner text.
        cornerFullImage.setVisibility(INVISIBLE);
        cornerImage.setVisibility(INVISIBLE);
        recommendReasonView.setVisibility(INVISIBLE);

        String fullImage = feed.corner_full;
        if (!TextUtils.isEmpty(fullImage)) {
            cornerFullImage.setVisibility(VISIBLE);
            FrescoImageLoader.getInstance().loadImageWithOptions(cornerFullImage, fullImage, true, false, null);
            return;
        }

        String cornerImg = FeedDisplayUtils.getCornerImage(feed, mainTab, showCornerBadge);
        if (!TextUtils.isEmpty(cornerImg)) {
            cornerImage.setVisibility(VISIBLE);
            FrescoImageLoader.getInstance().loadImage(cornerImage, cornerImg);
            return;
        }

        if ((feed instanceof LiveFeed) && !TextUtils.isEmpty(((LiveFeed)feed).corner_text)) {
            recommendReasonView.setVisibility(VISIBLE);
            String text = ((LiveFeed)feed).corner_text;
            recommendReasonView.setText(text);
        }
    }

    public void setIsSquare(boolean square) {
        this.square = square;
    }

    private void bindWatchCount() {

        // The layout params are changed in place, so the new bottom margin applies when the view
        // is next laid out.
        RelativeLayout.LayoutParams watchCountParams = (LayoutParams) watchCountView.getLayoutParams();

        switch (showConfig.mode) {
            // The typeface and text size are set again in each mode, because a reused cell may
            // still carry location or school styling.
            case ShowConfig.MODE_DEFAULT: {
                watchCountParams.bottomMargin = smallMargin;
                String watchCount = NumberUtils.formatCount(feed.watches);
                Typeface typeface = GlobalFunctions.getNumberTypeface();
                watchCountView.setTypeface(typeface);
                watchCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                // When the formatted count ends with a unit suffix, the last TEN_THOUSAND.length()
                // characters are drawn bold at 75% size, keeping the unit smaller than the digits.
                if (watchCount.endsWith(NumberUtils.TEN_THOUSAND) || watchCount.endsWith(NumberUtils.HUNDRED_MILLION)) {
                    Spannable spannable = Spannable.Factory.getInstance().newSpannable(watchCount);
                    spannable.setSpan(new RelativeSizeSpan(0.75f), watchCount.length()  - NumberUtils.TEN_THOUSAND.length(), watchCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new StyleSpan(Typeface.BOLD), watchCount.length()  - NumberUtils.TEN_THOUSAND.length(), watchCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    watchCountView.setText(spannable);
                } else {
                    watchCountView.setText(watchCount);
                }
                break;
            }
            case ShowConfig.MODE_LOCATION: {
                watchCountParams.bottomMargin = largeMargin;
                bindLocation();
                break;
            }
            case ShowConfig.MODE_DISTANCE: {
                watchCountParams.bottomMargin = smallMargin;
                // A distance of exactly 0 shows the location instead. Any other value at or below
                // 0.5 is shown as 0.5, and all values are rounded up to one decimal: 1.23 gives
                // "1.3km" and 0.2 gives "0.5km".
                if (feed.distance == 0) {
                    watchCountParams.bottomMargin = largeMargin;
                    bindLocation();
                } else {
                    double distance = feed.distance;
                    if(distance <= 0.5) {
                        distance = 0.5;
                    }
                    Typeface typeface = GlobalFunctions.getNumberTypeface();
                    watchCountView.setTypeface(typeface);
                    watchCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    String dis = BigDecimal.valueOf(distance).setScale(1, BigDecimal.ROUND_UP).toPlainString();
                    watchCountView.setText(dis + "km");
                }
                break;
            }
            // School text is one line, ellipsized at 11 sp. It is shown only for a
            // student-verified author with a non-empty school and the show flag set.
            case ShowConfig.MODE_SCHOOL:
                watchCountParams.bottomMargin = largeMargin;
                watchCountView.setLines(1);
                watchCountView.setEllipsize(TextUtils.TruncateAt.END);
                watchCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                if (feed.author != null && feed.author.isStudentVerified() && !TextUtils.isEmpty(feed.author.vs_school) && feed.author.isShowSchool()) {
                    String text = feed.author.vs_school.toString();
                    if (!TextUtils.isEmpty(text)) {
                        String displayText = text;
                        // A school name longer than 6 characters keeps its first 5 plus "...":
                        // "abcdefgh" becomes "abcde...", while a 6-character name is shown whole.
                        if (text.length() > 6) {
                            // 超过6个字符时截断
                            StringBuilder sb = new StringBuilder(text.substring(0, 5));
                            sb.append("...");
                            displayText = sb.toString();
                        }
                        watchCountView.setText(displayText);
                    }
                } else {
                    // The line is cleared so a reused cell does not keep the previous feed's text.
                    watchCountView.setText("");
                }
                break;
        }
    }

    private void bindLocation() {
        watchCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        String location = getLocation(feed);
        watchCountView.setTypeface(boldTypeface);
        watchCountView.setText(location);
    }

    /**
     * A forwarded feed reports its origin's location, and an empty location is replaced by
     * unknownPlanet.
     */
    public String getLocation(BaseFocusFeed baseFeed) {
        BaseFocusFeed feed = baseFeed;
        if (feed instanceof ForwardFeed) {
            feed = ((ForwardFeed)feed).origin;
        }

        String location = feed.location;
        if (TextUtils.isEmpty(location)) {
            location = unknownPlanet;
        }
        return location;
    }


    public void setMainTab(boolean isMainTab) {
        mainTab = isMainTab;
    }

    @Override
    public BaseFeed getFeed() {
        return feed;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height follows the feed's ratio at the given width: a 300 px width for a 720 x 960
        // feed gives 400 px. A zero size or the square flag gives a square cell, and the height is
        // always forced with EXACTLY.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = w;
        if (feedHeight == 0 || feedWidth == 0 || square) {
            // width fixed
            h = w;
        } else {
            h = (int) (w / (feedWidth + 0.0) * feedHeight);
        }
        int hSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, hSpec);
    }

    /**
     * Shows or hides the long-press guide; bindFeed hides it again on every bind.
     */
    public void setGuideVisible(boolean visible) {
        if (visible) {
            negativeFeedbackGuide.setVisibility(VISIBLE);
        } else {
            negativeFeedbackGuide.setVisibility(GONE);
        }
    }

    public interface Listener {

        void onCoverClick(View view, BaseFocusFeed feed);

        void onNotLikeClick(View view, BaseFocusFeed feed);
    }

    /**
     * Read only by bindNickName, so the change shows on the next bind.
     */
    public void setInGameGrid(boolean inGameGrid) {
        this.inGameGrid = inGameGrid;
    }
}
