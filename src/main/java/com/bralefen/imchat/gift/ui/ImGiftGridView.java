/*
 * Builds one page of the gift picker: a GridView whose adapter shows the gifts of the page at
 * pageIndex in a fixed number of cells. Each cell past the end of the list shows a placeholder.
 * Each cell's own click handler decides what a tap does: a gift with subtype 1 goes to
 * onSpecialGiftClicked, and any other gift toggles the single selection and is reported through
 * onGiftSelected. selectedItem holds the selected index or -1. toggleSelection and resetItemView
 * repaint only the affected cells through their Holder, while setSelectedItem repaints the whole
 * grid.
 */
package com.bralefen.imchat.gift.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.GiftPropertyModel;
import com.bralefen.env.AppEnvLite;
import com.bralefen.im.R;
import com.bralefen.utils.StringUtilsLite;

import java.util.List;

public class ImGiftGridView {

    public interface ImGiftGridViewListener {
        void onGiftSelected(int page, int position, GiftModel gift);

        /** 点击subtype为1的礼物 */
        void onSpecialGiftClicked();
    }

    public GridView gridView;

    private Context context;

    /**
     * The whole page list, shared with the pager. Only the entry at pageIndex is shown, and the
     * click handler checks pageIndex against its size.
     */
    private List<List<GiftModel>> pages;

    private List<GiftModel> currentGifts;

    public int pageIndex = -1;

    public int selectedItem = -1;

    /**
     * Stamped into each Holder; getView rebuilds any recycled cell whose stamp differs.
     */
    private int adapterType = 0;

    public ImGiftGridViewListener listener = null;

    private ImGiftGridAdapter adapter;

    /**
     * itemHeight becomes the height of the whole grid, not of one cell. pages must have an entry
     * at pageIndex, or the get below throws.
     */
    public ImGiftGridView(Context context, int pageIndex, int itemHeight,
                          final List<List<GiftModel>> pages, int type) {
        this.context = context;
        this.adapterType = type;
        this.gridView = new GridView(context);
        this.pageIndex = pageIndex;
        this.pages = pages;
        this.currentGifts = this.pages.get(this.pageIndex);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
        this.gridView.setLayoutParams(lp);
        this.gridView.setSelector(android.R.color.transparent);
        // Landscape shows 7 columns and portrait 5; the adapter makes the same choice when it
        // sizes cells.
        if (isLandscape()) {
            this.gridView.setNumColumns(7);
        } else {
            this.gridView.setNumColumns(5);
        }
        // Left empty because taps are taken by the listener that getView sets on each cell's
        // itemLayout.
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
            }
        });
        adapter = new ImGiftGridAdapter(context, this.currentGifts);
        this.gridView.setAdapter(adapter);
    }

    public void setListener(ImGiftGridViewListener listener) {
        this.listener = listener;
    }

    /**
     * Any orientation other than portrait, including undefined or square, counts as landscape. A
     * null context counts as portrait.
     */
    public boolean isLandscape() {
        if (context != null) {
            if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                return true;
            }
        }
        return false;
    }

    /**
     * Despite the parameter name, the value is a cell index. notifyDataSetChanged rebinds every
     * visible cell against it.
     */
    public void setSelectedItem(int page) {
        if (adapter != null) {
            this.selectedItem = page;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the selection and repaints only that cell without its check mark. An out-of-range
     * index, including -1, changes nothing.
     */
    public void resetItemView(int selectedItem) {
        if (selectedItem < currentGifts.size() && selectedItem >= 0) {
            this.selectedItem = -1;
            // getChildAt counts the grid's visible children, so it matches the gift index only
            // while the first visible cell is position 0.
            View singleGridView = gridView.getChildAt(selectedItem);
            Holder holder = singleGridView != null ? (Holder) singleGridView.getTag() : null;
            if (holder != null) {
                holder.bind(currentGifts.get(selectedItem), selectedItem, this.selectedItem);
            }
        }
    }

    /**
     * Tapping the current cell again deselects it, and tapping another cell first repaints the old
     * one without its check. Positions outside the gift list are ignored.
     */
    public void toggleSelection(int position) {
        if (position < currentGifts.size() && position >= 0) {
            if (this.selectedItem == position) {
                View cell = gridView.getChildAt(position);
                if (cell != null) {
                    Holder holder = (Holder) cell.getTag();
                    if (holder != null) {
                        holder.bind(currentGifts.get(position), position, -1);
                    }
                }
                this.selectedItem = -1;
            } else {
                if (this.selectedItem >= 0
                        && this.selectedItem < currentGifts.size()) {
                    View oldCell = gridView.getChildAt(this.selectedItem);
                    if (oldCell != null) {
                        Holder oldHolder = (Holder) oldCell.getTag();
                        if (oldHolder != null) {
                            oldHolder.bind(currentGifts.get(this.selectedItem),
                                    this.selectedItem, -1);
                        }
                    }
                }

                View newCell = gridView.getChildAt(position);
                if (newCell != null) {
                    Holder newHolder = (Holder) newCell.getTag();
                    if (newHolder != null) {
                        newHolder.bind(currentGifts.get(position), position,
                                position);
                        // selectedItem moves only when the new cell's Holder is found; by then the
                        // old cell has already lost its check.
                        this.selectedItem = position;
                    }
                }
            }
        }
    }

    /**
     * Cells are sized from the full screen width, not from the grid's measured width.
     */
    public class ImGiftGridAdapter extends BaseAdapter {

        private Context context;

        private List<GiftModel> gifts = null;

        private int itemWidth;

        private int itemHeight;

        private int itemCount = 2 * 5;

        public ImGiftGridAdapter(Context context, List<GiftModel> gifts) {
            this.context = context;
            this.gifts = gifts;
            int columnCount = isLandscape() ? 7 : 5;
            // Gives one row of 7 in landscape or two rows of 5 in portrait. Example: a 1080-pixel
            // portrait screen gives cells 216 wide and 270 high (216 × 1.25), with a 144-pixel
            // square photo box (two thirds of 216).
            itemCount = isLandscape() ? 7 : 2 * columnCount;
            itemWidth = AppEnvLite.getContext().getResources().getDisplayMetrics().widthPixels / columnCount;
            itemHeight = (int) ((double) itemWidth * 1.25d);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetInvalidated() {
            super.notifyDataSetInvalidated();
        }

        @Override
        public Object getItem(int position) {
            return getGift(position);
        }

        @Override
        public int getCount() {
            // The cell count is fixed whatever the number of gifts; cells past the end bind a null
            // gift.
            return itemCount;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns null for positions past the list, and bind then draws the locked placeholder.
         */
        public GiftModel getGift(int position) {
            if (gifts != null && position < gifts.size()) {
                return gifts.get(position);
            }
            return null;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            Holder holder;
            if (view != null) {
                holder = (Holder) view.getTag();
                // Reuses a recycled cell only if it was built for the current adapterType.
                // Otherwise it inflates and sizes a fresh cell, as in the branch below.
                if (holder.viewType != adapterType) {
                    view = LinearLayout.inflate(context, R.layout.view_fanbingbing_imgiftdridadapter, null);
                    view.setLayoutParams(new AbsListView.LayoutParams(
                            itemWidth, itemHeight));
                    holder = new Holder(view, adapterType);
                    view.setTag(holder);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.photoContainer.getLayoutParams();
                    params.width = itemWidth * 2 / 3;
                    params.height = itemWidth * 2 / 3;
                    holder.photoContainer.setLayoutParams(params);
                }
            } else {
                view = LinearLayout.inflate(context, R.layout.view_fanbingbing_imgiftdridadapter, null);
                view.setLayoutParams(new AbsListView.LayoutParams(itemWidth,
                        itemHeight));
                holder = new Holder(view, adapterType);
                view.setTag(holder);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.photoContainer.getLayoutParams();
                params.width = itemWidth * 2 / 3;
                params.height = itemWidth * 2 / 3;
                holder.photoContainer.setLayoutParams(params);
            }

            // Set on every bind because the handler captures this call's position.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps once the page list no longer has an entry for this grid's
                    // index.
                    if (pageIndex >= pages.size()) {
                        return;
                    }
                    if (position < currentGifts.size()) {
                        GiftModel gift = currentGifts.get(position);
                        if (gift.subtype == 1) {
                            if (listener != null) {
                                listener.onSpecialGiftClicked();
                            }
                            return;
                        }
                        // Tapping the selected gift again reports a null gift. After
                        // toggleSelection, selectedItem is -1, so the listener receives (page, -1,
                        // null).
                        if (selectedItem == position) {
                            gift = null;
                        }
                        toggleSelection(position);
                        if (listener != null) {
                            listener.onGiftSelected(pageIndex, selectedItem, gift);
                        }
                    }
                }
            });
            // Rebinding with the current selection keeps a recycled cell from showing a stale
            // check.
            holder.bind(getGift(position), position, selectedItem);
            return view;
        }

    }

    public static class Holder {

        public RelativeLayout itemLayout;

        public SimpleDraweeView giftImage;

        public TextView descriptionView;

        public TextView titleView;

        public ImageView checkIcon;

        public RelativeLayout photoContainer;

        public ImageView activityIcon;

        public int viewType = 0;

        public Holder(View view, int type) {
            this.viewType = type;
            itemLayout = (RelativeLayout) view.findViewById(R.id.imgiftgridadapter_layout);
            giftImage = (SimpleDraweeView) view.findViewById(R.id.img_gift);
            descriptionView = (TextView) view.findViewById(R.id.tv_description);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            checkIcon = (ImageView) view.findViewById(R.id.img_check);
            photoContainer = (RelativeLayout) view.findViewById(R.id.layout_photo_container);
            activityIcon = (ImageView) view.findViewById(R.id.img_activity);
        }

        /**
         * The cell counts as selected when selectedPosition equals position: both text views are
         * set selected and the check is shown.
         */
        public void bind(final GiftModel gift, int position,
                         int selectedPosition) {
            // This is the placeholder for a cell past the gift list: locked icon, waiting text,
            // title 0, and no check or activity mark.
            if (gift == null) {
                giftImage.setImageResource(R.drawable.live_present_locked);
                descriptionView.setText(StringUtilsLite.getString(R.string.imchat_please_wait));
                titleView.setText("0");
                descriptionView.setSelected(false);
                titleView.setSelected(false);
                checkIcon.setVisibility(View.GONE);
                activityIcon.setVisibility(View.GONE);
            } else {
                FrescoImageLoader.getInstance().loadImageWithOptions(giftImage, gift.icon, false, false, null);
                if (selectedPosition == position) {
                    descriptionView.setSelected(true);
                    titleView.setSelected(true);
                    checkIcon.setVisibility(View.VISIBLE);
                } else {
                    descriptionView.setSelected(false);
                    titleView.setSelected(false);
                    checkIcon.setVisibility(View.GONE);
                }
                if (gift.isActivity()) {
                    activityIcon.setVisibility(View.VISIBLE);
                } else {
                    activityIcon.setVisibility(View.GONE);
                }
                GiftPropertyModel property = gift.property;
                // A red-packet gift shows its name as the title and its pack name, or nothing,
                // below it. It returns early and skips the amount and description rules.
                if (gift.isRedPacket()) {
                    titleView.setText(gift.giftname);
                    if (property != null && !TextUtils.isEmpty(property.packname)) {
                        descriptionView.setText(property.packname);
                    } else {
                        descriptionView.setText("");
                    }
                    return;
                }
                // Any other gift takes its title from the property's desctop, or else the amount,
                // and its description from desc, or else the gift name.
                if (property != null && !TextUtils.isEmpty(property.desctop)) {
                    titleView.setText(property.desctop);
                } else {
                    titleView.setText(String.valueOf(gift.amount));
                }
                if (property != null && !TextUtils.isEmpty(property.desc)) {
                    descriptionView.setText(property.desc);
                } else {
                    descriptionView.setText(gift.giftname);
                }
            }
        }
    }
}
