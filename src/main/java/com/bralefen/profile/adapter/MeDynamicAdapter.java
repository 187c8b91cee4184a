/*
 * Shows a feed list in a RecyclerView: head data replaces a local list and foot data extends it,
 * and both are mirrored into WatchesPagerManager under the user id. View types and holders come
 * from the linear AdapterUtils, and binding goes through ProfileUtils.bindLinearFeed with optional
 * per-position state. Vote results are written into the stored VoteFeed and announced with an
 * Integer payload, which the payload overload of onBindViewHolder turns into a vote-only refresh
 * of a LinearVoteView instead of a full rebind.
 */
package com.bralefen.profile.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.ForwardFeed;
import com.bralefen.bean.feed.VoteFeed;
import com.bralefen.bean.feed.VoteResult;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedBeanHelper;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.linear.AdapterUtils;
import com.bralefen.main.feed.linear.LinearFeedListener;
import com.bralefen.main.feed.linear.LinearFeedStateManager;
import com.bralefen.main.feed.linear.LinearVoteView;
import com.bralefen.manager.WatchesPagerManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;
import java.util.List;

public class MeDynamicAdapter extends RecyclerListViewWrapper.RefreshAdapter {
    private static final int ITEM_TYPE_FEED = 0;
    private LinearFeedStateManager stateManager;
    private LinearFeedListener listener;
    /**
     * Created once and only cleared, refilled or edited in place within this class, so it is not
     * null here; getFeeds hands out this same list.
     */
    private List<BaseFeed> feeds = new ArrayList<>();
    private String currentUserId;
    /**
     * Used as the WatchesPagerManager key for this list.
     */
    private String userId;

    public MeDynamicAdapter(AdapterLoadingView.Listener loadMore, Context context, String userid) {
        super(loadMore, context);
        currentUserId = UserUtils.getUserId();
        userId = userid;
    }

    @Override
    public void onHeadData(Object obj) {
        replaceFeeds((FocusData) obj);
    }

    @Override
    public void onFootData(Object obj) {
        appendFeeds((FocusData)obj);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((FeedViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // Every bind that carries a payload list, empty or not, arrives here.
        bindVoteUpdate((FeedViewHolder) holder, position, payloads);
    }

    @Override
    public void bindViewHolder(FeedViewHolder holder, int position) {
        super.bindViewHolder(holder, position);
    }

    @Override
    public int getDataCount() {
        if (feeds != null) {
            return feeds.size();
        }
        return 0;
    }

    @Override
    public int getDataViewType(int row) {
        // row is used directly as an index into feeds.
        return AdapterUtils.getViewType(feeds.get(row));
    }

    @Override
    public FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        return AdapterUtils.createViewHolder(context, parent, viewType, listener);
    }

    protected void replaceFeeds(FocusData data) {
        if(data != null && data.feeds != null) {
            // Filtering runs on data.feeds before the copy; a null page still notifies, redrawing
            // the current list.
            FeedBeanHelper.filterFeeds(data.feeds);
            LivingLog.e("wzt-data", "refresh size:" + data.feeds.size());
            feeds.clear();
            feeds.addAll(data.feeds);
            WatchesPagerManager.getInstance().setFeeds(userId, data.feeds);
        }

        notifyDataSetChanged();
    }

    protected void appendFeeds(FocusData data) {
        if(data == null || data.feeds == null) {
            return;
        }
        // The size check below follows removeDuplicates, so if the page ends up empty nothing is
        // added or notified.
        FeedBeanHelper.removeDuplicates(feeds, data.feeds);
        LivingLog.e("wzt-data","add size:" + data.feeds.size());

        if(data.feeds.size() > 0) {
            // The start is the old size: 20 feeds plus 5 new ones announce positions 20 to 24.
            int start = getDataCount();
            feeds.addAll(data.feeds);
            WatchesPagerManager.getInstance().appendFeeds(userId, data.feeds);
            notifyItemRangeInserted(start, data.feeds.size());
        }
    }


    @Override
    public void bindDataViewHolder(FeedViewHolder holder, int position) {
        ProfileUtils.bindLinearFeed(getFeed(position), holder, stateManager != null ? stateManager.getState(position) : null, null);
    }

    public void bindVoteUpdate(@NonNull FeedViewHolder holder,
                               int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind.
        if(payloads.isEmpty()) {
            this.bindViewHolder(holder, position);
        } else {
            // Only an Integer first payload, as sent by applyVoteResult, refreshes the vote; the
            // view must then be a LinearVoteView and the feed, after unwrapping a ForwardFeed, a
            // VoteFeed. Other payloads do nothing.
            if(payloads.get(0) instanceof Integer) {
                BaseFeed baseFeed = this.feeds.get(position);
                BaseFeed feed = (baseFeed instanceof ForwardFeed) ? ((ForwardFeed) baseFeed)
                        .getRealFeed() : baseFeed;
                ((LinearVoteView) holder.itemView).showVote((VoteFeed) feed);
            }
        }
    }

    private BaseFeed getFeed(int position) {
        return feeds.get(position);
    }

    public void setListener(LinearFeedListener listener) {
        this.listener = listener;
    }

    public List<BaseFeed> getFeeds() {
        return feeds;
    }

    @Override
    public void onDataAdded(Object object) {
        if (object != null && object instanceof  BaseFocusFeed) {
            this.removeFeed((BaseFocusFeed) object);
        }
    }

    public void removeFeed(BaseFocusFeed feed) {
        if (feeds == null) {
            return;
        }
        if (feed == null || feed.relateid == null) {
            return;
        }
        String deleteId = feed.relateid;
        // Removes only the first feed with the same relateid; deleteId.equals also copes with a
        // stored feed whose relateid is null.
        for (int i = 0; i < feeds.size(); i++) {
            BaseFeed feedData = feeds.get(i);
            if (feedData != null && deleteId.equals(feedData.relateid)) {
                feeds.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
        // When the last feed is removed, a full refresh follows as well.
        if(feeds.size() == 0) {
            notifyDataSetChanged();
        }
    }

    public void setStateManager(LinearFeedStateManager stateManager) {
        this.stateManager = stateManager;
    }

    public void applyVoteResult(VoteResult data) {
        // The vote id is compared with the outer feed's relateid, but the update goes to the real
        // feed inside a ForwardFeed.
        int count = getDataCount();
        for(int i = 0; i < count; i++) {
            BaseFeed baseFeed = this.feeds.get(i);
            if(!TextUtils.equals(data.getVoteid(), baseFeed.relateid)) {
                continue;
            }
            BaseFeed feed = (baseFeed instanceof ForwardFeed) ? ((ForwardFeed) baseFeed)
                    .getRealFeed() : baseFeed;
            VoteFeed voteFeed = (VoteFeed) feed;
            voteFeed.setOptions(data.getOptions());
            voteFeed.setPeople(data.getPeople());
            // Voting is closed on this feed once the result is applied.
            voteFeed.setCanvote(false);
            // The payload 0 is boxed to an Integer, so the rebind goes through the vote-only path
            // of bindVoteUpdate; only the first match is updated.
            notifyItemChanged(i, 0);
            break;
        }
    }
}
