/*
 * Builds a staggered-grid RecyclerView list for a topic page from an optional header card, an
 * optional tag wall and a category's sections of titles and feeds. setData replaces everything on
 * a head refresh, appendData merges a next page into the last section, and both push the full feed
 * list to WatchesPagerManager under pagerKey. getDataViewType picks a view type from each item's
 * class and the last section's show_style, and the create and bind switches match on those types.
 * ItemDecoration reads the same items list to adjust spacing on the row after the card and on the
 * last row of each section.
 */
package com.bralefen.topic;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.feed.ActivityInfo;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.CardBean;
import com.bralefen.main.exploretag.ExploreTagStaggeredAdapter;
import com.bralefen.main.exploretag.latest.StaggeredLayout;
import com.bralefen.main.exploretag.latest.TagWallLayout;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedAdapter;
import com.bralefen.main.feed.FeedBeanHelper;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.stagged.AdapterUtils;
import com.bralefen.main.feed.stagged.component.FeedGridView;
import com.bralefen.main.feed.stagged.grid.GridActivityView;
import com.bralefen.manager.WatchesPagerManager;
import com.bralefen.topic.adapter.ExploreCategoryItemTitleView;
import com.bralefen.topic.model.category.CategoryBean;
import com.bralefen.topic.model.category.Feeds;
import com.bralefen.topic.model.category.FeedsSetting;
import com.bralefen.topic.ui.TopicHeaderView;
import com.bralefen.utils.ActivityJumpUtils;

import java.util.ArrayList;
import java.util.List;

public class StaggeredTopicAdapter extends RecyclerListViewWrapper.RefreshAdapter {
    /**
     * Header, title and tag-wall types sit just below Integer.MAX_VALUE, away from feed types and
     * the 0xff00-flagged grid types. Both switches match on these constants.
     */
    public static final int TYPE_TAG_WALL = Integer.MAX_VALUE - 3;
    public final int TYPE_HEADER = Integer.MAX_VALUE - 1;
    public final int TYPE_SECTION_TITLE = Integer.MAX_VALUE - 2;
    /**
     * category and card are read by bind and by getLastSectionSetting; category is replaced by
     * setData and, when nothing is held yet, by appendData.
     */
    public CategoryBean category;
    public CardBean card;
    private List<String> tags;
    public int TYPE_UNKNOWN = -1;
    /**
     * Mixed item list in display order: a CardBean at index 0 when present, then the tag
     * List<String>, then the category's display list of Feeds titles and BaseFeed entries;
     * positions passed to bind and to the decoration checks index this list directly.
     */
    private List items = new ArrayList();
    /**
     * Set when the tag wall view is created and used as the parent when itemClickListener inflates
     * tag views, so tag views can only be built after that creation.
     */
    private StaggeredLayout tagLayout;
    private int[] spanCache = null;
    private String pagerKey;
    private final boolean twoColumn;
    private final boolean threeColumn;
    /**
     * Column count for the decoration: 2 when twoColumn, else 3 when threeColumn, else 0, in which
     * case no span index equals spanCount - 1.
     */
    int spanCount = 0;
    @Override
    public void onFootData(Object data) {
        // Load-more pages arrive here as a CategoryBean and are merged rather than replacing the
        // list.
        appendData((CategoryBean) data);
    }

    @Override
    public void onHeadData(Object data) {
        // Head refresh results replace the whole list.
        setData((CategoryBeanWithCardOrTags) data);
    }

    @Override
    public int getDataCount() {
        return items.size();
    }
    public StaggeredTopicAdapter(AdapterLoadingView.Listener listener,Context context,String pagerKey,boolean twoColumn,boolean threeColumn) {
        super(listener,context);
        this.pagerKey = pagerKey;
        this.twoColumn = twoColumn;
        this.threeColumn = threeColumn;
        if(twoColumn){
            spanCount = 2;
        }else if(threeColumn){
            spanCount = 3;
        }
    }
    /**
     * Handed to grid, activity and delegated views when they are created, so views created before
     * setListener keep the earlier value.
     */
    private ExploreTagStaggeredAdapter.Listener listener;

    public void setListener(ExploreTagStaggeredAdapter.Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getDataViewType(int position) {
        // Checks run in order CardBean, List, Feeds, BaseFeed; anything else gets TYPE_UNKNOWN.
        Object item = items.get(position);
        if (item instanceof CardBean){
            return TYPE_HEADER;
        }else if (item instanceof List){
            return TYPE_TAG_WALL;
        }else if (item instanceof Feeds){
            return TYPE_SECTION_TITLE;
        }else if (item instanceof BaseFeed) {
            // Every feed uses the setting of the last section, not its own section's; with
            // show_style "section" the feed type is ORed with 0xff00, so a type of 8 becomes
            // 0xff08, TYPE_ACTIVITY, and 1 becomes 0xff01, TYPE_GRID_FEED_2.
            FeedsSetting setting = getLastSectionSetting();
            int viewType = FeedAdapter.getViewType((BaseFeed) item);
            if (setting != null && "section".equals(setting.show_style)) {
                return viewType | 0xff00;
            } else {
                return viewType;
            }
        }
        return TYPE_UNKNOWN;
    }

    /**
     * Reads the last section, so category must be set and hold at least one section.
     */
    public FeedsSetting getLastSectionSetting() {
        int size = category.sections.size();
        return category.sections.get(size-1).setting;
    }

    /**
     * Maps a data position to its section, counting one title slot plus the feeds for each
     * section. For example, with a card at index 0 and sections of 3 and 4 feeds, position 6
     * becomes 5; section 0 reaches posCheck 4, section 1 reaches 9, so section 1's setting is
     * returned. A position past the last sum falls back to the last section.
     */
    private FeedsSetting getSettingForPosition(int position){
        if(category.sections.size()==1){
            return category.sections.get(0).setting;
        }
        int pos = 0;

        // Only a leading card shifts the position; a tag list item is not subtracted.
        if(items.get(0) instanceof CardBean){
            position--;
        }
        int posCheck = 0;
        List<Feeds> sections = category.sections;
        for (; pos < sections.size(); pos++) {
            posCheck++;
            posCheck = posCheck + sections.get(pos).feeds.size();
            if(position<=posCheck){
                break;
            }
        }
        return sections.get(pos>=sections.size()?pos-1:pos).setting;
    }


    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_TAG_WALL:
                // Inflated without a parent; bind creates StaggeredGridLayoutManager params when
                // none are set.
                TagWallLayout tagWallLayout = (TagWallLayout) LayoutInflater.from(context).inflate(R.layout.tag_wall, null);
                view = tagWallLayout;
                // Kept for itemClickListener.getItemView, which inflates each tag view with this
                // layout as parent.
                tagLayout = tagWallLayout.staggeredLayout;
                tagWallLayout.staggeredLayout.setOnItemClickListener(itemClickListener);
                break;
            case TYPE_SECTION_TITLE:
                view = LayoutInflater.from(context).inflate(R.layout.explore_category_item_title_view, parent,false);
                break;
            case TYPE_HEADER:
                TopicHeaderView header = new com.bralefen.topic.ui.TopicHeaderView(context);
                view = header;
                break;
            case TYPE_GRID_FEED_1:
            case TYPE_GRID_FEED_2:
            case TYPE_GRID_FEED_3:
            case TYPE_GRID_FEED_4:
                // Grid feed types only arise from the 0xff00 flag in getDataViewType.
                FeedGridView feedGridView = new FeedGridView(context);
                view = feedGridView;
                feedGridView.setListener(listener);
                feedGridView.setIsSquare(true);
                break;
            case TYPE_ACTIVITY:
                GridActivityView  gridActivityView = new GridActivityView(context);
                view = gridActivityView;
                gridActivityView.setListener(listener);
                break;
            default:
                // Other feed types get their whole holder from AdapterUtils instead of the
                // FeedViewHolder wrap below.
                return AdapterUtils.createViewHolder(viewType, listener, context, parent);
        }
        return new FeedViewHolder(view);
    }

    /**
     * These equal 0xff00 ORed with low feed types, so they only occur when the last section's
     * show_style is "section".
     */
    private final int TYPE_GRID_FEED_1 = 0x0000ff00;
    private final int TYPE_GRID_FEED_2 = 0x0000ff01;
    private final int TYPE_GRID_FEED_3 = 0x0000ff02;
    private final int TYPE_GRID_FEED_4 = 0x0000ff03;
    private final int TYPE_ACTIVITY = 0x0000ff08;

    private StaggeredLayout.OnItemClickListener itemClickListener = new StaggeredLayout.OnItemClickListener() {
        @Override
        public void onItemClick(View view, String key, int position) {
            // For key "x" this sends back "tag_x" and from "banner_tag_x".
            String back = "tag_" + key;
            String from = "banner_" + back;

            ActivityJumpUtils.jumpTopicListCategoryActivity(context, key, back, from,false,false);
        }

        @Override
        public TextView getItemView(int position) {
            return (TextView) LayoutInflater.from(context).inflate(R.layout.latest_tag_view, tagLayout, false);
        }
    };


    /**
     * Rebuilds the list in the fixed order card, tags, category display list; isFirstFeedAfterCard
     * and getSettingForPosition rely on a card being first. A null argument leaves the current
     * list untouched.
     */
    protected void setData(CategoryBeanWithCardOrTags categoryBeanWithCard) {
        if (categoryBeanWithCard == null) {
            return;
        }
        items.clear();
        category = categoryBeanWithCard.category;
        card = categoryBeanWithCard.card;
        tags = categoryBeanWithCard.tags;
        // An invalid card is dropped, so the header row appears only for a valid card.
        if (card != null&&card.isValid()) {
            items.add(card);
        }
        if(tags!=null&&tags.size()>0){
            items.add(tags);
        }
        if (category != null) {
            items.addAll(category.getDisplayList(hasGrid(category.sections)));
            List<BaseFeed> allFeeds = category.getAllFeeds();
            if (allFeeds != null) {
                WatchesPagerManager.getInstance().setFeeds(pagerKey,allFeeds);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Null or empty sections give false; a single section gives its setting's isGrid(), or false
     * without a setting; two or more sections give true without checking settings.
     */
    private static boolean hasGrid(List<Feeds> sections) {
        boolean hasGrid = false;
        if (sections!=null&&sections.size() > 0) {
            Feeds feeds = sections.get(sections.size() - 1);
            if(sections.size()==1){
                hasGrid = feeds.setting!=null&&feeds.setting.isGrid();
            }else {
                hasGrid = true;
            }


        }
        return hasGrid;
    }

    /**
     * Merges a load-more page. If no sections are held yet, the page is adopted whole and its
     * display list appended with a full refresh. Otherwise only the incoming first section's feeds
     * are passed through FeedBeanHelper.filterFeeds against the held feeds, then added both to the
     * last held section and to items, keeping the two in step. Null or sectionless pages are
     * ignored.
     */
    protected void appendData(CategoryBean data) {
        CategoryBean other = data;
        if (other == null || other.sections == null || other.sections.size() == 0) {
            return;
        }

        Feeds myLastSection = null;
        Feeds otherFirstSection = null;

        if (this.category == null || this.category.sections == null || this.category.sections.size() == 0) {
            this.category = other;
            items.addAll(other.getDisplayList(hasGrid(other.sections)));
            notifyDataSetChanged();
        } else {
            myLastSection = this.category.sections.get(this.category.sections.size() - 1);
            otherFirstSection = other.sections.get(0);
            if (myLastSection.feeds != null && otherFirstSection.feeds != null && otherFirstSection.feeds.size() > 0) {
                FeedBeanHelper.filterFeeds(this.category.getAllFeeds(), otherFirstSection.feeds);
                // Read before adding so the inserted range starts at the old end; with 10 items
                // and 5 feeds left after filterFeeds runs, rows 10 to 14 are announced.
                int startPos = getDataCount();
                myLastSection.feeds.addAll(otherFirstSection.feeds);
                items.addAll(otherFirstSection.feeds);
                this.notifyItemRangeInserted(startPos, otherFirstSection.feeds.size());
            }
        }

        // The pager manager receives the full feed list again after each append, under the same
        // pagerKey as setData.
        if (this.category != null && this.category.getAllFeeds() != null) {
            List<BaseFeed> allFeeds = this.category.getAllFeeds();
            if (allFeeds != null) {
                WatchesPagerManager.getInstance().setFeeds(pagerKey,allFeeds);
            }
        }
    }

    /**
     * Changes spacing only for grid cells on the row after the card or on the last row before a
     * section title; other cells use the parent decoration.
     */
    public class ItemDecoration extends RecyclerListViewWrapper.StaggeredDecoration {
        public ItemDecoration(int col, int spacing, int edge) {
            super(col, spacing, edge);
        }

        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
            // Header and section title views get no insets at all.
            if (view instanceof TopicHeaderView || view instanceof ExploreCategoryItemTitleView) {
                rect.set(0, 0, 0, 0);
                return;
            }

            try {
                ViewGroup.LayoutParams param = view.getLayoutParams();
                int position = parent.getChildAdapterPosition(view);

                //不规则布局
                //处在卡片后面或者最后一个的需要竖直方向布局的特殊处理
                if (param != null && param instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams staggeredParams = (StaggeredGridLayoutManager.LayoutParams) param;
                    // The top inset gets bottomSpacing on the first row after the card; the bottom
                    // inset gets bottomSpacing unless the cell is on the last row of its section.
                    boolean firstFeedAfterCard = isFirstFeedAfterCard(position, staggeredParams);
                    boolean lastFeedInSection = isLastFeedInSection(position, staggeredParams, spanCount);
                    int bottomAdd = firstFeedAfterCard ? bottomSpacing : 0;
                    int topAdd = lastFeedInSection ? 0 : bottomSpacing;

                    if (firstFeedAfterCard || lastFeedInSection) {
                        int col = staggeredParams.getSpanIndex();
                        // When isFullSpan() is true, no horizontal insets apply. Otherwise col 0 takes
                        // leftEdge outside, col columns - 1 takes rightEdge outside, and inner
                        // sides take halfSpacing.
                        if (staggeredParams.isFullSpan()) {
                            rect.set(0, bottomAdd, 0, topAdd);
                        } else if (col == 0) {
                            rect.set(leftEdge, bottomAdd, halfSpacing, topAdd);
                        } else if (col == spanCount - 1) {
                            rect.set(halfSpacing, bottomAdd, rightEdge, topAdd);
                        } else {
                            rect.set(halfSpacing, bottomAdd, halfSpacing, topAdd);
                        }
                        return;
                    }
                }

            } catch (Exception e) {
            }
            // Cells without staggered params, cells matching neither case, and any exception in
            // the checks above all fall through to the parent offsets.
            super.getItemOffsets(rect, view, parent, state);
        }
    }

    @Override
    protected void bindDataViewHolder(FeedViewHolder holder, int position) {
        View itemView = holder.itemView;
        // Read through getItemViewType so the switch sees the same flagged value used at creation.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_TAG_WALL:
                ((TagWallLayout) itemView).setTags(tags);
                android.support.v7.widget.StaggeredGridLayoutManager.LayoutParams tagWallParams = (android.support.v7.widget.StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
                if (tagWallParams == null) {
                    tagWallParams = new android.support.v7.widget.StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    itemView.setLayoutParams(tagWallParams);
                }
                // Height is reset to WRAP_CONTENT on each bind, and full span keeps the tag wall
                // across all columns.
                tagWallParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                tagWallParams.setFullSpan(true);
                break;
            case TYPE_SECTION_TITLE:
                Feeds feeds = (Feeds) items.get(position);
                ExploreCategoryItemTitleView titleView = (ExploreCategoryItemTitleView) itemView;
                titleView.bindFeeds(feeds);
                // Section titles also span all columns.
                setFullSpan(itemView);
                break;
            case TYPE_HEADER:
                ((TopicHeaderView) itemView).bindCards(card.cards);
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    itemView.setLayoutParams(layoutParams);
                }
                layoutParams.setFullSpan(true);
                break;
            case TYPE_GRID_FEED_1:
            case TYPE_GRID_FEED_2:
            case TYPE_GRID_FEED_3:
            case TYPE_GRID_FEED_4:
                BaseFeed feed2 = (BaseFeed)items.get(position);
                FeedGridView feedGridView = (FeedGridView) itemView;
                // Square mode is set again on bind as well as at creation.
                feedGridView.setIsSquare(true);
                feedGridView.bind((BaseFocusFeed) feed2);
                break;
            case TYPE_ACTIVITY:
                BaseFeed feedActivity = (BaseFeed)items.get(position);
                GridActivityView activityView = (GridActivityView) itemView;
                // An activity-typed feed is cast to ActivityInfo for binding.
                activityView.bindActivity((ActivityInfo) feedActivity);
                break;
            default:
                Object item = items.get(position);
                BaseFeed feed = null;
                getSettingForPosition(position);
                // Items of unmatched types, such as TYPE_UNKNOWN, bind nothing.
                if (item instanceof BaseFeed) {
                    feed = (BaseFeed) item;
                    AdapterUtils.bindViewHolder(viewType, itemView, feed, FeedGridView.ShowConfig.DEFAULT);
                }
                break;
        }
    }

    /**
     * Same full-span setup as the header case, creating wrap-content params when the view has
     * none.
     */
    private void setFullSpan(View itemView) {
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(layoutParams);
        }
        layoutParams.setFullSpan(true);
    }

    /**
     * 是否是卡片后的第一个数据
     */
    public boolean isFirstFeedAfterCard(int dataPosition, StaggeredGridLayoutManager.LayoutParams params) {
        // Out-of-range positions and non-feed items never count as the first row after the card.
        if(dataPosition <0||dataPosition>=items.size()){
            return false;
        }
        if (!(items.get(dataPosition) instanceof BaseFeed)) {
            return false;
        }
        // For example, dataPosition 3 with params.getSpanIndex() 1 checks index 1. True when that index is
        // below 0 or holds a CardBean.
        int previousIndex = dataPosition - params.getSpanIndex() - 1;
        if(previousIndex<0){
            return true;
        }
        if(items.get(previousIndex) instanceof CardBean){
            return true;
        }
        return false;
    }

    /**
     * 是否组内的最后一个数据
     */
    public boolean isLastFeedInSection(int position, StaggeredGridLayoutManager.LayoutParams param, int columns) {
        // Same range and feed checks as isFirstFeedAfterCard; the decoration passes the adapter's
        // spanCount as columns.
        if(position <0||position>=items.size()){
            return false;
        }
        if (!(items.get(position) instanceof BaseFeed)) {
            return false;
        }
        // For example, position 7, columns 2, param.getSpanIndex() 1 checks index 8. Only a Feeds title there
        // counts, so the final section's last row never matches.
        position = position + columns - param.getSpanIndex();
        if(position>=items.size()){
            return false;
        }
        if(items.get(position) instanceof Feeds){
            return true;
        }
        return false;
    }

}
