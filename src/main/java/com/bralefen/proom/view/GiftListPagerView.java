/*
 * Shows the live-room gift panel as pages of eight gifts with category tabs, page dots, a balance
 * bar and a send button, and sends the selected gift. Gift lists arrive through the shared
 * GiftManagerCache callback and are split per category into a DataEditor; when a free gift is
 * present, ProomGiftListHelper is asked for its free info, and onGiftFreeInfoUpdated rebuilds the
 * editor with that gift at the front. setDataEditor turns the editor into pages and keeps the
 * current page and selection across reloads. Selection, tab, wallet-bar and send state live in
 * shared fields such as selectedPosition, currentPage, isSpecialGiftSelected and burstsBean. The
 * host must call setTabLayout, setTabContainer and setPanelView before the first list is applied,
 * because setDataEditor uses all three.
 */
package com.bralefen.proom.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.HLog;
import com.engine.utils.JSONUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.CommonJumpData;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.gift.GiftBaseCache;
import com.bralefen.detail.gift.GiftBurstsBean;
import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.gift.GiftPanelAnimManager;
import com.bralefen.detail.gift.ProomGiftRepeatTimer;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftFreeInfoBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.list.Category;
import com.bralefen.detail.gift.model.list.GiftListBean;
import com.bralefen.detail.gift.send.GiftAnimBuildData;
import com.bralefen.detail.gift.views.GiftBaseViewPager;
import com.bralefen.live.layout.bean.ContentsBean;
import com.bralefen.main.home.bean.CommonJumpUtils;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.payment.PaymentDialogActivity;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.proom.manage.ProomGiftListHelper;
import com.bralefen.proom.manage.ProomSendManage;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.utils.rx.RxUtils;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.wallet.WalletManager;
import com.bralefen.yuewan.adapter.GiftPanelViewHolder;
import com.bralefen.yuewan.bean.WidgetViewBean;
import com.bralefen.yuewan.bean.eventmessage.ShowFreeGiftPopBean;
import com.bralefen.yuewan.gift.baseList.GiftListData;
import com.bralefen.yuewan.gift.baseList.GiftListDotLayout;
import com.bralefen.yuewan.gift.baseList.GiftListPageHolder;
import com.bralefen.yuewan.gift.baseList.GiftListView;
import com.bralefen.yuewan.gift.baseList.GiftNormalPageAdapter;
import com.bralefen.yuewan.gift.baseList.GiftNormalViewPager;
import com.bralefen.yuewan.gift.baseList.GiftPageData;
import com.bralefen.yuewan.gift.baseList.GiftPageListener;
import com.bralefen.yuewan.gift.baseList.GiftTitleConfig;
import com.bralefen.yuewan.view.LiveGiftPanelSendView;
import com.pelmevio.guard.dialog.GuardDialogManager;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.components.support.RxFragmentActivity;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class GiftListPagerView extends LinearLayout implements View.OnClickListener, ProomGiftListHelper.ProomGiftListCallBack {
    public static final String TAG = "GiftListPagerView";
    public static final int MAX_GIFT_ID_VALUE = 697;
    public static final int TIMEOUT_MS = 3000;
    private Context context;
    private GiftNormalViewPager viewPager;
    private GiftNormalPageAdapter pageAdapter;
    private GiftListDotLayout dotLayout;
    public GiftModel selectedGift;
    public LiveGiftPanelSendView sendView;
    private LinearLayout payEntryLayout;
    private TextView balanceText;
    private TextView tipText;
    private SimpleDraweeView walletIconView;
    private SimpleDraweeView coinIconView;
    private LinearLayout walletLayout;
    private TextView walletBalanceText;
    private SimpleDraweeView adImageView;
    private LinearLayout contentLayout;
    private GiftTabLayout tabLayout;
    public int tabIndex;
    /**
     * True when the shown page or tab starts with a gift whose gift_type is 1; it switches the
     * balance bar to the pets wallet and makes the pay entry ignore clicks.
     */
    private boolean isSpecialGiftSelected;
    /**
     * Static, so it is shared by every instance: the first right-edge overscroll in the process
     * consumes it, and only code that sets it back to true can re-arm the auto click.
     */
    public static boolean canAutoSelectRightSide = true;

    private String roomType = "live";
    private int pageSize = 25;
    private GiftListView.DataEditor dataEditor;
    /**
     * Index of the pager page currently shown; setDataEditor shifts it when a reload changes the
     * number of pages.
     */
    private int currentPage;
    /**
     * Index of the selected gift counted across all pages, so it divides by 8 into page and slot;
     * -1 means no selection.
     */
    private int selectedPosition = -1;
    private GiftItemClickListener itemClickListener;
    private Object selectedItemData;
    private OnItemClickGiftListener giftClickListener;
    /**
     * Every gift from every category of the last list, free gifts included; rebuilt on each list
     * update and exposed through getAllGifts.
     */
    private List<GiftModel> allGifts = new ArrayList<>();
    /**
     * Gift id to its property.descexp text (null when the gift has no property), rebuilt from
     * gitInfoMap on each list update.
     */
    private Map<String, String> giftDescMap = new HashMap<>();
    private OnGiftViewListener giftViewListener;
    private GiftPanelViewHolder panelViewHolder;
    public GiftCustomRepeatBean repeatBean;
    public GiftBurstsBean burstsBean = new GiftBurstsBean();
    public boolean unusedFlag;
    private int pendingCount = 0;
    /**
     * Seconds left on the handler-driven send countdown; each MSG_COUNTDOWN message shows the
     * value, then decrements it.
     */
    public int countdownSeconds = 0;
    public static final int MSG_COUNTDOWN = 600;
    private Disposable countdownDisposable;
    public WeakHandler handler;
    private final int iconWidth = DensityUtil.dp2px(42.0f);
    private final int iconHeight = DensityUtil.dp2px(42.0f);
    private int totalFrozenTime;
    private int frozenTime;
    private String relateId;
    private String freeToken;
    private String freeGiftId;
    /**
     * Set to true by every non-zero countdown emission and reset to false when the free countdown
     * ends; sendGift refuses a free gift with no count left while it is true.
     */
    private boolean freeCountdownFinished;
    private List<String> extraGiftIds;
    private View emptyView;
    private View rightSideTarget;
    /**
     * Models added to the front of freeCategory by addExtraGifts; kept so removeExtraGifts can
     * take exactly these out again before the next insert.
     */
    private List<GiftModel> extraGifts = new ArrayList<>();
    private int screenWidth;
    private int panelWidth;
    private LinearLayout tabContainer;
    private boolean hasFreeGift;
    private GiftListBean giftListBean;
    private int freeGiftCount = 0;
    private Category freeCategory;

    private GuardDialogManager guardDialogManager = null;
    private List<ContentsBean> contents;
    private int contentsIndex;
    private LiveFeed liveFeed;
    private boolean isAttached;
    public ProomSendManage sendManager;
    public ProomGiftPanelView panelView;

    private ProomGiftRepeatTimer repeatTimer;
    /**
     * One-shot flag read by the next updateSelectedGift and passed to the send view, then cleared.
     */
    private boolean repeatSelectPending;

    public GiftListPagerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor funnels into this three-argument form, so init runs exactly once per
        // instance.
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The isRegistered check keeps a second init or re-registration from throwing in EventBus;
        // release undoes the registration.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        screenWidth = DisplayUtils.getScreenWidth();
        inflate(context, R.layout.fb, this);
        setOrientation(LinearLayout.VERTICAL);
        contentLayout = (LinearLayout) findViewById(R.id.xi);
        viewPager = (GiftNormalViewPager) findViewById(R.id.oC);
        dotLayout = (GiftListDotLayout) findViewById(R.id.oA);
        sendView = (LiveGiftPanelSendView) findViewById(R.id.oV);
        payEntryLayout = (LinearLayout) findViewById(R.id.oU);
        payEntryLayout.setOnClickListener(this);
        balanceText = (TextView) findViewById(R.id.oP);
        tipText = (TextView) findViewById(R.id.hZ);
        coinIconView = (SimpleDraweeView) findViewById(R.id.pS);
        walletLayout = (LinearLayout) findViewById(R.id.pQ);
        walletBalanceText = (TextView) findViewById(R.id.pR);
        walletIconView = (SimpleDraweeView) findViewById(R.id.El);
        walletIconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(WalletManager.petUrl) && !TextUtils.isEmpty(WalletManager.petPic)) {
                    JumpUtils.H5Inner.open(WalletManager.petUrl).setShare(false).launch();
                }
            }
        });
        adImageView = (SimpleDraweeView) findViewById(R.id.oX);
        emptyView = findViewById(R.id.dj);

        // Set here rather than in onAttachedToWindow, so the list callback treats the view as live
        // from construction until onDetachedFromWindow clears it.
        isAttached = true;

        ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
        if (lp != null) {
            // Room for two rows of quarter-screen cells plus 20dp; for example a 1080px-wide
            // screen gives 1080 / 4 * 2 = 540px plus 20dp. Integer division drops any remainder
            // before doubling.
            lp.height = (screenWidth / 4 * 2) + DensityUtil.dp2px(20.0f);
            viewPager.setLayoutParams(lp);
        }

        sendManager = new ProomSendManage(new ProomSendManage.OnProomSendListener() {
            @Override
            public void onSendResult(boolean sendSuccess) {
                // Only a successful send starts the 30-second repeat timer; a failure leaves the
                // send view as it was.
                startSendCountdown(sendSuccess);
            }

            @Override
            public void onSendSuccess(GiftModel giftModel, long number, GiftModel selectedGift, int rightCount) {
                // The send result carries the new balance, so the bar updates without a wallet
                // reload.
                updateBalance(number);
                giftViewListener.onGiftSent(selectedGift, repeatBean, burstsBean, rightCount);
                postGiftAnim(giftModel);

                if (giftModel.isFreeGift()) {
                    freeToken = "";
                    // The frozen-minutes bubble appears only for a gift whose free info is marked
                    // new and whose remaining count equals the amount just sent; for example 3
                    // left and 3 sent gives 0.
                    if (giftModel.getGiftFreeInfoBean() != null && giftModel.getGiftFreeInfoBean().getIsNew() == 1 && giftModel.getGiftFreeInfoBean().getGiftCnt() - rightCount == 0) {
                        panelView.showBubbleMinutes(giftModel.getGiftFreeInfoBean().getTotalFrozenTime());
                    }
                    // The token is cleared first, so the refresh asks for a new token, and
                    // updateState true makes onGiftFreeInfoUpdated pick slot 0 when the free gift
                    // is still shown.
                    ProomGiftListHelper.requestFreeGiftInfo(relateId, selectedGift, freeToken, true, giftListBean, GiftListPagerView.this, null);
                }
            }

            @Override
            public void onSendFailed(String type, int code, String msg, String extra, JSONObject data) {
                ToastUtils.show(getContext(), msg);
                // Any failure reloads the panel info, so the balance and widget come back in line
                // with the server before one of the dialogs below opens.
                loadGiftPanel();

                // Code 2202 opens the balance dialog; choosing to pay hides the whole panel.
                if (code == 2202 && sendManager != null) {
                    sendManager.showNoEnoughBalanceDialog(getContext(), new ProomSendManage.NoEnoughBalanceDialogListener() {
                        @Override
                        public void onClickPay() {
                            if (panelView != null) {
                                panelView.hidePanel();
                            }
                        }
                    });
                }

                // Code 2217 opens the pets dialog, whose pay action follows the jump data in the
                // failure payload.
                if (code == 2217 && sendManager != null) {
                    sendManager.showNoEnoughPetsDialog(getContext(), new ProomSendManage.NoEnoughBalanceDialogListener() {
                        @Override
                        public void onClickPay() {
                            try {
                                CommonJumpData cdata = null;
                                // The jump target is read from data.data.pets as a CommonJumpData
                                // JSON string; the room and author ids are added so the jump has
                                // live context. Any parse or jump error is only logged, and the
                                // panel is hidden either way.
                                JSONObject obtain = data.optJSONObject("data");
                                if (obtain != null) {
                                    cdata = JSONUtils.fromJson(obtain.optString("pets"), CommonJumpData.class);
                                }
                                if (cdata != null) {
                                    if (liveFeed != null) {
                                        cdata.data.put("liveid", liveFeed.relateid);
                                        cdata.data.put("authorid", liveFeed.author == null ? "" : liveFeed.author.uid);
                                    }
                                    CommonJumpUtils.getInstance().jump(context, cdata);
                                }
                            } catch (Exception e) {
                                HLog.log(TAG, "NoEnoughBalancePets onClickPay" + e.getMessage());
                            }

                            if (panelView != null) {
                                panelView.hidePanel();
                            }
                        }
                    });
                }

                // A non-empty extra is treated as an author uid: the guard dialog is created on
                // first need and reused, and the avatar comes from the matching entry in contents,
                // or null when none matches.
                if (!TextUtils.isEmpty(extra)) {
                    if (guardDialogManager == null) {
                        guardDialogManager = new GuardDialogManager(context);
                    }
                    guardDialogManager.showOpenDialog(extra, "", findAvatarUrl(extra), false);
                }
            }
        });
        pageAdapter = new GiftNormalPageAdapter(screenWidth, new GiftPageListener() {
            @Override
            public void onItemClick(int position, GiftListData item, View view) {
                if (itemClickListener != null) {
                    // Clicks are reported with the item's index across all pages, not its slot on
                    // the page.
                    itemClickListener.onItemClick(item.currentTotalIndex, item.data, view);
                }
                if (giftClickListener != null) {
                    giftClickListener.onGiftClicked(item.data);
                }
            }

            @Override
            public void OnItemSelected(boolean isSelected, GiftPageData data, GiftListData item, View view) {
                if (isSelected) {
                    // The adapter's selection is mirrored here so selectGiftItem and setDataEditor
                    // can clear or restore it by total index.
                    selectedItemData = item.data;
                    selectedPosition = item.currentTotalIndex;
                } else {
                    selectedItemData = null;
                    selectedPosition = -1;
                }
                if (itemClickListener != null) {
                    itemClickListener.onItemSelected(item.currentTotalIndex, isSelected, item.data, view);
                }
            }


            @Override
            public void onItemViewInit(int curItem, GiftListData item, View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemViewInit(item.currentTotalIndex, item.data, view);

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
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(new GiftBaseViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageAdapter.getItem(currentPage);
                GiftPageData data = pageAdapter.getItem(position);
                // The flag is reset on every page change and set only when the first gift of the
                // new page has gift_type 1, so a page that mixes types follows its first gift.
                isSpecialGiftSelected = false;
                if (data != null) {
                    GiftModel first = (GiftModel) data.datas.get(0).data;
                    if (first != null && first.gift_type == 1) {
                        isSpecialGiftSelected = true;
                    }
                }

                refreshWalletBar();

                // currentPage is updated after the wallet refresh; the tab and dots are then
                // synced to the title and dot indices stored on the page.
                currentPage = position;
                if (data != null) {
                    tabLayout.setSelectedIndex(data.titleIndex);
                    dotLayout.refreshDotList(data.dotIndex, data.dotCount);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        viewPager.setOnSideListener(new GiftNormalViewPager.onSideListener() {
            @Override
            public void onRightSide() {
                if (canAutoSelectRightSide) {
                    canAutoSelectRightSide = false;
                    // rightSideTarget must be set through setRightSideTarget before the user can
                    // overscroll to the right edge, since it is dereferenced here.
                    rightSideTarget.callOnClick();
                }
            }

            @Override
            public void onLeftSide() {
            }
        });
        initItemClickListener();

        handler = new WeakHandler(new WeakHandler.IHandler() {
            @Override
            public void handleMessage(Message msg) {
                // Countdown loop: while seconds remain it disables send, shows the number with a
                // suffix, decrements and re-posts itself one second later; at zero it re-enables
                // send. For example, starting at 3 it shows 3, 2, 1, then enables the button
                // showing 0.
                if (msg.what == MSG_COUNTDOWN) {
                    if (countdownSeconds > 0) {
                        sendView.setSendEnabled(false);
                        sendView.updateSendText(countdownSeconds + StringUtils.getFormattedString(R.string.eo));
                        countdownSeconds--;
                        handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                    } else {
                        sendView.setSendEnabled(true);
                        sendView.updateSendText(countdownSeconds + StringUtils.getFormattedString(R.string.ey));
                        handler.removeMessages(MSG_COUNTDOWN);
                    }
                }
            }
        }, Looper.getMainLooper());

        // The cache holds a single callback, so the most recently built panel is the one that
        // receives list updates.
        GiftManagerCache.getInstance().setUpdateCallBack(updateCallBack);
        // Panel info (balance, widget) is requested at once; the gift list itself only arrives
        // when loadGiftList or another caller fills the cache.
        loadGiftPanel();
    }

    public GiftListPagerView(Context context) {
        this(context, null);
    }

    public GiftListPagerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Removing first keeps the operation idempotent: calling it again, or with a changed id list,
     * never leaves earlier extras behind.
     */
    private void applyExtraGifts() {
        removeExtraGifts();
        if (extraGiftIds != null && extraGiftIds.size() > 0) {
            addExtraGifts();
        }
    }

    /**
     * Ids are looked up in the last gift list's gitInfoMap; ids with no entry are skipped. Found
     * models are inserted as a block at the front of freeCategory in id order, so freeCategory
     * must already be set, which the category-"39" branch of the list callback ensures.
     */
    private void addExtraGifts() {
        for (int i = 0; i < extraGiftIds.size(); i++) {
            GiftModel giftModel;
            if (giftListBean != null && giftListBean.gitInfoMap != null && (giftModel = giftListBean.gitInfoMap.get(extraGiftIds.get(i))) != null) {
                Log.i("gift-preload", "composeData, platform--addZhuanshuGift--tagImage1:" + (giftModel.property == null ? null : giftModel.property.tagImage));
                extraGifts.add(giftModel);
            }
        }
        if (extraGifts != null && extraGifts.size() > 0) {
            freeCategory.giftModels.addAll(0, extraGifts);
        }
    }

    /**
     * removeAll compares by equals, so it takes out the same models addExtraGifts inserted; the
     * tracking list is then emptied for the next insert.
     */
    private void removeExtraGifts() {
        if (freeCategory != null && freeCategory.giftModels != null) {
            freeCategory.giftModels.removeAll(extraGifts);
        }
        if (extraGifts != null) {
            extraGifts.clear();
        }
    }

    public void setGiftClickListener(OnItemClickGiftListener listener) {
        giftClickListener = listener;
    }

    /**
     * Recomputes the special-gift flag from the first gift of the first page of the selected tab.
     * The check runs only when an item listener is set and the tab index is in range; otherwise
     * the flag stays false and the bar shows the normal balance.
     */
    private void updateTabState(int currentIndex) {
        isSpecialGiftSelected = false;
        if (itemClickListener != null) {
            if (dataEditor != null && dataEditor.titleConfigs.size() > currentIndex) {
                GiftTitleConfig titleConfig = dataEditor.titleConfigs.get(currentIndex);
                if (titleConfig != null) {
                    List<GiftPageData> pages = null;
                    if (pageAdapter != null) {
                        pages = pageAdapter.getDatas();
                    }
                    if (pages != null) {
                        GiftPageData data = pages.get(titleConfig.startContentPage);
                        if (data != null) {
                            GiftModel first = (GiftModel) data.datas.get(0).data;
                            if (first != null && first.gift_type == 1) {
                                isSpecialGiftSelected = true;
                            }
                        }
                    }
                }
            }
        }
        refreshWalletBar();
    }

    private void refreshWalletBar() {
        // The special branch shows the pets balance and the wallet row, loads the wallet picture
        // only when one is configured, and falls back to a bundled coin drawable when no pet icon
        // URL is set.
        if (isSpecialGiftSelected) {
            updateBalance(MyWalletCache.getPetsBalance());
            tipText.setVisibility(GONE);
            balanceText.setVisibility(GONE);
            walletLayout.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(WalletManager.petPic)) {
                FrescoImageLoader.getInstance().loadImage(walletIconView, WalletManager.petPic);
                walletIconView.setVisibility(VISIBLE);
            } else {
                walletIconView.setVisibility(GONE);
            }

            if (!TextUtils.isEmpty(WalletManager.petIcon)) {
                FrescoImageLoader.getInstance().loadImage(coinIconView, WalletManager.petIcon);
            } else {
                FrescoImageLoader.getInstance().loadResource(coinIconView, R.drawable.rn);
            }
        } else {
            updateBalance(MyWalletCache.getBalance());
            tipText.setVisibility(VISIBLE);
            balanceText.setVisibility(VISIBLE);
            walletLayout.setVisibility(GONE);
            walletIconView.setVisibility(GONE);
        }
    }

    /**
     * Builds the fly-to-screen animation for a sent gift and posts it on the event bus. A gift
     * that does not support repeat sending sets flag; when the sent gift is the one still
     * selected, the animation is marked multi and clipped to the rect last stored in
     * GiftPanelAnimManager. The start and end rects come from panelView, so panelView must be set.
     */
    private void postGiftAnim(GiftModel model) {
        boolean isCoincidence = !model.isSupportRepeatSendGift();
        updateGiftAnimRect(getTargetView());
        boolean isMultiShot = selectedGift != null && TextUtils.equals(selectedGift.giftid, model.giftid);
        Rect clipRect = null;
        if (isMultiShot) {
            clipRect = GiftPanelAnimManager.getInstance().getAnimRect();
        }

        GiftAnimBuildData data = new GiftAnimBuildData();
        data.width = iconWidth;
        data.height = iconHeight;
        data.name = model.icon;
        data.id = UserUtils.getUserId();
        data.multi = isMultiShot;
        data.clipRect = clipRect;
        data.flag = isCoincidence;
        data.startRect = panelView.proomGiftModel.getStartRect(data.id, data.tag);
        data.endRect = panelView.proomGiftModel.getEndRect(data.tag);
        EventBusManager.getInstance().getEventBus().post(data);
    }

    public View getTargetView() {
        // Returns null when nothing is selected; otherwise page and slot come from the total
        // index, for example 19 gives page 2, slot 3.
        if (selectedPosition >= 0) {
            // eight gifts per page
            int positionInPage = selectedPosition / 8;
            int itemIndexInPage = selectedPosition % 8;
            return pageAdapter.getTargetView(positionInPage, itemIndexInPage);
        }
        return null;
    }

    /**
     * Only the shown page and its immediate neighbours are redrawn; the previous page is skipped
     * on page 0 and the next one past the last page.
     */
    public void refreshVisibleHolders() {
        int currentPage = pageAdapter.getCurPosition();
        int previousPage = currentPage - 1;
        int nextPage = currentPage + 1;
        if (currentPage >= 0) {
            GiftListPageHolder holder = pageAdapter.getHolder(currentPage);
            if (holder != null && holder.getAdapter() != null) {
                holder.getAdapter().notifyDataSetChanged();
            }
        }
        if (previousPage >= 0) {
            GiftListPageHolder holder = pageAdapter.getHolder(previousPage);
            if (holder != null && holder.getAdapter() != null) {
                holder.getAdapter().notifyDataSetChanged();
            }
        }
        if (nextPage >= 0 && nextPage < pageAdapter.getCount()) {
            GiftListPageHolder holder = pageAdapter.getHolder(nextPage);
            if (holder != null && holder.getAdapter() != null) {
                holder.getAdapter().notifyDataSetChanged();
            }
        }
    }

    public void loadGiftList() {
        // The result comes back asynchronously through updateCallBack rather than from this call.
        GiftManagerCache.getInstance().loadGiftList(roomType, pageSize, true);
    }

    private GiftBaseCache.GiftUpdateCallBack updateCallBack = new GiftBaseCache.GiftUpdateCallBack() {
        @Override
        public void onGiftListUpdated(final int pageItemCount, final GiftListBean giftListBean) {
            HLog.log(TAG, "GiftUpdateCallBack updateSuccess");
            // Cache callbacks may arrive off the main thread, so all view work is moved to the UI
            // thread and dropped if the activity is finishing or this view has been detached.
            JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                @Override
                public void onComplete(Object result) {
                    if (isActivityFinishing()) {
                        return;
                    }

                    HLog.log(TAG, "GiftUpdateCallBack updateSuccess onComplete");
                    if (!isAttached) {
                        return;
                    }
                    if (giftListBean != null) {
                        // The repeat popup data is applied even when the list has no categories;
                        // only a non-empty category list replaces the stored bean and the pages.
                        sendView.setPopupData(giftListBean.repeat);
                        if (giftListBean.category != null && giftListBean.category.size() > 0) {
                            GiftListPagerView.this.giftListBean = giftListBean;
                            emptyView.setVisibility(GONE);

                            allGifts.clear();
                            giftDescMap.clear();
                            GiftListBean giftList = giftListBean;
                            GiftListView.DataEditor editor = GiftListView.createEditor();
                            Category category = null;
                            GiftModel freeGiftModel = null;
                            for (int i = 0; i < giftList.category.size(); i++) {
                                category = giftList.category.get(i);
                                List giftModels = category.giftModels;
                                // The category with id "39" is stored and gets the extra gifts
                                // before its list is read below, so the inserted gifts show up in
                                // that tab in the same pass.
                                if (TextUtils.equals(category.category_id, "39")) {
                                    freeCategory = category;
                                    applyExtraGifts();
                                }
                                String title = category.name;
                                String cid = category.category_id;
                                List<Object> items = new ArrayList<>();
                                GiftModel freeGiftModel1 = null;
                                for (int j = 0; j < giftModels.size(); j++) {
                                    freeGiftModel1 = (GiftModel) giftModels.get(j);
                                    // Free gifts are kept out of the pages here; the last one
                                    // found is remembered and later placed at the front by
                                    // onGiftFreeInfoUpdated. Null entries are kept as items.
                                    if (freeGiftModel1 == null || !freeGiftModel1.isFreeGift()) {
                                        items.add(giftModels.get(j));
                                    } else {
                                        freeGiftModel = freeGiftModel1;
                                    }
                                    allGifts.add((GiftModel) giftModels.get(j));
                                }
                                editor.addDatas(cid, title, items);
                            }

                            if (giftList.gitInfoMap != null) {
                                for (Map.Entry entry : giftList.gitInfoMap.entrySet()) {
                                    giftDescMap.put((String) entry.getKey(), ((GiftModel) entry.getValue()).property == null ? null : ((GiftModel) entry.getValue()).property.descexp);
                                }
                            }

                            // Without a free gift the editor is applied at once and the previous
                            // selection re-applied with refresh, or the first gift chosen. With
                            // one, applying waits for the free-info reply, which is only requested
                            // when a relate id is set.
                            if (freeGiftModel == null) {
                                HLog.log(TAG, "giftUpdateCallBack updateSuccess freeGiftModel is null");
                                setDataEditor(editor);
                                if (selectedPosition >= 0) {
                                    selectGiftWithRefresh(selectedPosition);
                                } else {
                                    selectGiftWithRefresh(0);
                                }
                            } else {
                                if (!TextUtils.isEmpty(relateId)) {
                                    ProomGiftListHelper.requestFreeGiftInfo(relateId, freeGiftModel, freeToken, false, giftListBean, GiftListPagerView.this, editor);
                                }
                            }
                        } else {
                            HLog.log(TAG, "GiftUpdateCallBack category ==null & 0");
                            showEmptyState();
                        }
                    }
                }
            });
        }

        @Override
        public void onUpdateError(int code) {
            HLog.log(TAG, "GiftUpdateCallBack updateFailure");
            if (isActivityFinishing()) {
                return;
            }
            // Unlike the success path, this runs on the calling thread without an attached check.
            showEmptyState();
        }
    };

    public void fetchGiftInfo(String relateId, String giftId, String freeToken, String pageid) {
        ProomGiftListHelper.fetchGiftInfo(relateId, giftId, freeToken, pageid, this);
    }

    private void initItemClickListener() {
        setItemClickListener(new GiftItemClickListener() {
            @Override
            public void onItemClick(int position, Object data, View view) {
                // Clicking a gift selects it without refresh, so clicking the already selected
                // gift does nothing more.
                selectGift(position);
            }

            @Override
            public void onItemSelected(int position, boolean isSelected, Object data, View view) {
                // A selection stores the gift, remembers the tab it came from for
                // saveGiftPreference, and stores its slot rect for animations. The gift takes
                // quanmaiSize from the previous burst model, so the recipient count carries over
                // between gifts.
                if (isSelected && data != null && data instanceof GiftModel) {
                    selectedGift = (GiftModel) data;
                    tabIndex = tabLayout.getSelectedIndex();
                    updateGiftAnimRect(view);
                    if (burstsBean != null && burstsBean.giftModel != null) {
                        selectedGift.quanmaiSize = burstsBean.giftModel.quanmaiSize;
                    }
                } else {
                    selectedGift = null;
                }
                updateSelectedGift(selectedGift);
                if (giftViewListener != null) {
                    giftViewListener.onGiftSelected(selectedGift);
                }
            }

            @Override
            public void onSelectIndex(int currentPage, int selectIndex, int count, String data) {
                selectGift(selectIndex);
            }

            @Override
            public ItemViewHolder<Object> getContentHolder() {
                // A new holder is created per call, and the field keeps only the latest one.
                panelViewHolder = new GiftPanelViewHolder();
                return panelViewHolder;
            }

            @Override
            public void onItemViewInit(int currentTotalIndex, Object data, View view) {
                updateGiftAnimRect(view);
            }
        });
    }


    private void updateSelectedGift(GiftModel giftModel) {
        // The repeat timer is cancelled before the panelView check, so changing the selection
        // always ends a running repeat countdown.
        cancelRepeatTimer();
        if (panelView == null) {
            return;
        }

        burstsBean.giftModel = giftModel;
        if (burstsBean.giftModel != null) {
            burstsBean.giftId = giftModel.giftid;
        }
        // Switching gifts restarts the burst count and time from zero.
        burstsBean.repeatNum = 0;
        burstsBean.lastSendTime = 0L;
        sendView.selectRepeatGiftModel(burstsBean.giftModel, repeatSelectPending);
        repeatSelectPending = false;
    }

    private void cancelRepeatTimer() {
        if (repeatTimer != null) {
            // onFinish is called before cancel so the timer's end-of-countdown handling runs even
            // though it is stopped early.
            repeatTimer.onFinish();
            repeatTimer.cancel();
            repeatTimer = null;
        }
    }


    public void setTabContainer(LinearLayout tabContainer) {
        this.tabContainer = tabContainer;
    }

    public void setTabLayout(GiftTabLayout tabLayout) {
        this.tabLayout = tabLayout;
        tabLayout.setOnGiftTabSelectListener(new GiftTabLayout.OnGiftTabSelectListener() {
            @Override
            public void onTabSelected(int index) {
                if (dataEditor != null) {
                    // A tab maps to the first page of its category; updateTabState then reads that
                    // page to pick the wallet mode.
                    currentPage = dataEditor.titleConfigs.get(index).startContentPage;
                    viewPager.setCurrentItem(currentPage);
                    updateTabState(index);
                }
            }

            @Override
            public void onTabsChanged() {

            }

            @Override
            public void onTabReselected(int index) {

            }
        });
    }

    /**
     * Stores the category id of the tab the selected gift came from, then the selected gift id as
     * a comma list of the id, the id minus 1600000000 and the id plus 1600000000. For example id
     * 100 stores "100,-1599999900,1600000100". A non-numeric id throws in parseLong and is
     * swallowed, so no ids are written.
     */
    public void saveGiftPreference() {
        if (dataEditor != null && dataEditor.titleConfigs != null) {
            int index = tabIndex;
            GiftTitleConfig titleConfig = dataEditor.titleConfigs.get(index);
            if (titleConfig != null) {
                PreferenceManager.putString("key_gift_category", titleConfig.titleId);
            }
        }

        if (selectedGift != null) {
            String selectedId = selectedGift.giftid;
            try {
                long id = Long.parseLong(selectedId);
                String[] strings = new String[]{String.valueOf(id),
                        String.valueOf(id - 1600000000L),
                        String.valueOf(id + 1600000000L)};
                String content = "";
                for (int i = 0; i < strings.length; i++) {
                    if (i == strings.length - 1) {
                        content += strings[i];
                    } else {
                        content += strings[i] + ",";
                    }
                }


                if (!TextUtils.isEmpty(content)) {
                    PreferenceManager.putString("key_gift_ids", content);
                }
            } catch (Exception e) {
            }
        }
    }

    public void resetToFirstTab() {
        isSpecialGiftSelected = false;
        // The tab is reset even when no data is loaded; the pager only moves once an editor
        // exists.
        tabLayout.setSelectedIndex(0);
        tabIndex = 0;
        if (dataEditor != null) {
            currentPage = dataEditor.titleConfigs.get(0).startContentPage;
            viewPager.setCurrentItem(currentPage);
            updateTabState(0);
        }
    }

    public void selectGift(int index) {
        selectGiftItem(index, false);
    }

    public void selectGiftWithRefresh(int index) {
        selectGiftItem(index, true);
    }

    /**
     * index is a total position: page = index / 8 and slot = index % 8, for example 19 gives page
     * 2, slot 3. Without refresh, re-selecting the current index returns early. A selection on
     * another page is cleared first, so only one page shows a highlight.
     */
    private void selectGiftItem(int index, boolean refresh) {
        int position = index / 8;
        GiftPageData data = pageAdapter.getItem(position);
        if (data == null) {
            return;
        } else {
            if (!refresh && selectedPosition == index) {
                return;
            }
        }
        if (selectedPosition >= 0 && selectedPosition / 8 != data.pageIndex) {
            GiftPageData page = pageAdapter.getItem(selectedPosition / 8);
            if (page != null) {
                page.selectIndex = -1;
                page.selectNotify = false;
                page.refreshData = refresh;
                pageAdapter.updateDataNotiify(page);
            }
        }
        int selectPosition = index % 8;
        data.selectIndex = selectPosition;
        data.selectNotify = true;
        LivingLog.logWarn(TAG, "select " + data.toString());
        data.refreshData = refresh;
        pageAdapter.updateDataNotiify(data);
    }


    /**
     * Builds pages of eight from the editor's flat list, taking tab, dot and title data from each
     * page's first entry. On a reload it shifts currentPage by the change in page count, except
     * when the shown page belongs to category "39", and clamps it at 0. The old highlight is
     * cleared, the new pages are installed, and the pager jumps without animation.
     */
    public void setDataEditor(GiftListView.DataEditor dataEditor) {
        List<GiftPageData> pageDatas = new ArrayList<>();

        GiftPageData data;
        int count = 0;
        // split the gift list into pages of eight
        for (int i = 0; i < dataEditor.dataMaps.size(); i += 8) {
            List<GiftListData> piece = dataEditor.dataMaps.subList(i, i + 8);
            data = new GiftPageData();
            data.datas = piece;
            data.titleIndex = piece.get(0).titlePageIndex;
            data.dotIndex = piece.get(0).dotPageIndex;
            data.dotCount = piece.get(0).dotPageCount;
            data.title = dataEditor.titles.get(0);
            data.pageIndex = i / 8;
            pageDatas.add(data);
            if (i == 0 && pageDatas.size() > 0) {
                count = data.dotCount;
            }
        }

        // offset starts as the old page count; only when pages already exist does it become the
        // page-count change and is diff computed. On the first load diff stays -1, so
        // selectedPosition ends at -1.
        int offset = pageAdapter.getCount();
        int diff = -1;
        if (offset > 0) {
            offset = pageDatas.size() - offset;

            // Shifts the old selection by the growth of the flat list, for example 40 entries
            // becoming 48 with selection 5 gives 13; it is stored as selectedPosition only after
            // the old highlight is cleared below.
            diff = (dataEditor.dataMaps.size() - this.dataEditor.dataMaps.size()) + selectedPosition;

            String categoryId = "";
            GiftPageData curData = pageAdapter.getItem(currentPage);
            if (curData != null) {
                int index = curData.titleIndex;
                categoryId = this.dataEditor.titleConfigs.get(index).titleId;
            }

            if (!TextUtils.equals(categoryId, "39")) {
                currentPage += offset;

                if (currentPage <= 0) {
                    currentPage = 0;
                }
            }
        }

        if (selectedPosition >= 0) {
            GiftPageData page = pageAdapter.getItem(selectedPosition / 8);
            if (page != null) {
                page.selectIndex = -1;
                page.selectNotify = false;
                pageAdapter.updateDataNotiify(page);
            }
        }
        selectedPosition = -1;
        selectedItemData = null;

        this.dataEditor = dataEditor;
        // currentPage must index into the new page list; a reload that removes pages after the
        // current one could leave it out of range.
        data = pageDatas.get(currentPage);
        int dotIndex = 0;
        int titleIndex = 0;
        if (data != null) {
            dotIndex = data.dotIndex;
            titleIndex = data.titleIndex;
            count = data.dotCount;
        }

        pageAdapter.setItems(pageDatas);
        dotLayout.refreshDotList(dotIndex, count);
        viewPager.setCurrentItem(currentPage, false);
        // The tab container starts at 130dp and grows by 48dp for each title after the second
        // until it passes 200dp, for example 4 titles give 130, 178, then 226dp, and a fifth title
        // adds nothing.
        panelWidth = DensityUtil.dp2px(130.0f);
        for (int i = 2; i < dataEditor.titles.size(); i++) {
            if (panelWidth < DensityUtil.dp2px(200.0f)) {
                panelWidth += DensityUtil.dp2px(48.0f);
            }
        }
        tabContainer.getLayoutParams().width = panelWidth;
        tabContainer.getLayoutParams().width = panelWidth;
        tabContainer.requestLayout();


        panelView.setupTabWidthAnimation(panelWidth, panelWidth / 2);
        tabLayout.setTitles((ArrayList) dataEditor.titles);
        tabLayout.setSelectedIndex(titleIndex);

        // Setting it after the reset lets the caller's selectGiftWithRefresh(selectedPosition)
        // restore the shifted selection on the new pages.
        selectedPosition = diff;
    }

    public void setRepeatBean(GiftCustomRepeatBean repeatBean) {
        this.repeatBean = repeatBean;
        if (giftViewListener != null) {
            giftViewListener.onRepeatBeanChanged(this.repeatBean);
        }
    }

    public void setItemClickListener(GiftItemClickListener clickListener) {
        itemClickListener = clickListener;
    }

    public void setLiveFeed(LiveFeed liveFeed) {
        this.liveFeed = liveFeed;
        if (liveFeed != null && !TextUtils.isEmpty(this.liveFeed.relateid)) {
            this.relateId = this.liveFeed.relateid;
        }
    }

    public void setRelateId(String relateId) {
        this.relateId = relateId;
    }

    public void setContents(ArrayList<ContentsBean> contents, int index) {
        // The list is cloned so later changes to the caller's list do not change the stored
        // contents; the recipient count is copied into the current burst gift.
        this.contents = (ArrayList) contents.clone();
        this.contentsIndex = index;
        if (this.burstsBean.giftModel != null) {
            this.burstsBean.giftModel.quanmaiSize = contents.size();
        }
    }

    @Override
    public void onClick(View v) {
        // The pay entry opens the payment dialog only in normal-balance mode; in pets mode the
        // click is ignored.
        if (v.getId() == R.id.oU) {
            if (isSpecialGiftSelected) {
                return;
            }
            PaymentDialogActivity.start(getContext());
        }
    }

    @Override
    public void onBalanceChanged(long balance) {
        if (isSpecialGiftSelected) {
            // In pets mode the incoming balance is ignored and the current user's pets balance
            // shown instead.
            balance = WalletManager.getPetsBalance(UserUtils.getUserId());
            tipText.setVisibility(GONE);
            balanceText.setVisibility(GONE);
            walletLayout.setVisibility(VISIBLE);
            walletIconView.setVisibility(VISIBLE);
            FrescoImageLoader.getInstance().loadImage(walletIconView, WalletManager.petPic);
        } else {
            tipText.setVisibility(VISIBLE);
            balanceText.setVisibility(VISIBLE);
            walletLayout.setVisibility(GONE);
            walletIconView.setVisibility(GONE);
        }
        updateBalance(balance);
    }

    @Override
    public void onWidgetChanged(final WidgetViewBean bean) {
        // The widget image becomes visible and, on click, follows the jump data of this bean; a
        // later widget replaces both.
        FrescoImageLoader.getInstance().loadImage(adImageView, bean.getDynamic_img());
        adImageView.setVisibility(VISIBLE);
        adImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonJumpUtils.getInstance().jump(context, bean.getJump_data());
            }
        });
    }

    @Override
    public void onGiftFreeInfoUpdated(final GiftListBean originalData, final GiftModel freeGiftModel, final boolean updateState, final GiftFreeInfoBean freeInfoBean, final GiftListView.DataEditor dataEditor) {

        // A null reply still applies the pending editor when one was passed, so the list appears
        // without the free gift; a refresh after sending passes none and leaves the pages as they
        // are.
        if (freeInfoBean == null) {
            HLog.log(TAG, "updateGiftFreeInfo null");
            if (dataEditor != null) {
                setDataEditor(dataEditor);
                if (selectedPosition >= 0) {
                    selectGiftWithRefresh(selectedPosition);
                } else {
                    selectGiftWithRefresh(0);
                }
            }
            return;
        }

        HLog.log(TAG, "updateGiftFreeInfo");
        freeToken = freeInfoBean.getFreeTk();
        freeGiftId = freeGiftModel.giftid;
        totalFrozenTime = freeInfoBean.getTotalFrozenTime();
        frozenTime = freeInfoBean.getFrozenTime();
        freeGiftCount = freeInfoBean.getGiftCnt();
        if (originalData.category != null && originalData.category.size() > 0) {
            GiftListView.DataEditor editor = GiftListView.createEditor();
            for (int i = 0; i < originalData.category.size(); i++) {
                Category category = originalData.category.get(i);
                List giftModels = category.giftModels;
                String title = category.name;
                String cid = category.category_id;
                List<Object> items = new ArrayList<>();

                // The free gift is put in front of the first category only, and only while it has
                // gifts left, has a frozen count, or is not closed; hasFreeGift records the choice
                // for selection below.
                if (i == 0) {
                    if (freeInfoBean.getGiftCnt() > 0 || freeInfoBean.getFrozenCnt() != 0 || freeInfoBean.getIsClose() == 0) {
                        freeGiftModel.setGiftFreeInfoBean(freeInfoBean);
                        items.add(freeGiftModel);
                        hasFreeGift = true;
                    } else {
                        hasFreeGift = false;
                    }
                }

                for (int j = 0; j < giftModels.size(); j++) {
                    // Free gifts in every category are dropped again, so the free gift appears
                    // only once, at the front.
                    if (!((GiftModel) giftModels.get(j)).isFreeGift()) {
                        items.add(giftModels.get(j));
                    }
                }
                editor.addDatas(cid, title, items);
            }

            setDataEditor(editor);
            // A surviving selection is kept. Otherwise extra gifts or a free gift take slot 0, so
            // slot 1 is chosen, except when updateState is set and the free gift is present, which
            // picks slot 0; without either, slot 0 is chosen.
            if (selectedPosition >= 0) {
                selectGiftWithRefresh(selectedPosition);
            } else {
                if (extraGifts != null && extraGifts.size() > 0) {
                    selectGift(1);
                } else {
                    if (updateState && hasFreeGift) {
                        selectGift(0);
                    } else if (hasFreeGift) {
                        selectGift(1);
                    } else {
                        selectGift(0);
                    }
                }
            }
        }

        // A non-zero frozen count means the free gift is cooling down, so the ring countdown
        // starts from the remaining frozen seconds.
        if (freeInfoBean.getFrozenCnt() != 0) {
            startFreeCountdown(freeInfoBean.getFrozenTime());
        }
    }

    /**
     * A non-zero value restarts the countdown from that many seconds. Zero ends it: the first item
     * of the page adapter's current list, if it is a free gift, gets its count restored to the
     * frozen count and is redrawn, and a first-time gift also posts the popup event with the
     * frozen time.
     */
    @Override
    public void onFreeCountdownTick(int seconds) {
        if (seconds != 0) {
            startFreeCountdown(seconds);
        } else {
            freeCountdownFinished = false;
            if (pageAdapter != null && pageAdapter.getAdapter() != null && pageAdapter.getAdapter().getItems() != null && pageAdapter.getAdapter().getItems().size() > 0) {
                GiftModel gift = (GiftModel) ((GiftListData) pageAdapter.getAdapter().getItems().get(0)).data;
                if (gift.isFreeGift() && gift.getGiftFreeInfoBean() != null) {
                    gift.getGiftFreeInfoBean().setGiftCnt(gift.getGiftFreeInfoBean().getFrozenCnt());
                    pageAdapter.getAdapter().notifyItemChanged(0);

                    if (gift.getGiftFreeInfoBean().getIsFirst() == 1) {
                        ShowFreeGiftPopBean popBean = new ShowFreeGiftPopBean();
                        popBean.min = gift.getGiftFreeInfoBean().getFrozenTime();
                        EventBusManager.getInstance().getEventBus().post(popBean);
                    }
                }
            }

        }
    }

    /**
     * Replaces any running countdown and ties the new one to the activity's destroy event, so the
     * context must be an RxFragmentActivity or the cast fails.
     */
    private void startFreeCountdown(int seconds) {
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
        countdownDisposable = RxUtils.countdown(seconds).compose(((RxFragmentActivity) getContext()).<Integer>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Consumer() {
            public void handleCountdown(Integer integer) throws Exception {
                // The final zero emission asks the server for fresh free-gift info with the
                // current token; every other emission marks the countdown as still running.
                if (integer == 0) {
                    ProomGiftListHelper.refreshFreeGiftInfo(freeToken, freeGiftId, relateId, GiftListPagerView.this);
                } else {
                    freeCountdownFinished = true;
                }

                // Fraction of the frozen time already elapsed; the ring angle is the remaining
                // part of 360 degrees. For example 60 seconds total with 15 left gives 0.75 and an
                // angle of 90.
                float angle = (float) (totalFrozenTime - integer) / totalFrozenTime;

                if (pageAdapter != null && pageAdapter.getAdapter() != null && pageAdapter.getAdapter().getItems() != null && pageAdapter.getAdapter().getItems().size() > 0) {
                    GiftModel gift = (GiftModel) ((GiftListData) pageAdapter.getAdapter().getItems().get(0)).data;
                    if (gift.isFreeGift() && gift.getGiftFreeInfoBean() != null) {
                        gift.getGiftFreeInfoBean().setAngle(360 - (angle * 360));
                        gift.getGiftFreeInfoBean().setSeconds(integer);
                        // The payload 1 marks a partial update for the first item only, the slot
                        // where the free gift is placed.
                        pageAdapter.getAdapter().notifyItemChanged(0, 1);
                    }
                }
            }

            @Override
            public void accept(Object object) throws Exception {
                handleCountdown((Integer) object);
            }
        });

    }

    public boolean isActivityFinishing() {
        // Assumes the context is an Activity; any other context type fails the cast.
        return getContext() == null || ((Activity) getContext()).isFinishing();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing isAttached makes list updates that arrive later return early; release then
        // drops dialogs, the cache and the event bus registration.
        isAttached = false;
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }

        release();
    }


    public void updateGiftAnimRect(View v) {
        if (v != null) {
            Rect compareRect = new Rect();
            // Every item view passed here must contain the R.id.oT child, whose on-screen rect
            // becomes the animation origin.
            v.findViewById(R.id.oT).getGlobalVisibleRect(compareRect);
            GiftPanelAnimManager.getInstance().setAnimRect(compareRect);
        }

    }

    /**
     * Opens the tab with the given category id and selects the first gift on its pages that
     * matches any of the comma-separated ids. When no tab or gift matches, only the wallet bar is
     * refreshed; it runs last in every case so a pets gift found by findGiftIndex changes the bar.
     */
    public void showGiftPanel(ShowGiftPannelParams params) {
        if (params == null) {
            return;
        }

        String categoryId = params.categoryId;
        String[] giftIds = null;
        if (!TextUtils.isEmpty(params.giftIds)) {
            giftIds = params.giftIds.split(",");
        }
        List<GiftPageData> pages = null;
        if (pageAdapter != null) {
            pages = pageAdapter.getDatas();
        }
        GiftTitleConfig targetConfig = null;
        if (!TextUtils.isEmpty(categoryId)) {
            if (dataEditor != null && dataEditor.titleConfigs != null) {
                for (int i = 0; i < dataEditor.titleConfigs.size(); i++) {
                    if (TextUtils.equals(categoryId, dataEditor.titleConfigs.get(i).titleId)) {
                        targetConfig = dataEditor.titleConfigs.get(i);
                        break;
                    }
                }
            }
        }

        if (targetConfig != null) {
            if (pages != null && pages.size() > 0) {
                GiftPageData data = null;
                // Full pages in the category's position range, for example positions 16 to 39 give
                // 24 / 8 = 3 pages; a shorter range rounds down and a negative count is treated as
                // none.
                int pageCount = (targetConfig.endPosition - targetConfig.startPosition + 1) / 8;
                if (pageCount < 0) {
                    pageCount = 0;
                }
                for (int i = targetConfig.startContentPage; i < targetConfig.startContentPage + pageCount; i++) {
                    data = pages.get(i);
                    if (data != null && data.datas != null && data.datas.size() > 0) {
                        int selectIndex = findGiftIndex(data, giftIds);
                        if (selectIndex >= 0) {
                            currentPage = data.pageIndex;
                            viewPager.setCurrentItem(currentPage);
                            selectGift(selectIndex);
                            dotLayout.refreshDotList(data.dotIndex, data.dotCount);
                            break;
                        }
                    }
                }
            }
        }

        refreshWalletBar();
    }

    /**
     * Returns the total index of the first entry on the page whose id is in giftIds, or -1. A
     * match with gift_type 1 also turns on pets mode as a side effect.
     */
    private int findGiftIndex(GiftPageData data, String[] giftIds) {
        if (data != null && giftIds != null) {
            for (int i = 0; i < data.datas.size(); i++) {
                GiftListData gift = data.datas.get(i);
                if (gift.data != null) {
                    GiftModel giftModel = (GiftModel) gift.data;
                    for (String giftId : giftIds) {
                        if (giftModel != null && TextUtils.equals(giftId, giftModel.giftid)) {
                            if (giftModel.gift_type == 1) {
                                isSpecialGiftSelected = true;
                            }
                            return gift.currentTotalIndex;
                        }
                    }
                }
            }
        }

        return -1;
    }

    public void markRepeatPending() {
        repeatSelectPending = true;
    }

    public void sendGift(GiftCustomRepeatBean customRepeatBean) {
        // A free gift with no count left is refused with a toast only while its countdown is
        // running; otherwise the send goes to sendManager with the current recipients and burst
        // state.
        if (burstsBean.giftModel != null && burstsBean.giftModel.isFreeGift() && burstsBean.giftModel.getGiftFreeInfoBean() != null) {
            if (burstsBean.giftModel.getGiftFreeInfoBean().getGiftCnt() == 0) {
                if (freeCountdownFinished) {
                    ToastUtils.show(context, context.getString(R.string.eq));
                    return;
                }
            }
        }
        sendManager.sendGift(customRepeatBean, liveFeed, burstsBean, contents, contentsIndex, pageSize);
    }

    /**
     * Looks up the avatar of the recipient whose uid equals author; null when the author is empty,
     * there are no contents, or nothing matches.
     */
    public String findAvatarUrl(String author) {
        if (!TextUtils.isEmpty(author) && contents != null && contents.size() > 0) {
            for (int i = 0; i < contents.size(); i++) {
                AuchorBean auchorBean = contents.get(i).getContent().getAuthor();
                if (TextUtils.equals(auchorBean.getUid(), author)) {
                    return auchorBean.getAvatarM();
                }
            }
        }

        return null;
    }

    private void startSendCountdown(boolean isSucced) {
        if (isSucced) {
            // Any earlier repeat timer is cancelled before a new one is made, so only one runs;
            // the button shows 30 until the timer takes over.
            if (repeatTimer != null) {
                repeatTimer.cancel();
            }
            repeatTimer = new ProomGiftRepeatTimer(this);
            sendView.startSendCountDown();
            sendView.updateSendText(String.valueOf(30));
            repeatTimer.start();
        }
    }

    /**
     * Writes to the pets or the normal balance text depending on the current mode; a negative
     * balance is shown as 0.
     */
    public void updateBalance(long balance) {
        if (isSpecialGiftSelected) {
            if (walletBalanceText != null) {
                if (balance >= 0) {
                    walletBalanceText.setText(NumberUtils.formatNumber(balance));
                } else {
                    walletBalanceText.setText(String.valueOf(0));
                }
            }
        } else {
            if (balanceText != null) {
                if (balance >= 0) {
                    balanceText.setText(NumberUtils.formatNumber(balance));
                } else {
                    balanceText.setText(String.valueOf(0));
                }
            }
        }

    }

    public void loadGiftPanel() {
        ProomGiftListHelper.requestPanelInfo(this);
    }

    public void setGiftViewListener(OnGiftViewListener giftViewListener) {
        this.giftViewListener = giftViewListener;
        // The send view keeps a reference to this view, presumably to call back into it when
        // sending.
        sendView.setGiftPanelFragment(this);
    }

    private void showEmptyState() {
        ViewUtils.showView(emptyView);
        ViewUtils.makeInvisible(contentLayout);
    }

    private void showGiftList() {
        ViewUtils.showView(contentLayout);
        ViewUtils.hideView(emptyView);
    }

    public void setPanelView(ProomGiftPanelView panelView) {
        this.panelView = panelView;
    }

    public void setRightSideTarget(LinearLayout rightSideTarget) {
        this.rightSideTarget = rightSideTarget;
    }

    /**
     * When a list is already loaded, the stored list is replayed through the update callback so
     * the extra gifts are inserted right away.
     */
    public void setExtraGiftIds(List<String> extraGiftIds) {
        this.extraGiftIds = extraGiftIds;
        if (updateCallBack != null && giftListBean != null) {
            updateCallBack.onGiftListUpdated(pageSize, giftListBean);
        }
    }

    public List<GiftModel> getAllGifts() {
        return allGifts;
    }

    public Map<String, String> getGiftDescMap() {
        return giftDescMap;
    }

    public int getFreeGiftCount() {
        return freeGiftCount;
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onEventMainThread(ChargeResult result) {
        // After any charge result the panel info is reloaded so the balance reflects the payment.
        loadGiftPanel();
    }

    public interface OnItemClickGiftListener {
        void onGiftClicked(Object data);
    }

    public interface GiftItemClickListener {
        void onItemClick(int position, Object data, View view);

        void onItemSelected(int position, boolean isSelected, Object data, View view);

        void onItemViewInit(int currentTotalIndex, Object data, View view);

        void onSelectIndex(int currentPage, int totalIndex, int positionInPage, String data);

        ItemViewHolder<Object> getContentHolder();
    }

    public interface OnGiftViewListener {
        void onGiftSelected(GiftModel model);

        void onRepeatBeanChanged(GiftCustomRepeatBean customRepeatBean);

        void onGiftSent(GiftModel sentRepeatGiftModel, GiftCustomRepeatBean repeatBean, GiftBurstsBean burstsBean, int rightCount);
    }

    /** Set while the panel shows the bag instead of the gift tab. */
    public static boolean isHidden;

    /**
     * Only the selected model is cleared; selectedPosition keeps its value, and the adapters of
     * nearby pages redraw.
     */
    public void clearSelection() {
        selectedGift = null;
        refreshVisibleHolders();
    }

    public void dismissPopups() {
        if (guardDialogManager != null) {
            guardDialogManager.dismissAll();
        }
    }

    /**
     * Called from onDetachedFromWindow; it also clears the shared gift cache, so other users of
     * GiftManagerCache lose their loaded list.
     */
    public void release() {
        removeExtraGifts();
        GiftManagerCache.getInstance().clear();

        if (guardDialogManager != null) {
            guardDialogManager.dismissAll();
            guardDialogManager = null;
        }
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }
}
