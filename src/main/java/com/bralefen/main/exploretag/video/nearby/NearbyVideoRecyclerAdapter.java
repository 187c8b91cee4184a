/*
 * Holds the nearby video feeds for the staggered grid and binds each one through AdapterUtils with
 * distance shown. Head data replaces the list, and foot data appends only the incoming feeds left
 * after duplicate removal. Binding records the deepest position seen so that reportBrowse can send
 * it as a browse count and reset it. The adapter also serves VideoFeed items to the video
 * scheduler by position.
 */
package com.bralefen.main.exploretag.video.nearby;

import android.content.Context;
import android.view.ViewGroup;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedBeanHelper;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.linear.component.VideoSchedulerManager;
import com.bralefen.main.feed.stagged.AdapterUtils;
import com.bralefen.main.feed.stagged.StaggeredViewListener;
import com.bralefen.main.feed.stagged.component.FeedGridView;
import com.bralefen.statistics.EventAgentWrapper;

import java.util.ArrayList;
import java.util.List;

class NearbyVideoRecyclerAdapter extends RecyclerListViewWrapper.RefreshAdapter<FocusData, FocusData> implements VideoSchedulerManager.VideoScheduler {

    /**
     * getFeeds returns this same list object, so holders see later replacements and appends.
     */
    private List<BaseFeed> feeds = new ArrayList<>();

    private StaggeredViewListener viewListener;

    /**
     * Highest position bound since the last report; -1 means none has been recorded.
     */
    private int browseCount = -1;

    public NearbyVideoRecyclerAdapter(AdapterLoadingView.Listener listener, Context context) {
        super(listener, context);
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
        return AdapterUtils.createViewHolder(viewType, viewListener, context, parent);
    }

    @Override
    protected void bindDataViewHolder(FeedViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        BaseFeed feed = feeds.get(position);
        AdapterUtils.bindViewHolder(viewType, holder.itemView, feed, FeedGridView.ShowConfig.DISTANCE);
        // For example, binding positions 0 through 7 in any order leaves 7.
        browseCount = Math.max(browseCount, position);
    }

    @Override
    public void onHeadData(FocusData data) {
        replaceFeeds(data);
    }

    protected void replaceFeeds(FocusData data) {
        // The previous list's depth is reported before replacing. On null data or a null feed
        // list, the report and reset still happen but the old feeds stay.
        reportBrowse();
        if (data == null || data.feeds == null) {
            return;
        }
        feeds.clear();
        feeds.addAll(data.feeds);
        notifyDataSetChanged();
    }

    @Override
    public void onFootData(FocusData data) {
        appendFeeds(data);
    }

    protected void appendFeeds(FocusData data) {
        if (data == null || data.feeds == null) {
            return;
        }

        // Works on a copy of the incoming feeds, and count is read after removeDuplicates, so only
        // what is left in the copy is inserted.
        List<BaseFeed> tempFeeds = new ArrayList<>();
        tempFeeds.addAll(data.feeds);

        FeedBeanHelper.removeDuplicates(feeds, tempFeeds);

        int count = tempFeeds.size();

        // For example, with 10 current feeds and 4 left after duplicate removal, items are
        // inserted at start 10 with count 4; if none are left, nothing is notified.
        if (count > 0) {
            int start = getDataCount();

            feeds.addAll(tempFeeds);

            notifyItemRangeInserted(start, count);
        }
    }

    public void setViewListener(StaggeredViewListener viewListener) {
        this.viewListener = viewListener;
    }

    public List<BaseFeed> getFeeds() {
        return feeds;
    }

    public void reportBrowse() {
        // Only a depth above 0 is sent, so nothing is reported when no item or only the first item
        // was bound; the counter resets in every case.
        if (browseCount > 0) {
            EventAgentWrapper.onVideoTabBrowse(context, "nearby", browseCount);
        }
        browseCount = -1;
    }

    @Override
    public VideoFeed getFeedAt(int position) {
        // Out-of-range positions and feeds that are not VideoFeed both yield null.
        if (position >= 0 && position < feeds.size()) {
            BaseFeed feed = feeds.get(position);
            if (feed instanceof VideoFeed) {
                return (VideoFeed) feed;
            }
        }
        return null;
    }
}
