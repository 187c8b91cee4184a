package com.bralefen.proom.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.engine.logfile.HLog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.SendCardBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.gift.BackpackCommonItemView;
import com.bralefen.detail.gift.LiveBackpackManager;
import com.bralefen.detail.gift.model.backpack.BackPackCardInfo;
import com.bralefen.detail.gift.model.backpack.BackpackData;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.detail.gift.model.backpack.BackpackResultData;
import com.bralefen.detail.gift.model.backpack.BackpackUseBean;
import com.bralefen.detail.gift.views.GiftBaseViewPager;
import com.bralefen.dialog.PropCardInfoDialog;
import com.bralefen.dialog.popup.core.Popup;
import com.bralefen.live.layout.bean.ContentsBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.yuewan.view.LiveGiftPanelSendView;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.proom.manage.ProomSendManage;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.yuewan.gift.backpack.BackpackListItemHolder;
import com.bralefen.yuewan.gift.backpack.ShowBubbleEvent;
import com.bralefen.yuewan.gift.backpack.clustersend.ClusterSendProvider;
import com.bralefen.yuewan.gift.backpack.clustersend.bean.ClusterSendEvent;
import com.bralefen.yuewan.gift.baseList.BagCardPagerAdapter;
import com.bralefen.yuewan.gift.baseList.BagListPageHolder;
import com.bralefen.yuewan.gift.baseList.GiftListData;
import com.bralefen.yuewan.gift.baseList.GiftListDotLayout;
import com.bralefen.yuewan.gift.baseList.GiftListView;
import com.bralefen.yuewan.gift.baseList.GiftNormalViewPager;
import com.bralefen.yuewan.gift.baseList.GiftPageData;
import com.bralefen.yuewan.gift.baseList.GiftPageListener;
import com.bralefen.yuewan.gift.baseList.GiftTitleConfig;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.fentavex.shoutcard.ConfressCardDialog;
import com.fentavex.shoutcard.ShoutCardDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The view registers itself on EventBus when constructed and starts fetching at once, so it stays
 * subscribed until onDetachedFromWindow or release unregisters it.
 */
public class BagListPageView extends LinearLayout {


    private static final String TAG = "BagListPageView";
    /**
     * Items per pager page, matching the 4 columns by 2 rows grid; every total-index to page
     * conversion divides by it, e.g. total index 13 is page 1, slot 5.
     */
    private static final int PAGE_SIZE = 8;

    private static final int STATE_SELECTED = 1;
    private static final int STATE_ALL = 2;
    private static final int STATE_NONE = 0;
    // 单个口袋礼物不足后,直接跳出口袋不足的dialog
    public static final String EVENT_SHOW_NOT_ENOUGH_POCKET_DIALOG = "show_not_enough_pocket_dialog";
    /**
     * String events posted on the shared EventBus and matched in onEventMainThread(String): this
     * one hides the cluster-send popup if it exists.
     */
    public static final String EVENT_HIDE_DIALOG = "hide_dialog";
    /**
     * Compared with BackpackResultData.update_type after a successful use; when equal, the gift
     * panel is told to refresh its pocket.
     */
    public static final String UPDATE_TYPE_POCKET = "pocket";

    private Context context;
    private LinearLayout contentLayout;
    private TextView expireText;
    private Button infoButton;
    private View emptyView;

    private GiftNormalViewPager viewPager;
    private GiftListDotLayout dotLayout;
    private GiftTabLayout tabLayout;

    private BagCardPagerAdapter pagerAdapter;

    /**
     * Room feed whose relateid and publicroom are copied into every use request; while it is null,
     * isAvailableForRoom lets every item through.
     */
    private LiveFeed liveFeed;
    private ProomSendManage sendManage;
    /**
     * Popup built by showClusterSendPopup; kept so a cluster-send result or EVENT_HIDE_DIALOG can
     * hide it later.
     */
    private Popup.PopupManager clusterSendPopup;

    /**
     * Rebuilt on each press of the use button; the shout, confess and confirm dialogs read this
     * field when they send, so they always act on the latest request.
     */
    private BackpackUseBean useBean;
    /**
     * Anchors chosen as receivers; their count decides single versus multi use, and the first one
     * supplies the anchor for cluster send.
     */
    private List<ContentsBean> selectedMicAnchors;

    /**
     * Receiver mode set by the owner: 1 maps to the "data_card" channel, any other value to
     * "microphone", and 0 also marks a multi use as sent to all.
     */
    private int receiveType;
    /**
     * Items of the current backpack that may be used in this room; cleared before each bind,
     * refilled by bindBackpackData, and only checked for emptiness or reset by sortClusterItems
     * here.
     */
    private List<BackpackItem> clusterSendItems = new ArrayList<>();

    /**
     * Price of the selected item parsed from giftPriceMap; when parsing fails it keeps its
     * previous value and is still passed to the panel.
     */
    public long giftPrice = 0;
    private ItemCardConfirmDialog confirmDialog;
    /**
     * Result that opened the confirm dialog; the dialog's listener is created once and reads this
     * field, so it must be refreshed on every showConfirmDialog call.
     */
    private BackpackResultData confirmData;
    private ShoutCardDialog shoutDialog;
    private ConfressCardDialog confressDialog;

    private BackpackData backpackData;
    /**
     * Category name to its items, in the order the server lists categories (LinkedHashMap keeps
     * insertion order); replaced on every bind.
     */
    private LinkedHashMap<String, List<BackpackItem>> categoryItems = new LinkedHashMap<>();
    /**
     * Maps gift_id to a price string; parsed with Long.parseLong wherever a price is needed,
     * inside try blocks.
     */
    private Map<String, String> giftPriceMap;
    private ProomGiftPanelView giftPanel;

    private View leftSideView;

    /**
     * Editor of the last bind; its titles, titleConfigs and flat dataMaps translate between tabs,
     * pages and total indexes.
     */
    private GiftListView.DataEditor dataEditor;
    /**
     * Item whose grid cell is highlighted, or null; kept across a rebind so setDataEditor can find
     * the same item_id again.
     */
    private BackpackItem selectedItem;
    @Nullable
    private Rect selectedItemRect;
    @Nullable
    private BackpackCommonItemView selectedItemView;
    SimpleDraweeView iconView;
    /**
     * Horizontal position and icon of the used cell, taken when the use starts so the success
     * animation can start from that cell after the grid has been refetched.
     */
    private int itemLocationX = 0;

    /**
     * Total item index (not page index) to select after the next bind; setDataEditor shows page
     * startPage / PAGE_SIZE.
     */
    private int startPage;
    /**
     * Title of the current tab; matched against the new titles on rebind, passed to the panel for
     * its back button, and used as the key into categoryItems for cluster send.
     */
    public String selectedTitle = "";
    /**
     * Total index of the highlighted cell across all pages, set to -1 when an item is deselected
     * or cleared.
     */
    private int selectedPosition;
    public OnBagListPageViewListener pageListener;
    private BagItemClickListener itemClickListener;

    /**
     * Tab index last selected by the user, by paging, or restored on rebind; reset to 0 by
     * resetSelectionState.
     */
    private int lastTabPosition = 0;

    private int screenWidth;

    // 控制滑动到左边缘时只有第一次才会触发点击
    public static boolean leftSideGuardEnabled = true;

    public BackpackItem getSelectedItem() {
        return selectedItem;
    }

    public BagListPageView(Context context) {
        this(context, null);
    }

    public BagListPageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BagListPageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All three constructors end here, so inflating, registering on the bus and the first
        // fetch happen for each instance.
        init(context);
    }


    /**
     * Wires the inflated layout, the pager adapter and the pager listeners, then starts the first
     * backpack fetch; the fetch callback reaches setDataEditor or showEmptyState, which both use
     * tabLayout.
     */
    private void init(Context context) {
        // 注册EventBus
        EventBusManager.getInstance().getEventBus().register(this);

        this.context = context;
        screenWidth = DisplayUtils.getScreenWidth();
        inflate(context, R.layout.view_bag_list_page, this);
        setOrientation(VERTICAL);
        contentLayout = findViewById(R.id.bag_content_layout);
        expireText = findViewById(R.id.bag_expire_text);
        infoButton = findViewById(R.id.bag_use_button);

        expireText.setOnClickListener(this :: onExpireTextClick);
        infoButton.setOnClickListener(this :: onActionClick);

        emptyView = findViewById(R.id.bag_empty_view);
        viewPager = findViewById(R.id.bag_view_pager);
        dotLayout = findViewById(R.id.bag_dot_layout);

        // Sizes the pager for two rows of square cells a quarter of the screen wide plus 20dp: on
        // a 1080 px screen that is 1080 / 4 * 2 = 540 px plus 20dp.
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        if (layoutParams != null) {
            // 这个Pager显示4x2的宫格数据
            layoutParams.height = screenWidth / 4 * 2 + DensityUtil.dpToPx(20);
            viewPager.setLayoutParams(layoutParams);
        }


        // Forwards every adapter callback to itemClickListener, converting each item to its total
        // index (currentTotalIndex) so the rest of the view never deals with per-page positions.
        pagerAdapter = new BagCardPagerAdapter(screenWidth, new GiftPageListener() {
            @Override
            public void onItemClick(int pagePosition, GiftListData itemDataPair, View itemView) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(itemDataPair.currentTotalIndex, itemDataPair.data, itemView);
                }
            }

            @Override
            public void OnItemSelected(boolean selected, GiftPageData senderData, GiftListData itemDataPair, View itemView) {
                if (selected) {
                    // Recorded before the listener runs so onItemViewInit can spot the selected
                    // cell when a page's views are created again.
                    selectedPosition = itemDataPair.currentTotalIndex;
                } else {
                    selectedPosition = -1;
                }

                if (itemClickListener != null) {
                    itemClickListener.onItemSelected(itemDataPair.currentTotalIndex, selected, itemDataPair.data, itemView);
                }
            }

            @Override
            public void onItemViewInit(int pagePosition, GiftListData itemDataPair, View itemView) {
                if (itemClickListener != null) {
                    itemClickListener.onItemViewInit(itemDataPair.currentTotalIndex, itemDataPair.data, itemView);
                }
            }

            @Override
            public ItemViewHolder<Object> getContentHolder() {
                if (itemClickListener != null) {
                    return itemClickListener.getContentHolder();
                }
                return null;
            }
        });
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new GiftBaseViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the dots and the tab in step with paging: a page carries its tab index,
                // and the tab is only changed when it differs, which stops a tab selection that
                // moved the pager from firing again.
                GiftPageData cardData = pagerAdapter.getItem(position);
                if (cardData != null) {
                    dotLayout.refreshDotList(cardData.dotIndex, cardData.dotCount);
                    // 只在tab不一致时去设置头部
                    if (tabLayout.getSelectedIndex() != cardData.titleIndex) {
                        tabLayout.setSelectedIndex(cardData.titleIndex);
                        // 记录这一次有效的切换
                        lastTabPosition = cardData.titleIndex;

                        if (dataEditor != null) {
                            notifyTitleSelected(cardData.titleIndex);
                            selectedTitle = dataEditor.titles.get(cardData.titleIndex);
                            if (giftPanel != null) {
                                giftPanel.updateBackButtonVisibility(selectedTitle);
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setOnSideListener(new GiftNormalViewPager.onSideListener() {
            @Override
            public void onLeftSide() {
                // Only the first reach of the left edge clicks leftSideView; this class never sets
                // the flag back to true.
                if (leftSideGuardEnabled) {
                    leftSideGuardEnabled = false;
                    leftSideView.callOnClick();
                }
            }

            @Override
            public void onRightSide() {

            }
        });


        // The item listener must be in place before data is bound, because binding calls
        // selectPosition and the adapter reports selections through it.
        initItemListener();
        fetchBackpackData();
    }

    private void onExpireTextClick(View view) {
        // Shows the selected item's description dialog; without a network a toast is shown and
        // nothing is requested, and with no selected item the click does nothing.
        if (!HttpUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showToast(getContext(), R.string.network_unavailable);
            return;
        }

        if (selectedItem != null) {
            requestItemDesc(String.valueOf(selectedItem.item_id));
        }
    }

    /**
     * The action button always tries to use the selected item; useBackpackItem decides whether
     * that is possible.
     */
    private void onActionClick(View view) {
        useBackpackItem();
    }

    /**
     * 刷新当前页附近的固定缓存列表,以满足如果存在选择的情况,需要刷新,直接刷新适配器数据
     */
    public void refreshAdjacentPages() {
        // 刷新面板的时候,需要主动找缓存,刷新默认那一页的面板
        int curPosition = pagerAdapter.getCurPosition();
        // Holders exist only for pages the adapter has cached, so each of the current, previous
        // and next page is refreshed only when getHolder returns one with an adapter.
        int prePosition = curPosition - 1;
        int nextPosition = curPosition + 1;
        if (curPosition >= 0) {
            BagListPageHolder cacheHolder = pagerAdapter.getHolder(curPosition);
            if (cacheHolder != null && cacheHolder.getAdapter() != null) {
                cacheHolder.getAdapter().notifyDataSetChanged();
            }
        }

        if (prePosition >= 0) {
            BagListPageHolder cacheHolder = pagerAdapter.getHolder(prePosition);
            if (cacheHolder != null && cacheHolder.getAdapter() != null) {
                cacheHolder.getAdapter().notifyDataSetChanged();
            }
        }

        // The upper bound check keeps the next page within the adapter's count; the previous page
        // needs only the lower bound.
        if (nextPosition >= 0 && nextPosition < pagerAdapter.getCount()) {
            BagListPageHolder cacheHolder = pagerAdapter.getHolder(nextPosition);
            if (cacheHolder != null && cacheHolder.getAdapter() != null) {
                cacheHolder.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * The only BagItemClickListener in use: it turns adapter and tab events into selection state
     * for this view.
     */
    private void initItemListener() {
        setItemClickListener(new BagItemClickListener() {
            @Override
            public void onItemClick(int totalPosition, Object data, View view) {
                // A click selects the cell without a forced refresh and remembers it as the item
                // to restore after the next bind.
                selectPosition(totalPosition);
                LivingLog.d(TAG, "onItemClick: ================" + totalPosition);
                startPage = totalPosition;
            }

            @Override
            public void onItemSelected(int totalPosition, boolean isSelected, Object data, View view) {
                if (data instanceof BackpackItem) {
                    BackpackItem item = (BackpackItem) data;
                    // Selecting stores the item, updates the panel's price and measures the cell;
                    // deselecting drops the item, its cell and its rect together so
                    // useBackpackItem cannot act on a stale cell.
                    if (isSelected) {
                        selectedItem = item;
                        notifyGiftPanel();
                        bindSelectedItemView(view);
                    } else {
                        selectedItem = null;
                        selectedItemView = null;
                        selectedItemRect = null;
                    }
                    updateExpireText(item, isSelected);
                }

                // The external listener hears every selection change, whatever the data type,
                // after this view has updated its own state.
                if (pageListener != null) {
                    pageListener.onItemSelected(totalPosition, isSelected, data, view);
                }
            }

            @Override
            public void onTitleSelected(int type, int startPosition, int realSize, String title) {
                // A tab change selects the first item of that category, e.g. a category whose
                // startPosition is 16 selects the first cell of page 2.
                startPage = startPosition;
                LivingLog.d(TAG, "onTitleSelected == mStartPage == " + startPage);
                selectPosition(startPosition);
            }

            @Override
            public ItemViewHolder<Object> getContentHolder() {
                // 这边内容比较固定,所以内容直接返回可以了
                return new BackpackListItemHolder();
            }

            @Override
            public void onItemViewInit(int totalPosition, Object data, View view) {
                // When a page's views are created again, the highlighted cell is re-bound so
                // selectedItemView points at the live view.
                if (totalPosition == selectedPosition) {
                    bindSelectedItemView(view);
                }
            }
        });
    }

    /**
     * Sends the receiver count (0 with no anchors), count 1 and the selected item's price to the
     * gift panel; a price that cannot be read is logged and the panel is still updated with the
     * old giftPrice.
     */
    public void notifyGiftPanel() {
        try {
            if (selectedItem != null) {
                giftPrice = Long.parseLong(giftPriceMap.get(selectedItem.gift_id));
            }
            if (giftPanel != null) {
                giftPanel.updateBagExp(selectedMicAnchors == null ? 0 : selectedMicAnchors.size(), 1, giftPrice);
            }
        } catch (Exception e) {
            LivingLog.d(TAG, "bagListViewUpdateExp == " + e.getMessage());
            if (giftPanel != null) {
                giftPanel.updateBagExp(selectedMicAnchors == null ? 0 : selectedMicAnchors.size(), 1, giftPrice);
            }
        }
    }

    /**
     * Shows the selected item's recent expiry text, or empty text when there is none, and hides
     * the label while nothing is selected; INVISIBLE keeps its space in the layout.
     */
    private void updateExpireText(@Nullable BackpackItem data, boolean isSelected) {
        if (data != null && data.user_property != null) {
            if (!TextUtils.isEmpty(data.user_property.recent_expire_info)) {
                expireText.setText(data.user_property.recent_expire_info);
            } else {
                expireText.setText("");
            }
        } else {
            expireText.setText("");
        }
        expireText.setVisibility(isSelected ? VISIBLE : INVISIBLE);
    }

    /**
     * The cell's content view is found by id and measured after a post, so its global rect is read
     * once layout has placed it.
     */
    private void bindSelectedItemView(@Nullable View view) {
        if (view != null) {
            selectedItemView = view.findViewById(R.id.do_);
            selectedItemView.post(this::captureItemRect);
        }
    }

    /**
     * Runs from the posted task; by then the cell may have been deselected, so it only records
     * where the view currently sits.
     */
    private void captureItemRect() {
        selectedItemRect = new Rect();
        selectedItemView.getGlobalVisibleRect(selectedItemRect);
    }

    private void setItemClickListener(BagItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Loads backpack data; a success rebinds everything from scratch, a failure only shows the
     * empty state when no data was ever loaded, keeping old data on screen otherwise.
     */
    public void fetchBackpackData() {
        LiveBackpackManager.fetchBackpackData(1, new LiveBackpackManager.BackpackDataFetchCallBack() {
            @Override
            public void onSuccess(BackpackData data, int code) {
                if (data != null) {
                    backpackData = data;
                    clusterSendItems.clear();
                    bindBackpackData(data);
                    // The expiry bubble is posted at most once per 60 * 1000 * 60 = 3,600,000 ms
                    // (one hour), and only when some items expire soon.
                    if (data.recent_expire_num > 0 &&
                            System.currentTimeMillis() - UserUtils.getBubbleTime() > 60 * 1000 * 60) {
                        UserUtils.setBubbleTime(System.currentTimeMillis());
                        EventBusManager.getInstance().getEventBus().post(new ShowBubbleEvent(data.recent_expire_num));
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                if (backpackData == null) {
                    showEmptyState();
                }
            }
        });
    }

    /**
     * Fetches the item's description for this user; a result opens PropCardInfoDialog, a failure
     * shows the server's error text as a toast, and the async callback does nothing.
     */
    private void requestItemDesc(String itemId) {
        HttpNetHelper.getBackPackDesc(itemId, UserUtils.getUserId(), new ModelRequestListener<BackPackCardInfo>() {
            @Override
            public void onAsyncResponse(BackPackCardInfo o) {
                handleAsyncResponse(o);
            }

            @Override
            public void onFailure(HttpError e, int errno, String error, BackPackCardInfo errorData) {
                handleFailure(e, errno, error, errorData);
            }

            @Override
            public void onResponse(BackPackCardInfo o) {
                handleResponse(o);
            }

            public void handleResponse(BackPackCardInfo object) {
                if (object != null) {
                    PropCardInfoDialog dialog = new PropCardInfoDialog(getContext());
                    dialog.setCardInfo(object);
                    dialog.showDialog(dialog);
                }
            }

            public void handleFailure(HttpError e, int errno, String error, BackPackCardInfo errorData) {
                ToastUtils.showToast(getContext(), error);
            }

            public void handleAsyncResponse(BackPackCardInfo object) {
            }
        });
    }

    /**
     * Builds categoryItems from the server's category list: each category names item keys that are
     * looked up in item_list, and empty categories keep an empty list so their tab still appears.
     */
    private void bindBackpackData(BackpackData data) {
        categoryItems = new LinkedHashMap<>();
        if (data.category != null && !data.category.isEmpty()) {
            for (int i = 0; i < data.category.size(); i++) {
                List<String> item = data.category.get(i).item;
                List<BackpackItem> datas = new ArrayList<>();
                if (!item.isEmpty()) {
                    for (String key : item) {
                        BackpackItem backpackItem = data.item_list.get(key);

                        // 只有当前房间可用的道具才参与集齐发送
                        if (backpackItem != null && backpackItem.user_property != null && isAvailableForRoom(backpackItem)) {
                            // Items usable in this room start with all their free units selected
                            // for cluster send.
                            backpackItem.clusterSendCount = backpackItem.user_property.free_num;
                            clusterSendItems.add(backpackItem);
                        }

                        // Keys not found in item_list still add a null entry, so positions in the
                        // grid follow the server's key list.
                        datas.add(backpackItem);
                    }
                    // A repeated category name replaces the earlier list but keeps the earlier
                    // position in the map.
                    categoryItems.put(data.category.get(i).name, datas);
                } else {
                    categoryItems.put(data.category.get(i).name, new ArrayList<>());
                }
            }
        }

        // The empty state is decided from the categories alone, before the editor exists.
        updateEmptyState(categoryItems);
        // Category order becomes tab order; the editor lays the items out as one flat list with
        // page and dot indexes per entry.
        GiftListView.DataEditor editor = GiftListView.createEditor();
        for (Map.Entry<String, List<BackpackItem>> entry : categoryItems.entrySet()) {
            List<Object> cardItems = new ArrayList<>();
            cardItems.addAll(entry.getValue());
            editor.addDatas(entry.getKey(), cardItems);
        }

        setDataEditor(editor);
        // Selects the restored start item; selectPosition does nothing when its page is missing.
        selectPosition(startPage);
        if (giftPanel != null) {
            giftPanel.updateBackButtonVisibility(selectedTitle);
        }
    }

    /**
     * 按每页8个分组绑定数据,并尽量恢复上次选中的标题和道具
     */
    public void setDataEditor(GiftListView.DataEditor editor) {
        // 刷新dataEditor的时候,设置回上一次的选中项为负,同时把holder页的重置掉
        // selectedPosition still indexes the old layout. The old page's highlight is cleared
        // before the new data replaces it, and then the position is reset.
        clearSelectedPosition();
        // From here on titles, titleConfigs and the total indexes of the new data apply.
        dataEditor = editor;


        //  按照eidtor的目录每8个做一个分组,换页显示
        List<GiftPageData> results = new ArrayList<>();

        // Dot position and count shown after binding; they start as the first page's values and
        // become the restored item's values if that item is found.
        int pagerTotalDot = 0;
        int initTotalDot = 0;

        // Each page is a subList view of PAGE_SIZE entries, so the end index index + PAGE_SIZE has
        // to lie within dataMaps for every page, including the last.
        for (int index = 0; index < editor.dataMaps.size(); index += PAGE_SIZE) {
            List<GiftListData> pageDatas = editor.dataMaps.subList(index, (index + PAGE_SIZE));

            GiftPageData pager = new GiftPageData();
            pager.datas = pageDatas;

            // A page takes its tab and dot values from its first entry, so a page is expected to
            // hold items of one category.
            pager.titleIndex = pageDatas.get(0).titlePageIndex;
            pager.dotIndex = pageDatas.get(0).dotPageIndex;
            pager.dotCount = pageDatas.get(0).dotPageCount;
            pager.title = editor.titles.get(pager.titleIndex);
            // e.g. index 24 gives pageIndex 3, the page that applySelection finds for total
            // indexes 24 to 31.
            pager.pageIndex = index / PAGE_SIZE;

            results.add(pager);

            // Only the first page sets the default dot count.
            if (index == 0 && results.size() > 0) {
                initTotalDot = pager.dotCount;
            }
        }

        LivingLog.e(TAG, "bindData: ===tabTitle==results===" + results.size());
        // 恢复上次选中的标题和道具
        if (editor.titles.contains(selectedTitle)) {
            // Restoration happens only when the previous tab title still exists; any exception,
            // such as data that is not a BackpackItem, falls back to the first tab with no item.
            try {
                // The last title equal to selectedTitle wins if titles repeat.
                for (int i = 0; i < editor.titles.size(); i++) {
                    if (TextUtils.equals(editor.titles.get(i), selectedTitle)) {
                        lastTabPosition = i;
                    }
                }

                // 还需要拿id比对一遍 相同id的位置
                for (int i = 0; i < editor.dataMaps.size(); i++) {
                    // Finds the selected item by item_id; a match sets startPage to its total
                    // index and the dots to its page, while each earlier non-matching item sets
                    // startPage to the restored tab's start, so a vanished item falls back to its
                    // tab's first cell.
                    GiftListData giftListData = editor.dataMaps.get(i);
                    if (giftListData != null) {
                        BackpackItem backpackItem = (BackpackItem) giftListData.data;
                        if (backpackItem != null && selectedItem != null) {
                            if (backpackItem.item_id == selectedItem.item_id) {
                                LivingLog.d(TAG, "bindData:giftListData.currentTotalIndex ==" + giftListData.currentTotalIndex);
                                startPage = giftListData.currentTotalIndex;
                                initTotalDot = giftListData.dotPageCount;
                                pagerTotalDot = giftListData.dotPageIndex;
                                break;
                            }
                            startPage = editor.titleConfigs.get(lastTabPosition).startPosition;
                        }
                    }
                }
            } catch (Exception e) {
                // Clears tab, start, title and the selected item.
                resetSelectionState(true);
            }
        } else {
            // The old title is gone, so the tab, start item and selection are dropped.
            resetSelectionState(true);
        }
        LivingLog.d(TAG, "bindData:  mLastTabPosition== " + lastTabPosition);
        // 重新设置一遍tab,没有标题时使用默认标题

        int tabPosition = lastTabPosition;
        // With no titles the tab shows a single default title and the selection is dropped.
        if (editor.titles.isEmpty()) {
            resetSelectionState(true);
            setDefaultTitle();
        } else {
            // The cast requires editor.titles to be an ArrayList.
            tabLayout.setTitles((ArrayList<String>) editor.titles);
            selectedTitle = editor.titles.get(tabPosition);
        }

        // New pages replace the old ones only after the old highlight was cleared at the top of
        // this method.
        pagerAdapter.setItems(results);

        dotLayout.refreshDotList(pagerTotalDot, initTotalDot);
        // startPage is a total index, so dividing by PAGE_SIZE gives the pager item, e.g.
        // startPage 19 shows page 2.
        int selectPage = startPage / PAGE_SIZE;
        LivingLog.d(TAG, "bindData:  mStartPage== " + startPage);
        LivingLog.d(TAG, "bindData:  selectPage== " + selectPage);
        viewPager.setCurrentItem(selectPage);
        // Selected last so the tab matches the page that was just shown.
        tabLayout.setSelectedIndex(tabPosition);
    }

    /**
     * Must be called before any bind; a tab tap moves the pager to the first page of that
     * category, and onPageSelected then sees the tab already matches and does not switch it again.
     */
    public void setTabLayout(GiftTabLayout tabLayout) {
        this.tabLayout = tabLayout;
        this.tabLayout.setOnGiftTabSelectListener(new GiftTabLayout.OnGiftTabSelectListener() {
            @Override
            public void onTabsChanged() {

            }

            @Override
            public void onTabReselected(int position) {

            }

            @Override
            public void onTabSelected(int position) {
                lastTabPosition = position;
                if (dataEditor != null) {
                    viewPager.setCurrentItem(dataEditor.titleConfigs.get(position).startContentPage);
                    notifyTitleSelected(position);
                    selectedTitle = dataEditor.titles.get(position);
                    if (giftPanel != null) {
                        giftPanel.updateBackButtonVisibility(selectedTitle);
                    }
                }
            }
        });
    }

    /**
     * Guards the index against titleConfigs so a tab without a config is ignored, then reports the
     * category's start and size to the item listener.
     */
    private void notifyTitleSelected(int titlePosition) {
        if (itemClickListener != null) {
            if (dataEditor != null && dataEditor.titleConfigs.size() > titlePosition) {
                GiftTitleConfig giftTitleConfig = dataEditor.titleConfigs.get(titlePosition);
                itemClickListener.onTitleSelected(titlePosition, giftTitleConfig.startPosition, giftTitleConfig.realSize, giftTitleConfig.title);
            }
        }
    }


    /**
     * Moves to the first tab and its first page, but resetSelectionState(false) keeps
     * selectedItem; it clears the tab position, start item and title.
     */
    public void resetTabToFirst() {
        // 把目录置成第一个
        tabLayout.setSelectedIndex(0);
        if (dataEditor != null
                && dataEditor.titleConfigs != null
                && dataEditor.titleConfigs.size() > 0) {
            // 跳到第一个目录的首页
            viewPager.setCurrentItem(dataEditor.titleConfigs.get(0).startContentPage);
            // 通知选中更新
            notifyTitleSelected(0);
        }
        // Runs after notifyTitleSelected, so the title stays empty and the first tab is restored
        // on the next bind.
        resetSelectionState(false);
    }

    /**
     * 这个是现有的不更新选中态，保持原先的选中态
     *
     * @param totalPosition
     */
    public void selectPosition(int totalPosition) {
        applySelection(totalPosition, false);
    }

    /**
     * 这个是刷新更新选中态, 保持到这里的选中项
     *
     * @param totalPosition
     */
    public void selectPositionAndRefresh(int totalPosition) {
        applySelection(totalPosition, true);
    }

    /**
     * Marks slot totalPosition % PAGE_SIZE on page totalPosition / PAGE_SIZE and pushes the page
     * to the adapter; it returns early while that page does not exist and, without refreshData,
     * when the position is already selected.
     */
    private void applySelection(int totalPosition, boolean refreshData) {
        final int position = totalPosition / PAGE_SIZE;
        GiftPageData cardData = pagerAdapter.getItem(position);
        if (cardData == null) {
            // 空数据的过程中,直接返回掉
            return;
        }
        // 如果已经选中了这一个,就不需要再走选择的流程了
        if (!refreshData && selectedPosition == totalPosition) {
            return;
        }

        // Selecting on another page first clears the old page's highlight, e.g. moving from 3 to
        // 13 clears page 0 and marks page 1 slot 5; on the same page the new selectIndex replaces
        // the old one.
        if (selectedPosition >= 0 && selectedPosition / PAGE_SIZE != cardData.pageIndex) {
            GiftPageData lastPager = pagerAdapter.getItem(selectedPosition / PAGE_SIZE);
            if (lastPager != null) {
                lastPager.selectIndex = -1;
                lastPager.selectNotify = false;
                // 需要对lastPage的refreshData赋值，true和false通知面板
                lastPager.refreshData = refreshData;
                pagerAdapter.updateDataNotiify(lastPager);
            }
        }

        // selectNotify tells the page to report the selection, which is what sets selectedPosition
        // and selectedItem through the listeners.
        cardData.selectIndex = totalPosition % PAGE_SIZE;
        cardData.selectNotify = true;

        // 需要对当前page的refreshData赋值
        cardData.refreshData = refreshData;
        pagerAdapter.updateDataNotiify(cardData);

    }


    /**
     * 判断道具是否可在当前房间使用,roomids
     *
     * @param item
     * @return
     */
    private boolean isAvailableForRoom(BackpackItem item) {
        // An item is blocked only when it lists room ids and this room's publicroom is not among
        // them; missing feed, item or property data counts as available.
        if (liveFeed == null || item == null || item.user_property == null) {
            return true;
        }
        String publicRoomId = liveFeed.publicroom;
        if (item.user_property.roomIds != null
                && !item.user_property.roomIds.isEmpty()
                && !item.user_property.roomIds.contains(publicRoomId)) {
            return false;
        }

        return true;
    }

    /**
     * Builds a use request for the selected item and routes it: type 2 is used without a receiver,
     * types 3 and 4 open text dialogs, one anchor gives a single use, and several anchors give a
     * multi use with comma-joined ids.
     */
    private void useBackpackItem() {

        // Both the item and its cell are needed, because the cell supplies the position and icon
        // for the success animation.
        if (selectedItem == null || selectedItemView == null) {
            return;
        }
        this.itemLocationX = selectedItemView.getLocationX();
        this.iconView = (SimpleDraweeView) selectedItemView.getIconView();

        this.useBean = new BackpackUseBean();
        useBean.useFrom = "live_zhubo";
        if (this.liveFeed != null) {
            useBean.liveid = liveFeed.relateid;
            this.useBean.publicRoomId = liveFeed.publicroom;
        }

        // Types 2, 3 and 4 need no selected anchor; any other item asks the user to choose a
        // receiver first.
        if (!hasSelectedAnchors()
                && !isType2Item()
                && !isType3Item()
                && !isType4Item()) {
            ToastUtils.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.select_receiver_tip));
            return;
        }

        useBean.platform = 25;
        // The cell is measured again here, since it may have moved since it was selected.
        View targetView = getSelectedView();
        if (targetView != null) {
            selectedItemRect = new Rect();
            targetView.getGlobalVisibleRect(selectedItemRect);
        }

        // receiveType 1 maps to "data_card", every other value to "microphone".
        useBean.receiveChannel = receiveType == 1 ? "data_card" : "microphone";
        // Type 2 is sent with an empty user id, so no receiver is named.
        if (isType2Item()) {
            useBean.userid = "";

            HLog.i(TAG, "BagListPageView--sendItemCard--isHotCard--" + useBean.toString());

            LiveBackpackManager.useItemSingle(useBean, selectedItem, backpackUseListener);
        } else if (isType3Item()) {
            showShoutCardDialog();
        } else if (isType4Item()) {
            showConfressCardDialog();
        } else if (isSingleMicAnchor()) {
            // An anchor whose id cannot be read only logs; nothing is sent.
            if (!TextUtils.isEmpty(getSingleUserId())) {
                useBean.userid = getSingleUserId();
                HLog.i(TAG, "BagListPageView--sendItemCard--SingleUid--" + useBean.toString());

                LiveBackpackManager.useItemSingle(useBean, selectedItem, backpackUseListener);
            } else {
                LivingLog.d(TAG, "useBackItem : getSingleUid is null!");
            }
        } else {
            // e.g. anchors "1" and "2" give userid "1,2"; an empty or failing list only logs.
            if (!TextUtils.isEmpty(getMultiUserIds())) {
                useBean.userid = getMultiUserIds();

                HLog.i(TAG, "BagListPageView--sendItemCard--MultiUid--" + useBean.toString());

                // receiveType为0时发给所有人
                useBean.isSendToAll = (receiveType == 0);
                LiveBackpackManager.useItemMulti(useBean, selectedItem, backpackUseListener);
            } else {
                LivingLog.d(TAG, "useBackItem : getMultiUid is null!");
            }
        }
    }

    /**
     * Created once and reused; the listeners read the useBean and selectedItem fields at click
     * time, so a later use sends with the request and item current then.
     */
    private void showConfressCardDialog() {
        if (null == confressDialog) {
            confressDialog = new ConfressCardDialog(context);

            // Clearing on dismiss stops old text from showing the next time the dialog opens.
            confressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    confressDialog.inputView.setText("");
                }
            });

            confressDialog.closeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    confressDialog.dismiss();
                }
            });

            confressDialog.sendView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Empty text keeps the dialog open with a toast; otherwise the text goes out
                    // with the request and the dialog closes.
                    String text = "";
                    if (confressDialog.inputView.getText() != null) {
                        text = confressDialog.inputView.getText().toString();
                    }

                    if (TextUtils.isEmpty(text)) {
                        ToastUtils.showToast(context, "喊话内容不能为空哦！");
                        return;
                    }

                    useBean.userid = "";
                    useBean.shoutText = text;
                    HLog.i(TAG, "showShoutCardDialog--onClick--sendItemCard--SingleUid--" + useBean.toString());
                    // 走直送的这边直接送
                    LiveBackpackManager.useItemSingle(useBean, selectedItem, backpackUseListener);
                    confressDialog.dismiss();
                }
            });

        }
        confressDialog.show();
    }


    /**
     * Works the same way as the confess dialog, but uses ShoutCardDialog.
     */
    private void showShoutCardDialog() {
        if (null == shoutDialog) {
            shoutDialog = new ShoutCardDialog(context);

            shoutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    shoutDialog.inputView.setText("");
                }
            });

            shoutDialog.closeView.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View v) {
                    shoutDialog.dismiss();
                }
            });

            shoutDialog.sendView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    String text = "";
                    if (shoutDialog.inputView.getText() != null) {
                        text = shoutDialog.inputView.getText().toString();
                    }

                    if (TextUtils.isEmpty(text)) {
                        ToastUtils.showToast(context, "喊话内容不能为空哦！");
                        return;
                    }

                    useBean.userid = "";
                    useBean.shoutText = text;
                    HLog.i(TAG, "showShoutCardDialog--onClick--sendItemCard--SingleUid--" + useBean.toString());

                    // 走直送的这边直接送
                    LiveBackpackManager.useItemSingle(useBean, selectedItem, backpackUseListener);
                    shoutDialog.dismiss();
                }
            });

        }
        shoutDialog.show();
    }


    /**
     * Shared by every use path; result 0 is a success, result 2 asks the user to confirm, and
     * other results do nothing here.
     */
    LiveBackpackManager.BackpackItemUseListener backpackUseListener = new LiveBackpackManager.BackpackItemUseListener() {
        @Override
        public void onUseResult(BackpackUseBean useBean, int result, BackpackItem item, BackpackResultData data) {
            if (result == 0) {
                onItemUseSuccess(item, data);
            } else if (result == 2) {
                showConfirmDialog(data);
            }
        }

        @Override
        public void onBalanceChanged() {
            if (giftPanel != null) {
                giftPanel.refreshBalance();
            }
        }

        @Override
        public void onUseFailed(int type, BackpackItem item, int errno, String erroMsg) {
            // A failure that arrives after the Activity is finishing, or on API 17 and later
            // destroyed, is dropped so no toast or dialog is shown on a closing screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Activity activity = ((Activity) getContext());
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
            } else {
                Activity activity = ((Activity) getContext());
                if (activity.isFinishing()) {
                    return;
                }
            }
            ToastUtils.showToast(context, erroMsg);
            // Besides the toast, errno 2202 also opens the pocket dialog.
            if (errno == 2202) {
                showPocketNotEnoughDialog();
            }
        }
    };


    /**
     * The three type checks are false while nothing is selected.
     */
    private boolean isType4Item() {
        return selectedItem != null && selectedItem.type == 4;
    }

    private boolean isType3Item() {
        return selectedItem != null && selectedItem.type == 3;
    }

    private boolean isType2Item() {
        return selectedItem != null && selectedItem.type == 2;
    }

    /**
     * Joins the anchors' uids with commas; an empty list or any exception while reading them gives
     * null.
     */
    private String getMultiUserIds() {
        try {
            if (selectedMicAnchors != null && !selectedMicAnchors.isEmpty()) {
                StringBuilder multUserIds = new StringBuilder();
                for (int i = 0; i < selectedMicAnchors.size(); i++) {
                    if (i == 0) {
                        multUserIds.append(selectedMicAnchors.get(i).getContent().getAuthor().getUid());
                    } else {
                        multUserIds.append(",").append(selectedMicAnchors.get(i).getContent().getAuthor().getUid());
                    }
                }
                return multUserIds.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the first anchor's uid, or null when the list is empty or reading fails.
     */
    private String getSingleUserId() {
        try {
            if (selectedMicAnchors != null && !selectedMicAnchors.isEmpty()) {
                return selectedMicAnchors.get(0).getContent().getAuthor().getUid();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Turns selectedPosition into page and slot, e.g. 10 gives page 1, slot 2; with no selection
     * it returns null.
     */
    public View getSelectedView() {
        if (selectedPosition >= 0) {
            int positionGroup = selectedPosition / PAGE_SIZE;
            int posInGroup = selectedPosition % PAGE_SIZE;
            return pagerAdapter.getTargetView(positionGroup, posInGroup);
        }
        return null;
    }

    private boolean hasSelectedAnchors() {
        return (selectedMicAnchors != null && !selectedMicAnchors.isEmpty());
    }


    /**
     * Created on first need; after the dialog's action the balance is refreshed.
     */
    private void showPocketNotEnoughDialog() {
        if (this.sendManage == null) {
            this.sendManage = new ProomSendManage();
        }
        this.sendManage.showPocketNotEnoughDialog(getContext(), () -> refreshPanelAfterSend());

    }

    private void refreshPanelAfterSend() {
        if (this.giftPanel != null) {
            this.giftPanel.refreshBalance();
        }
    }

    /**
     * A success refreshes the pocket when the result says so, refetches the backpack to restore
     * the current tab, plays the icon animation from the used cell, then reports one send of the
     * item's price to every selected anchor.
     */
    private void onItemUseSuccess(BackpackItem item, BackpackResultData data) {
        // 口袋类型的道具使用成功后通知面板刷新口袋
        if (TextUtils.equals(data.update_type, UPDATE_TYPE_POCKET)) {
            this.giftPanel.refreshPocket();
        }

        // startPage here is the tab index times PAGE_SIZE; the bind that follows may replace it
        // when the selected item is found again.
        this.startPage = lastTabPosition * PAGE_SIZE;
        fetchBackpackData();

        try {
            if (this.giftPanel != null && this.giftPanel.getBackpackAnimLayer() != null) {
                // The window y of the icon is kept but x is replaced by the position captured
                // before the use, since the grid is being refetched.
                int[] location = new int[2];
                iconView.getLocationInWindow(location);
                location[0] = itemLocationX;
                this.giftPanel.getBackpackAnimLayer().clickBackpackItem(item.icon, location);
            }

            // A missing price or anchor list ends the report; parse errors are caught and logged
            // below.
            long price = Long.parseLong(giftPriceMap.get(item.gift_id));
            if (selectedMicAnchors == null) {
                return;
            }
            if (this.giftPanel != null) {
                int dataSize = selectedMicAnchors.size();
                this.giftPanel.sendGiftSuccess(1, dataSize, price);
            }

        } catch (Exception e) {
            LivingLog.d(TAG, "sendItemCardSuccess error : " + e.getMessage());

            e.printStackTrace();
        }
    }

    // 显示确认窗
    private void showConfirmDialog(BackpackResultData data) {
        // The message text is taken from this result on every call, while the dialog itself is
        // created once.
        confirmData = data;
        // 初始化Dilaog
        if (confirmDialog == null) {
            confirmDialog = new ItemCardConfirmDialog(getContext(), R.style.confirm_dialog_style);
            confirmDialog.setOnClickBtnListener(new OnClickBtnListener() {

                @Override
                public void onClickOk() {
                    // Confirming resends the same request with the server's verify code, choosing
                    // single or multi use by the current anchor count.
                    useBean.verifyCode = confirmData.verify_code;
                    if (isSingleMicAnchor()) {
                        LiveBackpackManager.useItemSingle(useBean, selectedItem, backpackUseListener);
                    } else {
                        LiveBackpackManager.useItemMulti(useBean, selectedItem, backpackUseListener);
                    }
                }

                @Override
                public void onClickCheck(boolean checked) {
                    // The checkbox sets isShowConfirmDialog to "1" when checked, "0" when not, and
                    // is sent with the resend.
                    useBean.isShowConfirmDialog = checked ? "1" : "0";
                }

                @Override
                public void onClickCancel() {
                }
            });
        }
        confirmDialog.setShowCheck(true);
        confirmDialog.setMessage(data.dialog.msg);
        confirmDialog.show();
    }

    /**
     * 多人赠送之后,更新背包数据,并且需要清空选中态
     */
    private void resetAfterMultiUse() {
        // Unlike a single use, the selected item is dropped before the refetch, so the bind
        // restores only the tab.
        this.startPage = lastTabPosition * PAGE_SIZE;
        this.selectedItem = null;
        LivingLog.d(TAG, "updateBackpackItemsAfterMultiUse: ==mStartPage==" + startPage);
        fetchBackpackData();
    }

    /**
     * 判断当前目录下页签的满足多集齐发送的目录
     */
    public boolean isCategoryClusterable(String currentCategory) {
        // A category qualifies when at least one item has 5 or more free units and the free units
        // add up to at least 10: items with 5 and 5 qualify, items with 3, 3, 3 and 3 (sum 12) do
        // not; an unknown or empty category gives false.
        List<BackpackItem> currentCategoryItems = categoryItems.get(currentCategory);
        boolean hasHundredItem = false;
        int sumCount = 0;
        boolean isClusterable = true;


        if (currentCategoryItems != null && !currentCategoryItems.isEmpty()) {
            for (BackpackItem item : currentCategoryItems) {
                if (item.user_property != null) {
                    if (item.user_property.free_num >= 5) {
                        hasHundredItem = true;
                    }
                    sumCount += item.user_property.free_num;
                }
            }
        }

        // 触发集齐礼物规则
        if (!hasHundredItem || sumCount < 10) {
            isClusterable = false;
        }

        return isClusterable;
    }

    /**
     * Empty when there are no categories or the only category has no items; two or more categories
     * show the content even if all of them are empty.
     */
    private void updateEmptyState(@NonNull Map<String, List<BackpackItem>> dataMaps) {
        if (!dataMaps.isEmpty()) {
            if (dataMaps.size() == 1) {
                List<BackpackItem> dataList = dataMaps.values().iterator().next();
                if (dataList == null || dataList.isEmpty()) {
                    showEmptyState();
                } else {
                    hideEmptyState();
                }
            } else {
                hideEmptyState();
            }
        } else {
            showEmptyState();
        }
    }

    public BackpackData getBackpackData() {
        return this.backpackData;
    }

    /**
     * Clears the cluster selection on every cluster item, then sorts the given list by
     * BackpackItem's natural order.
     */
    private void sortClusterItems(List<BackpackItem> items) {
        if (clusterSendItems != null && !clusterSendItems.isEmpty()) {
            for (BackpackItem item : clusterSendItems) {
                item.isClusterSelected = false;
            }
        }

        // The list is a copy from getCurrentCategoryItems, so sorting does not change the order in
        // categoryItems or the grid.
        Collections.sort(items);
    }

    /**
     * Also resets the tabs to the default title and updates the panel with the current price.
     */
    private void showEmptyState() {
        ViewUtils.setVisible(emptyView);
        ViewUtils.setInvisible(contentLayout);
        setDefaultTitle();
        notifyGiftPanel();
    }

    /**
     * Uses a single localized title so the tab layout is never left without one.
     */
    private void setDefaultTitle() {
        ArrayList<String> defaults = new ArrayList<>();
        defaults.add(BaseApplication.getContext().getString(R.string.bag_default_title));
        tabLayout.setTitles(defaults);
        selectedTitle = defaults.get(0);
    }

    private void hideEmptyState() {
        ViewUtils.setGone(emptyView);
        ViewUtils.setVisible(contentLayout);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Checking first avoids unregistering a subscriber that release already removed.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    /**
     * Exactly one anchor means a single use; zero or several fall through to the multi path.
     */
    private boolean isSingleMicAnchor() {
        return selectedMicAnchors != null && selectedMicAnchors.size() == 1;
    }

    /**
     * Only initItemListener implements this; the pager adapter's GiftPageListener hands its events
     * here with total indexes.
     */
    public interface BagItemClickListener {
        /**
         * 这个方法拦截了 对于adapter 里面对items onClick的调用，将点击事件转发到外部进行处理
         *
         * @param pos   实际下标
         * @param data  实际数据
         * @param cache 点击的视图
         */
        void onItemClick(int pos, Object data, View cache);

        /**
         * 这个方法拦截了 对于adapter 里面对items 选择状态的回调
         *
         * @param pos        实际下标
         * @param isSelected 是否是选中态
         * @param data       实际数据
         * @param cache      对应的视图
         */
        void onItemSelected(int pos, boolean isSelected, Object data, View cache);

        /**
         * 这个方法拦截了 对于viewHolder的事件回调,
         *
         * @param pos   实际下标
         * @param data  实际数据
         * @param cache 视图的内容,方便外部更新
         */
        void onItemViewInit(int pos, Object data, View cache);

        // ============下面是title里面的事件，不是adapter===========

        /**
         * 目录项选中的回调
         *
         * @param titlePos  实际目录下标
         * @param startPos  开始位置的下标
         * @param realSize  实际数量
         * @param titleName 实际文本
         */
        void onTitleSelected(int titlePos, int startPos, int realSize, String titleName);

        /**
         * 内容显示创建内容Holder的时候的处理逻辑
         *
         * @return 内容的视图holder
         */
        ItemViewHolder<Object> getContentHolder();
    }

    /**
     * Set by the owner to hear selection changes after this view has updated its own state.
     */
    public interface OnBagListPageViewListener {
        void onItemSelected(int totalPosition, boolean isSelected, Object data, View cache);
    }


    /**
     * True when no item in the current backpack can be used in this room.
     */
    public boolean isClusterListEmpty() {
        return this.clusterSendItems.isEmpty();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClusterSendEvent clusterSendEvent) {
        // A result of 0 hides the popup, refetches the backpack with the selection cleared, and
        // reports the summed price as one send to one receiver.
        if (clusterSendEvent.getResult() == 0) {
            if (clusterSendPopup != null) {
                clusterSendPopup.hidePopupView();
            }
            // 更新背包数据信息,做一次全更新，拿数据显示一遍
            resetAfterMultiUse();

            // -1 means a price could not be read, and then nothing is reported.
            long itemTotalPrices = calculateClusterTotal(clusterSendEvent);
            if (itemTotalPrices != -1 && this.giftPanel != null) {
                this.giftPanel.sendGiftSuccess(1, 1, itemTotalPrices);
            }
        }
    }


    // 集齐发送计算金额
    private long calculateClusterTotal(ClusterSendEvent clusterSendEvent) {
        // Sums price times count for each item, e.g. price "10" with num 3 and price "5" with num
        // 2 give 40; any failure returns -1.
        long itemTotalPrices = 0;
        try {
            for (int i = 0; i < clusterSendEvent.getItems().size(); i++) {
                int num = clusterSendEvent.getItems().get(i).getNum();
                String gift_id = clusterSendEvent.getItems().get(i).getGift_id();

                itemTotalPrices = itemTotalPrices + (Long.parseLong(giftPriceMap.get(gift_id)) * num);
            }
        } catch (Exception e) {
            LivingLog.d(TAG, e.getMessage());
            itemTotalPrices = -1;
        }
        return itemTotalPrices;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SendCardBean sendCardBean) {
        if (sendCardBean != null) {
            HLog.i(TAG, "BagListPageView onEventMainThread--sendSingleBackItemCard--SendCardBean:ItemId:" + sendCardBean.getItemId() + ",AnchorId:" + sendCardBean.getAnchorId());
        } else {
            HLog.i(TAG, "BagListPageView onEventMainThread--sendSingleBackItemCard--null");
        }

        // Sets the free gift bubble flag, then sends the card for the given item and anchor in
        // this room.
        PreferenceManagerLite.putBoolean("is_show_free_gift_bubble", true);
        LiveBackpackManager.sendItemCard(sendCardBean.getItemId(), sendCardBean.getAnchorId(), liveFeed.relateid, liveFeed.publicroom);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String event) {
        // Only the two event names declared above are handled; other strings are ignored.
        if (TextUtils.equals(event, EVENT_HIDE_DIALOG)) {
            if (clusterSendPopup != null) {
                clusterSendPopup.hidePopupView();
            }
        } else if (TextUtils.equals(event, EVENT_SHOW_NOT_ENOUGH_POCKET_DIALOG)) {
            showPocketNotEnoughDialog();
        }
    }

    /**
     * Clears tab, start item and title; the flag decides whether the selected item is also
     * forgotten, which decides whether the next bind can restore it.
     */
    private void resetSelectionState(boolean resetSelectionItem) {
        lastTabPosition = 0;
        startPage = 0;
        selectedTitle = "";
        if (resetSelectionItem) {
            selectedItem = null;
        }
    }


    public void setLiveFeed(LiveFeed liveFeed) {
        this.liveFeed = liveFeed;
    }

    /**
     * 1 sends on the data card channel; 0 makes multi use go to all.
     */
    public void setReceiveType(int receiveType) {
        this.receiveType = receiveType;
    }

    /**
     * Stores the list as given and logs the readable uids; entries without content or author are
     * skipped only in the log.
     */
    public void setSelectedMicAnchors(List<ContentsBean> selectedMicAnchors) {
        this.selectedMicAnchors = selectedMicAnchors;
        String userids = "";
        if (selectedMicAnchors != null && selectedMicAnchors.size() > 0) {
            for (ContentsBean contentsBean : selectedMicAnchors) {
                if (contentsBean != null) {
                    if (contentsBean.getContent() != null) {
                        if (contentsBean.getContent().getAuthor() != null) {
                            userids = userids + contentsBean.getContent().getAuthor().getUid() + ",";
                        }
                    }
                }
            }
        }
        HLog.i(TAG, "BagListPageView--setSelectedMicAnchorList--userids：" + userids);
    }

    // 显示集齐赠送弹窗
    public void showClusterSendPopup() {
        // Without an anchor, only a type 2 selection may open the popup; otherwise it needs at
        // least one usable item in the current tab.
        if (!hasSelectedAnchors() && !isType2Item()) {
            return;
        }
        List<BackpackItem> clusterItems = getCurrentCategoryItems();
        if (clusterItems == null || clusterItems.isEmpty()) {
            return;
        } else {
            sortClusterItems(clusterItems);
        }

        Bundle bundle = new Bundle();
        // For other types the popup receives the first anchor's author.
        if (!isType2Item()) {
            bundle.putParcelable("AuchorBean", selectedMicAnchors.get(0).getContent().getAuthor());
        }
        bundle.putParcelable("LiveFeed", liveFeed);

        if (receiveType == 1) {
            bundle.putString("receive_channel", "data_card");
        } else {
            bundle.putString("receive_channel", "microphone");
        }

        // The popup gets the sorted items of the current tab, the feed and the channel, and is
        // shown as a dialog.
        clusterSendPopup = Popup.with((Activity) getContext())
                .bundle(bundle)
                .data(clusterItems)
                .clz(ClusterSendProvider.class)
                .asDialog().apply();
        clusterSendPopup.showPopupView();

    }

    private List<BackpackItem> getCurrentCategoryItems() {
        // Copies the current tab's items, leaving out nulls and types 3 and 4, into a new list; an
        // unknown tab gives an empty list.
        List<BackpackItem> currentItems = new ArrayList<>();
        if (categoryItems != null) {
            List<BackpackItem> newItems = categoryItems.get(selectedTitle);
            if (newItems != null) {
                for (int i = 0; i < newItems.size(); i++) {
                    BackpackItem item = newItems.get(i);
                    // 喊话卡和表白卡不参与集齐发送
                    if (item != null && item.type != 3 && item.type != 4) {
                        currentItems.add(item);
                    }
                }
            }
        }
        return currentItems;
    }

    /**
     * Read when an item is selected, used or cluster sent.
     */
    public void setGiftPriceMap(Map<String, String> giftPriceMap) {
        this.giftPriceMap = giftPriceMap;
    }

    /**
     * Receives price updates, balance refreshes, animations and back button state.
     */
    public void setGiftPanel(ProomGiftPanelView proomGiftPanelView) {
        giftPanel = proomGiftPanelView;
    }

    /**
     * Clicked on the first reach of the pager's left edge.
     */
    public void setLeftSideView(View leftSider) {
        leftSideView = leftSider;
    }

    public void setOnBagListPageViewListener(OnBagListPageViewListener listener) {
        this.pageListener = listener;
    }

    /** Set while the panel shows the gift tab instead of the bag. */
    public static boolean isHidden;
    private LiveGiftPanelSendView sendView;
    private int selectedAnchorIndex;

    /** The gift tab's send button, shared by the bag. */
    public void setSendView(LiveGiftPanelSendView sendView) {
        this.sendView = sendView;
    }

    /** The index of the chosen anchor among the panel's anchors. */
    public void setSelectIndex(int index) {
        this.selectedAnchorIndex = index;
    }

    /** No item is chosen: the back button has nothing to go back from. */
    public boolean isTopLevel() {
        return selectedItem == null;
    }

    /** Clears the selected item's highlight on its page and forgets its position. */
    private void clearSelectedPosition() {
        // Clears the highlight on the page that holds selectedPosition; if that page no longer
        // exists only the position is reset.
        if (selectedPosition >= 0) {
            GiftPageData pageData = pagerAdapter.getItem(selectedPosition / PAGE_SIZE);
            if (pageData != null) {
                pageData.selectIndex = -1;
                pageData.selectNotify = false;

                pagerAdapter.updateDataNotiify(pageData);
            }
        }
        // 清除选中位置
        selectedPosition = -1;
    }

    /** The chosen item is given up. */
    public void goBack() {
        // Drops the highlight, the tab state and the selected item, then updates the panel;
        // giftPrice keeps its last value.
        clearSelectedPosition();
        resetSelectionState(true);
        notifyGiftPanel();
    }

    /**
     * Lets the owner unregister before detach; the check makes a second call harmless.
     */
    public void release() {
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

}
