/*
 * A card view for focus feeds made of a cover, a moment strip and an info bar, all inflated from
 * one layout. bindFeed resolves a forward to its origin and reads the origin's width and height to
 * choose a tall or a square layout. It then binds the moment strip and cover from the origin and
 * the info bar from the feed as given. ShowConfig carries the integer modes passed to the cover
 * and info components, and setListener hands one combined Listener to all three components.
 */
package com.bralefen.main.feed.stagged;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bralefen.R;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.ForwardFeed;
import com.bralefen.main.FeedView;
import com.bralefen.main.feed.stagged.component.CoverView;
import com.bralefen.main.feed.stagged.component.InfoView;
import com.bralefen.main.feed.stagged.component.MomentView;
import com.bralefen.utils.NumberUtils;

/**
 * Feed内容
 */
public class StaggeredFeedView extends LinearLayout implements FeedView {

    /**
     * Results of getFeedLayoutMode.
     */
    public static final int LAYOUT_TALL = 1;
    public static final int LAYOUT_SQUARE = 2;

    /**
     * Combining the three component listeners lets setListener pass one object to every child
     * view.
     */
    public interface Listener extends CoverView.Listener, InfoView.Listener, MomentView.Listener {

    }

    /**
     * 显示配置：封面、信息栏和高光的显示模式
     */
    public static class ShowConfig {
        /**
         * coverMode goes to CoverView.bind, and infoMode and momentMode both go to
         * InfoView.bindFeed; MomentView visibility ignores momentMode and depends only on the
         * layout and the feed.
         */
        public int coverMode;
        public int infoMode;
        public int momentMode;

        public ShowConfig(int coverMode, int infoMode, int momentMode) {
            this.coverMode = coverMode;
            this.infoMode = infoMode;
            this.momentMode = momentMode;
        }

        /**
         * 标准状态
         */
        public static final ShowConfig CONFIG_DEFAULT = new ShowConfig(0, 1, 0);

        /**
         * 紧凑模式
         */
        public static final ShowConfig CONFIG_COMPACT = new ShowConfig(0, 1, 1);

        /**
         * 宽屏模式
         */
        public static final ShowConfig CONFIG_WIDE = new ShowConfig(0, 1, 1);

        /**
         * 窄屏模式
         */
        public static final ShowConfig CONFIG_NARROW = new ShowConfig(0, 1, 1);

        /**
         * 朴素模式
         */
        public static final ShowConfig CONFIG_PLAIN = new ShowConfig(0, 1, 0);

        /**
         * 精选
         */
        public static final ShowConfig CONFIG_FEATURED = new ShowConfig(1, 1, 0);

        /**
         * 高光
         */
        public static final ShowConfig CONFIG_HIGHLIGHT = new ShowConfig(2, 1, 1);


        /**
         * 话题
         */
        public static final ShowConfig CONFIG_BANNER = new ShowConfig(0, 5, 2);

        /**
         * 频道
         */
        public static final ShowConfig CONFIG_CHANNEL = new ShowConfig(0, 1, 0);

        /**
         * 话题
         */
        public static final ShowConfig CONFIG_TOPIC = new ShowConfig(2, 1, 0);

    }

    private CoverView coverView;

    private MomentView momentView;

    private InfoView infoView;

    private Listener listener;

    private int measuredWidth;

    private int measuredHeight;

    private ShowConfig showConfig;

    /**
     * The feed exactly as bound, so a forward stays a forward here; getFeed returns it.
     */
    private BaseFocusFeed feed;

    public StaggeredFeedView(Context context) {
        super(context);
        initView(context);
    }


    public StaggeredFeedView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public StaggeredFeedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.stagged_feed_view, this);

        coverView = (CoverView) findViewById(R.id.cover_view);
        momentView = (MomentView) findViewById(R.id.moment_view);
        infoView = (InfoView) findViewById(R.id.info_view);
    }

    public void bindFeed(BaseFocusFeed feed, ShowConfig showConfig) {
        // feed and showConfig are stored before the null check, so a forward with a null origin
        // still updates getFeed but binds nothing to the children.
        this.feed = feed;

        BaseFocusFeed firstFeed = feed;
        if (feed instanceof ForwardFeed) {
            firstFeed = ((ForwardFeed) feed).origin;
        }

        this.showConfig = showConfig;
        if (firstFeed == null ) {
            return;
        }
        readSize(firstFeed);

        // readSize must run first, since getFeedLayoutMode reads the sizes it stores.
        int layout = getFeedLayoutMode();
        // Moment and cover use the origin so a forward shows the content it shares, while bindInfo
        // gets the forward itself.
        bindMoment(firstFeed, layout);
        bindCover(firstFeed, layout == LAYOUT_TALL);
        bindInfo(feed);
    }

    private void bindInfo(BaseFocusFeed feed) {
        this.infoView.bindFeed(feed, showConfig.infoMode, showConfig.momentMode);
    }

    private void bindCover(BaseFocusFeed feed, boolean isTall) {
        this.coverView.bind(feed, showConfig.coverMode, StaggeredColors.nextColor(), isTall);
    }

    private void bindMoment(BaseFocusFeed feed, int layout) {
        if (layout == LAYOUT_TALL) {
            //瀑布流高超过正方形时不显示
            this.momentView.setVisibility(View.GONE);
        } else if (feed.canShowMoment()) {
            this.momentView.setVisibility(View.VISIBLE);
            this.momentView.bindFeed(feed);
        } else {
            this.momentView.setVisibility(View.GONE);
        }
    }

    private void readSize(BaseFocusFeed feed) {
        // Missing or unparsable sizes become 0 through the default, which getFeedLayoutMode treats
        // as square.
        this.measuredWidth = NumberUtils.parseInt(feed.ss_width, 0);
        this.measuredHeight = NumberUtils.parseInt(feed.ss_height, 0);
    }

    private int getFeedLayoutMode() {
        // Tall only when height exceeds 4/3 of width with integer division: width 300 gives 400,
        // so height 500 is tall and 400 is square; width 100 gives 133.
        return measuredWidth == 0 || measuredHeight == 0? LAYOUT_SQUARE
                : (measuredHeight > measuredWidth * 4 / 3)? LAYOUT_TALL : LAYOUT_SQUARE;
    }


    public void setListener(Listener listener) {
        this.listener = listener;
        this.coverView.setListener(listener);
        this.momentView.setListener(listener);
        this.infoView.setListener(listener);
    }

    public void setUid(String uid) {
        // Only the cover receives the uid.
        coverView.setUid(uid);
    }

    @Override
    public BaseFeed getFeed() {
        return feed;
    }
}
