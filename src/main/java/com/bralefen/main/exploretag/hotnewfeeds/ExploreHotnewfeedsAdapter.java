/*
 * Backs the hot/new feed list of an explore tag. The refresh wrapper fills the feeds list through
 * onHeadData, which replaces it, and onFootData, which appends to it, and each change is mirrored
 * into WatchesPagerManager under the same channelId. Attaching, detaching and reportVisibleFeeds
 * send display statistics for the channel through the shared DisplayStatisticRouter. focusFeeds
 * remembers which row's follow button was pressed, so markFeedFollowed can find that row later; it
 * is cleared on refresh and re-keyed when rows are removed. Vote and count updates change feed
 * objects in place, and vote changes are redrawn through a payload.
 */
package com.bralefen.main.exploretag.hotnewfeeds;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.bralefen.R;
import com.bralefen.bean.FeedUpdateInfo;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.ForwardFeed;
import com.bralefen.bean.feed.ImageFeed;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.bean.feed.VoteFeed;
import com.bralefen.bean.feed.VoteResult;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedBeanHelper;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.linear.AdapterUtils;
import com.bralefen.main.feed.linear.FocusFeedUpdateInterface;
import com.bralefen.main.feed.linear.LinearFeedListener;
import com.bralefen.main.feed.linear.LinearFeedStateManager;
import com.bralefen.main.feed.linear.LinearVideoView;
import com.bralefen.main.feed.linear.LinearVoteView;
import com.bralefen.main.feed.linear.component.LinearShowConfig;
import com.bralefen.main.feed.stagged.grid.ActionFeedView;
import com.bralefen.main.statistic.DisplayStatisticManagerImpl;
import com.bralefen.main.statistic.DisplayStatisticRouter;
import com.bralefen.manager.WatchesPagerManager;
import com.bralefen.statistics.EventAgentWrapper;

import java.util.ArrayList;
import java.util.List;

public class ExploreHotnewfeedsAdapter extends RecyclerListViewWrapper.RefreshAdapter {

    /**
     * Adapter positions equal indices in this list, which getItemId, focusFeeds keys and the
     * notify calls all rely on.
     */
    private List<BaseFeed> feeds = new ArrayList<>();

    private LinearFeedListener feedListener;
    private LinearFeedStateManager stateManager;
    private String channelId;

    private DisplayStatisticRouter statisticRouter = DisplayStatisticRouter.getInstance();
    /**
     * Keyed by adapter position at the time the follow button was pressed, not by feed id.
     */
    private SparseArray<BaseFocusFeed> focusFeeds = new SparseArray<>();

    public ExploreHotnewfeedsAdapter(AdapterLoadingView.Listener loadingClickListener, Context context, LinearFeedListener feedListener, LinearFeedStateManager stateManager, String channelId) {
        super(loadingClickListener, context);
        this.feedListener = feedListener;
        this.stateManager = stateManager;
        this.channelId = channelId;
    }

    /**
     * The wrapper must deliver a FocusData here and in onHeadData, since any other type fails the
     * cast.
     */
    @Override
    public void onFootData(Object data) {
        appendFeeds((FocusData) data);
    }

    @Override
    public void onHeadData(Object data) {
        refreshFeeds((FocusData) data);
    }

    @Override
    public int getDataCount() {
        return feeds.size();
    }

    @Override
    public int getDataViewType(int position) {
        return AdapterUtils.getViewType(feeds.get(position));
    }

    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        return AdapterUtils.createViewHolder(context, parent, viewType, feedListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        updateFeedItem((FeedViewHolder) holder, position, payloads);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        onItemAttached((FeedViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        reportItemDetached((FeedViewHolder) holder);
    }

    /**
     * Video, image and vote feeds bind with CONFIG_AUTO_PLAY and every other type with
     * CONFIG_NO_PLAY. The per-position state comes from the shared LinearFeedStateManager.
     */
    @Override
    protected void bindDataViewHolder(FeedViewHolder holder, int position) {
        BaseFeed feed = feeds.get(position);
        if(feed instanceof VideoFeed || feed instanceof ImageFeed || feed instanceof VoteFeed) {
            AdapterUtils.bindViewHolder(feeds.get(position), holder, stateManager.getState(position), LinearShowConfig.CONFIG_AUTO_PLAY);
        } else {
            AdapterUtils.bindViewHolder(feeds.get(position), holder, stateManager.getState(position), LinearShowConfig.CONFIG_NO_PLAY);
        }
    }

    /**
     * A null response or a null list leaves the current list untouched. Otherwise the list is
     * replaced, and focusFeeds is cleared because its position keys no longer match the new rows.
     */
    protected void refreshFeeds(FocusData data) {
        if (data == null || data.feeds == null) return;
        feeds.clear();
        focusFeeds.clear();
        feeds.addAll(data.feeds);
        WatchesPagerManager.getInstance().setFeeds(channelId, data.feeds);
        notifyDataSetChanged();
    }

    /**
     * Action-bar rows log an action_bar_display event. Rows that expose a feed with tjdot data
     * produce a ReportItem running from the holder's last update time to now, which is handed to
     * processAppearItem for this channel.
     */
    @Override
    public void onItemAttached(FeedViewHolder holder) {
        super.onItemAttached(holder);

        View v = holder.itemView;
        if (v instanceof ActionFeedView) {
            EventAgentWrapper.onEvent(context, "action_bar_display", "from", "hotnewfeeds");
        }

        if (v instanceof FocusFeedUpdateInterface) {
            BaseFeed feed = ((FocusFeedUpdateInterface) v).getFeed();
            if (feed != null && feed.tjdot != null) {
                DisplayStatisticManagerImpl.ReportItem reportItem
                        = new DisplayStatisticManagerImpl.ReportItem(holder.getLastUpdateTime(), System.currentTimeMillis(), channelId, feed.tjdot);
                statisticRouter.processAppearItem(channelId, reportItem);
            }
        }
    }

    /**
     * The mirror of onItemAttached, but the ReportItem is queued with addReportItem instead of
     * processed as an appearance.
     */
    public void reportItemDetached(@NonNull FeedViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        View v = holder.itemView;
        if (v instanceof FocusFeedUpdateInterface) {
            BaseFeed feed = ((FocusFeedUpdateInterface) v).getFeed();
            if (feed != null && feed.tjdot != null) {
                DisplayStatisticManagerImpl.ReportItem reportItem
                        = new DisplayStatisticManagerImpl.ReportItem(holder.getLastUpdateTime(), System.currentTimeMillis(), channelId, feed.tjdot);
                statisticRouter.addReportItem(reportItem);
            }
        }
    }

    /**
     * The incoming feeds are copied into a new list, and its size is checked again after
     * FeedBeanHelper.removeDuplicates, so no insertion or notify happens if nothing is left. For
     * example, with 30 rows shown and 28 feeds left after that call, those feeds are inserted as
     * positions 30 to 57.
     */
    protected void appendFeeds(FocusData data) {
        if (data == null || data.feeds == null) return;
        ArrayList<BaseFeed> allFeeds = new ArrayList<>();

        allFeeds.addAll(data.feeds);

        if (allFeeds.size() > 0) {
            FeedBeanHelper.removeDuplicates(feeds, allFeeds);
            if (allFeeds.size() > 0) {
                int start = getDataCount();
                feeds.addAll(allFeeds);
                WatchesPagerManager.getInstance().appendFeeds(channelId, allFeeds);
                notifyItemRangeInserted(start, allFeeds.size());
            }
        }
    }

    /**
     * Any Integer payload takes the vote-redraw path in updateFeedItem; the value itself is not
     * read.
     */
    private static final int PAYLOAD_VOTE_UPDATE = 0;

    /**
     * With no payloads the row is fully rebound. With an Integer payload a ForwardFeed is first
     * unwrapped to its real feed, and only the vote area is redrawn, which requires the row view
     * to be a LinearVoteView. Other payload types do nothing.
     */
    public void updateFeedItem(@NonNull FeedViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            bindViewHolder(holder, position);
        } else if (payloads.get(0) instanceof Integer) {
            BaseFeed feed = feeds.get(position);
            if (feed instanceof ForwardFeed) {
                feed = ((ForwardFeed) feed).getRealFeed();
            }
            ((LinearVoteView)holder.itemView).showVote((VoteFeed) feed);
        }
    }

    /**
     * Stores the feed under the adapter position of the row whose view is passed, for later lookup
     * by markFeedFollowed.
     */
    public void rememberFocusFeed(RecyclerView recyclerView, View focusBtn, BaseFocusFeed feed) {
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(focusBtn);
        int position = holder.getAdapterPosition();
        focusFeeds.put(position, feed);
    }

    /**
     * Matches by object identity, not equals. Only the first match is handled: the author is
     * marked followed, the Lottie follow button resumes if the row is on screen, and the entry is
     * dropped. Returning right after remove avoids iterating over the changed array.
     */
    public void markFeedFollowed(BaseFocusFeed feed, RecyclerView recyclerView) {

        int n = focusFeeds.size();

        for (int i = 0; i < n; i++) {
            int key = focusFeeds.keyAt(i);
            BaseFocusFeed focusFeed = focusFeeds.get(key);
            if (focusFeed != null && focusFeed == feed) {
                // mark it followed
                if (focusFeed.author != null) {
                    focusFeed.author.followed = true;
                }
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(key);
                if (holder != null) {
                    View v = holder.itemView.findViewById(R.id.focus_btn);
                    if (v instanceof LottieAnimationView) {
                        ((LottieAnimationView) v).resumeAnimation();
                    }
                }

                focusFeeds.remove(key);
                return;
            }
        }
    }

    /**
     * Removes every feed equal to v and notifies each removal separately. After a removal i is
     * stepped back so the item that slid into index i is checked too. For example, with [A,B,B,C]
     * and v equal to B, index 1 is removed twice, leaving [A,C].
     */
    @Override
    public void onDataAdded(Object v) {
        if (feeds == null || feeds.size() == 0) return;
        if (v == null) return;
        if (v instanceof BaseFeed) {
            // drop every entry equal to the given feed
            for (int i = 0; i < feeds.size(); i++) {
                BaseFeed f = feeds.get(i);
                if (f.equals(v)) {
                    feeds.remove(i);
                    shiftFocusFeeds(i);
                    notifyItemRemoved(i);
                    i--;
                }
            }
        }
        // Reached with an empty list only when this call removed the last rows, since an empty
        // list returns early above.
        if (feeds.size() == 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * Builds a new map in which the entry at the removed position is dropped and later positions
     * move down by one. For example, keys {2,5,7} with 5 removed become {2,6}.
     */
    private void shiftFocusFeeds(int removed) {
        SparseArray<BaseFocusFeed> shifted = new SparseArray<>();
        for (int k = 0; k < focusFeeds.size(); k++) {
            int key = focusFeeds.keyAt(k);
            if (key < removed) {
                shifted.put(key, focusFeeds.valueAt(k));
            } else if (key > removed) {
                shifted.put(key - 1, focusFeeds.valueAt(k));
            }
        }
        focusFeeds = shifted;
    }

    public List<BaseFeed> getFeeds() {
        return feeds;
    }

    /**
     * Finds the first focus feed whose relateid equals info.feedId. A value of -1 in info leaves
     * that count unchanged. The index found is returned and -1 means no match; no notify is sent,
     * so the caller must refresh that row.
     */
    public int updateFeedCounts(FeedUpdateInfo info) {
        for (int i = 0; i < feeds.size(); i++) {
            BaseFeed feed = feeds.get(i);
            if (feed instanceof BaseFocusFeed) {
                BaseFocusFeed focusFeed = (BaseFocusFeed) feed;
                if (TextUtils.equals(focusFeed.relateid, info.feedId)) {
                    if (info.replies != -1) {
                        focusFeed.replies = info.replies;
                    }
                    if (info.praises != -1) {
                        focusFeed.praises = info.praises;
                    }
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Updates the first feed whose relateid equals the vote id, unwrapping a ForwardFeed, and then
     * disables further voting on it. The row is redrawn through the vote payload, so the rest of
     * the item is not rebound.
     */
    public void updateVote(VoteResult voteResult){
        final int count = getDataCount();
        for(int i = 0; i < count; i++){
            final BaseFeed feed = feeds.get(i);
            if(TextUtils.equals(voteResult.getVoteid(), feed.relateid)){
                VoteFeed voteFeed;
                if(feed instanceof ForwardFeed){
                    voteFeed = (VoteFeed) ((ForwardFeed)feed).getRealFeed();
                } else {
                    voteFeed = (VoteFeed) feed;
                }
                voteFeed.setOptions(voteResult.getOptions());
                voteFeed.setPeople(voteResult.getPeople());
                boolean canvote = false;
                voteFeed.setCanvote(canvote);
                notifyItemChanged(i, PAYLOAD_VOTE_UPDATE);
                break;
            }
        }
    }

    public void flushStatistics() {
        if (statisticRouter != null) {
            statisticRouter.flush(channelId);
        }
    }

    /**
     * For each visible feed row with tjdot data, a display from its last update time to now is
     * reported, and any LinearVideoView child is stopped. The channel is released in the router
     * even when recyclerView is null.
     */
    public void reportVisibleFeeds(boolean isDestroy, RecyclerView recyclerView) {
        if (recyclerView != null) {
            int n = recyclerView.getChildCount();
            for (int i = 0; i < n; i++) {
                View child = recyclerView.getChildAt(i);
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);

                if (holder != null && holder instanceof FeedViewHolder) {
                    View v = holder.itemView;
                    if (v instanceof FocusFeedUpdateInterface) {
                        FeedViewHolder feedViewHolder = (FeedViewHolder) holder;
                        long currentTime = System.currentTimeMillis();
                        long appearTime = feedViewHolder.getLastUpdateTime();

                        BaseFeed feed = ((FocusFeedUpdateInterface) v).getFeed();
                        if (feed != null && feed.tjdot != null) {
                            DisplayStatisticManagerImpl.ReportItem reportItem
                                    = new DisplayStatisticManagerImpl.ReportItem(appearTime, currentTime, channelId, feed.tjdot);
                            statisticRouter.reportDisplay(appearTime, currentTime, channelId, feedViewHolder.itemView);
                        }
                    }
                }

                if (child instanceof LinearVideoView) {
                    LinearVideoView v = (LinearVideoView) child;
                    v.stopVideo();
                }
            }
        }

        statisticRouter.release(channelId, isDestroy);
    }

    /**
     * Ids are plain positions, so an id follows the slot rather than the feed when rows are
     * inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
