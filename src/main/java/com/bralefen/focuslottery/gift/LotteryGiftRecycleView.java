/*
 * Shows one page of gifts as a grid and keeps track of one selected gift. The inner adapter picks
 * a cell view for each item from the platform and the gift, then binds it with its selected and
 * anchor-match flags. The shared click listener moves the selection between cells, keeps
 * GiftSelectedStateManager in step, and reports changes to the listener given to
 * setGiftPagerCallBack. selectedPosition and selectedItemView carry the selection across rebinds,
 * and setList, setLiveAuchorBean, clearSelection and refresh all rebind every cell. init sets no
 * layout manager, so setLandScape must be called before the grid can lay out.
 */
package com.bralefen.focuslottery.gift;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.GiftBaseCache;
import com.bralefen.detail.gift.GiftBaseItemView;
import com.bralefen.detail.gift.GiftGridLayouManager;
import com.bralefen.detail.gift.GiftItemView;
import com.bralefen.detail.gift.GiftLotteryItemView;
import com.bralefen.detail.gift.GiftPagerView;
import com.bralefen.detail.gift.GiftProgressItemView;
import com.bralefen.detail.gift.GiftSelectedStateManager;
import com.bralefen.detail.gift.GiftVideoItemView;
import com.bralefen.detail.gift.TuyaViewStateManager;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class LotteryGiftRecycleView extends RecyclerView {
    private List<GiftModel> giftList = new ArrayList<GiftModel>();
    private AuchorBean anchorBean;
    private int itemHeight;
    private int itemSpacing;
    private AbsListView.LayoutParams itemLayoutParams;

    // track data for selection
    private int selectedPosition = -1;
    /**
     * The cell currently drawn as selected. Binding the cell at selectedPosition points this at
     * whatever recycled view now holds that position, so it follows the selection through
     * scrolling. A value of -1 in selectedPosition means nothing is selected.
     */
    private GiftBaseItemView selectedItemView;
    private GiftPagerView.OnGiftSelectListener giftSelectListener = null;

    private int platform;
    /**
     * The view type is chosen by platform before looking at the gift. For example, on a lottery
     * platform every cell is a GiftLotteryItemView, even for a PK free gift; only on other
     * platforms does a PK free gift get the progress cell.
     */
    private RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
        private final int typeItem = 0;
        private final int typeProgress = 1;
        private final int typeVideo = 2;
        private final int typeLottery = 3;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((ViewHolder) holder, position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }



        public ViewHolder createItemView(ViewGroup parent, int viewType) {
            GiftBaseItemView view = null;
            switch (viewType) {

                // gift items
                case typeItem:
                    view = new GiftItemView(getContext());
                    break;
                case typeProgress:
                    view = new GiftProgressItemView(getContext());
                    break;
                case typeVideo:
                    view = new GiftVideoItemView(getContext());
                    break;
                case typeLottery:
                    view = new GiftLotteryItemView(getContext());
                    break;
                default:
            }
            // Every cell shares one params object: full width, with the fixed height read from
            // gift_item_height in init.
            view.setLayoutParams(itemLayoutParams);

            ViewHolder holder = new ViewHolder(view);
            holder.giftView = view;
            holder.giftView.setOnClickListener(itemClickListener);
            // The holder is stored as the view's tag so the click listener can recover the bound
            // gift and position from the clicked view alone.
            holder.giftView.setTag(holder);
            return holder;
        }

        public void bindItemView(final ViewHolder holder, final int position) {
            // A position past the end of the list binds null instead of throwing.
            GiftModel gift = position < giftList.size() ? giftList
                    .get(position) : null;
            holder.position = position;

            // A gift matches the anchor only when its astro is non-empty and equal to the
            // anchor's. Because of the isEmpty check, two empty values do not count as a match.
            boolean isAuchorMatch = gift != null
                    && anchorBean != null && !TextUtils.isEmpty(gift.getAstro())
                    && TextUtils.equals(anchorBean.astro, gift.getAstro());

            // The selected state is redrawn only while the manager still allows selection.
            // Otherwise the cell at selectedPosition is bound as unselected, but selectedPosition
            // itself is kept.
            if (selectedPosition == position && GiftSelectedStateManager.getInstance().isSelectable()) {
                holder.bind(gift, true, isAuchorMatch);
                selectedItemView = holder.giftView;
            } else {
                holder.bind(gift, false, isAuchorMatch);
            }
        }

        @Override
        public int getItemCount() {
            return giftList == null ? 0 : giftList.size();
        }

        @Override
        public int getItemViewType(int position) {

            // video
            if (GiftBaseCache.isVideoRoom(platform)) {
                return typeVideo;

            }
            if (GiftBaseCache.isLotteryType(platform)) {
                return typeLottery;

            }

            if (position < giftList.size()) {

                GiftModel gift = giftList.get(position);
                if (gift != null && gift.isPKFreeGift()) {
                    return typeProgress;
                }
            }

            return typeItem;
        }
    };

    /**
     * Handles a tap on a cell. It checks, in order, login state, then the listener's veto, then
     * the holder and gift from the tag. It then treats red packets, graffiti gifts and ordinary
     * gifts differently.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // 未登录的不允许赠送礼物
            if (!UserUtils.isLogin()) {
                // A user who is not logged in cannot select a gift, so the panel is asked to close
                // instead.
                if (giftSelectListener != null) {
                    giftSelectListener.onPanelDismiss();
                }
                return;
            }
            if (giftSelectListener != null && giftSelectListener.onSelectBlocked()) {
                return;
            }

            GiftBaseItemView giftView = (GiftBaseItemView) view;
            ViewHolder tag = (ViewHolder) giftView.getTag();

            if (tag == null) {
                return;
            }

            GiftModel gift = tag.gift;

            if (gift == null) {
                return;
            }
            // A red packet only clears the previous cell's drawing and reports the gift.
            // selectedPosition, selectedItemView and the manager are left untouched.
            if (gift.isRedPacket()) {
                if (selectedItemView != null) {
                    selectedItemView.setUnSelected();
                }
                if (giftSelectListener != null) {
                    giftSelectListener.onGiftSelected(gift);
                }
            } else {
                HashSet<String> ids = TuyaViewStateManager.getInstance().getDrawnGiftIds();
                // At most 5 distinct graffiti gifts may be drawn. For example, with 5 ids already
                // drawn, tapping a sixth kind shows a toast and stops here. Tapping one of the 5
                // already drawn proceeds.
                if (gift.isTuyaGift() && ids != null && ids.size() >= 5 && !ids.contains(gift.giftid)) {
                    ToastUtils.showToast(getContext(), StringUtils.getString(R.string.lottery_graffiti_max_kinds_of_gift, String.valueOf(5)));
                    return;
                }

                GiftSelectedStateManager manager = GiftSelectedStateManager.getInstance();
                // Tapping the selected cell again toggles it off and clears every piece of
                // selection state.
                if (giftView.isSelected()) {
                    giftView.setUnSelected();
                    manager.unselectCurrent();
                    selectedItemView = null;
                    selectedPosition = -1;
                    if (null != giftSelectListener) {
                        giftSelectListener.onGiftCleared();
                    }
                } else {
                    // The old cell is cleared before the new one is marked, so only one cell shows
                    // as selected. The manager is updated before updateLocation runs.
                    if (selectedItemView != null) {
                        selectedItemView.setUnSelected();
                    }
                    giftView.setSelected();
                    manager.select(giftView);
                    giftView.updateLocation();
                    selectedItemView = giftView;
                    selectedPosition = tag.position;
                    if (null != giftSelectListener) {
                        giftSelectListener.onGiftSelected(gift);
                    }
                }
            }
        }
    };

    /**
     * When false, dispatchTouchEvent drops move events so the grid cannot be dragged.
     */
    private boolean canScroll = true;

    public LotteryGiftRecycleView(Context context) {
        super(context);
        init(context);
    }



    public LotteryGiftRecycleView(Context context,
                                  @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LotteryGiftRecycleView(Context context,
                                  @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);


    }

    /**
     * Each cell gets a 10dp gap below it through SpacesItemDecoration. setHasFixedSize is valid
     * here because cell height never depends on content.
     */
    private void init(Context context) {
        itemSpacing = DisplayUtils.dip2px(10.0F);
        itemHeight = getResources().getDimensionPixelSize(
                R.dimen.gift_item_height);

        itemLayoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);

        // init default layout
        setHasFixedSize(true);

        addItemDecoration(new SpacesItemDecoration(itemSpacing));

        setAdapter(adapter);
    }


    public void setPlatform(int platform) {
        this.platform = platform;
    }

    /**
     * Landscape uses a 3-column grid and portrait a 5-column grid.
     */
    public void setLandScape(boolean landScape) {

        if (landScape) {
            setLayoutManager(new GiftGridLayouManager(getContext(), 3));
        } else {
            setLayoutManager(new GiftGridLayouManager(getContext(), 5));
        }
    }

    /**
     * The list is stored by reference, so later changes by the caller show up on the next rebind.
     */
    public void setList(List<GiftModel> giftList) {
        this.giftList = giftList;
        adapter.notifyDataSetChanged();
    }

    public void setLiveAuchorBean(AuchorBean anchorBean) {
        this.anchorBean = anchorBean;
        adapter.notifyDataSetChanged();
    }

    public GiftModel getGiftModel(int position) {
        if (giftList != null && position < this.giftList.size()) {
            return giftList.get(position);
        }
        return null;
    }

    public GiftBaseItemView getSelectedItemView() {
        if (selectedItemView != null) {
            return selectedItemView;
        } else {
            return null;
        }
    }

    /**
     * Resets both the drawn cell and the stored position, then rebinds all cells so none is drawn
     * as selected.
     */
    public void clearSelection() {
        if (selectedItemView != null) {
            selectedItemView.setUnSelected();
            selectedItemView = null;
        }
        selectedPosition = -1;
        adapter.notifyDataSetChanged();
    }

    /**
     * Once giftList is null, getItemCount returns 0, getGiftModel returns null and refresh does
     * nothing.
     */
    public void reset() {
        giftList = null;
        clearSelection();
        anchorBean = null;
    }

    public void refresh() {

        if (adapter != null && this.giftList != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!canScroll && ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    /**
     * Holds the cell view, the gift last bound to it and the adapter position at bind time. The
     * click listener reads all three through the view's tag.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public GiftBaseItemView giftView;
        public GiftModel gift;
        public int position;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(GiftModel gift, boolean isSelected, boolean isAuchorMatch) {
            this.gift = gift;
            if (giftView != null) {
                giftView.setValue(gift, isSelected, isAuchorMatch);
            }
        }

    }

    /**
     * Adds the spacing only below each cell; the other sides get no offset.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacesItemDecoration(int space) {
            this.spacing = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = spacing;
        }
    }


    /**
     * The listener is called for panel dismissal, selection veto, selected, cleared and red-packet
     * events.
     */
    public void setGiftPagerCallBack(GiftPagerView.OnGiftSelectListener callBack) {
        this.giftSelectListener = callBack;
    }
}
