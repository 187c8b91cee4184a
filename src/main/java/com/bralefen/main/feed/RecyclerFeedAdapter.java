/*
 * Feeds the follow list to a staggered-grid RecyclerView, with an optional full-span upload header
 * in front of the feeds. onHeadData replaces the list and clears per-item states. onFootData
 * appends pages after deduplication. Both mirror the feeds into the shared WatchesPagerManager
 * under channelId. The inner FeedBean holds the feed list and the header view, and maps adapter
 * positions to feeds, shifting them by one while the header has photos. Upload callbacks from the
 * header update FeedBean, refresh the whole list and notify a PublishListener.
 */
package com.bralefen.main.feed;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.main.feed.linear.AdapterUtils;
import com.bralefen.main.feed.linear.LinearFeedListener;
import com.bralefen.main.feed.linear.LinearFeedListenerImpl;
import com.bralefen.main.feed.linear.LinearFeedStateManager;
import com.bralefen.main.feed.linear.component.LinearShowConfig;
import com.bralefen.main.home.view.UploadHeaderView;
import com.bralefen.main.home.view.UploadItemView;
import com.bralefen.manager.WatchesPagerManager;
import com.bralefen.picturecreate.upload.UploadPhotoBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;

import java.util.List;

public class RecyclerFeedAdapter extends RecyclerListViewWrapper.RefreshAdapter{
	protected final Context context;
	private WatchesPagerManager watchesPagerManager = WatchesPagerManager.getInstance();
	protected final String channelId;
	private final String userId;
	private FeedBean feedBean;
	private LinearShowConfig showConfig;
	private final LinearFeedStateManager stateManager;
	private PublishListener publishListener;

	/**
	 * View type returned for position 0 while the header has photos; createDataViewHolder and
	 * bindDataViewHolder compare against it to keep the header apart from the feed types given by
	 * AdapterUtils.
	 */
	private final static int TYPE_UPLOAD_HEADER = Integer.MAX_VALUE - 1;
	private LinearFeedListener feedListener = new LinearFeedListenerImpl();

    /**
     * Handed to the header view when FeedBean first creates it, so one listener serves every photo
     * in that header.
     */
    private UploadItemView.UploadImageListener uploadImageListener = new UploadItemView.UploadImageListener() {
        @Override
        public void onItemUploaded(final UploadPhotoBean bean, final View parent, boolean isNeedVerify) {
            // onUploadFinished fires one second after the upload in both cases. With verification
            // the photo leaves the header after three seconds; without it the photo leaves at
            // once, so the listener call comes after the removal.
            parent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (publishListener != null) publishListener.onUploadFinished();
                }
            }, 1000);

            if (isNeedVerify) {
                parent.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 更新Item
                        updateUploadItem(bean, parent);
                    }
                }, 3000);
            } else {
                // 更新Item
                updateUploadItem(bean, parent);
            }
        }

        @Override
        public void onItemDelete(UploadPhotoBean bean, View parent) {
            // 更新Item
            updateUploadItem(bean, parent);
            // Empty state is reported only on deletion; since the header adds one to the count
            // while it holds photos, a count of 0 means no feeds and no photos remain.
            if (feedBean != null && feedBean.getCount() == 0) {
                if (publishListener != null) publishListener.onEmptyStateChanged(true);
            }
        }
    };
    /**
     * Removes the photo from the header and redraws everything, because the header may vanish and
     * shift every feed position by one.
     */
    private void updateUploadItem(UploadPhotoBean bean, View parent) {
        if (feedBean != null) feedBean.updateUploadItem(bean, parent);
        notifyDataSetChanged();
    }
    public void setPublishListener(PublishListener listener) {
        this.publishListener = listener;
    }

    @Override
    public void onFootData(Object data) {
        // Unchecked cast: data delivered here must be FocusData, or a ClassCastException is
        // thrown.
        FocusData focusData = (FocusData) data;
        appendFeeds(focusData);
    }

    @Override
    public void onHeadData(Object data) {
        FocusData focusData = (FocusData) data;
        replaceFeeds(focusData);
    }

	public RecyclerFeedAdapter(Context context, String channelId,
							   LinearFeedListener feedListener, AdapterLoadingView.Listener loadingViewListener,
							   LinearFeedStateManager stateManager) {
		super(loadingViewListener, context);

		this.context = context;
		this.channelId = channelId;
		this.feedListener = feedListener;
		this.userId = UserUtils.getUserId();
		this.stateManager = stateManager;
	}

    public void setShowConfig(LinearShowConfig showConfig) {
        this.showConfig = showConfig;
    }

    @Override
	public int getDataViewType(int position) {
        // Position 0 is the header only while it holds photos; otherwise it maps to the first
        // feed. feedBean must already exist from replaceFeeds.
        if (position ==0) {
            if (feedBean.hasHeader()) return TYPE_UPLOAD_HEADER;
        }

		return AdapterUtils.getViewType(feedBean.getFeed(position));
	}

	@Override
	protected FeedViewHolder createDataViewHolder(ViewGroup parent, int type) {
        // Feed types are built by AdapterUtils; the header type wraps the single UploadHeaderView
        // kept in FeedBean instead of inflating a new view.
        if (type != TYPE_UPLOAD_HEADER) return AdapterUtils.createViewHolder(context, parent, type, feedListener);

        UploadHeaderView headerView = feedBean.getHeaderView();

        return new FeedViewHolder(headerView);
	}

	@Override
	public void bindDataViewHolder(FeedViewHolder holder, int realPosition) {
		int type = getItemViewType(realPosition);
        View itemView = holder.itemView;
		if (type != TYPE_UPLOAD_HEADER) {
            BaseFeed item = feedBean.getFeed(realPosition);
            // Every bound feed is marked as shown from the follow page, overwriting any earlier
            // value.
            item.fromWhere = "focus";

            AdapterUtils.bindViewHolderAtPosition(item, holder, realPosition, stateManager.getState(realPosition), showConfig);
		} else {
            // The header needs StaggeredGridLayoutManager params to span all columns; they are
            // created here when the view has none yet.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                itemView.setLayoutParams(layoutParams);
            }
            layoutParams.setFullSpan(true);
        }
	}

	@Override
	public int getDataCount() {
		if (feedBean == null) {
			return 0;
		}
		return feedBean.getCount();
	}

	protected void appendFeeds(FocusData focusData) {
		if (focusData == null || focusData.feeds == null) {
			return ;
		}
		// feedBean must already exist, so a head load has to come first. The difference is the net
		// change in item count after deduplication and addAll, e.g. a count of 20 before and 27
		// after inserts 7 items starting at position 20.
		int oldCount = getDataCount();
		List<BaseFeed> allFeeds = feedBean.getFeeds();
		List<BaseFeed> feeds = focusData.feeds;

        FeedBeanHelper.removeDuplicates(allFeeds, feeds);

		allFeeds.addAll(feeds);
		int dif = getDataCount() - oldCount;

		// A positive difference is notified as an inserted range and only the newly received feeds
		// go to the pager manager; when it is zero, only the last adapter item is rebound.
		if (dif > 0) {
			notifyItemRangeInserted(oldCount, dif);
			watchesPagerManager.appendFeeds(channelId, feeds);

		} else if (dif == 0){
			// 刷新loading view的状态
			notifyItemChanged(getItemCount() - 1);
		}
	}

	protected void replaceFeeds(FocusData focusData) {
		if (focusData == null || focusData.feeds == null) {
			return ;
		}
        // States are cleared before the list is swapped so none stay tied to the old list's
        // positions.
        stateManager.clearStates();

        final List<BaseFeed> feeds = focusData.feeds;
        // Filtering works on the received list itself, which then becomes FeedBean's backing list
        // and is passed to the pager manager.
        FeedBeanHelper.filterFeeds(feeds);

        if (feedBean == null) {
            feedBean = new FeedBean(feeds);
        } else {
            // The existing header view is carried over, so pending upload photos survive a
            // refresh.
            UploadHeaderView headerView = feedBean.getHeaderView();
            feedBean = new FeedBean(feeds, headerView);
        }

		watchesPagerManager.setFeeds(channelId, feeds);

		notifyDataSetChanged();
	}

	public void removeFeed(BaseFocusFeed feed){
		if (feed == null || feed.relateid == null) {
			return ;
		}
        // The search starts after the header slot, so i is an adapter position; only the first
        // feed with a matching relateid is notified and then removed. feedBean must exist.
        int offset = feedBean.hasHeader() ? 1:0;

		String relateId = feed.relateid;
		for (int i = offset; i < feedBean.getCount(); i++) {
			BaseFeed bean = feedBean.getFeed(i);
			if (bean != null && relateId.equals(bean.relateid)) {
				notifyItemRemoved(i);
				feedBean.removeFeed(i);
				break;
			}

		}
	}

    /**
     * Ignored until the first head load creates feedBean; the first photo creates the header,
     * which then takes position 0.
     */
    public void addUploadPhoto(UploadPhotoBean bean) {
        if (feedBean != null) {
            feedBean.addUploadPhoto(bean);
            notifyDataSetChanged();
        }
    }

	public List<BaseFeed> getFeeds() {
		if (feedBean == null) {
			return null;
		}
		return feedBean.getFeeds();
	}

    /**
     * Goes through getItem instead of FeedBean.getFeed, so position 0 returns null while it is the
     * header.
     */
    public BaseFeed getFeed(int position) {
        if (feedBean == null) {
            return null;
        }
        Object item = feedBean.getItem(position);
        if (item instanceof BaseFeed) return (BaseFeed) item;

        return null;
    }

	@Override
	public void onDataAdded(Object data) {
		// A BaseFocusFeed passed here is removed from this list by relateid; any other data is
		// ignored.
		if (data != null && data instanceof  BaseFocusFeed) {
			removeFeed((BaseFocusFeed) data);
		}

	}

    @Override
    public long getItemId(int position) {
        return -1;
    }

    /**
     * Positions are adapter positions: with a header holding photos, position 0 is the header and
     * feed i sits at i + 1, e.g. 3 feeds plus a header give a count of 4, and getFeed(2) returns
     * feeds.get(1).
     */
    public class FeedBean {
        public UploadHeaderView headerView;
        public List<BaseFeed> feeds;

        public FeedBean(List<BaseFeed> feeds) {
            this(feeds, null);
        }
        public FeedBean(List<BaseFeed> feeds, UploadHeaderView headerView) {
            this.feeds = feeds;
            this.headerView = headerView;
        }

        /**
         * A header view with no photos counts as absent, so it takes no slot and positions are not
         * shifted.
         */
        public boolean hasHeader() {
            return headerView != null && headerView.getPhotoCount() > 0;
        }

        public Object getItem(int position) {
            if (hasHeader() && position == 0) {
                return headerView;
            }

            int feedPos = hasHeader() ? position -1 :position;
            return feeds.get(feedPos);
        }

        public UploadHeaderView getHeaderView() {
            return headerView;
        }

        public BaseFeed getFeed(int position) {
            int feedPos = hasHeader() ? position -1 :position;
            return feeds.get(feedPos);
        }

        public int getCount() {
            int count = feeds.size();
            if (hasHeader()) {
                count ++;
            }

            return count;
        }

        public List<BaseFeed> getFeeds() {
            return feeds;
        }

        public void removeFeed(int position) {
            if (hasHeader() && position == 0) {
                headerView = null;
            }

            int feedPos = hasHeader() ? position -1 :position;
            feeds.remove(feedPos);
        }

        public void addUploadPhoto(UploadPhotoBean bean) {
            if (headerView == null) {
                // As an inner class, FeedBean reads the adapter's context and upload listener
                // directly; the header, once created, outlives list replacements.
                headerView = new UploadHeaderView(context);
                headerView.setUploadImageListener(uploadImageListener);
            }

            headerView.addPhoto(bean);
        }

        public void updateUploadItem(UploadPhotoBean bean, View parent) {
            if (bean == null || headerView == null) return;

            headerView.removePhoto(bean, parent);
        }
    }

    /**
     * Leaves a 1 dp bottom gap under feed items and none under the header or the loading view.
     */
    public class LinearItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing = DisplayUtils.dpToPx(1.0f);
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int itemPosition = parent.getChildAdapterPosition(view);
            int position = getDataCount() - 1;


            if (view instanceof  UploadHeaderView || view instanceof AdapterLoadingView) {
                outRect.set(0, 0, 0, 0);
            } else {
                outRect.set(0, 0, 0, spacing);
            }

        }
    }

    /**
     * This adapter only ever calls onEmptyStateChanged with true.
     */
    public interface PublishListener {
        void onUploadFinished();
        void onEmptyStateChanged(boolean isEmpty);
    }
}
