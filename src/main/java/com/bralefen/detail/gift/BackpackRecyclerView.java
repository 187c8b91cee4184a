/*
 * Lists backpack items in a grid and tracks one selected cell. setItems copies the list into its
 * own items, moving the entry tied to BackpackPagerView.lastSource to the front. The inner adapter
 * builds a cooldown cell or a plain cell for each entry. Tapping an unselected cell selects it and
 * reports the item and its icon's rect. Tapping the selected cell deselects it and reports the
 * item as used. Items bound with isSelected set become the selected cell again.
 */
package com.bralefen.detail.gift;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.detail.gift.views.BackpackPagerView;
import com.bralefen.utils.DensityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BackpackRecyclerView extends RecyclerView {

    /**
     * Null when no cell is selected; reset and a second tap clear it.
     */
    private BaseBackpackItemView selectedView;// 当前选择的view
    private BackpackPagerView.BackpackPagerCallBackListener callbackListener;
    /**
     * The view's own copy of the shown items, never reassigned; the adapter reads positions from
     * it.
     */
    @NonNull
    private final List<BackpackItem> items = new ArrayList<>();

    public BackpackRecyclerView(Context context) {
        this(context, null);
    }

    public BackpackRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackpackRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The adapter and click listener fields are already assigned here, since field
        // initializers run right after the super constructor returns and before initView.
        initView();
    }

    private void initView() {
        setHasFixedSize(true);
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 10dp to the right of every cell, separating the columns of the horizontal
                // grid.
                outRect.right = DensityUtil.dip2px(10f);
            }
        });
        setAdapter(adapter);
    }

    public void setItems(List<BackpackItem> items) {
        // An empty or null list also removes child views directly before clearing the data.
        if (items == null || items.isEmpty()) {
            removeAllViews();
            this.items.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        this.items.clear();
        this.items.addAll(items);
        // Only the first item whose first room id equals lastSource moves, and it moves by swap:
        // with [A, B, C] and C matching, the order becomes [C, B, A].
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).user_property != null && this.items.get(i).user_property.roomIds != null && this.items.get(i).user_property.roomIds.size() > 0 && this.items.get(i).user_property.roomIds.get(0).equals(BackpackPagerView.lastSource)) {
                Collections.swap(this.items, 0, i);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void setCallbackListener(BackpackPagerView.BackpackPagerCallBackListener backpackPagerCallBackListener) {
        this.callbackListener = backpackPagerCallBackListener;
    }

    /**
     * isForce also drops the data; without it only the selection is cleared and the rows are
     * rebound.
     */
    public void reset(boolean isForce) {
        if (isForce) {
            items.clear();
        }
        if (selectedView != null) {
            selectedView.deselect();
            selectedView = null;
        }
        adapter.notifyDataSetChanged();
    }

    public void refresh() {
        if (adapter == null || items == null) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseBackpackItemView wrapper = (BaseBackpackItemView) v;
            ViewHolder holder = (ViewHolder) wrapper.getTag();
            if (holder == null) {
                return;
            }
            final BackpackItem item = holder.item;
            // A second tap on the selected cell is the use gesture: it deselects the cell and
            // reports onItemUsed.
            if (wrapper.isSelected()) {
                wrapper.deselect();
                if (callbackListener != null) {
                    callbackListener.onItemUsed(item);
                }
                selectedView = null;
            } else {
                wrapper.select();
                wrapper.updateLocation();
                // The previous cell is deselected after the new one is selected, so at most one
                // cell shows as selected through this path.
                if (selectedView != null) {
                    selectedView.deselect();
                }
                selectedView = wrapper;

                if (callbackListener != null) {
                    callbackListener.onItemSelected(item);
                }

                // The rect is sent only when the icon view exists; getGlobalVisibleRect fills it
                // with the icon's visible area in global coordinates.
                View iconView = selectedView.getIconView();
                if (iconView != null) {
                    Rect rect = new Rect();
                    iconView.getGlobalVisibleRect(rect);
                    if (callbackListener != null) {
                        callbackListener.onRectChanged(rect);
                    }
                }
            }
        }
    };

    private final Adapter adapter = new Adapter() {

        private final int viewTypeCommon = 0;
        private final int viewTypeCd = 1;

        @Override
        public int getItemViewType(int position) {
            BackpackItem item = items.get(position);
            // Null items get the plain cell type.
            return item != null && item.isCDBackpackItem() ? viewTypeCd : viewTypeCommon;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createItemViewHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindItemViewHolder((ViewHolder) viewHolder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public ViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
            BaseBackpackItemView itemView;
            switch (viewType) {
                case viewTypeCommon:// 未开启CD时间
                // Unknown view types fall through to the plain cell.
                default:
                    itemView = new BackpackCommonItemView(getContext());
                    break;
                case viewTypeCd:// 开启CD时间
                    itemView = new BackpackCDItemView(getContext());
                    break;
            }

            ViewHolder holder = new ViewHolder(itemView);
            holder.itemWrapper = itemView;
            // The holder is stored as the view's tag so the shared click listener can find which
            // item a tap belongs to.
            holder.itemWrapper.setOnClickListener(itemClickListener);
            holder.itemWrapper.setTag(holder);
            return holder;
        }

        public void bindItemViewHolder(ViewHolder holder, int position) {
            // A position past the end binds a null item, which the plain cell accepts and the
            // cooldown cell ignores.
            final BackpackItem item = position < items.size() ? items.get(position) : null;
            // Rebinding a selected item makes it the selected cell again and repeats
            // onItemSelected on each bind.
            if (item != null && item.isSelected) {
                holder.bind(item, true);
                selectedView = holder.itemWrapper;
                if (callbackListener != null) {
                    callbackListener.onItemSelected(item);
                }
            } else {
                holder.bind(item, false);
            }
        }
    };

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public BaseBackpackItemView itemWrapper;
        public BackpackItem item;
        public int position;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Sets the selection first; bindItem then applies it again along with the item's content.
         */
        public void bind(BackpackItem item, boolean isSelected) {
            this.item = item;
            if (isSelected) {
                itemWrapper.select();
            } else {
                itemWrapper.deselect();
            }
            itemWrapper.bindItem(item, isSelected);
        }
    }

    public View getSelectedView() {
        return selectedView;
    }

    private static class SpacesItemDecoration extends ItemDecoration {
        private int spacing;

        public SpacesItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            // With spacing 5, a cell gets 10 on the left and 5 below.
            outRect.bottom = spacing;
            outRect.left = spacing * 2;
        }
    }
}
