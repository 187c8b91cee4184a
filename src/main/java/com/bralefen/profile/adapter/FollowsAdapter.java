/*
 * Feeds a RecyclerView with follow content held in one FollowsBean, which supplies the item count,
 * view types and items. Head data replaces the bean and foot data appends FocusData to it, and
 * each change is mirrored into WatchesPagerManager under watchKey before the adapter is notified.
 * Two types are built here, an empty-state view and a horizontal user row, both stretched to full
 * span in a staggered layout; any other type is built and bound by the linear feed helpers, with
 * optional per-position state from stateManager. Binding also toggles the base adapter's no-more
 * footer: off for the empty view, on for other feed items.
 */
package com.bralefen.profile.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.linear.AdapterUtils;
import com.bralefen.main.feed.linear.LinearFeedListener;
import com.bralefen.main.feed.linear.LinearFeedState;
import com.bralefen.main.feed.linear.LinearFeedStateManager;
import com.bralefen.manager.WatchesPagerManager;
import com.bralefen.profile.ta.FollowsBean;
import com.bralefen.profile.views.FollowUserHorizontalView;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.common.ViewEmpty;

import java.util.List;

public class FollowsAdapter extends RecyclerListViewWrapper.RefreshAdapter {
    /**
     * Both values sit just below Integer.MAX_VALUE; createDataViewHolder tests them before handing
     * any other type to AdapterUtils, so a feed type equal to either would be built here instead.
     */
    public static final int TYPE_EMPTY = 0x7FFFFFFD;
    public static final int TYPE_FOLLOW_USER = 0x7FFFFFFE;
    private final LinearFeedListener listener;
    private final LinearFeedStateManager stateManager;
    private FollowsBean followsBean;
    private String fromType;
    private String fromId;
    private String currentUserId;
    /**
     * Gives every item except the loading view a 9 dp gap below it and nothing on the other sides.
     */
    public RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
        private int spacing = DisplayUtils.dpToPx(9);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int lastPosition = getDataCount() - 1;
            // The loading row is recognised by its class, not its position, so it stays flush at
            // any index.
            if (view instanceof AdapterLoadingView) {
                outRect.set(0, 0, 0, 0);
            } else if (position == 0) {
                outRect.set(0, 0, 0, spacing);
            } else {
                outRect.set(0, 0, 0, spacing);
            }
        }
    };
    private String watchKey;

    public FollowsAdapter(AdapterLoadingView.Listener loadMore, Context context, String fromId, String fromType, LinearFeedStateManager stateManager, LinearFeedListener listener, String watchKey) {
        super(loadMore, context);
        currentUserId = UserUtils.getUserId();
        this.fromId = fromId;
        this.fromType = fromType;
        this.stateManager = stateManager;
        this.listener = listener;
        this.watchKey = watchKey;
        // The no-more footer starts hidden; bindDataViewHolder switches it later depending on what
        // it binds.
        setShowNoMore(false);
    }

    @Override
    public int getDataCount() {
        if (followsBean != null) {
            return followsBean.getItemCount();
        }
        return 0;
    }

    @Override
    public int getDataViewType(int row) {
        if (followsBean != null) {
            return followsBean.getItemViewType(row);
        }
        return TYPE_EMPTY;
    }

    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case TYPE_EMPTY: {
                ViewEmpty viewEmpty = new ViewEmpty(context);
                viewEmpty.initEmptyStyle();
                viewEmpty.setEmptyText(StringUtils.getString(R.string.have_no_content));
                view = viewEmpty;
                break;
            }
            case TYPE_FOLLOW_USER: {
                view = new FollowUserHorizontalView(context);
                break;
            }
            default: {
                return AdapterUtils.createViewHolder(context, parent, viewType, listener);
            }
        }
        return new FeedViewHolder(view);
    }

    @Override
    public void onHeadData(Object obj) {
        // Head data must be a FollowsBean and replaces the current one; any other type throws
        // ClassCastException.
        setFollowsBean((FollowsBean) obj);
    }

    @Override
    public void onFootData(Object obj) {
        // Foot data must be FocusData and is appended to the existing bean.
        appendFocusData((FocusData)obj);
    }

    protected void setFollowsBean(FollowsBean followsBean) {
        // A null bean is ignored and the old contents stay; mergeFeeds runs before getFeeds is
        // handed to WatchesPagerManager, so the manager receives the merged list.
        if (followsBean != null) {
            this.followsBean = followsBean;
            this.followsBean.mergeFeeds();
            WatchesPagerManager.getInstance().setFeeds(watchKey, followsBean.getFeeds());
            notifyDataSetChanged();
        }
    }


    protected void appendFocusData(FocusData data) {
        if (data != null && data.feeds != null) {
            // The old count is taken before appending, so the inserted range starts at the old
            // end: with 10 items and appendFeeds returning 3, positions 10 to 12 are announced.
            // Without a bean the page is dropped.
            int position = getDataCount();
            if (followsBean != null) {
                int count = followsBean.appendFeeds(data);
                // The manager receives the raw page in data.feeds, while the notified count is
                // whatever appendFeeds reports.
                WatchesPagerManager.getInstance().appendFeeds(watchKey, data.feeds);
                notifyItemRangeInserted(position, count);
            }
        }
    }

    @Override
    protected void bindDataViewHolder(FeedViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_EMPTY: {
                View itemView = holder.itemView;
                // The cast requires a StaggeredGridLayoutManager; full span makes the view take
                // the whole width instead of a single column.
                StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
                if (params == null) {
                    params = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    itemView.setLayoutParams(params);
                }
                params.setFullSpan(true);
                ((ViewEmpty) itemView).setMarginTop(DisplayUtils.dpToPx(50));
                // Hiding the footer here keeps the no-more marker off an empty list.
                setShowNoMore(false);
                break;
            }
            case TYPE_FOLLOW_USER: {
                FollowUserHorizontalView view = (FollowUserHorizontalView) holder.itemView;
                if(followsBean != null) {
                    // Users are set only when a bean exists, while fromId and fromType are set on
                    // every bind.
                    view.setUsers(followsBean.followInfo.users);
                }
                view.setData(fromId, fromType);
                StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                if (params == null) {
                    params = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    view.setLayoutParams(params);
                }
                params.setFullSpan(true);
                break;
            }
            default: {
                Object obj = followsBean.getItem(position);
                if (obj != null && obj instanceof BaseFeed) {
                    LinearFeedState state  = stateManager != null ? stateManager.getState(position) : null;
                    BaseFeed feed = (BaseFeed) obj;
                    // Marks where the feed came from before binding, overwriting any earlier value
                    // on the feed object.
                    feed.fromWhere = "person_follow";
                    ProfileUtils.bindLinearFeed(feed, holder, state, null);
                }
                // The footer turns on for every default-type bind, including items that are not a
                // BaseFeed.
                setShowNoMore(true);
            }
        }
    }

    public List<BaseFeed> getFollows() {
        if (followsBean == null) {
            return null;
        }
        return followsBean.getFeeds();
    }

    @Override
    public void onDataAdded(Object object) {
        // An incoming BaseFocusFeed causes the feed with the same relateid to be removed; any
        // other object is ignored.
        if (object != null && object instanceof BaseFocusFeed) {
            this.removeFeed((BaseFocusFeed) object);
        }
    }

    public void removeFeed(BaseFocusFeed feed) {
        if (followsBean == null || followsBean.getFeeds() == null) {
            return;
        }
        if (feed == null || feed.relateid == null) {
            return;
        }
        String deleteId = feed.relateid;
        List<BaseFeed> list = followsBean.getFeeds();
        // Only the first feed whose relateid equals the given one is removed, edited in place in
        // the list returned by getFeeds.
        for (int i = 0; i < list.size(); i++) {
            BaseFeed feedData = list.get(i);
            if (feedData != null && feedData.relateid != null && feedData.relateid.equals(deleteId)) {
                list.remove(i);
                notifyItemRemoved(i + 1);
                break;
            }
        }
    }

}
