/*
 * Shows gifts in a RecyclerView laid out by a CircleLayoutManager, binds each GiftModel to one of
 * three item view types, and reports the chosen gift to a GiftPagerView.OnGiftSelectListener. A
 * gift becomes selected either by a click on its item or, when scrolling stops, by the item at the
 * position the layout manager reports. The selection lives in two static fields, a weak reference
 * to the selected item view and its adapter position; click selection is also recorded in the
 * GiftSelectedStateManager singleton, which bindItemView consults so a recycled view is drawn
 * selected only at selectedPosition. setList replaces the data, indexes PK free gifts for
 * refreshProgressItems, and preselects index 0 when a listener is set.
 */
package com.bralefen.detail.gift;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.imchat.utils.ImChatUitl;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.gradual.NoAlphaItemAnimator;
import com.leochuan.CircleLayoutManager;
import com.leochuan.ScrollHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GiftRecycleView extends RecyclerView {
    /**
     * Static, so every GiftRecycleView instance shares one selected view; the weak reference lets
     * a recycled or detached item view be collected, after which get() returns null and callers
     * treat it as no selection.
     */
    private static WeakReference<GiftBaseItemView> selectedItemRef;
    /**
     * Adapter position of the current selection, -1 for none; also static and shared. bindItemView
     * compares it with each bound position to restore the selected look on whichever view now
     * shows that row.
     */
    private static int selectedPosition = -1;
    private List<GiftModel> giftList = new ArrayList<>();
    /**
     * List index to PK free gift, rebuilt by setList so refreshProgressItems can notify just those
     * rows instead of the whole list.
     */
    private  Map<Integer,GiftModel> pkFreeGiftMap = new HashMap<>();
    private AuchorBean liveAuchorBean;
    /**
     * Built once in init as 72 by 92 dp and given to every item view the adapter creates.
     */
    private AbsListView.LayoutParams itemLayoutParams;
    private GiftPagerView.OnGiftSelectListener giftPagerSelectListener = null;
    private int platform;
    private int itemSpacing;
    private CircleLayoutManager circleLayoutManager;


    /**
     * Checks run in this order: a logged-out user only dismisses the panel; the listener may block
     * selection; a red packet is reported without becoming the selected view; any other gift is
     * checked against the graffiti limit, then replaces the previous selection in the static
     * fields and in GiftSelectedStateManager before the listener hears about it.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!UserUtils.isLogin()) {
                if (giftPagerSelectListener != null) {
                    giftPagerSelectListener.onPanelDismiss();
                }
                return;
            }
            if (giftPagerSelectListener != null && giftPagerSelectListener.onSelectBlocked()) {
                return;
            }
            GiftBaseItemView itemView = (GiftBaseItemView) v;
            // The tag is the ViewHolder stored in createItemView; a missing holder or a null gift
            // (a row past the list end) ends the click with nothing selected.
            ViewHolder holder = (ViewHolder) itemView.getTag();
            if (holder == null) return;
            GiftModel giftModel = holder.gift;
            if (giftModel == null) return;
            if (giftModel.isRedPacket()) {
                if (selectedItemRef != null && selectedItemRef.get() != null) {
                    selectedItemRef.get().setUnSelected();
                }
                if (null != giftPagerSelectListener) {
                    giftPagerSelectListener.onGiftSelected(giftModel);
                }
            } else {
                HashSet<String> mTempGiftIdsSet = TuyaViewStateManager.getInstance().getDrawnGiftIds();

                // A tuya gift is refused once five distinct gift ids are already drawn, unless it
                // is one of them; e.g. with ids a, b, c, d, e drawn, clicking tuya gift f shows
                // the toast, while clicking c goes on.
                if (giftModel.isTuyaGift() && mTempGiftIdsSet != null && mTempGiftIdsSet.size() >= 5 && !mTempGiftIdsSet.contains(giftModel.giftid)) {
                    ToastUtils.showToast(getContext(), StringUtils.getString(R.string.gift_max_graffiti_gift, 5));
                    return;
                }

                GiftSelectedStateManager giftSelectedStateManager = GiftSelectedStateManager.getInstance();
                if (selectedItemRef != null && selectedItemRef.get() != null) {
                    selectedItemRef.get().setUnSelected();
                }
                // Must come before select(), because the manager records a view only if
                // isSelected() already returns true.
                itemView.setSelected();
                giftSelectedStateManager.select(itemView);
                // For GiftRotatingPanelItemView this re-reads the gift image's x position in the
                // window, which getLocationX then returns.
                itemView.updateLocation();
                selectedItemRef = new WeakReference<GiftBaseItemView>(itemView);
                selectedPosition = holder.position;
                if (null != giftPagerSelectListener) {
                    giftPagerSelectListener.onGiftSelected(giftModel);
                }
            }
            ScrollHelper.a(GiftRecycleView.this,itemView);

        }
    };

    public GiftRecycleView(Context context) {
        super(context);
        init(context);
    }

    public GiftRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GiftRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * Shared by all three constructors. No layout manager is set here; setLandScape installs one,
     * and until then circleLayoutManager is null and the idle handler below does nothing.
     */
    private void init(Context context) {
        itemSpacing = getResources().getDimensionPixelSize(R.dimen.gift_item_verticalspacing);
        int width = ImChatUitl.dip2px(getContext(), 72);
        int height = ImChatUitl.dip2px(getContext(), 92);
        itemLayoutParams = new AbsListView.LayoutParams(width, height);
        setItemAnimator(new NoAlphaItemAnimator());
        setHasFixedSize(true);
        setAdapter(adapter);
        // When scrolling settles, the item at the layout manager's reported position becomes the
        // selection: the listener hears about the gift first, then the old view is unselected and
        // the new one marked. Unlike a click, this path does not update GiftSelectedStateManager.
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && circleLayoutManager!=null) {
                    int pos = circleLayoutManager.aq(); //当前锁定的position
                    View centerView = circleLayoutManager.c(pos); //当前的中心View
                    ScrollHelper.a(GiftRecycleView.this,centerView);
                    // The size check guards the list lookup; a null list or a position past its
                    // end skips selection entirely.
                    if (giftList != null && giftList.size() > pos) {
                        GiftModel model = giftList.get(pos);
                        if (model != null) {
                            if (giftPagerSelectListener != null) {
                                giftPagerSelectListener.onGiftSelected(giftList.get(pos));
                            }
                            if (circleLayoutManager != null) {
                                // The cast relies on every child being a GiftBaseItemView, which
                                // holds because createItemView only creates subclasses of it.
                                GiftBaseItemView itemView = (GiftBaseItemView) circleLayoutManager.c(circleLayoutManager.aq());
                                if (selectedItemRef != null && selectedItemRef.get() != null) {
                                    selectedItemRef.get().setUnSelected();
                                }
                                selectedItemRef = new WeakReference<GiftBaseItemView>(itemView);
                                selectedPosition = pos;
                                itemView.setSelected();
                            }
                        }

                    }
                }
            }
        });
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    /**
     * Reads giftList and platform from the enclosing view at bind time, so a change to either
     * shows up only on the next bind or notify call.
     */
    private RecyclerView.Adapter adapter = new RecyclerView.Adapter() {

        final int typeRotating = 0;
        final int typeProgress = 1;
        final int typeVideo = 2;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((ViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        // viewType comes from getItemViewType: 0 rotating panel, 1 PK progress, 2 video. Each
        // holder is set as its view's tag so the click listener can reach the bound gift and
        // position.
        public ViewHolder createItemView(ViewGroup parent, int viewType) {

            GiftBaseItemView itemView = null;
            switch (viewType) {
                case 0:
                    itemView = new GiftRotatingPanelItemView(getContext());
                    break;
                case 1:
                    itemView = new GiftProgressItemView(getContext());
                    break;
                case 2:
                    itemView = new GiftVideoItemView(getContext());
                    break;
            }
            itemView.setLayoutParams(itemLayoutParams);
            ViewHolder holder = new ViewHolder(itemView);
            holder.giftView = itemView;
            holder.giftView.setOnClickListener(itemClickListener);
            holder.giftView.setTag(holder);
            return holder;
        }

        // A position past the list binds a null gift, which item views draw as empty. The star tag
        // shows only when the gift's astro is non-empty and equal to the anchor's; e.g. both equal
        // to the same sign shows it, while an empty gift astro does not.
        public void bindItemView(ViewHolder holder, int position) {

            GiftModel gift = null;
            if (position < giftList.size()) {
                gift = giftList.get(position);
            }
            holder.position = position;
            boolean showStarTag = false;
            if (gift != null && liveAuchorBean != null && !TextUtils.isEmpty(gift.getAstro()) && TextUtils.equals(liveAuchorBean.astro,gift.getAstro())){
                showStarTag = true;
            }
            // select() enables selection again, so the check below can pass in this same bind,
            // and this position is bound as selected.
            if (selectedPosition == position && !GiftSelectedStateManager.getInstance().isSelectable()) {
                GiftSelectedStateManager.getInstance().select(holder.giftView);
            }
            // Binding the selected position also repoints selectedItemRef at this holder's view,
            // so after recycling the static reference follows the view that now shows that row.
            if (selectedPosition == position && GiftSelectedStateManager.getInstance().isSelectable()) {
                holder.bind(gift, true,showStarTag);
                selectedItemRef = new WeakReference<>(holder.giftView);
            } else {
                holder.bind(gift, false,showStarTag);
            }

        }

        @Override
        public int getItemCount() {
            return giftList == null ? 0 : giftList.size();
        }

        // A video room gives the video type to every row; otherwise PK free gifts get the progress
        // type and everything else, including positions past the list, the rotating type.
        @Override
        public int getItemViewType(int position) {
            if (GiftBaseCache.isVideoRoom(platform)) {
                return typeVideo;
            }
            if (position < giftList.size()) {
                GiftModel gift = giftList.get(position);
                if (gift != null && gift.isPKFreeGift()) {
                    return typeProgress;
                }
            }
            return typeRotating;
        }
    };

    /**
     * Carries the bound gift and position for the click listener; being a static nested class it
     * holds no reference to the enclosing view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public GiftBaseItemView giftView;
        public GiftModel gift;
        public int position;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The gift is stored before drawing, so a later click reads the same model the view
         * displays.
         */
        public void bind(GiftModel gift, boolean isSelected,boolean showStarTag) {
            this.gift = gift;
            if (giftView != null) {
                giftView.setValue(gift, isSelected,showStarTag);
            }
        }

        public GiftBaseItemView getGiftView() {
            return giftView;
        }

    }

    /**
     * Adds a fixed gap below each item and nothing on the other sides.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacesItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = spacing;
        }
    }

    /**
     * Keeps the new manager in circleLayoutManager, which the idle scroll handler needs; sizes are
     * converted from dp so they follow screen density.
     */
    private CircleLayoutManager createCircleLayoutManager(){
        circleLayoutManager = new CircleLayoutManager(getContext());
        circleLayoutManager.a(ImChatUitl.dip2px(getContext(), 240));
        circleLayoutManager.n(Gravity.CENTER);
        circleLayoutManager.u(ImChatUitl.dip2px(getContext(), 55));
        circleLayoutManager.j(true);
        return circleLayoutManager;
    }

    /**
     * The flag is not read; each call installs a freshly built circle layout manager.
     */
    public void setLandScape(boolean isLandScape){
        setLayoutManager(createCircleLayoutManager());
        refreshLayout();
    }

    private boolean canScroll = true;

    /**
     * The list is held by reference, not copied. With a listener set, the first gift is reported
     * and selectedPosition set to 0 before notifyDataSetChanged, so the rebind draws index 0
     * selected when the manager allows it. A null or empty list clears the PK map and leaves the
     * selection as it was.
     */
    public void setList(List<GiftModel> list) {
        giftList = list;
        pkFreeGiftMap.clear();
        if (giftList != null && giftList.size()>0){
            int size = giftList.size();
            for (int i = 0; i < size; i++) {
                GiftModel giftModel = giftList.get(i);
                if (giftModel != null && giftModel.isPKFreeGift()) {
                    pkFreeGiftMap.put(i, giftModel);
                }
            }
            if (giftPagerSelectListener != null){
                GiftModel giftModel = giftList.get(0);
                giftPagerSelectListener.onGiftSelected(giftModel);
                selectedPosition = 0;
            }
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * Rebinds every row because the anchor's astro decides each row's star tag.
     */
    public void setLiveAuchorBean(AuchorBean auchorBean){
        this.liveAuchorBean = auchorBean;
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns null past the end of the list or after release has dropped it.
     */
    public GiftModel getGiftAt(int position) {
        if (null == giftList || position >= giftList.size()) {
            return null;
        }
        return giftList.get(position);
    }

    /**
     * 获取选中的礼物的view
     */
    public GiftBaseItemView getSelectedItemView() {
        if (selectedItemRef != null && selectedItemRef.get() != null) {
            return  selectedItemRef.get();
        }
        return null;
    }

    /**
     * Resets the static selection shared by all instances, then rebinds so no row is drawn
     * selected; GiftSelectedStateManager keeps whatever view it holds.
     */
    public void clearSelection() {
        if (selectedItemRef != null && selectedItemRef.get() != null) {
            selectedItemRef.get().setUnSelected();
            selectedItemRef = null;
        }
        selectedPosition = -1;
        adapter.notifyDataSetChanged();
    }

    /**
     * Afterwards getItemCount reports 0 and refresh does nothing until setList supplies a new
     * list.
     */
    public void release() {
        giftList = null;
        if (pkFreeGiftMap!= null) {
            pkFreeGiftMap.clear();
        }
        clearSelection();
        liveAuchorBean = null;
    }

    public void refresh() {
        if (adapter != null && giftList != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void refreshLayout() {

    }

    /**
     * Notifies only PK free gift rows whose progress is above -1, so their progress views redraw
     * without a full rebind; row indexes come from the map setList built.
     */
    public void refreshProgressItems() {
        if (adapter != null && giftList != null && pkFreeGiftMap != null && pkFreeGiftMap.size()>0) {
            Iterator<Map.Entry<Integer, GiftModel>> it = pkFreeGiftMap.entrySet().iterator();
            try {
                while (it.hasNext()) {
                    Map.Entry<Integer, GiftModel> pair = it.next();
                    GiftModel giftModel = pair.getValue();
                    if (giftModel != null && giftModel.progress > -1) {
                        int pos = (int) pair.getKey();
                        adapter.notifyItemChanged(pos);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setGiftPagerCallBack(GiftPagerView.OnGiftSelectListener listener) {
        this.giftPagerSelectListener = listener;
    }

}
