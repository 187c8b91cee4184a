/*
 * Holds the profile work feeds behind a RecyclerView, choosing one of five cell views per feed
 * type and binding it. Pages arrive through onHeadData, which replaces the list, and onFootData,
 * which appends only entries not already held. onDataAdded drops a held item sharing the new
 * feed's relateid. View type codes from AdapterUtils drive both createDataViewHolder and
 * bindDataViewHolder, so the two switches must stay in step. The shared PersonalWorkListener is
 * attached once when each cell is created.
 */
package com.bralefen.profile.works;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.bean.IDVideoFeed;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.ImageFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.feed.ReplayCollectionInfo;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedBeanHelper;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.stagged.AdapterUtils;
import com.bralefen.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class PersonalWorksAdapter extends RecyclerListViewWrapper.RefreshAdapter {
    /**
     * Owned by the adapter and changed in place. getFeeds and getFeedItems hand out this same
     * list, so edits made through them skip the notify calls.
     */
    private List<BaseFeed> feeds = new ArrayList<>();
    /**
     * One listener object serves every cell type.
     */
    private PersonalWorkListener workListener;

    public PersonalWorksAdapter(AdapterLoadingView.Listener listener, Context context,
                                PersonalWorkListener workListener) {
        super(listener, context);
        this.workListener = workListener;
    }

    public List<BaseFeed> getFeeds() {
        return feeds;
    }

    @Override
    public int getDataCount() {
        return feeds.size();
    }

    @Override
    public int getDataViewType(int position) {
        // The type comes from the feed at this data position.
        BaseFeed feed = this.feeds.get(position);
        return AdapterUtils.getViewType(feed);
    }

    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            // Codes 0, 2, 3, 10 and 12 map to live, image, video, replay collection and ID video
            // cells. The listener is set here once because it is the same for every bind.
            case 0:
                PersonalLiveWorkView liveWorkView = new PersonalLiveWorkView(context);
                liveWorkView.setListener(workListener);
                view = liveWorkView;
                break;
            case 2:
                PersonalImageWorkView imageWorkView = new PersonalImageWorkView(context);
                imageWorkView.setListener(workListener);
                view = imageWorkView;
                break;
            case 3:
                PersonalVideoWorkView videoWorkView = new PersonalVideoWorkView(context);
                videoWorkView.setListener(workListener);
                view = videoWorkView;
                break;
            case 10:
                PersonalReplayCollectionWorkView replayCollectionWorkView = new PersonalReplayCollectionWorkView(context);
                replayCollectionWorkView.setListener(workListener);
                view = replayCollectionWorkView;
                break;
            case 12:
                PersonalIDVideoView idVideoView = new PersonalIDVideoView(context);
                idVideoView.setListener(workListener);
                view = idVideoView;
                break;
            // Any other code gets an empty View, which bindDataViewHolder leaves untouched.
            default:
                view = new View(context);
                break;
        }
        return new FeedViewHolder(view);
    }

    @Override
    protected void bindDataViewHolder(FeedViewHolder holder, int position) {
        View itemView = holder.itemView;
        // The type is recomputed from the feed. Each cast below assumes the holder was created for
        // this same type and that the feed is the matching subclass.
        int viewType = getDataViewType(position);
        BaseFeed feed = this.feeds.get(position);
        switch (viewType) {
            case 0:
                PersonalLiveWorkView liveWorkView = (PersonalLiveWorkView) itemView;
                liveWorkView.bindFeed((LiveFeed) feed);
                break;
            case 2:
                PersonalImageWorkView imageWorkView = (PersonalImageWorkView) itemView;
                imageWorkView.bindFeed((ImageFeed) feed);
                break;
            case 3:
                PersonalVideoWorkView videoWorkView = (PersonalVideoWorkView) itemView;
                videoWorkView.bindFeed((VideoFeed) feed);
                break;
            case 10:
                PersonalReplayCollectionWorkView pv = (PersonalReplayCollectionWorkView) itemView;
                pv.bindInfo((ReplayCollectionInfo) feed);
                break;
            case 12:
                PersonalIDVideoView videoView = (PersonalIDVideoView) itemView;
                videoView.bindFeed((IDVideoFeed) feed);
                break;
            default:
                break;
        }
    }

    protected void setFeeds(List<BaseFeed> feeds) {
        // A null list leaves the current data as it is, while an empty list clears it.
        if (feeds == null) {
            return;
        }
        this.feeds.clear();
        this.feeds.addAll(feeds);
        notifyDataSetChanged();
    }

    protected void appendFeeds(List<BaseFeed> feeds) {
        if (CollectionUtils.isEmpty(feeds)) {
            return;
        }

        // Copied so that the duplicate removal below never edits the caller's list.
        List<BaseFeed> appendList = new ArrayList<>();
        appendList.addAll(feeds);
        // drops entries already present in the current list
        FeedBeanHelper.removeDuplicates(this.feeds, appendList);

        int c = appendList.size();
        // If every incoming entry was already held, nothing is added or notified.
        if (c > 0) {
            // New rows start right after the existing ones, e.g. with 20 held and 5 new, positions
            // 20 to 24 are announced.
            int pos = this.feeds.size();
            this.feeds.addAll(appendList);
            notifyItemRangeInserted(pos, c);
        }
    }

    @Override
    public void onHeadData(Object items) {
        // Unchecked cast; a wrong element type only fails later, when the feeds are read.
        setFeeds((List<BaseFeed>) items);
    }

    @Override
    public void onFootData(Object items) {
        appendFeeds((List<BaseFeed>) items);
    }

    public List<BaseFeed> getFeedItems() {
        return this.feeds;
    }

    public boolean containsFeed(BaseFocusFeed feed) {
        if (feed == null) {
            return false;
        }

        int size = feeds.size();

        for (int i = 0; i < size; i++) {
            BaseFeed current = feeds.get(i);
            // Match is by relateid only, and TextUtils.equals treats two null ids as equal.
            if (TextUtils.equals(feed.relateid, current.relateid)) {
                return true;
            }
        }

        return false;
    }


    @Override
    public void onDataAdded(Object data) {
        // removes the first item sharing the given feed's relateid
        if (data instanceof BaseFeed) {
            BaseFeed added = (BaseFeed) data;
            // The loop stops at the first match, so the index shift from remove never reaches a
            // later iteration.
            int dataCount = getDataCount();
            for (int i = 0; i < dataCount; i++) {
                BaseFeed saved = feeds.get(i);
                if (TextUtils.equals(added.relateid, saved.relateid)) {
                    feeds.remove(i);
                    notifyItemRemoved(i);
                    break;
                }
            }
        }
    }

    /**
     * For a GridLayoutManager: a row whose view type is Integer.MAX_VALUE fills all spanSize
     * columns, and every other row takes one column.
     */
    public class SpanLookup extends GridLayoutManager.SpanSizeLookup {
        private int spanSize;
        public SpanLookup(int spanSize) {
            this.spanSize = spanSize;
        }
        @Override
        public int getSpanSize(int position) {
            // Uses getItemViewType over adapter positions rather than getDataViewType over feed
            // positions.
            int itemViewType = getItemViewType(position);
            if (itemViewType == Integer.MAX_VALUE) {
                return spanSize;
            } else {
                return 1;
            }
        }
    }

    /** Redraws the rows from the feeds already held; returns how many there are. */
    public int refresh() {
        notifyDataSetChanged();
        return getDataCount();
    }
}
