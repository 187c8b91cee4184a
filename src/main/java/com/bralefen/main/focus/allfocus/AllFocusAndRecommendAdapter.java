/*
 * Flattens ExploreFocusAndRecommend pages into one mixed row list, `items`, that holds LiveFeed
 * rows and String title rows. Head data replaces everything: followed feeds first, then the
 * recommend title, then recommended feeds. Foot data appends only the recommended feeds that are
 * not already present. `liveFeeds` mirrors the feed rows without the title and is handed to
 * WatchesPagerManager under TAG after each change. A String row becomes a title view and a
 * BaseFeed row becomes an item view. Itemdecoration spaces out those two view classes.
 */
package com.bralefen.main.focus.allfocus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedBeanHelper;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.focus.ExploreFocusDataLoader.ExploreFocusAndRecommend;
import com.bralefen.manager.WatchesPagerManager;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.CollectionUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AllFocusAndRecommendAdapter extends RecyclerListViewWrapper.RefreshAdapter {

    /**
     * Raw list whose index equals the data position; each element is either a LiveFeed or the
     * title String.
     */
    private List items = new ArrayList();
    /**
     * The same feeds as `items`, in the same order, minus the title row.
     */
    private List<LiveFeed> liveFeeds = new ArrayList<>();
    /**
     * One listener is shared by every item view this adapter creates; a null feed (an unbound row)
     * is ignored.
     */
    private FocusItemView.Listener itemListener = new FocusItemView.Listener() {
        @Override
        public void onItemClick(LiveFeed feed) {
            if (feed == null) {
                return;
            }
            ActivityJumpUtils.jumpLiveActivity(context, feed, TAG, TAG, -1, null);
        }
    };

    @Override
    public void onFootData(Object moreData) {
        // Throws ClassCastException if handed anything but ExploreFocusAndRecommend; null is
        // ignored by appendRecommend.
        appendRecommend((ExploreFocusAndRecommend) moreData);
    }

    @Override
    public void onHeadData(Object moreData) {
        // Same cast rule; a null page leaves the current rows untouched.
        setData((ExploreFocusAndRecommend) moreData);
    }

    public class Itemdecoration extends RecyclerView.ItemDecoration {
        /**
         * 10dp gap above every title row except the one at position 0, and a 1dp gap below every
         * item row.
         */
        public final int topOffset = DisplayUtils.dip2px(10);
        public final int dividerHeight = DisplayUtils.dip2px(1);
        private Paint paint = new Paint();

        public Itemdecoration() {
            paint.setColor(Color.WHITE);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Position 0 is checked so that a title at the very top of the list gets no leading
            // gap.
            int position = parent.getChildAdapterPosition(view);
            // outRect starts at zero from the superclass; views of any other class, such as the
            // loading view, keep zero offsets.
            if (view instanceof FocusOrRecommendTitleView && position != 0) {
                outRect.set(0, topOffset, 0, 0);
            }
            if (view instanceof FocusItemView) {
                outRect.set(0, 0, 0, dividerHeight);
            }

        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            // A white strip as wide as the avatar column is painted into each 1dp gap, so only the
            // part of the gap right of the avatar shows the background. ItemDecoration.onDraw runs
            // before the children are drawn, so any strip under a title row (which has no gap) is
            // covered by the next child.
            int leftMargin = DisplayUtils.getDimensionPixelSize(parent.getContext(), R.dimen.my_focus_or_recommend_item_avatar_width);
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The strip sits just below the child. For example, with a child bottom of 300, a
                // zero margin and dividerHeight 3px, it covers y from 300 to 303.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + dividerHeight;
                if (!(child instanceof AdapterLoadingView)) {
                    c.drawRect(0, top, leftMargin, bottom, paint);
                }
            }
        }
    }


    public AllFocusAndRecommendAdapter(AdapterLoadingView.Listener listener, Context context) {
        super(listener, context);
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    public static final int TYPE_TITLE = 1;
    public static final int TYPE_ITEM = 2;
    public static final String TAG = "focus_recommend_tag";
    /**
     * Resolved once, when the class is loaded.
     */
    public static final String RECOMMEND_TITLE = StringUtils.getString(R.string.focus_guess_u_like);

    /**
     * Any element that is neither a String nor a BaseFeed falls back to the title type.
     */
    @Override
    public int getDataViewType(int position) {
        Object o = items.get(position);
        if (o instanceof String) {
            return TYPE_TITLE;
        } else if (o instanceof BaseFeed) {
            return TYPE_ITEM;
        }
        return TYPE_TITLE;
    }

    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // Unknown view types get an empty plain View, which bindDataViewHolder leaves unbound.
        switch (viewType) {
            case TYPE_TITLE: {
                FocusOrRecommendTitleView titleView = new FocusOrRecommendTitleView(context);
                return new FeedViewHolder(titleView);
            }
            case TYPE_ITEM: {
                FocusItemView itemView = new FocusItemView(context);
                itemView.setListener(itemListener);
                return new FeedViewHolder(itemView);
            }
        }
        View view = new View(context);
        return new FeedViewHolder(view);
    }

    @Override
    protected void bindDataViewHolder(FeedViewHolder holder, int position) {
        View view = holder.itemView;
        // The type is derived again from `items`, and both the view and the element are checked
        // with instanceof, so a mismatched holder is skipped rather than cast.
        int viewType = getDataViewType(position);
        switch (viewType) {
            case TYPE_TITLE: {
                if (view instanceof FocusOrRecommendTitleView) {
                    Object o = items.get(position);
                    if (o instanceof String) {
                        ((FocusOrRecommendTitleView) view).setTitle((String)o);
                    }
                }
                break;
            }
            case TYPE_ITEM: {
                if (view instanceof FocusItemView) {
                    Object o = items.get(position);
                    // A BaseFeed that is not a LiveFeed is typed as an item but stays unbound.
                    if (o instanceof LiveFeed) {
                        ((FocusItemView) view).bindFeed((LiveFeed) o);
                    }
                }
                break;
            }
        }
    }

    /**
     * Example: 2 followed and 3 recommended feeds give items [f1, f2, title, r1, r2, r3] (6 rows)
     * and 5 liveFeeds. With no recommendations, no title row is added.
     */
    protected void setData(ExploreFocusAndRecommend data) {
        if (data == null) {
            return;
        }
        items.clear();
        liveFeeds.clear();
        List<LiveFeed> focus = data.getFeeds();
        if (!CollectionUtils.isEmpty(focus)) {
            items.addAll(focus);
            liveFeeds.addAll(focus);
        }
        List<LiveFeed> rec = data.getRec();
        if (!CollectionUtils.isEmpty(rec)) {
            items.add(RECOMMEND_TITLE);
            items.addAll(rec);
            liveFeeds.addAll(rec);
        }
        WatchesPagerManager.getInstance().setFeeds(TAG, liveFeeds);
        notifyDataSetChanged();
    }

    /**
     * Only getRec() is used; the page's followed feeds are ignored. No title is inserted, so if
     * the head page had no recommendations, the appended feeds follow the followed feeds directly.
     */
    protected void appendRecommend(ExploreFocusAndRecommend data) {
        if (data == null) {
            return;
        }
        List<LiveFeed> append = new ArrayList<>();
        List<LiveFeed> rec = data.getRec();
        if (!CollectionUtils.isEmpty(rec)) {
            append.addAll(rec);
            // Rebuilt from `items`, so the comparison includes followed feeds as well as earlier
            // recommendations.
            List<LiveFeed> old = getLiveFeeds();
            // drop feeds that are already in the list
            FeedBeanHelper.removeDuplicateFeeds(old, append);
            if(append.size() > 0){
                // The old row count becomes the first inserted position: 6 rows plus 2 new feeds
                // gives an inserted range starting at 6 with a count of 2.
                int pos = getDataCount();
                items.addAll(append);
                liveFeeds.addAll(append);
                notifyItemRangeInserted(pos, append.size());
            }
        }
        // Runs even when nothing was appended.
        WatchesPagerManager.getInstance().setFeeds(TAG, liveFeeds);
    }

    /**
     * Collects only LiveFeed elements, skipping the title String.
     */
    private List<LiveFeed> getLiveFeeds() {
        List<LiveFeed> result = new ArrayList<>();
        for(Object o: items){
            if(o instanceof LiveFeed){
                result.add((LiveFeed) o);
            }
        }
        return result;
    }
}
