/*
 * A RelativeLayout card that shows one feed item in a grid. bind stores the feed, derives its
 * media size and picks a ShowConfig, then fills the icon, cover, corner badge, name line and a
 * bottom info text. onMeasure uses the stored size to set the card height, falling back to a
 * square. highlighted and inGameGrid are read during bind, so set them first; square is read at
 * measure time.
 */
package com.bralefen.draft.view;

import android.content.Context;
import android.graphics.Typeface;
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
import com.bralefen.kmusic.KMusicManager;
import com.bralefen.main.FeedView;
import com.bralefen.main.feed.stagged.FeedDisplayUtils;
import com.bralefen.main.feed.stagged.StaggeredColors;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ViewUtils;

import java.math.BigDecimal;

public class FeedGridView extends RelativeLayout implements FeedView {
    /**
     * Fallback text for locationOf when the feed, or its forwarded original, has no location;
     * resolved once when the class loads.
     */
    public static final String UNKNOWN_LOCATION = StringUtils.getString(R.string.unknown_planet);
    /**
     * Media width and height from the last bind, used by onMeasure for the aspect ratio; zero
     * means unknown and gives a square card.
     */
    private int feedWidth;
    private int feedHeight;
    /**
     * When true, onMeasure makes the card square whatever the feed size.
     */
    private boolean square;
    private SimpleDraweeView coverView;
    private SimpleDraweeView cornerImage;
    private TextView watchCountView;
    private TextView sunRankView;
    private TextView iconView;
    private TextView nickNameView;
    private ShowConfig showConfig;
    private BaseFocusFeed feed;
    private Listener listener;
    /**
     * Passed to FeedDisplayUtils.getCornerImage during bind, together with compact.
     */
    private boolean highlighted = false;
    private boolean compact = false;
    private ImageView cornerForeground;
    // 在游戏Grid中时，不用标题替换主播的昵称
    private boolean inGameGrid;
    // gridview中，side中的gridchild
    private View sideLayout;
    /**
     * Bold typeface used only for location text.
     */
    private Typeface boldTypeface;
    /**
     * Pixel bottom margins for the info text: the large one for location and school lines, the
     * small one for watch and distance numbers.
     */
    private int bottomMarginLarge;
    private int bottomMarginSmall;


    public FeedGridView(Context context) {
        super(context);
        initViews(context);
    }

    public FeedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FeedGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Inflates the card layout into this view and caches child references and pixel sizes; every
     * constructor calls it, so the fields are set before any bind.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.feed_grid_view_pengpeng, this);

        coverView = (SimpleDraweeView) findViewById(R.id.hot_new_grid_cover_view);
        iconView = (TextView) findViewById(R.id.hot_new_grid_icon_view);
        cornerImage = (SimpleDraweeView) findViewById(R.id.hot_new_grid_corner_image);
        nickNameView = (TextView) findViewById(R.id.hot_new_grid_nick_name);
        cornerForeground = (ImageView) findViewById(R.id.foreground_cover_corner);
        sideLayout = findViewById(R.id.layout_side);

        watchCountView = (TextView) findViewById(R.id.hot_new_grid_watch_count);
        sunRankView = (TextView) findViewById(R.id.hot_new_grid_sun_rank);
        iconView = (TextView) findViewById(R.id.hot_new_grid_icon_view);
        // Builds a bold typeface from the family name "bold" with BOLD style.
        boldTypeface = Typeface.create("bold", Typeface.BOLD);
        bottomMarginLarge = DisplayUtils.dipToPx(5.0F);
        bottomMarginSmall = DisplayUtils.dipToPx(3.0F);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the offered width and forces an exact height derived from it.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = width;
        if (feedHeight != 0 && feedWidth != 0 && !square) {
            // Example: width 540 with a 720x960 feed gives 540 / 720 * 960 = 720; the 0.0 term
            // makes the division floating point, so the ratio is not truncated.
            height = (int) (width / (0.0 + feedWidth) * feedHeight);
        }

        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }


    /**
     * Replaces the bound feed and config and refreshes every child view, so a recycled card shows
     * only the new feed's data.
     */
    public void bind(BaseFocusFeed feed, ShowConfig showConfig) {
        this.feed = feed;
        // Type 4 feeds carry integer sizes, and their height is capped at 4/3 of the width, so a
        // 720x1600 feed is measured as 720x960.
        if (this.feed.getRealType() == 4) {
            feedWidth = this.feed.width;
            feedHeight = this.feed.height;
            int realHeight = feedWidth *4/3;
            if(feedHeight > realHeight){
                feedHeight = realHeight;
            }
        } else {
            // Other feeds parse string sizes with 0 as the given default, which makes onMeasure
            // fall back to a square.
            feedWidth = NumberUtils.parseInt(this.feed.ss_width, 0);
            feedHeight = NumberUtils.parseInt(this.feed.ss_height, 0);
        }

        // A null config falls back to showing the watch count.
        if(showConfig == null){
            this.showConfig = ShowConfig.WATCHES_CONFIG;
        }else{
            this.showConfig = showConfig;
        }
        // Each bind step reads this.feed and this.showConfig, so both are assigned before these
        // calls.
        bindIcon();
        bindCover();
        bindCorner();
        bindNickName();
        bindWatchCount();
        // Sets the side layout margins again on each bind: 15dp left and right, 50dp top and zero
        // bottom, converted to pixels.
        RelativeLayout.LayoutParams lp = (LayoutParams) sideLayout.getLayoutParams();
        int leftMargin = KMusicManager.dipToPx(15);
        int topMargin = KMusicManager.dipToPx(50);
        int rightMargin = KMusicManager.dipToPx(15);
        int bottomMargin = 0;
        lp.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
    }

    /**
     * Convenience overload that shows the watch count.
     */
    public void bind(BaseFocusFeed feed) {
        bind(feed, ShowConfig.WATCHES_CONFIG);
    }

    public void setCornerVisible(boolean visible) {
        // Guards against the inflated layout lacking the foreground view, in which case
        // findViewById left it null.
        if (cornerForeground != null)
            cornerForeground.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Starts from the author's verified name, or an empty string without an author, then overrides
     * it by feed type. Game live streams and game replays outside a game grid use a non-empty
     * title. Videos prefer recommend, then title, then the original author's name when recorded
     * from a live.
     */
    private void bindNickName() {
        String nickName = feed.author == null ? "" : feed.author.getVerifiedName();
        if(feed instanceof LiveFeed){
            LiveFeed liveFeed = (LiveFeed) feed;
            // 不是游戏Model并且是游戏直播
            if(!inGameGrid && liveFeed.isGame()){
                if(!TextUtils.isEmpty(liveFeed.title)){
                    nickName = liveFeed.title;
                }
            }
        }else if(feed instanceof ReplayFeed){
            ReplayFeed replayFeed = (ReplayFeed) feed;
            // 不是游戏Model并且是游戏回放
            if(!inGameGrid && replayFeed.isGame()){
                if(!TextUtils.isEmpty(feed.title)){
                    nickName = feed.title;
                }
            }
        }else if(feed instanceof VideoFeed){
            VideoFeed videoFeed = (VideoFeed)feed;
            if(!TextUtils.isEmpty(videoFeed.recommend)) {
                nickName = videoFeed.recommend;
            }else if(!TextUtils.isEmpty(videoFeed.title)) {
                nickName = videoFeed.title;
            }else if(videoFeed.isRecordFromLive()){
                // Relies on origin and its author being set whenever isRecordFromLive is true.
                nickName = videoFeed.origin.author.getVerifiedName();
            }
        }
        nickNameView.setText(nickName);
    }

    /**
     * Uses a video's anim URL in place of the static image when it is non-empty, and paints the
     * cover background with StaggeredColors.nextColor().
     */
    private void bindCover() {
        String coverUrl = feed.image;
        if (feed instanceof VideoFeed) {
            VideoFeed videoFeed = (VideoFeed) feed;
            String anim = videoFeed.anim;
            if (!TextUtils.isEmpty(anim)) {
                coverUrl = anim;
            }
        }
        FrescoImageLoader.getInstance().loadImage(coverView, coverUrl);
        coverView.setBackgroundColor(StaggeredColors.nextColor());
    }

    private void bindIcon() {
        // Type 4 feeds hide the icon; all others let ViewUtils.setFeedIcon decide its content.
        if (feed.getRealType() == 4) {
            iconView.setVisibility(View.GONE);

        } else {
            ViewUtils.setFeedIcon(iconView, feed);
        }
    }

    /**
     * Hides the badge and sun rank first, so a recycled card never keeps a previous feed's badge.
     * The badge reappears only when FeedDisplayUtils returns a non-empty URL for this feed and the
     * highlighted and compact flags, and the sun rank stays hidden after each bind.
     */
    private void bindCorner() {
        cornerImage.setVisibility(INVISIBLE);
        sunRankView.setVisibility(INVISIBLE);
        String cornerUrl = FeedDisplayUtils.getCornerImage(feed, highlighted,compact);
        if (!TextUtils.isEmpty(cornerUrl)) {
            cornerImage.setVisibility(VISIBLE);
            FrescoImageLoader.getInstance().loadImage(cornerImage, cornerUrl);
        }
    }


    /**
     * Read in onMeasure, so a change applies on the next measure pass.
     */
    public void setIsSquare(boolean squareShape) {
        this.square = squareShape;
    }

    /**
     * Fills watchCountView by showConfig.type and edits the bottom margin on its existing layout
     * params; a type outside the four constants leaves text and margin unchanged.
     */
    private void bindWatchCount() {
        LayoutParams lp = (LayoutParams) watchCountView.getLayoutParams();
        switch (showConfig.type) {
            case ShowConfig.TYPE_WATCHES:

                lp.bottomMargin = bottomMarginSmall;
                // Watch counts use the number typeface at 16sp.
                String watches = NumberUtils.formatCount(feed.watches);
                Typeface typeface = GlobalFunctions.getNumberTypeface();
                watchCountView.setTypeface(typeface);
                watchCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                // When the formatted count ends in a unit suffix, the last TEN_THOUSAND.length()
                // characters are drawn bold at 75% size.
                if (watches.endsWith(NumberUtils.TEN_THOUSAND) || watches.endsWith(NumberUtils.HUNDRED_MILLION)) {
                    Spannable span = Spannable.Factory.getInstance().newSpannable(watches);
                    span.setSpan(new RelativeSizeSpan(0.75f), watches.length() - NumberUtils.TEN_THOUSAND.length(), watches.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new StyleSpan(Typeface.BOLD), watches.length() - NumberUtils.TEN_THOUSAND.length(), watches.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    watchCountView.setText(span);
                } else {
                    watchCountView.setText(watches);
                }

                break;
            case ShowConfig.TYPE_DISTANCE:

                lp.bottomMargin = bottomMarginSmall;

                // A distance of exactly 0 is shown as location text instead, with the larger
                // margin replacing the small one set above.
                if (feed.distance == 0) {
                    lp.bottomMargin = bottomMarginLarge;
                    bindLocation();
                } else {

                    double distance = feed.distance;
                    // Distances up to 0.5, negatives included, are shown as 0.5km.
                    if (distance <= 0.5) {
                        distance = 0.5d;
                    }
                    Typeface typeface1 = GlobalFunctions.getNumberTypeface();
                    watchCountView.setTypeface(typeface1);
                    watchCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                    // ROUND_UP on the decimal value turns 1.21 into 1.3km, while 2.0 stays
                    // 2.0km.
                    BigDecimal arg0 = BigDecimal.valueOf(distance);
                    BigDecimal arg1 = arg0.setScale(1, BigDecimal.ROUND_UP);
                    // toPlainString keeps plain decimal notation, and the scale of 1 always shows
                    // one decimal, so 3 becomes "3.0km".
                    watchCountView.setText(arg1.toPlainString() + "km");
                }
                break;
            case ShowConfig.TYPE_LOCATION:
                lp.bottomMargin = bottomMarginLarge;
                bindLocation();
                break;
            case ShowConfig.TYPE_SCHOOL:
                // The school is shown only when the author exists, is student verified, has a
                // non-empty school and allows it to be shown; every other case clears the text.
                lp.bottomMargin = bottomMarginLarge;
                watchCountView.setLines(1);
                watchCountView.setEllipsize(TextUtils.TruncateAt.END);
                watchCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                if (feed.author != null && feed.author.isStudentVerified() && !TextUtils.isEmpty(feed.author.vs_school)) {
                    if (feed.author.isShowSchool()) {
                        String  strschool = feed.author.vs_school.toString();

                        if (!TextUtils.isEmpty(strschool)) {
                            // Names longer than 6 characters keep their first 5 plus "...", so a
                            // 7-character name becomes 5 characters and an ellipsis, while a
                            // 6-character name is shown whole.
                            if (strschool.length() > 6) {
                                strschool = strschool.substring(0,5)+"...";
                            }
                            watchCountView.setText(strschool);
                        }

                    } else {
                        watchCountView.setText("");
                    }
                }else{
                    watchCountView.setText("");
                }

                break;
        }
    }

    private void bindLocation() {
        // Shows the feed's location, or its forwarded original's, in small bold text; the caller
        // sets the margin.
        watchCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        String location = locationOf(feed);
        watchCountView.setTypeface(boldTypeface);
        watchCountView.setText(location);
    }

    /**
     * Only bindCorner reads this flag, so set it before bind.
     */
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public BaseFeed getFeed() {
        return feed;
    }

    /**
     * Follows a ForwardFeed one level to its origin and returns that location, or UNKNOWN_LOCATION
     * when it is null or empty.
     */
    public String locationOf(BaseFocusFeed feed) {
        BaseFocusFeed targetFeed = feed;

        if (targetFeed instanceof ForwardFeed) {
            targetFeed = ((ForwardFeed) targetFeed).origin;
        }

        return TextUtils.isEmpty(targetFeed.location) ? UNKNOWN_LOCATION : targetFeed.location;
    }


    /**
     * Click callback stored by setListener.
     */
    public interface Listener {
        public void onItemClicked(View itemView, BaseFocusFeed feed);
    }

    /**
     * Selects what bindWatchCount shows in the bottom text: the four shared instances cover each
     * type, and bind treats a null config as WATCHES_CONFIG.
     */
    public static class ShowConfig {
        public static final int TYPE_WATCHES = 0;
        public static final int TYPE_DISTANCE = 1;
        public static final int TYPE_LOCATION = 2;
        public static final int TYPE_SCHOOL = 3;

        public final int type;

        public ShowConfig(int type){
            this.type = type;
        }

        public static final ShowConfig WATCHES_CONFIG = new ShowConfig(TYPE_WATCHES);
        public static final ShowConfig DISTANCE_CONFIG = new ShowConfig(TYPE_DISTANCE);
        public static final ShowConfig LOCATION_CONFIG = new ShowConfig(TYPE_LOCATION);
        public static final ShowConfig SCHOOL_CONFIG = new ShowConfig(TYPE_SCHOOL);


    }

    /**
     * When true, bindNickName keeps the author name for game live and replay feeds instead of
     * their title; set it before bind.
     */
    public void setInGameGrid(boolean inGameGrid) {
        this.inGameGrid = inGameGrid;
    }
}
