/*
 * Maps feed items to integer view types, then builds and binds the matching item views for a
 * staggered feed list. getViewType reads the feed's numeric type and two flags and returns a type
 * constant. createViewHolder turns that constant into a FeedGridView, GameGridView,
 * StaggeredActivityFeedView, StaggeredOrigindeleteView or a generic inflated layout, and
 * bindViewHolder later fills that view with data. All three must agree, because bindViewHolder
 * casts the view by viewType and so must receive the view that createViewHolder made for that same
 * type.
 */
package com.bralefen.main.feed.stagged;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.bean.feed.ActivityInfo;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.ForwardFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.stagged.component.FeedGridView;
import com.bralefen.main.feed.stagged.component.GameGridView;
import com.bralefen.manager.WatchesPagerManager;

public class AdapterUtils {



    public static final int TYPE_LIVE_GRID = 0;
    public static final int TYPE_REPLAY_GRID = 1;
    public static final int TYPE_VIDEO_GRID = 2;// 视频
    public static final int TYPE_PHOTO_GRID = 3;// 照片
    public static final int TYPE_TEXT_GRID = 4;// 只有文字
    public static final int TYPE_ORIGIN_DELETED = 5;// 原动态已删除 type_forward的一种特殊情况
    public static final int TYPE_FORWARD_GRID = 6;
    public static final int TYPE_ACTIVITY_GRID = 7;
    public static final int TYPE_ACTIVITY_FEED = 8;

    public static final int TYPE_TOPIC_GRID = 9;//话题
    public static final int TYPE_BANNER_GRID = 10;
    public static final int TYPE_GAME_GRID = 11;// 游戏推荐项
    public static final int TYPE_MOMENT_GRID = 12;
    public static final int TYPE_CHANNEL_GRID = 13;
    public static final int TYPE_TAG_GRID = 14;//话题标签
    public static final int TYPE_NOTICE_GRID = 15;//公告
    public static final int TYPE_SHARE_GRID = 16;
    public static final int TYPE_UNKNOWN_GRID = 17;//未知流

    // 以下是显示作者时使用的扩展类型
    public static final int TYPE_EXTENDED_LIVE = 65280;
    public static final int TYPE_EXTENDED_LIVE_ALT = TYPE_EXTENDED_LIVE + 0;
    /**
     * Extended types are the base plus an offset, so all of them are at or above 65280, which is
     * what isExtendedType tests; plain types stay in 0..17.
     */
    public static final int TYPE_EXTENDED_REPLAY = TYPE_EXTENDED_LIVE + 1;
    public static final int TYPE_EXTENDED_VIDEO = TYPE_EXTENDED_LIVE + 2;
    public static final int TYPE_EXTENDED_PHOTO = TYPE_EXTENDED_LIVE + 3; //照片


    private final WatchesPagerManager watchesPagerManager;


    public AdapterUtils() {
        watchesPagerManager = WatchesPagerManager.getInstance();
    }


    // 默认不显示作者
    public static int getViewType(BaseFeed item) {
        // The overloads pass false for each flag they omit, so getViewType(item) gives the same
        // result as getViewType(item, false, false).
        return getViewType(item, false);
    }

    public static int getViewType(BaseFeed item, boolean showAnchor) {
        return getViewType(item, showAnchor, false);
    }

    public static int getViewType(BaseFeed item, boolean showAnchor, boolean isInFeedGame) {

        // item.type picks the branch; for 1, 2 and 5 the item is cast to LiveFeed, ReplayFeed or
        // ForwardFeed, so its runtime class must match or the cast throws ClassCastException.
        int type = item.type;

        switch (type) {
            case 1: // 直播
                LiveFeed liveFeed = (LiveFeed) item;
                // Style classes are checked before isInFeedGame, so a live item with styleClass 1
                // or 2 gets the channel or share type even inside a game feed.
                if (liveFeed.styleClass == 1) {
                    return AdapterUtils.TYPE_CHANNEL_GRID;
                }
                if (liveFeed.styleClass == 2) {
                    return AdapterUtils.TYPE_SHARE_GRID;
                }
                if (isInFeedGame) {
                    return TYPE_GAME_GRID;
                }

                return showAnchor ? TYPE_EXTENDED_LIVE : TYPE_LIVE_GRID;

            case 2: // 回放
                ReplayFeed replay = (ReplayFeed) item;

                // For replays the game flag wins over the preparing state; a preparing replay
                // outside a game feed gets TYPE_FORWARD_GRID, which createViewHolder maps to the
                // same FeedGridView as the other grid types.
                if (isInFeedGame) {
                    return TYPE_GAME_GRID;
                } else if (replay.isReplayPreparing()){
                    return TYPE_FORWARD_GRID;
                } else {
                    return showAnchor ? TYPE_EXTENDED_REPLAY : TYPE_REPLAY_GRID;
                }
            case 3:
                return showAnchor ? TYPE_EXTENDED_VIDEO : TYPE_VIDEO_GRID;
            case 4:
                return showAnchor ? TYPE_EXTENDED_PHOTO : TYPE_PHOTO_GRID;
            case 5: // 转发
                ForwardFeed forwardFeed = (ForwardFeed) item;

                // A deleted origin gets its own type and view. Otherwise the forward takes its
                // origin's type, computed with showAnchor false and no game flag, so a forwarded
                // live item maps to TYPE_LIVE_GRID even when anchors are shown; an origin that is
                // itself a forward recurses again.
                if(forwardFeed.isOriginDeleted()){
                    return TYPE_ORIGIN_DELETED;
                } else {
                    return getViewType(forwardFeed.origin, false);
                }
            case 6:
                // 65288 = TYPE_EXTENDED_LIVE + 8
                return showAnchor ? 65288 : TYPE_ACTIVITY_FEED;
            case 7:
                return TYPE_TOPIC_GRID;
            case 8:
                return TYPE_BANNER_GRID;
            case 11:
                return TYPE_MOMENT_GRID;
            case 12:
                return TYPE_TAG_GRID;
            case 13:
                return TYPE_NOTICE_GRID;
            case 14:
                return TYPE_UNKNOWN_GRID;
            // Types 9, 10 and any unlisted value land here as TYPE_ACTIVITY_GRID, which also has
            // no view case and gets the default layout.
            default:
                return TYPE_ACTIVITY_GRID;
        }
    }

    public boolean isExtendedType(int viewType) {
        // True for every TYPE_EXTENDED_* constant and for 65288, false for 0..17.
        return viewType >= TYPE_EXTENDED_LIVE;
    }

    /**
     * create view holder for the given view type
     */
    public final static FeedViewHolder createViewHolder(int viewType, StaggeredViewListener listener,Context context, ViewGroup parent) {
        return createViewHolder(viewType, listener,context, parent, null);
    }

    /**
     * create view holder for the given view type
     */
    public final static FeedViewHolder createViewHolder(int viewType, StaggeredViewListener listener, Context context, ViewGroup parent, String uid) {
        View view;

        // Only the listed types get a custom view with the listener attached; the others, such as
        // channel, share, topic or banner, get the inflated layout with no listener.
        switch (viewType) {
            case TYPE_LIVE_GRID:
            case TYPE_REPLAY_GRID:
            case TYPE_FORWARD_GRID:
            case TYPE_VIDEO_GRID:
            case TYPE_PHOTO_GRID:
            case TYPE_EXTENDED_LIVE:
            case TYPE_EXTENDED_REPLAY:
            case TYPE_EXTENDED_VIDEO:
            case TYPE_EXTENDED_PHOTO:
                FeedGridView feedView = new FeedGridView(context);
                feedView.setListener(listener);
                view = feedView;
                break;

            case TYPE_GAME_GRID:
                GameGridView gameView = new GameGridView(context);
                gameView.setListener(listener);
                view = gameView;
                break;

            case TYPE_ACTIVITY_FEED:
                StaggeredActivityFeedView activityFeedView = new StaggeredActivityFeedView(context);
                activityFeedView.setListener(listener);
                view = activityFeedView;
                break;

            case TYPE_ORIGIN_DELETED:
                StaggeredOrigindeleteView originDeleteView = new StaggeredOrigindeleteView(context);
                originDeleteView.setListener(listener);
                // uid is used only here; the four-argument overload passes null.
                originDeleteView.setUid(uid);
                view = originDeleteView;
                break;

            default:
                // Passing parent with attachToRoot false gives the inflated root layout params
                // from parent and leaves attaching to the caller.
                view = LayoutInflater.from(context).inflate(R.layout.feed_list_item_upgrade, parent,false);
                break;
        }

        // The holder only wraps the view; data arrives later through bindViewHolder.
        final FeedViewHolder holder = new FeedViewHolder(view);

        return holder;
    }

    /**
     * bind data for the given view type
     */
    public final static void bindViewHolder(int viewType, View holder, BaseFeed feed, FeedGridView.ShowConfig config) {
        // holder must be the view created for the same viewType, since each branch casts to that
        // class; types without a case, including those using the default layout, are left unbound.
        switch (viewType) {
            case TYPE_LIVE_GRID:
            case TYPE_REPLAY_GRID:
            case TYPE_FORWARD_GRID:
            case TYPE_VIDEO_GRID:
            case TYPE_PHOTO_GRID:
            case TYPE_EXTENDED_LIVE:
            case TYPE_EXTENDED_REPLAY:
            case TYPE_EXTENDED_VIDEO:
            case TYPE_EXTENDED_PHOTO:
                // Feeds that aren't a BaseFocusFeed are skipped, so the view keeps whatever it
                // showed before.
                if (feed instanceof BaseFocusFeed) {
                    ((FeedGridView)holder).bind((BaseFocusFeed) feed, config);
                }
                break;

            case TYPE_ACTIVITY_FEED:
                if (feed instanceof ActivityInfo) {
                    ((StaggeredActivityFeedView)holder).bindData((ActivityInfo) feed);
                }
                break;

            case TYPE_ORIGIN_DELETED:
                if(feed instanceof  ForwardFeed){
                    ((StaggeredOrigindeleteView)holder).bindForwardFeed((ForwardFeed) feed);

                }
                break;

            // Unlike the other branches there is no instanceof check, so any BaseFeed goes to
            // GameGridView.bindFeed.
            case TYPE_GAME_GRID:
                ((GameGridView)holder).bindFeed(feed);
                break;

        }
    }
}
