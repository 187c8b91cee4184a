/*
 * Shows one live feed as a square grid cell and can host a player passed in from outside. bindFeed
 * stops the spinner and restores the cover. It then fills the cover, one corner overlay, the
 * title, the author name, the watch count and the type icon from the feed. attachPlayView reads
 * the stored feed, so it only works after bindFeed. The player callbacks and hidePlayer all change
 * the cover's alpha and the spinner's visibility, so whichever runs last decides what is visible.
 * A click on the container stops the player at once and hands the feed to the Listener.
 */
package com.bralefen.main.feed.stagged.grid;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.GlobalFunctions;
import com.bralefen.R;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.main.FeedView;
import com.bralefen.main.feed.stagged.StaggeredColors;
import com.bralefen.play.BralefenPlayView;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ViewUtils;

/**
 * Grid cell for one live feed. Its cover image sits over an optional BralefenPlayView. The
 * play-state callbacks fade the cover out while video shows, fade it back in when playback stops,
 * and drive the loading spinner.
 */
public class HotFeedBigGridView extends RelativeLayout implements View.OnClickListener, FeedView, BralefenPlayView.OnPlayStateListener {

    /**
     * Resolved once when the class loads. Used as the title whenever the feed's title is null or
     * empty.
     */
    public final static String DEFAULT_TITLE = StringUtils.getString(R.string.feed_i_am_living);



    private TextView titleView;
    private TextView nickNameView;
    private TextView watchCountView;
    private TextView iconView;
    private SimpleDraweeView coverImage;

    private TextView sunRankView;
    /**
     * Cast from loadingView's drawable in initView, so the layout must give that ImageView an
     * AnimationDrawable or the cast throws.
     */
    private AnimationDrawable loadingAnimation;
    private ImageView loadingView;
    private SimpleDraweeView cornerImage;
    private SimpleDraweeView cornerFullImage;
    private TextView recommendReasonView;
    private LiveFeed feed;
    private ViewGroup container;

    private Listener listener;
    private BralefenPlayView playView;



    public HotFeedBigGridView(Context context) {
        super(context);
        initView();
    }

    public HotFeedBigGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HotFeedBigGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates the layout into this view and caches every child. All later methods use these
     * fields without null checks, so the layout must contain each id.
     */
    private void initView() {
        inflate(getContext(), R.layout.hot_live_feed_big, this);

        container = (ViewGroup) findViewById(R.id.container);
        container.setOnClickListener(this);

        coverImage = (SimpleDraweeView) findViewById(R.id.cover_image_view);
        sunRankView = (TextView) findViewById(R.id.hot_new_grid_sun_rank);
        cornerImage = (SimpleDraweeView) findViewById(R.id.hot_new_grid_corner_image);
        cornerFullImage = (SimpleDraweeView) findViewById(R.id.hot_new_grid_corner_full_image);
        recommendReasonView = (TextView) findViewById(R.id.recommend_reason);

        titleView = (TextView) findViewById(R.id.hot_new_grid_live_title);
        nickNameView = (TextView) findViewById(R.id.hot_new_grid_nick_name);

        watchCountView = (TextView) findViewById(R.id.watch_count_view);
        // The typeface is applied once here, not on each bind, so it stays on the view across
        // rebinds.
        Typeface typeFace = GlobalFunctions.getCyrillicTypeface();
        watchCountView.setTypeface(typeFace);
        iconView = (TextView) findViewById(R.id.hot_new_grid_icon_view);

        loadingView = (ImageView) findViewById(R.id.live_loading_view);
        // 此动画播放前会设置loadingView的可见性
        loadingAnimation = (AnimationDrawable) loadingView.getDrawable();
    }


    /**
     * A null feed returns early and leaves the previous content showing. Otherwise the spinner is
     * stopped first, because a reused cell may still show buffering from an earlier player.
     */
    public void bindFeed(LiveFeed feed) {
        if (feed == null) {
            return;
        }

        loadingView.setVisibility(View.GONE);
        loadingAnimation.stop();

        this.feed = feed;
        // Each bind takes the next StaggeredColors value, so the background follows the order of
        // binds, not the feed itself.
        setBackgroundColor(StaggeredColors.nextColor());
        coverImage.setVisibility(VISIBLE);
        // onRenderStart may have left the cover at alpha 0.
        coverImage.setAlpha(1f);
        FrescoImageLoader.getInstance().loadImage(coverImage, feed.image);
        updateCorners();
        titleView.setText(TextUtils.isEmpty(feed.title) ? DEFAULT_TITLE : feed.title);

        // With a null author, nickNameView keeps the text from the previous bind.
        if (feed.author != null) {
            nickNameView.setText(feed.author.getVerifiedName());
        }

        String watchesString = NumberUtils.formatNumber(feed.watches);

        // The 16sp base is set on every bind; the spans below scale only the suffix relative to
        // it.
        watchCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // When the formatted count ends with either unit suffix, the trailing characters are drawn
        // at 0.75 size and in bold. The range is the last NumberUtils.TEN_THOUSAND.length()
        // characters in both cases.
        if (watchesString.endsWith(NumberUtils.TEN_THOUSAND) || watchesString.endsWith(NumberUtils.HUNDRED_MILLION)) {
            Spannable WordtoSpan = Spannable.Factory.getInstance().newSpannable(watchesString);
            WordtoSpan.setSpan(new RelativeSizeSpan(0.75f), watchesString.length() - NumberUtils.TEN_THOUSAND.length(), watchesString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            WordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), watchesString.length() - NumberUtils.TEN_THOUSAND.length(), watchesString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            watchCountView.setText(WordtoSpan);
        } else {
            watchCountView.setText(watchesString);
        }

        updateIcon();

    }

    private void updateIcon() {
        // A real type of 4 hides the icon and returns; any other type leaves the icon to
        // ViewUtils.setFeedIcon.
        if (feed.getRealType() == 4) {
            iconView.setVisibility(GONE);
            return;
        }
        ViewUtils.setFeedIcon(iconView, feed);
    }




    /**
     * Ignored while the current player is still playing, so a playing video is never replaced.
     * Needs a bound feed, since the sn and relay usign come from it. Index 0 puts the player
     * beneath the cover and overlays. The cover fades away only once onRenderStart arrives.
     */
    public void attachPlayView(int position, BralefenPlayView playView) {
        // Only an existing player that is playing blocks the swap; a stopped one is replaced.
        if (this.playView != null && this.playView.isPlaying()) {
            return;
        }
        this.playView = playView;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Android's addView throws IllegalStateException for a view that already has a parent. The
        // caller must remove playView from any earlier parent first.
        container.addView(playView, 0, params);
        // Dereferences both feed and feed.relay, so it throws if no feed is bound or the feed has
        // no relay.
        this.playView.setLiveSource(feed.getSn(), feed.relay.getUsign());
        this.playView.startPlay();
    }

    public void hidePlayerAnimated() {
        hidePlayer(true);
    }

    /**
     * Stops the player only while it is still a child of this container, so a player that has
     * since moved to another cell keeps running. The player stays attached; only the spinner is
     * hidden and the cover returns to full opacity, fading over 500 ms when easeAnimation is true.
     */
    public void hidePlayer(boolean easeAnimation) {
        if (playView != null && playView.getParent() == container) {
            playView.stop();
        }
        loadingView.setVisibility(GONE);
        if (easeAnimation) {
            coverImage.animate().alpha(1f).setDuration(500).start();
        } else {
            coverImage.setAlpha(1f);
        }
    }


    /**
     * Hides all four overlays, then shows at most one. corner_full_big wins over corner_text, and
     * an empty value counts as absent. cornerImage and sunRankView are never made visible here.
     */
    private void updateCorners() {
        cornerFullImage.setVisibility(INVISIBLE);
        cornerImage.setVisibility(INVISIBLE);
        sunRankView.setVisibility(INVISIBLE);
        recommendReasonView.setVisibility(INVISIBLE);

        String big = feed.corner_full_big;
        if (!TextUtils.isEmpty(big)) {
            cornerFullImage.setVisibility(VISIBLE);
            FrescoImageLoader.getInstance().loadImage(cornerFullImage, big);
            return;
        }
        big = feed.corner_text;
        if (!TextUtils.isEmpty(big)) {
            recommendReasonView.setVisibility(VISIBLE);
            recommendReasonView.setText(big);
            return;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.container) {
            // Restores the cover without a fade before notifying. With no listener set, the click
            // only stops the player.
            hidePlayer(false);

            if (this.listener != null) {
                listener.onItemClick(feed, v);
            }
        }
    }

    public boolean isPlaying() {
        return playView != null && playView.isPlaying();
    }



    @Override
    public void onProgress(int seek, int duration) {

    }

    @Override
    public void onError2(int what, int extra) {

    }

    @Override
    public void onPrepared2() {

    }

    @Override
    public void onRenderStart() {
        coverImage.animate().alpha(0f).setDuration(500).start();
    }

    @Override
    public void onCompletion2() {
        coverImage.animate().alpha(1f).setDuration(500).start();
    }

    @Override
    public void onVideoSizeChanged2(int windth, int height) {
        // Unlike the other callbacks, this one moves to the UI thread through ThreadUtils before
        // it animates.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                coverImage.animate().alpha(0f).setDuration(500).start();
            }
        });
    }

    @Override
    public void onBufferingStart2() {
        // The spinner is made visible before start, as the note on the animation field requires.
        loadingView.setVisibility(VISIBLE);
        loadingAnimation.start();
    }

    @Override
    public void onBufferingStop2() {
        loadingAnimation.stop();
        loadingView.setVisibility(GONE);
    }

    @Override
    public void onSeekComplete2() {

    }

    public BaseFeed getBaseFeed() {
        return feed;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }


    public LiveFeed getFeed() {
        return feed;
    }


    public interface Listener {
        void onItemClick(LiveFeed feed, View v);
    }

    /**
     * Sizes the container as a square whose side is the width spec's size. For example, a 360 px
     * width gives a 360×360 container. The params change before super.onMeasure so the children
     * are measured against them.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.width = size;
        params.height = size;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
