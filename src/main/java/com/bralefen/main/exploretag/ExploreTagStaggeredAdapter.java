/*
 * Drives a staggered RecyclerView grid from one flat, mixed list held in Container: a banner card
 * list, a sub-category selector row, section title strings, feeds, and empty or error
 * placeholders, with each element's runtime class choosing its view type. Head data rebuilds the
 * whole list, and foot data appends deduplicated feeds to the last section. A sub-category result
 * that is empty or not a sub-label update replaces everything below the selector with a
 * placeholder. Negative-feedback and feed-provider callbacks swap or remove feeds in place, and
 * attach, detach and visibility events feed DisplayStatisticRouter under rankName.
 * setLayoutManager must be called before findFeedIndex runs.
 */
package com.bralefen.main.exploretag;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.bean.SubCategory;
import com.bralefen.bean.TitleCategoryBean;
import com.bralefen.R;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.main.explore.activity.ActivityView;
import com.bralefen.main.exploretag.negativefeedback.NegativeFeedBackAdapterHelper;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedBeanHelper;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.stagged.AdapterUtils;
import com.bralefen.main.feed.stagged.StaggeredViewListener;
import com.bralefen.main.feed.stagged.component.FeedGridView;
import com.bralefen.main.feed.stagged.grid.GridActivityView;
import com.bralefen.main.feed.stagged.grid.GridFeedView;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.main.statistic.DisplayStatisticRouter;
import com.bralefen.manager.WatchesPagerManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.topic.adapter.ExploreCategoryItemTitleView;
import com.bralefen.topic.model.category.CategoryBean;
import com.bralefen.topic.model.category.Feeds;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.common.ViewError;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ExploreTagStaggeredAdapter extends RecyclerListViewWrapper.RefreshAdapter
		implements ScheduleHelperImpl.FeedProvider,NegativeFeedBackAdapterHelper{
	private static final String logTag = "ExploreTagStaggeredAdap";
	/**
	 * Returned when no element class matches; createDataViewHolder then passes it to AdapterUtils
	 * in its default branch.
	 */
	public int unknownViewType = -1;
	public static final int MAX_TITLE_TYPE_ID = 0x7FFFFFFD;
	/**
	 * These are final fields with constant initializers, so the switch statements can use them as
	 * case labels; any value outside them is treated as a feed type from AdapterUtils.
	 */
	public final int activityViewType = 0x7FFFFFFE;
	public final int titleViewType = 0x7FFFFFFC;
	public final int emptyViewType = 0x7FFFFFFB;
	public final int failViewType = 0x7FFFFFFA;
	/**
	 * Used by findFeedIndex as a margin of rows past the last visible position that the backward
	 * search will not enter.
	 */
	public static final int SUB_SPAN_COUNT = 4;
	/**
	 * Set by applyCardData from the last section's setting and passed to AdapterUtils.getViewType,
	 * so changing it changes the view types reported for feeds.
	 */
	public boolean showBottomTitle = false;

	private DisplayStatisticRouter statisticRouter = DisplayStatisticRouter.getInstance();
	private final TitleCategoryBean titleCategory;
	private final String rankName;

	private List<BaseFeed> pendingFeeds = new ArrayList<>();
	private FeedGridView.ShowConfig showConfig = FeedGridView.ShowConfig.DEFAULT;
	private View.OnClickListener retryClickListener;
	/**
	 * Read only when a FeedGridView holder is created, so setSquare must run before holders exist
	 * for the value to reach them.
	 */
	private boolean showSquare;
	/** source data collections **/
	private Container container = new Container();

	private SubCategoryView.Listener subListener;
	private Listener listener;
	/**
	 * Pixel height subtracted from the parent height when sizing the empty and error placeholders.
	 */
	private int headerOffset;
	/**
	 * Highest position bound since the last flushBrowseEvent; -1 means nothing has been bound yet.
	 */
	private int lastBrowsePosition = -1;

	/**
	 * Non-null while a sub-category is selected; it decides how applyCardUpdate treats results and
	 * which rank the selector highlights.
	 */
	private SubCategory subCategory;

	/**
	 * Read by getLastSpanPosition without a null check.
	 */
	private StaggeredGridLayoutManager layoutManager;

	public ExploreTagStaggeredAdapter(AdapterLoadingView.Listener loadingListener, Context context,
									  TitleCategoryBean category, FeedGridView.ShowConfig showConfig) {
		super(loadingListener, context);
		headerOffset = DisplayUtils.dpToPx(context, 44.0f);
		titleCategory = category;
		// rankName keys the statistics router, the WatchesPagerManager feed lists and the browse
		// event.
		rankName = category.rank_name;
		this.showConfig = showConfig;

	}

	public void setLayoutManager(StaggeredGridLayoutManager layoutManager) {
		this.layoutManager = layoutManager;
	}

	public void flushStatistics() {
		if(statisticRouter != null) {
			statisticRouter.enableUpload(rankName);
		}
	}

	@Override
	public int getDataCount() {
		return container.size();
	}

	@Override
	public int getDataViewType(int position) {
		// The type comes from the element's class: the card list becomes a banner row,
		// TitleCategoryBean the selector, a String a section title, and the SubEmpty and SubFaile
		// markers become placeholders.
		Object object = container.get(position);
		if (object instanceof List) return activityViewType;
		else if (object instanceof TitleCategoryBean) return MAX_TITLE_TYPE_ID;
		else if (object instanceof String) return titleViewType;
		else if (object instanceof BaseFeed) return AdapterUtils.getViewType((BaseFeed) object, false,showBottomTitle);
		else if (object instanceof SubEmpty) return emptyViewType;
		else if (object instanceof SubFaile) return failViewType;
		return unknownViewType;
	}

	@Override
	protected FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
			case activityViewType:
				ActivityView activityView = new ActivityView(context);
				return new FeedViewHolder(activityView);
			case MAX_TITLE_TYPE_ID:
				SubCategoryView subCategoryView = new SubCategoryView(context);
				subCategoryView.setListener(subListener);
				// The selector spans every column instead of sitting in one span.
				setFullSpan(subCategoryView);
				return new FeedViewHolder(subCategoryView);
			case titleViewType:
				View v = LayoutInflater.from(context).inflate(R.layout.explore_category_item_title_view, parent, false);
				return new FeedViewHolder(v);
			case emptyViewType:
				ViewEmpty empty = new ViewEmpty(context);
				empty.setMarginTop(DisplayUtils.dpToPx(context, 50.0f));
				// The placeholder fills the space under the header and above the loading footer;
				// with a 1000 px parent and a 132 px offset (44 dp at density 3) it is 868 px
				// minus AdapterLoadingView.LOADING_HEIGHT.
				empty.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getHeight() - headerOffset - AdapterLoadingView.LOADING_HEIGHT));
				setFullSpan(empty);
				return new FeedViewHolder(empty);
			case failViewType:
				ViewError error = new ViewError(context);
				error.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getHeight() - headerOffset - AdapterLoadingView.LOADING_HEIGHT));
				setFullSpan(error);
				// The listener field is read at click time, so a retry listener set after creation
				// still takes effect.
				error.refresh_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (retryClickListener != null) retryClickListener.onClick(v);
					}
				});
				return new FeedViewHolder(error);
			default:
				// Any other type is a feed layout built by AdapterUtils; grid cells also take the
				// square and long-press flags from showSquare.
				FeedViewHolder viewHolder = AdapterUtils.createViewHolder(viewType, listener, context, parent);
				View itemView = viewHolder.itemView;
				if (itemView instanceof FeedGridView) {
					((FeedGridView) itemView).setLongPressEnabled(showSquare);
					((FeedGridView) itemView).setIsSquare(showSquare);
				}
				return viewHolder;
		}

	}

	public void setRetryClickListener(View.OnClickListener retryClickListener) {
		this.retryClickListener = retryClickListener;
	}

	/**
	 * Replaces all data: it reports browsing on the old list, rebuilds the container, pushes the
	 * flattened feeds to WatchesPagerManager, derives showBottomTitle and redraws everything.
	 */
	protected void applyCardData(CategoryBeanWithCard data) {
		// Runs before the null check so the old list's deepest position is reported even when no
		// new data arrives.
		flushBrowseEvent();
		if (data == null) return;
		CategoryBean categoryBean = data.categoryBean;
		List<CardInfo> cardInfos = data.cardInfos;
		List<Feeds> feedList = null;
		if (categoryBean != null) {
			feedList = categoryBean.sections;
		}
		container.reset(titleCategory, cardInfos, feedList);
		List<BaseFeed> languages = container.getBaseFeedList();
		if (languages != null && languages.size() > 0) {
			// Only a non-empty feed list is pushed, so an empty result leaves the manager's
			// previous list for this rank in place.
			WatchesPagerManager.getInstance().setFeeds(rankName, languages);
		}
		// The flag comes from the last section's setting; it falls back to false without a
		// category bean or sections.
		if (categoryBean != null && Utils.isNotEmpty(categoryBean.sections) && categoryBean.sections.get(0) != null)
			showBottomTitle = categoryBean.sections.get(categoryBean.sections.size() - 1).setting.isShowFeedBottomTitle();
		else
			showBottomTitle = false;
		LivingLog.e(logTag, "isShowBottomTitle=" + showBottomTitle + ",FeedsSetting=" + ((categoryBean != null && Utils.isNotEmpty(categoryBean.sections)) ? categoryBean.sections.get(categoryBean.sections.size() - 1).setting.toString() : null));
		notifyDataSetChanged();
	}

	/**
	 * Marker placed right after the selector when a sub-category has no sections; it maps to
	 * emptyViewType.
	 */
	static class SubEmpty {

	}

	/**
	 * Marker placed right after the selector when a sub-category load is treated as failed; it
	 * maps to failViewType.
	 */
	static class SubFaile {

	}

	/**
	 * Index of the selector row, or -1 when the list has none.
	 */
	public int getSubPosition2() {
		return container.getSubPosition();
	}

	private boolean isSubLoading() {
		return false;
	}

	@Override
	protected void updateHeadData(Object object, boolean isSublabel, boolean hasMore) {
		CategoryBeanWithCard data = (CategoryBeanWithCard) object;
		applyCardUpdate(data, isSublabel, hasMore);
	}

	/**
	 * Chooses among three outcomes: an empty sub-category result shows the empty marker, a
	 * non-sub-label update while a sub-category is selected shows the fail marker, and anything
	 * else goes to the base refresh.
	 */
	protected void applyCardUpdate(CategoryBeanWithCard data, boolean isSublabel, boolean hasMore) {
		if (isEmptySubResult(data, isSublabel)) {
			this.hasMore = hasMore;
			// The size is taken before onSubEmpty trims the list, because the removed range is
			// computed from the old size.
			int totalCount = container.size();
			container.onSubEmpty();
			if (isSubLoading()) {
				return;
			}
			int x = container.getSubPosition();
			// With the selector at 1 and 10 items, the item at 2 becomes the marker and positions
			// 3 to 9 (10 - 1 - 2 = 7 items) are removed, leaving 3.
			notifyItemChanged(x + 1);
			notifyItemRangeRemoved(x + 2, totalCount - x - 2);
		} else if (shouldFailSub(data, isSublabel)) {
			this.hasMore = hasMore;
			container.onSubFail();
			if (isSubLoading()) {
				return;
			}
			notifyDataSetChanged();
		} else {
			super.updateHeadData(data, isSublabel, hasMore);
		}
	}


	/**
	 * The data argument is not inspected; any update that is not a sub-label result counts as
	 * failed while a sub-category is selected.
	 */
	private boolean shouldFailSub(CategoryBeanWithCard data, boolean isSublabel) {
		if ((subCategory != null) && isSublabel == false) {
			return true;
		}
		return false;
	}

	/**
	 * Only a sub-label result for a selected sub-category, with a category bean whose sections are
	 * null or empty, counts as empty.
	 */
	private boolean isEmptySubResult(CategoryBeanWithCard data, boolean isSublabel) {
		if (subCategory != null && isSublabel && data != null && data.categoryBean != null) {
			CategoryBean dataBean = data.categoryBean;
			return (dataBean.sections == null || dataBean.sections.size() == 0);
		}
		return false;
	}

	@Override
	public void onFootData(Object object) {
		CategoryBean data = (CategoryBean) object;
		appendSections(data);
	}

	/**
	 * Only the first section of a footer page is appended; new rows are inserted from the old
	 * count, so they go at the end of the list.
	 */
	protected void appendSections(CategoryBean data) {
		if (data == null || data.sections == null || data.sections.size() == 0) return;
		int startIndex = getDataCount();
		List<BaseFeed> feeds = container.append(data.sections.get(0));
		int num = 0;
		if (feeds != null) num = feeds.size();
		// When every incoming feed is dropped as a duplicate, nothing is announced or pushed.
		if (num > 0) {
			WatchesPagerManager.getInstance().appendFeeds(rankName, feeds);
			notifyItemRangeInserted(startIndex, num);
		}
	}

	@Override
	public void onHeadData(Object object) {
		CategoryBeanWithCard data = (CategoryBeanWithCard) object;
		applyCardData(data);
	}

	@Override
	protected void bindDataViewHolder(FeedViewHolder holder, int position) {
		// Tracks the deepest row reached for the browse event.
		if (position > lastBrowsePosition) {
			lastBrowsePosition = position;
		}
		int viewType = getItemViewType(position);
		View itemView = holder.itemView;
		switch (viewType) {
			case activityViewType:
				ActivityView activityView = (ActivityView) itemView;
				activityView.setBannerListener(listener);
				activityView.setBanners((List) container.get(position));
				// Full span is also applied at bind, so a recycled banner view stays across all
				// columns.
				setFullSpan(itemView);
				break;
			case MAX_TITLE_TYPE_ID:
				SubCategoryView subCategoryView = (SubCategoryView) itemView;
				TitleCategoryBean category = (TitleCategoryBean) container.get(position);
				// The selector shows the bean's sub list and highlights the chosen rank once a
				// sub-category is set.
				subCategoryView.setCategories(category.sub);
				if (subCategory != null) {
					subCategoryView.setSelectedRank(subCategory.rank_name);
				}
				break;
			case titleViewType:
				ExploreCategoryItemTitleView titleView = (ExploreCategoryItemTitleView) itemView;
				titleView.showTitle((String) container.get(position));
				setFullSpan(itemView);
				break;
			// Placeholders carry no data; their size and listeners were set at creation.
			case emptyViewType:
				break;
			case failViewType:
				break;
			default:
				// The instanceof guard matters because the default branch also receives
				// unknownViewType rows.
				Object object = container.get(position);
				if (object instanceof BaseFeed) {
					AdapterUtils.bindViewHolder(viewType, itemView, (BaseFeed) object, showConfig);
				}
		}
	}

	/**
	 * Creates layout params when the view has none, so full span can be set before the view is
	 * first laid out.
	 */
	private void setFullSpan(View v) {
		StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) v.getLayoutParams();
		if (params == null) {
			params = new StaggeredGridLayoutManager.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			v.setLayoutParams(params);
		}
		params.setFullSpan(true);
	}

	public void setSubCategory(SubCategory subCategory) {
		this.subCategory = subCategory;
	}

	public void addPendingFeed(final BaseFocusFeed feed) {
		pendingFeeds.add(feed);
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		onItemAttached((FeedViewHolder) holder);
	}

	/**
	 * Returns the largest of the per-span last visible positions, e.g. spans reporting 7 and 9
	 * give 9, and returns 0 when none are reported.
	 */
	private int getLastSpanPosition() {
		int[] into = layoutManager.findLastVisibleItemPositions((int[]) null);
		if (into != null && into.length > 0) {
			int max = into[0];
			for (int i = 0; i < into.length; i++) {
				if (into[i] > max) {
					max = into[i];
				}
			}
			return max;
		}
		return 0;
	}

	@Override
	public void onItemAttached(final FeedViewHolder holder) {
		// The attach time becomes the start time that onFeedDetached sends with the detach time.
		holder.markUpdateTime();
		LivingLog.e(logTag, "onViewAttachedToWindow");
		// Posting defers the appear check until the view has been laid out in its attached
		// position.
		holder.itemView.post(new Runnable() {
			@Override
			public void run() {
				statisticRouter.processAppear(rankName, holder.itemView);
			}
		});

	}

	/**
	 * Reports the span from the holder's last mark to now as display time for this rank.
	 */
	public void onFeedDetached(FeedViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		long serverTime = System.currentTimeMillis();
		long clientTime = holder.getLastUpdateTime();
		statisticRouter.reportDisplay(clientTime, serverTime, rankName, holder.itemView);
		LivingLog.e(logTag, "onViewDetachedFromWindow");
	}

	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
		onFeedDetached((FeedViewHolder) holder);
	}

	@Override
	public BaseFeed getFeed(int position) {
		// Out-of-range positions and non-feed rows both yield null.
		if (position < 0 || position >= container.size()) return null;
		Object object = container.get(position);
		if (object instanceof BaseFeed) {
			return (BaseFeed) object;
		}
		return null;
	}

	public void setSquare(boolean showSquare) {
		this.showSquare = showSquare;
	}

	@Override
	public int findFeedIndex(int startIndex) {
		int endIndex = getDataCount();
		int startPosition = getLastSpanPosition();
		int startType = getDataViewType(startIndex);
		if (startPosition < endIndex) {
			for (int i = endIndex - 1; i > startPosition + SUB_SPAN_COUNT; i--) {
				if (getDataViewType(i) == startType) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public boolean setFeedNotLiked(int startPosition, int endPosition, boolean openDismissAnimation) {
		boolean isSuccess = isValidPosition(startPosition) && isValidPosition(endPosition);
		if (isSuccess) {
			Object endObject = container.get(endPosition);
			if (!(endObject instanceof BaseFocusFeed)) return false;
			BaseFocusFeed endFeed = (BaseFocusFeed) endObject;
			container.removeAt(startPosition);
			container.addAt(startPosition, endFeed);
			notifyItemChanged(startPosition);
			if (openDismissAnimation) {
				// When the start item was a feed, the remove-and-insert keeps the list length, so
				// endPosition still addresses the original of the moved feed.
				container.removeAt(endPosition);
				notifyItemRemoved(endPosition);
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean removeFeed(int startPosition, @Nullable BaseFeed feed) {
		boolean isSuccess = isValidPosition(startPosition) && feed != null;
		if (isSuccess) {
			container.removeAt(startPosition);
			container.addAt(startPosition, feed);
			notifyItemChanged(startPosition);
			return true;
		}
		return false;
	}

	private boolean isValidPosition(int startPosition) {
		return startPosition >= 0 && startPosition < getDataCount();
	}

	@Override
	public @Nullable BaseFocusFeed getFocusFeed(int index) {
		if (!isValidPosition(index)) return null;
		Object object = container.get(index);
		if (object instanceof BaseFocusFeed) return (BaseFocusFeed) object;
		return null;
	}

	@Override
	public boolean canSendNotLike(int index) {
		if (isValidPosition(index)) {
			container.removeAt(index);
			notifyItemRemoved(index);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public @Nullable BaseFeed findNextFeed(int startPosition, @Nullable List<BaseFeed> header) {
		boolean isSuccess = isValidPosition(startPosition) && header != null && header.size() != 0;
		if (!isSuccess) return null;
		int startType = getDataViewType(startPosition);
		for (int i = 0; i < header.size(); i++) {
			BaseFeed feed = header.get(i);
			int type = AdapterUtils.getViewType(feed, false, showBottomTitle);
			if (type == startType) {
				return feed;
			}
		}
		return null;
	}

	public void setListener3(Listener mListener) {
		this.listener = mListener;
	}

	public void setSubListener(SubCategoryView.Listener subListener) {
		this.subListener = subListener;
	}

	/**
	 * Steps back past the current row's span index to the item before the row's first column; e.g.
	 * position 5 in span 1 checks 3, and the row starts a section only at the list top or after
	 * the banner list.
	 */
	public boolean isFirstInSection(int position, StaggeredGridLayoutManager.LayoutParams params) {
		if (position < 0 || position >= container.size()) return false;
		Object item = container.get(position);
		if (!(item instanceof BaseFeed)) return false;
		int beforePosition = position - params.getSpanIndex() - 1;
		if (beforePosition < 0) return true;
		Object beforeItem = container.get(beforePosition);
		if (beforeItem instanceof List) return true;
		return false;
	}

	/**
	 * Takes position + spanCount - spanIndex as the first item of the next row; e.g. 2 spans,
	 * position 6 in span 1 checks 7, and the row is last only when that item is a section title.
	 */
	public boolean isLastInSection(int position, StaggeredGridLayoutManager.LayoutParams params, int spanCount) {
		if (position < 0 || position >= container.size()) return false;
		Object item = container.get(position);
		if (!(item instanceof BaseFeed)) return false;
		int afterPosition = position + spanCount - params.getSpanIndex();
		if (afterPosition >= container.size()) return false;
		Object afterItem = container.get(afterPosition);
		if (afterItem instanceof String) return true;
		return false;
	}

	/**
	 * Reports display time for each attached feed holder before the router releases the rank, then
	 * flushes the browse event.
	 */
	public void onVisibleChanged(boolean isVisibleToUser, RecyclerView recyclerView) {
		if (recyclerView != null) {
			int childCount = recyclerView.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View view = recyclerView.getChildAt(i);
				RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
				if (viewHolder != null && viewHolder instanceof FeedViewHolder) {
					FeedViewHolder holder = (FeedViewHolder) viewHolder;
					long serverTime = System.currentTimeMillis();
					long clientTime = holder.getLastUpdateTime();
					statisticRouter.reportDisplay(clientTime, serverTime, rankName, holder.itemView);
				}
			}
		}

		statisticRouter.release(rankName, isVisibleToUser);
		flushBrowseEvent();
	}

	public void endStatistics() {
		if(statisticRouter != null) {
			statisticRouter.flush(rankName);
		}
	}
	
	/**
	 * One callback object passed to banners and to AdapterUtils-built holders, so it must satisfy
	 * every view's listener interface.
	 */
	public interface Listener extends ActivityView.Listener, StaggeredViewListener, FeedGridView.Listener, GridActivityView.Listener, GridFeedView.Listener {

	}

	/**
	 * Keeps the flat display list next to its sources: the card list, selector bean and sections.
	 * Only the sources go into a Parcel, in the order cards, selector, sections.
	 */
	public static class Container implements Parcelable {

		/**
		 * Raw type because the list mixes card lists, beans, title strings, feeds and markers.
		 */
		public ArrayList list = new ArrayList();
		public List<CardInfo> cardInfos = new ArrayList<>();
		public List<Feeds> feedList = new ArrayList<>();
		public TitleCategoryBean titleCategoryBean;

		public Container() {

		}

		/**
		 * Reads in the same order writeToParcel writes.
		 */
		protected Container(Parcel in) {
			cardInfos = in.createTypedArrayList(CardInfo.CREATOR);
			titleCategoryBean = (TitleCategoryBean) in.readParcelable(TitleCategoryBean.class.getClassLoader());
			feedList = in.createTypedArrayList(Feeds.CREATOR);
		}

		/**
		 * Builds rows in order: banner, selector, then each section's title and feeds. E.g. cards,
		 * a bean with subs, and sections of 3 and 2 feeds give 9 rows: cards, bean, title, 3
		 * feeds, title, 2 feeds.
		 */
		public void reset(TitleCategoryBean titleCategoryBean, List<CardInfo> cardInfos, List<Feeds> feedList) {
			clear();
			if (cardInfos != null && cardInfos.size() > 0) {
				this.cardInfos.addAll(cardInfos);
				// The whole card list is stored as one element, which getDataViewType maps to the
				// banner row.
				list.add(cardInfos);
			}
			if (titleCategoryBean != null && titleCategoryBean.hasSub()) {
				list.add(titleCategoryBean);
				this.titleCategoryBean = titleCategoryBean;
			}
			if (feedList != null) {
				this.feedList.addAll(feedList);
				int size = feedList.size();
				// Titles appear only when there is not exactly one section; a single section shows
				// its feeds with no heading.
				boolean showTitle = size != 1;
				for (int i = 0; i < size; i++) {
					Feeds feeds = feedList.get(i);
					List<BaseFeed> items = feeds.feeds;
					if (showTitle) {
						list.add(feeds.title);
					}
					list.addAll(items);
				}
			}
		}

		/**
		 * Appends one page: the page's feeds are copied, passed with the current feeds to
		 * FeedBeanHelper.removeDuplicates, added to the last section, and returned; null means the
		 * page had no feeds.
		 */
		public List<BaseFeed> append(Feeds feeds) {
			if (feeds == null) return null;
			List<BaseFeed> header = feeds.feeds;
			if (header == null || header.size() == 0) return null;
			List<BaseFeed> feedList = new ArrayList<>(header.size());
			feedList.addAll(header);
			FeedBeanHelper.removeDuplicates(getBaseFeedList(), feedList);
			// With no sections yet, the page itself becomes the first section.
			if (this.feedList.size() == 0) this.feedList.add(feeds);
			else {
				Feeds last = this.feedList.get(this.feedList.size() - 1);
				if (last.feeds == null) last.feeds = new ArrayList<>();
				last.feeds.addAll(feedList);
			}
			list.addAll(feedList);
			return feedList;
		}

		public void refreshSub(CategoryBean categoryBean) {

		}

		/**
		 * Concatenates every section's feeds in order; banners, titles and markers are left out.
		 */
		public List<BaseFeed> getBaseFeedList() {
			List<BaseFeed> baseFeeds = new ArrayList<>(list.size());
			for (int i = 0; i < feedList.size(); i++) {
				Feeds feeds = feedList.get(i);
				baseFeeds.addAll(feeds.feeds);
			}
			return baseFeeds;
		}

		public Object get(int position) {
			return list.get(position);
		}

		public void clear() {
			list.clear();
			cardInfos.clear();
			titleCategoryBean = null;
			feedList.clear();
		}

		/**
		 * Finds the first TitleCategoryBean, the selector row the placeholders are inserted after.
		 */
		public int getSubPosition() {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				Object object = list.get(i);
				if (object instanceof TitleCategoryBean) return i;
			}
			return -1;
		}

		public int size() {
			return list.size();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeTypedList(cardInfos);
			dest.writeParcelable(titleCategoryBean, flags);
			dest.writeTypedList(feedList);
		}

		public static final Creator<Container> CREATOR = new Creator<Container>() {
			@Override
			public Container createFromParcel(Parcel in) {
				return new Container(in);
			}

			@Override
			public Container[] newArray(int size) {
				return new Container[size];
			}
		};

		/**
		 * Inserts the empty marker after the selector and removes everything after the marker;
		 * without a selector it does nothing. With the selector at 1 and 10 rows, 3 rows remain.
		 */
		public void onSubEmpty() {
			int x = getSubPosition();
			if (x < 0) return;
			Object object = new SubEmpty();
			list.add(x + 1, object);
			for (; ; ) {
				int size = list.size();
				if (size > x + 2) {
					list.remove(x + 2);
				} else {
					break;
				}
			}
		}

		/**
		 * Same trimming as onSubEmpty, but with the fail marker.
		 */
		public void onSubFail() {
			int x = getSubPosition();
			if (x < 0) return;
			Object object = new SubFaile();
			list.add(x + 1, object);
			for (; ; ) {
				int size = list.size();
				if (size > x + 2) {
					list.remove(x + 2);
				} else {
					break;
				}
			}
		}

		/**
		 * Removes and returns only a feed; any other row stays and null is returned.
		 */
		public BaseFeed removeAt(int startPosition) {
			Object startObject = list.get(startPosition);
			if (startObject instanceof BaseFeed) {
				list.remove(startPosition);
				return (BaseFeed) startObject;
			}
			return null;
		}

		public void addAt(int startPosition, BaseFeed endFeed) {
			list.add(startPosition, endFeed);
		}
	}

	/**
	 * An inner class so getItemOffsets can call the adapter's section checks against its
	 * container.
	 */
	public class ItemDecoration extends RecyclerListViewWrapper.StaggeredDecoration {

		public ItemDecoration(int leftEdge, int rightEdge, int spanCount) {
			super(leftEdge, rightEdge, spanCount);
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// Banner rows get no spacing at all.
			if (view instanceof ActivityView) {
				outRect.set(0, 0, 0, 0);
				return;
			}
			// Any exception here falls through to the base staggered offsets.
			try {
				ViewGroup.LayoutParams params = view.getLayoutParams();
				int position = parent.getChildAdapterPosition(view);
				// A title in the first row gets only top spacing.
				if (view instanceof ExploreCategoryItemTitleView && position == 0) {
					outRect.set(0, bottomSpacing, 0, 0);
					return;
				}
				if (params != null && params instanceof StaggeredGridLayoutManager.LayoutParams) {
					StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) params;
					boolean firstFlag = isFirstInSection(position, layoutParams);
					boolean lastFlag = isLastInSection(position, layoutParams, spanCount);

					// Top spacing marks a section's first row, and bottom spacing is dropped on a
					// row just above a title.
					int top = firstFlag ? bottomSpacing : 0;
					int bottom = lastFlag ? 0 : bottomSpacing;
					// Edge columns take the outer edge on their outer side and half spacing
					// inside; with 2 spans, span 0 gets leftEdge and halfSpacing, span 1 gets
					// halfSpacing and rightEdge.
					if (firstFlag || lastFlag) {
						int spanIndex = layoutParams.getSpanIndex();
						if (layoutParams.isFullSpan()) {
							outRect.set(0, top, 0, bottom);
						} else if (spanIndex == 0) {
							outRect.set(leftEdge, top, halfSpacing, bottom);
						} else if (spanIndex == spanCount - 1) {
							outRect.set(halfSpacing, top, rightEdge, bottom);
						} else {
							outRect.set(halfSpacing, top, halfSpacing, bottom);
						}
						return;
					}
				}
			} catch (Exception e) {
			}
			// Rows that are neither first nor last in a section use the base decoration.
			super.getItemOffsets(outRect, view, parent, state);
		}
	}

	public Container getContainer() {
		return container;
	}

	/**
	 * Swaps in another container, such as one read from a Parcel, and redraws every row.
	 */
	public void setContainer(Container container) {
		this.container = container;
		notifyDataSetChanged();
	}

	/**
	 * Logs the deepest position reached, but only above 0, then resets the tracker to -1 so the
	 * next data set starts fresh.
	 */
	public void flushBrowseEvent() {
		if (lastBrowsePosition > 0) {
			EventAgentWrapper.onLiveTabBrowse(context, rankName, lastBrowsePosition);
		}
		lastBrowsePosition = -1;
	}
}
