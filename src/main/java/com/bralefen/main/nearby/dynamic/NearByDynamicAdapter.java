/*
 * Backs the nearby dynamic feed list by holding the list that RecyclerListViewWrapper fills,
 * replacing it on head results and appending to it on foot results, and mirroring each change into
 * WatchesPagerManager under the given tag. View types, holder creation and full binding go through
 * FeedAdapter and AdapterUtils, with per-position UI state read from the shared
 * LinearFeedStateManager. updateVote changes the matching feed and sends an Integer payload, so
 * bindViewHolder redraws only the vote view. A BaseFocusFeed passed to onDataAdded is removed by
 * its relateid.
 */
package com.bralefen.main.nearby.dynamic;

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
import com.bralefen.main.feed.FeedAdapter;
import com.bralefen.main.feed.FeedBeanHelper;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.linear.AdapterUtils;
import com.bralefen.main.feed.linear.LinearFeedListener;
import com.bralefen.main.feed.linear.LinearFeedStateManager;
import com.bralefen.main.feed.linear.LinearVoteView;
import com.bralefen.main.feed.linear.component.LinearShowConfig;
import com.bralefen.manager.WatchesPagerManager;

import java.util.ArrayList;
import java.util.List;

public class NearByDynamicAdapter extends RecyclerListViewWrapper.RefreshAdapter {
    /**
     * Payload sent by updateVote. Its value is never read; only the fact that it is an Integer
     * makes bindViewHolder choose the vote-only rebind.
     */
    private static final int DEFAULT_TYPE = 0;

    /**
     * refreshFeeds replaces this list wholesale, so a reference taken from getFeeds no longer
     * matches the adapter after a refresh.
     */
    private List<BaseFeed> feeds = new ArrayList<>();

    private final LinearFeedStateManager stateManager;
    private final LinearFeedListener feedListener;
    private WatchesPagerManager watchesPagerManager = WatchesPagerManager.getInstance();
    private final String tag;

    public NearByDynamicAdapter(AdapterLoadingView.Listener loadingViewListener, Context context,
                                LinearFeedStateManager stateManager, LinearFeedListener feedListener, String tag) {
        super(loadingViewListener, context);
        this.stateManager = stateManager;
        this.feedListener = feedListener;
        this.tag = tag;
    }

    @Override
    public int getDataCount() {
        return feeds.size();
    }

    @Override
    public int getDataViewType(int position) {
        return FeedAdapter.getViewType(feeds.get(position));
    }

    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        return AdapterUtils.createViewHolder(context, parent, viewType, feedListener);
    }

    @Override
    public void onFootData(Object data) {
        appendFeeds((FocusData) data);
    }

    @Override
    public void onHeadData(Object data) {
        refreshFeeds((FocusData) data);
    }

    /**
     * Handles a head result. A non-null empty list is accepted and empties the adapter, while a
     * null payload keeps the current list. States are cleared because getState is keyed by
     * position and would otherwise attach to the wrong feeds.
     */
    protected void refreshFeeds(FocusData data) {
        if (data == null || data.feeds == null) {
            return;
        }
        this.feeds.clear();
        this.feeds = data.feeds;
        this.stateManager.clearStates();
        watchesPagerManager.setFeeds(tag, this.feeds);
        notifyDataSetChanged();
    }

    /**
     * Handles a foot result. Duplicates are handled by FeedBeanHelper first, and an insert is
     * announced only when the list actually grew. For example, with 20 feeds loaded and 3 of 10
     * received feeds dropped as duplicates, oldSize is 20, addSize is 7 and positions 20 to 26 are
     * inserted.
     */
    protected void appendFeeds(FocusData data) {
        if (data == null || data.feeds == null || data.feeds.size() == 0) {
            return;
        }
        int oldSize = this.getDataCount();
        FeedBeanHelper.removeDuplicates(feeds, data.feeds);
        this.feeds.addAll(data.feeds);
        int addSize = this.getDataCount() - oldSize;
        if (addSize > 0) {
            notifyItemRangeInserted(oldSize, addSize);
            // Only reached when something was inserted, so the pager manager is not told about a
            // page that held nothing new.
            watchesPagerManager.appendFeeds(tag, data.feeds);
        }
    }

    @Override
    protected void bindDataViewHolder(FeedViewHolder holder, int position) {
        AdapterUtils.bindViewHolderAtPosition(feeds.get(position), holder, position, stateManager.getState(position),
                LinearShowConfig.CONFIG_TYPE_ONE);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // Routes the payload overload through bindViewHolder so partial updates are handled there;
        // the cast assumes a FeedViewHolder.
        bindViewHolder((FeedViewHolder) holder, position, payloads);
    }

    public void bindViewHolder(@NonNull FeedViewHolder holder, int position, @NonNull List<Object> payloads) {
        // here to update data if necessary
        if (payloads.isEmpty()) {
            // do the same thing as traditional bindView
            bindDataViewHolder(holder, position);
        } else if (payloads.get(0) instanceof Integer) {
            // An Integer payload comes from updateVote. A forwarded feed is unwrapped so the vote
            // data of the real feed is shown, and the item view is expected to be a
            // LinearVoteView.
            BaseFeed localFeed = feeds.get(position);
            if (localFeed instanceof ForwardFeed) {
                localFeed = ((ForwardFeed) localFeed).getRealFeed();
            }
            ((LinearVoteView) holder.itemView).showVote(((VoteFeed) localFeed));
        }
    }

    @Override
    public void onDataAdded(Object object) {
        // Any BaseFocusFeed given here is treated as a deleted feed and taken out of the list.
        if (object != null && object instanceof BaseFocusFeed) {
            this.removeFeed((BaseFocusFeed) object);
        }
    }

    /**
     * Removes only the first feed whose relateid matches, and a feed with a null relateid is never
     * matched. When the list ends up empty, a full data-set change follows the item removal.
     */
    public void removeFeed(BaseFocusFeed feed) {
        if (this.feeds == null) {
            return;
        }
        if (feed == null || feed.relateid == null) {
            return;
        }
        String relateid = feed.relateid;
        for (int i = 0; i < this.feeds.size(); i++) {
            BaseFeed f = this.feeds.get(i);
            if (f != null && relateid.equals(f.relateid)) {
                this.feeds.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
        if (this.feeds.size() == 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * 更新投票
     */
    public void updateVote(VoteResult voteResult) {
        // Compares the vote id with each feed's relateid. At the first match it unwraps a
        // forwarded feed to its real VoteFeed, copies the options and people, disables further
        // voting and stops; the Integer payload limits the rebind to the vote view.
        int itemCount = getDataCount();
        for (int i = 0; i < itemCount; i++) {
            BaseFeed feed = feeds.get(i);
            if (TextUtils.equals(voteResult.getVoteid(), feed.relateid)) {
                VoteFeed voteFeed = (VoteFeed) (feed instanceof ForwardFeed ? ((ForwardFeed) feed).getRealFeed() : feed);
                voteFeed.setOptions(voteResult.getOptions());
                voteFeed.setPeople(voteResult.getPeople());
                voteFeed.setCanvote(false);
                notifyItemChanged(i, DEFAULT_TYPE);
                break;
            }
        }
    }

    public List<BaseFeed> getFeeds() {
        return feeds;
    }
}
