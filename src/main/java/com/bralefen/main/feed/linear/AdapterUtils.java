/*
 * Maps feed items to RecyclerView row types for the linear feed list, then builds and fills the
 * matching row views. getViewType turns a feed's numeric type, and for some types its content,
 * into a view type. createViewHolder builds the view for that view type and attaches the shared
 * listener. bindViewHolder or bindViewHolderAtPosition later push the feed into the view. The bind
 * methods cast the view according to the feed's type, so they depend on getViewType and
 * createViewHolder having picked the matching view for the same feed.
 */
package com.bralefen.main.feed.linear;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.bean.ActionFeed;
import com.bralefen.bean.RecommendFollowFeed;
import com.bralefen.bean.RecommendUser;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.ForwardFeed;
import com.bralefen.bean.feed.ReplayCollectionInfo;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.detail.refactor.livefeature.proom.collection.coolectrequest.RecommendProomView;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.linear.component.LinearShowConfig;
import com.bralefen.main.feed.stagged.grid.ActionFeedView;

import java.util.List;

public class AdapterUtils {
    /**
     * View type codes returned by getViewType and read by createViewHolder. They are numbered
     * apart from BaseFeed.type: for example, feed type 1 maps to VIEW_TYPE_LIVE, 0.
     */
    public static final int VIEW_TYPE_LIVE = 0;
    public static final int VIEW_TYPE_REPLAY = 1;
    public static final int VIEW_TYPE_IMAGE = 2;
    public static final int VIEW_TYPE_VIDEO = 3;
    /**
     * getViewType never returns VIEW_TYPE_RESERVED_4. That code, VIEW_TYPE_EXTRA_8 and
     * VIEW_TYPE_EXTRA_9 have no case in createViewHolder, so they get the default inflated layout.
     */
    public static final int VIEW_TYPE_RESERVED_4 = 4;
    public static final int VIEW_TYPE_ORIGIN_DELETED = 5;
    public static final int VIEW_TYPE_REPLAY_PREPARING = 6;
    public static final int VIEW_TYPE_UNKNOWN = 7;
    public static final int VIEW_TYPE_EXTRA_8 = 8;
    public static final int VIEW_TYPE_EXTRA_9 = 9;
    public static final int VIEW_TYPE_REPLAY_COLLECTION = 10; // 回放合集 feedstream
    public static final int VIEW_TYPE_ACTION_FEED = 11; // icon活动feed
    /**
     * The last three codes are private, so only this class's methods produce and read them.
     */
    private static final int VIEW_TYPE_RECOMMEND_FOLLOW = 12;

    private static final int VIEW_TYPE_VOTE = 13;

    private static final int VIEW_TYPE_RECOMMEND_PROOM = 14;//推荐主播房间

    /**
     * Each branch builds a row view in code and gives it the same listener, which is why
     * LinearFeedListener has to extend every row view's Listener. VIEW_TYPE_ORIGIN_DELETED and
     * VIEW_TYPE_REPLAY_PREPARING share one view class.
     */
    public static FeedViewHolder createViewHolder(Context context, ViewGroup parent, int viewType, LinearFeedListener listener) {
        View itemView;
        switch (viewType) {
            case VIEW_TYPE_LIVE:
                LinearLiveView liveView = new LinearLiveView(context);
                liveView.setListener(listener);
                itemView = liveView;
                break;
            case VIEW_TYPE_REPLAY:
                LinearReplayView replayView = new LinearReplayView(context);
                replayView.setListener(listener);
                itemView = replayView;
                break;
            case VIEW_TYPE_IMAGE:
                LinearImageView imageView = new LinearImageView(context);
                imageView.setListener(listener);
                itemView = imageView;
                break;
            case VIEW_TYPE_VIDEO:
                LinearVideoView videoView = new LinearVideoView(context);
                videoView.setListener(listener);
                itemView = videoView;
                break;
            case VIEW_TYPE_ORIGIN_DELETED:
            case VIEW_TYPE_REPLAY_PREPARING:
                LinearOriginDeleteView originDeleteView = new LinearOriginDeleteView(context);
                originDeleteView.setListener(listener);
                itemView = originDeleteView;
                break;
            case VIEW_TYPE_REPLAY_COLLECTION:
                LinearReplayCollectionView replayCollectionView = new LinearReplayCollectionView(context);
                replayCollectionView.setListener(listener);
                itemView = replayCollectionView;
                break;
            case VIEW_TYPE_ACTION_FEED:
                ActionFeedView actionFeedView = new ActionFeedView(context);
                actionFeedView.setListener(listener);
                itemView = actionFeedView;
                break;
            case VIEW_TYPE_RECOMMEND_FOLLOW:
                RecommendFollowView recommendFollowView = new RecommendFollowView(context);
                recommendFollowView.setListener(listener);
                itemView = recommendFollowView;
                break;

            case VIEW_TYPE_RECOMMEND_PROOM:
                RecommendProomView recommendProomView = new RecommendProomView(context);
                recommendProomView.setListener(listener);
                itemView = recommendProomView;
                break;
            case VIEW_TYPE_VOTE:
                LinearVoteView voteView = new LinearVoteView(context);
                voteView.setListener(listener);
                itemView = voteView;
                break;
            case VIEW_TYPE_UNKNOWN:
            default:
                // Inflated against parent without attaching, so the RecyclerView can add the view
                // itself with layout params from parent. This view gets no listener, and the bind
                // methods put nothing into it because it matches none of the view classes they
                // check.
                itemView = LayoutInflater.from(context).inflate(R.layout.feed_list_item_upgrade, parent, false);
                break;
        }
        return new FeedViewHolder(itemView);
    }

    public static void bindViewHolder(BaseFeed feed, FeedViewHolder holder, LinearFeedState state, LinearShowConfig config) {
        View view = holder.itemView;
        // Read at bind time. RecyclerView returns NO_POSITION (-1) when the holder has no adapter
        // position, and that value is passed on unchanged to updateFeed and to the type-15
        // binders.
        int position = holder.getAdapterPosition();
        // Checked first, so any view implementing FocusFeedUpdateInterface gets the feed cast to
        // BaseFocusFeed. The feed must be one, or the cast throws. The feed.type branches only
        // ever see the other views, and a feed matching no branch is left unbound.
        if (view instanceof FocusFeedUpdateInterface) {
            ((FocusFeedUpdateInterface) view).updateFeed((BaseFocusFeed) feed, state, config, position);
        } else if (feed.type == 8 && view instanceof LinearReplayCollectionView) {
            ((LinearReplayCollectionView) view).bindInfo((ReplayCollectionInfo) feed);
        } else if (feed.type == 12) {//icon 活动卡片
            ((ActionFeedView) view).bindFeed((ActionFeed) feed);
        } else if (feed.type == 15) {//推荐关注,加上主播房间推荐
            // Type 15 goes to one of two views by the same test getViewType uses: a non-empty prid
            // on the first recommended user selects RecommendProomView. The two tests must agree,
            // or the cast below throws ClassCastException.
            boolean isProom = false;
            if (feed instanceof RecommendFollowFeed) {
                List<RecommendUser> users = ((RecommendFollowFeed) feed).getRecommends();
                if (users != null && users.size() > 0) {
                    RecommendUser user = users.get(0);
                    if (user != null && !TextUtils.isEmpty(user.getPrid())) {
                        isProom = true;
                    }
                }

            }

            if (isProom) {
                ((RecommendProomView) view).bindData((RecommendFollowFeed) feed, holder.getAdapterPosition());
            } else {
                ((RecommendFollowView) view).bindFeed((RecommendFollowFeed) feed, holder.getAdapterPosition());
            }

        }
    }

    /**
     * Same dispatch as bindViewHolder, but updateFeed receives the given position.
     */
    public static void bindViewHolderAtPosition(BaseFeed feed, FeedViewHolder holder, int position, LinearFeedState stateManager, LinearShowConfig config) {
        // Same dispatch as bindViewHolder, but the caller's position also goes to the type-15
        // binders. Any change to the dispatch has to be made in both methods.
        View view = holder.itemView;
        if (view instanceof FocusFeedUpdateInterface) {
            ((FocusFeedUpdateInterface) view).updateFeed((BaseFocusFeed) feed, stateManager, config, position);
        } else if (feed.type == 8 && view instanceof LinearReplayCollectionView) {
            ((LinearReplayCollectionView) view).bindInfo((ReplayCollectionInfo) feed);
        } else if (feed.type == 12) {//icon 活动卡片
            ((ActionFeedView) view).bindFeed((ActionFeed) feed);
        } else if (feed.type == 15) {//推荐关注,加上主播房间推荐
            // Same first-user prid test as in getViewType, and it must stay in step with it for
            // the casts below to hold.
            boolean isProom = false;
            if (feed instanceof RecommendFollowFeed) {
                List<RecommendUser> users = ((RecommendFollowFeed) feed).getRecommends();
                if (users != null && users.size() > 0) {
                    RecommendUser user = users.get(0);
                    if (user != null && !TextUtils.isEmpty(user.getPrid())) {
                        isProom = true;
                    }
                }

            }

            if (isProom) {
                ((RecommendProomView) view).bindData((RecommendFollowFeed) feed, position);
            } else {
                ((RecommendFollowView) view).bindFeed((RecommendFollowFeed) feed, position);
            }

        }
    }

    public static int getViewType(BaseFeed feed) {
        // Besides null items, this check ends the recursion for a forward whose origin is null,
        // which then maps to VIEW_TYPE_UNKNOWN.
        if (feed == null) return VIEW_TYPE_UNKNOWN;
        switch (feed.type) {
            case 1:
                return VIEW_TYPE_LIVE;
            case 3:
                return VIEW_TYPE_IMAGE;
            case 4:
                return VIEW_TYPE_VIDEO;
            case 2:
                // Type 2 is cast to ReplayFeed without a check, so every type-2 feed must be one.
                // A replay that is still being prepared gets view type 6, which is drawn by
                // LinearOriginDeleteView.
                boolean isReplayPreparing = ((ReplayFeed) feed).isReplayPreparing();
                return isReplayPreparing ? VIEW_TYPE_REPLAY_PREPARING : VIEW_TYPE_REPLAY;
            case 5: {
                // A forward whose origin still exists takes the view type of that origin. For
                // example, a forward of a video (origin type 4) returns VIEW_TYPE_VIDEO, 3, and
                // createViewHolder builds a LinearVideoView for it.
                ForwardFeed forward = (ForwardFeed) feed;
                //原feed被删除
                if (forward.isOriginDeleted()) {
                    return VIEW_TYPE_ORIGIN_DELETED;
                } else {
                    return getViewType(forward.origin);
                }
            }
            case 8:
                return VIEW_TYPE_REPLAY_COLLECTION;
            // Feed type 7 maps to code 9 and type 6 to code 8. Neither code has its own view in
            // createViewHolder.
            case 7:
                return VIEW_TYPE_EXTRA_9;
            case 6:
                return VIEW_TYPE_EXTRA_8;
            case 12:
                return VIEW_TYPE_ACTION_FEED;
            case 15:
                // Only the first entry of recommends is checked. If that user has prid "r1", the
                // result is 14 (RecommendProomView). An empty or null list, a null first user or
                // an empty prid gives 12 (RecommendFollowView).
                boolean isProom = false;
                if (feed instanceof RecommendFollowFeed) {
                    List<RecommendUser> users = ((RecommendFollowFeed) feed).getRecommends();
                    if (users != null && users.size() > 0) {
                        RecommendUser user = users.get(0);
                        if (user != null && !TextUtils.isEmpty(user.getPrid())) {
                            isProom = true;
                        }
                    }

                }
                return isProom ? VIEW_TYPE_RECOMMEND_PROOM : VIEW_TYPE_RECOMMEND_FOLLOW;
            case 16:
                return VIEW_TYPE_VOTE;
            default:
                return VIEW_TYPE_UNKNOWN;
        }
    }
}
