/*
 * Binds a list of items to fixed-size WanItemView cells in a horizontal RecyclerView and reports
 * taps on real items to one OnItemClickListener. setList copies the given list and rebinds; each
 * holder remembers its bound item and position, and each cell's tag points back to its holder, so
 * the shared click listener finds the item without a position lookup. SpacesItemDecoration adds
 * the gaps on inner edges only. For a platform that GiftBaseCache counts as special, every cell
 * reports a different view type, though all types build the same cell.
 */
package com.bralefen.h5plugin.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.GiftBaseCache;
import com.bralefen.h5plugin.bean.WebAppWatchLiveItemBean;
import com.bralefen.utils.MultiClickUtil;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.recyclerview.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal list of fixed-width cells, ITEM_WIDTH_DP wide and spaced by SPACING_DP. Clicks pass
 * through MultiClickUtil.isNotFastClick, and dragging can be switched off.
 */
public class WanRecycleView extends RecyclerView {


    public static final float SPACING_DP = 12.2f;

    public static final float ITEM_WIDTH_DP = 90.3f;


    private List<WebAppWatchLiveItemBean> items;

    private int spacing;

    private int itemWidth;

    private int platform;

    private AbsListView.LayoutParams itemLayoutParams;

    private OnItemClickListener itemClickListener;

    private Adapter adapter = new Adapter() {

        private final int viewTypeNone = 0;

        private final int viewTypeOne = viewTypeNone + 1;

        private final int viewTypeTwo = viewTypeOne + 1;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            WanItemView itemView = new WanItemView(getContext());
            // All cells share this one params object: itemWidth wide and as tall as the list.
            itemView.setLayoutParams(itemLayoutParams);
            ViewHolder viewHolder = new ViewHolder(itemView);
            viewHolder.wanItemView = itemView;
            viewHolder.wanItemView.setOnClickListener(clickListener);
            viewHolder.wanItemView.setTag(viewHolder);
            return viewHolder;
        }

        @Override
        public int getItemViewType(int position) {
            // For a special platform every position reports viewTypeTwo; any other platform gets
            // viewTypeNone.
            if (GiftBaseCache.isSpecialType(platform)) {
                return viewTypeTwo;
            }
            WebAppWatchLiveItemBean item = items.size() > position ? items.get(position) : null;
            return viewTypeNone;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            WebAppWatchLiveItemBean item;
            // A position past the end binds a null item, which WanItemView shows as a blank cell.
            if (position < items.size()) {
                item = items.get(position);
            } else {
                item = null;
            }
            ViewHolder wanHolder = (ViewHolder) holder;
            wanHolder.position = position;
            wanHolder.bind(item);
        }

        @Override
        public int getItemCount() {
            // A null list, as after clearItems, shows no cells.
            return items == null ? 0 : items.size();
        }
    };

    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rapid repeat taps are dropped before any lookup is done.
            if (!MultiClickUtil.isNotFastClick()) {
                return;
            }
            // The tag set in onCreateViewHolder leads back to the holder and the item it holds
            // now; a blank cell has a null item and is ignored.
            ViewHolder viewHolder = (ViewHolder)((WanItemView) v).getTag();
            if (viewHolder == null) {
                return;
            }
            WebAppWatchLiveItemBean webAppWatchLiveItemBean = viewHolder.item;
            if (webAppWatchLiveItemBean == null) {
                return;
            }
            // A listener must be set through setOnItemClickListener before a real item is tapped.
            itemClickListener.onItemClick(v, webAppWatchLiveItemBean);
        }
    };

    private boolean canScroll = true;

    public WanRecycleView(Context context) {
        super(context);
        init(context);
    }

    public WanRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WanRecycleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        spacing = DisplayUtils.dp2px(SPACING_DP);
        itemWidth = DisplayUtils.dp2px(ITEM_WIDTH_DP);
        itemLayoutParams = new AbsListView.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        setHasFixedSize(true);
        ItemDecoration itemDecoration = new SpacesItemDecoration(spacing);
        addItemDecoration(itemDecoration);
        setAdapter(adapter);
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
    }


    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setList(List<WebAppWatchLiveItemBean> items) {
        if (items == null) {
            return;
        }
        // The copy keeps later changes to the caller's list from showing until setList runs again;
        // a null list keeps the current items.
        this.items = new ArrayList<>(items.size());
        this.items.addAll(items);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The anchor is not stored; the call only rebinds the visible cells.
     */
    public void setLiveAuchorBean(AuchorBean auchorBean) {
        adapter.notifyDataSetChanged();
    }

    public WebAppWatchLiveItemBean getItem(int position) {
        if (items != null && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * After the list is cleared, the refresh shows no cells because getItemCount treats null as 0.
     */
    public void clearItems() {
        items = null;
        refresh();
    }

    /**
     * Unlike refresh, skips the rebind when no list is set.
     */
    public void refreshItems() {
        if (adapter != null && items != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // swallow move events while scrolling is disabled
        if (!canScroll && ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Returning true marks the move as handled, so the RecyclerView never scrolls, while
            // down and up events still pass and taps keep working.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public WanItemView wanItemView;

        public WebAppWatchLiveItemBean item;

        /**
         * Set on every bind from the adapter position.
         */
        public int position;

        public ViewHolder(View itemView) {
            super(itemView);
        }


        public void bind(WebAppWatchLiveItemBean item) {
            this.item = item;
            if (wanItemView != null) {
                wanItemView.setValue(item);
            }
        }
    }

    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;
        public SpacesItemDecoration(int spacing) {
            this.spacing = spacing;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Example with spacing 24 px and three items: the first gets left 0 and right 24, the
            // middle 24 and 24, the last 24 and 0, so neighbours sit 48 px apart and the outer
            // edges have no gap.
            if (position == 0) {
                outRect.left = 0;
            } else {
                outRect.left = spacing;
            }
            if (position == adapter.getItemCount() - 1) {
                outRect.right = 0;
            } else {
                outRect.right = spacing;
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, WebAppWatchLiveItemBean item);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
