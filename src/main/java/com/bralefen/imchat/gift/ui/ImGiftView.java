/*
 * Builds an in-chat gift picker. It fetches the gift list through ImGiftListManager, cuts it into
 * fixed-size pages for ImGiftPagerView, and sends the selected gift to the target uid through
 * ImGiftHelper. Pager callbacks turn the send button on and off and open the red packet publishing
 * fragment. A cached balance gates sending and leads to recharge prompts; it is fed by
 * WalletManager, by MyWalletCache results and by recharge events from the event bus. setActivity
 * must be called before the load callbacks and dialogs do anything, since they check
 * isUnavailable. release ends the view's use by removing its listeners and marking it destroyed.
 */
package com.bralefen.imchat.gift.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.logfile.LogManagerLite;
import com.bralefen.bean.wallet.WalletBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.im.ActivityJumpHelper;
import com.bralefen.im.R;
import com.bralefen.imchat.gift.helper.ImGiftListManager;
import com.bralefen.imchat.imchathelper.ImGiftHelper;
import com.bralefen.imchat.imchathelper.ImRedPacketHelper;
import com.bralefen.imchat.model.ImRedPacketRuleBean;
import com.bralefen.imchat.redpacket.PublishRedPacketView;
import com.bralefen.imchat.ui.onclicklistener.CloseListener;
import com.bralefen.manager.EventBusManager;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.redpacket.RedPacketManager;
import com.bralefen.redpacket.SendRedPacketResultBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.ViewPagerDotIndicator;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.wallet.WalletManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 送礼view
 */
public class ImGiftView  extends RelativeLayout implements View.OnClickListener, MyWalletCache.GetMyWalletListener {

    /**
     * Number of gifts on each pager page; landscape uses the smaller count. pageSize is chosen
     * once in initView and drives both the slicing in showGifts and the mapping from list index to
     * page and item in onGiftListUpdated.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;
    private static final int LANDSCAPE_PAGE_SIZE = 7;

    /**
     * 是否是横屏
     */
    public boolean isLandscape = false;

    private Context context;
    private FragmentActivity activity = null;
    private boolean destroyed = false;
    /**
     * Page lists reused by showGifts. The outer list only grows, and each inner list is cleared
     * and refilled in place, so the pager keeps working with the same list objects.
     */
    private List<List<GiftModel>> pages = null;
    private ImGiftPagerView giftPagerView = null;
    private ViewPagerDotIndicator indicator = null;
    private TextView balanceText;
    private View rechargeLayout;
    private TextView sendButton;
    private TextView rechargeTextNum;
    private int indicatorHeight;
    private int pageSize = DEFAULT_PAGE_SIZE;
    /**
     * Last known balance. refreshBalance and onGetMyWalletSuccess overwrite it, deductBalance
     * lowers it, and trySendGift compares it with the gift price.
     */
    private AtomicLong balance = new AtomicLong(0);
    private ImGiftListManager giftListManager;

    /**
     * 主播类型 1.直接打开充值页 2.充值前提示会关闭直播
     */
    private int zhuboType = 1;

    /**
     * 被赠送对象的id
     */
    private String anchorUid = "";

    private CloseListener closeListener = null;

    private RedPacketManager redPacketManager = null;

    /**
     * Red packet rule from the latest gift list response. It is null while a request runs or when
     * the response had no rule, and showRedPacketDialog needs it.
     */
    private ImRedPacketRuleBean redPacketRule;

    /**
     * Created on the first shortfall and reused afterwards.
     */
    private CustomDialogNew noEnoughDialog = null;

    /**
     * isRequestingGifts blocks overlapping loadGifts calls. giftsLoaded records that a first gift
     * list was shown; after that, onGiftListLoaded results are ignored.
     */
    private boolean isRequestingGifts = false;
    private boolean hasGifts = false;
    private boolean giftsLoaded = false;


    /**
     * Entry point after construction. Until an activity is set, isUnavailable is true and the load
     * callbacks return early. The isLandscape flag set here is separate from pageSize, which
     * initView already fixed from the configuration.
     */
    public void setActivity(FragmentActivity activity, boolean isLandscape) {
        this.activity = activity;
        this.isLandscape = isLandscape;
        LivingLog.debug("isLandscapeVideo","ImGiftView---setActivity=="+isLandscape);
        loadGifts();
        refreshBalance();
    }

    public ImGiftView(Context context) {
        super(context);
        initView(context);
    }

    public ImGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ImGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 设置主播状态
     */
    public void setIsZhubo(int isZhubo) {
        this.zhuboType = isZhubo;
    }

    public void setmAnchorUid(String mHost) {
        // This uid is the recipient for both sent gifts and the red packet fragment.
        this.anchorUid = mHost;
    }


    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public boolean isLandscapeOrientation() {
        // Any orientation other than portrait, including an undefined one, counts as landscape.
        if (context != null) {
            return getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
        }
        return false;
    }

    public void reset(Context context) {
        // Only the destroyed flag is cleared. The activity, the event bus registration and the
        // wallet listener that release removed are not restored, so setActivity is still needed
        // before callbacks act.
        destroyed = false;
    }

    private void initView(Context context) {
        this.context = context;
        // The configuration is read once here; a later rotation does not change pageSize for this
        // instance.
        pageSize = isLandscapeOrientation() ? LANDSCAPE_PAGE_SIZE : DEFAULT_PAGE_SIZE;
        inflate(context, R.layout.view_imgiftview, this);
        // In the layout editor only the inflated layout is shown, and every lookup, listener and
        // registration below is skipped.
        if (isInEditMode()) {
            return;
        }
        indicatorHeight = AppEnvLite.getContext().getResources().getDimensionPixelSize(R.dimen.gift_indicator_height);
        rechargeLayout = findViewById(R.id.layout_recharge);
        balanceText = (TextView) findViewById(R.id.tv_huajiaodou_text_num);
        giftPagerView = (ImGiftPagerView) findViewById(R.id.gift_pager_view);
        indicator = (ViewPagerDotIndicator) findViewById(R.id.indicator);
        indicator.setType(1);
        // Passes half and twice the indicator height as the dot shape sizes. The count starts at
        // zero until pages are known.
        indicator.setIndicatorShape(indicatorHeight / 2, 2 * indicatorHeight);
        indicator.setCurrentIndexAndCount(0, 0);
        sendButton = (TextView) findViewById(R.id.tv_send);
        sendButton.setEnabled(false);
        rechargeTextNum = (TextView) findViewById(R.id.tv_text_num_cz);
        giftListManager = new ImGiftListManager();

        rechargeLayout.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        rechargeTextNum.setTextColor(Color.parseColor("#FF53A0"));
        sendButton.setTextColor(Color.parseColor("#ffffff"));

        // Two empty placeholder pages let the pager render before any data arrives; showGifts
        // later fills or extends this list.
        pages = new ArrayList<List<GiftModel>>(2);
        pages.add(new ArrayList<GiftModel>());
        pages.add(new ArrayList<GiftModel>());
        giftPagerView.updatePages(pages, 0, -1);
        // indicatorCallback is a field initializer, which runs before the constructor body calls
        // initView, so it is already set here.
        giftPagerView.setIndicatorSelectedCallback(indicatorCallback);
        giftPagerView.setImGiftPagerViewCallBack(new ImGiftPagerView.ImGiftPagerViewCallBack() {
            @Override
            public void onGiftChosen(GiftModel giftModel) {
                // Send is disabled before the gift type is checked, so only gifts enable it.
                sendButton.setEnabled(false);
                if (giftPagerView.getSelectedMarker() != null) {
                    GiftModel gift = giftPagerView.getSelectedMarker().gift;
                    if(gift == null){
                        return;
                    }
                    // Choosing a red packet opens the publishing dialog but leaves send disabled.
                    // Types that are neither red packet nor gift only show a toast.
                    if (gift.isRedPacket()) {
                        if (ImRedPacketHelper.enabled) {
                            showRedPacketDialog();
                        } else {
                            ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.imchat_not_support_redpacket));
                        }
                    } else if (gift.isGift()) {
                        sendButton.setEnabled(true);
                    } else {
                        ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.imchat_not_support_gift_type));
                    }
                }
            }

            @Override
            public void onPageChanged() {
                sendButton.setEnabled(false);
            }

            @Override
            public void onSelectionCleared() {
                sendButton.setEnabled(false);
            }

            @Override
            public void onSpecialGiftClicked() {
                // Uses the same red packet handling as onGiftChosen, for the pager's dedicated
                // special item.
                if (ImRedPacketHelper.enabled) {
                    showRedPacketDialog();
                } else {
                    ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.imchat_not_support_redpacket));
                }
            }
        });
        setOnClickListener(this);
        // The guard prevents a second registration, which greenrobot EventBus rejects with an
        // exception.
        if(!EventBusManager.getInstance().getEventBus().isRegistered(this)){
            EventBusManager.getInstance().getEventBus().register(this);
        }

        // Registers for the wallet results that arrive in onGetMyWalletSuccess and
        // onGetMyWalletFailed; release removes this listener.
        MyWalletCache.getInstance().addListener(this);
    }

    /**
     * 已销毁或没有activity时不可用
     */
    private boolean isUnavailable() {
        // release sets destroyed and reset clears it; setActivity sets activity and release clears
        // it. Either condition makes callbacks and dialogs return early.
        if (destroyed) {
            LivingLog.debug("ImGiftListManager", "mDestroy");
            return true;
        }
        if (activity == null) {
            LivingLog.debug("ImGiftListManager", "activity == null");
            return true;
        }
        return false;
    }


    public void clearSelection() {
        // Send is disabled even when nothing is selected. When a gift is selected, the pager
        // resets the page that holds it.
        sendButton.setEnabled(false);
        if (giftPagerView.getSelectedMarker() == null) {
            return;
        }
        giftPagerView.resetPageSelection(giftPagerView.getSelectedMarker().page);
    }

    private void showRedPacketDialog() {
        if (isUnavailable()) {
            return;
        }
        // loadGifts clears redPacketRule when a request starts, so the dialog cannot open while a
        // request is pending.
        if (redPacketRule == null) {
            return;
        }

        if(!(activity instanceof FragmentActivity)){
            return;
        }

        // Any fragment already shown under the same tag is removed in the same transaction that
        // shows the new one, so only one publishing dialog stays attached.
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment  frag = activity.getSupportFragmentManager().findFragmentByTag(PublishRedPacketView.TAG);
        if(frag != null){
            ft.remove(frag);
        }
        PublishRedPacketView publishRedPacketView = PublishRedPacketView.newInstance(anchorUid, zhuboType, redPacketRule);
        publishRedPacketView.show(ft,PublishRedPacketView.TAG);

        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "audience_gift_readpacket_click");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks from layout_root, and from any id not listed below, do nothing; only the recharge
        // area and the send button act.
        if (id != R.id.layout_root) {
            if (id == R.id.layout_recharge) {
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "payment_btn_click");
                openRecharge();
            } else if (id == R.id.tv_send) {
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "audience_gift_send_click");
                trySendGift();
            }
        }
    }

    private void trySendGift() {
        // Checks run in order: a selected gift with an id, then enough balance, then the privilege
        // level. Example: with a balance of 50, a gift priced 100 opens the shortfall dialog. A
        // balance of 0 always opens it, whatever the price.
        if (giftPagerView.getSelectedMarker() == null
                || giftPagerView.getSelectedMarker().gift == null
                || TextUtils.isEmpty(giftPagerView.getSelectedMarker().gift.giftid)) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.imchat_select_gift));
            return;
        }
        if (balance.get() == 0 || giftPagerView.getSelectedMarker().gift.getPrice() > balance.get()) {
            LogManagerLite.getInstance().e("gift send sixin result balance = " + balance.get());
            showNoEnoughDialog();
            return;
        }
        // Only privilege gifts with a positive required level are checked. A user at level 5
        // choosing a gift that needs level 10 gets the toast, and nothing is sent.
        if (giftPagerView.getSelectedMarker().gift.isPrivilegeGift() && giftPagerView.getSelectedMarker().gift.property != null && giftPagerView.getSelectedMarker().gift.property.level > 0) {
            if (UserUtils.getLevel() < giftPagerView.getSelectedMarker().gift.property.level) {
                ToastUtils.showToast(AppEnvLite.getContext(), String.format("该礼物为特权礼物，需要%d级以上才能送哦", giftPagerView.getSelectedMarker().gift.property.level));
                return;
            }
        }
        sendGiftMessage(giftPagerView.getSelectedMarker().gift);
    }

    /**
     * 礼物页为空时重新加载礼物列表
     */
    public void refreshIfEmpty() {
        if (giftPagerView.isEmptyPages()) {
            loadGifts();
        }

    }

    private void sendGiftMessage(GiftModel gift) {
        // The panel closes right after the gift is handed off, without waiting for any send
        // result. The balance is not changed here.
        ImGiftHelper.getInstance().sendGift(gift,anchorUid);

        if (closeListener != null) {
            closeListener.onClose();
        }

    }

    private void openRecharge() {
        // Value 1 opens payment directly and 2 asks for confirmation first; any other value does
        // nothing.
        if (zhuboType == 1) {
            ActivityJumpHelper.openPaymentActivity(activity);
        } else if (zhuboType == 2) {
            showCloseLivingDialog();
        }
    }

    //充值结果
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChargeResult response) {
        // Re-reads the stored balance after a recharge and asks the wallet cache to refresh, so
        // the shown number catches up.
        refreshBalance();
    }

    private void removeRedPacketItem(List<GiftModel> list) {
        // Removes only the first red packet entry, skipping null entries, and then stops. The list
        // is changed in place, so the list later passed to showGifts no longer contains it.
        if (Utils.isEmpty(list)) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == null) {
                continue;
            }
            if (list.get(i).isRedPacket()) {
                list.remove(i);
                break;
            }
        }
    }

    public void loadGifts() {
        // Only one request runs at a time. The flag is cleared in onGiftListUpdated and in
        // onLoadFailed.
        if (isRequestingGifts) {
            return;
        }

        // redPacketRule is cleared for the length of the request and set again by whichever
        // callback answers.
        isRequestingGifts = true;
        redPacketRule = null;

        giftListManager.requestGiftList(new ImGiftListManager.GetGiftListCallBack() {
            @Override
            public void onGiftListLoaded(List<GiftModel> giftModels, ImRedPacketRuleBean bean) {
                // The rule is stored before the availability check, so it is kept even when the
                // view cannot show gifts.
                redPacketRule = bean;

                if(isUnavailable()){
                    LivingLog.debug("ImGiftListManager","1111111");
                    return;
                }
                //是否拿到礼物列表
                if(giftsLoaded){
                    LivingLog.debug("ImGiftListManager","22222");

                    return;
                }
                //是否拿到了礼物数据
                if(giftModels == null || giftModels.size() == 0){
                    LivingLog.debug("ImGiftListManager","333333");
                    return;
                }

                // Set only once a non-empty list has arrived. A null or empty first result leaves
                // the flag false, so a later result can still be shown.
                giftsLoaded = true;
                //横屏或者不显示红包   删除红包项
                if(isLandscape || bean == null || !bean.is_show){
                    removeRedPacketItem(giftModels);
                }

                // The first display starts on page 0 with no item selected.
                showGifts(giftModels, 0, -1);
            }

            @Override
            public void onGiftListUpdated(List<GiftModel> giftModels, ImRedPacketRuleBean bean,boolean isForceLoad) {

                redPacketRule = bean;
                isRequestingGifts = false;

                // By default there is no selection on the first page; the values are taken from
                // the current marker when one exists.
                int item = -1;
                int page = 0;
                if (giftPagerView.getSelectedMarker() != null) {
                    item = giftPagerView.getSelectedMarker().item;
                    page = giftPagerView.getSelectedMarker().page;
                }
                if(isUnavailable()){
                    return;
                }
                if(giftModels == null){
                    return;
                }
                if (giftModels.size() == 0) {
                    // An empty list clears the selection. When isForceLoad is set, the list still
                    // reaches showGifts, which empties every page.
                    hasGifts = false;
                    clearSelection();
                } else {

                    // 竖屏显示推币功能才要加推币进去
                    if(isLandscape || bean == null || !bean.is_show){
                        removeRedPacketItem(giftModels);
                    }

                    hasGifts = true;
                    // 判断礼物是否有可能被用户选中了
                    if(giftPagerView.getSelectedMarker() != null && giftPagerView.getSelectedMarker().gift != null && !TextUtils.isEmpty(giftPagerView.getSelectedMarker().gift.giftid)){
                        item = giftPagerView.getSelectedMarker().item;
                        page = giftPagerView.getSelectedMarker().page;
                        boolean isFind = false;
                        for (int i = 0; i < giftModels.size(); i++) {
                            GiftModel gift = giftModels.get(i);
                            if (gift == null) {
                                continue;
                            }
                            //礼物id相同
                            if (TextUtils.equals(giftPagerView.getSelectedMarker().gift.giftid, gift.giftid)) {
                                // Maps the list index to pager coordinates; with pageSize 10,
                                // index 13 gives page 1, item 3. The marker moves only if the
                                // pager already shows that page. Otherwise page still points to
                                // the gift's page, but the selection is cleared.
                                int tempPage = i / pageSize;
                                page = tempPage;
                                //当前页数相同
                                if (giftPagerView.getCurrentItem() == tempPage) {
                                    item = i % pageSize;
                                    giftPagerView.getSelectedMarker().set(gift, page, item);
                                    isFind = true;
                                }
                                break;
                            }
                        }
                        if (!isFind) {
                            clearSelection();
                        }
                    }
                }

                //是否强制加载礼物列表
                if(!isForceLoad){
                    return;
                }
                showGifts(giftModels, page, item);
            }

            @Override
            public void onLoadFailed() {
                // The flag is reset before the availability check, so it is cleared after
                // release too.
                isRequestingGifts = false;
                if (isUnavailable()) {
                    return;
                }
                //判断是否收到礼物列表
                if (!giftsLoaded) {
                    // This toast appears only before the first successful display; failures after
                    // that are silent.
                    ToastUtils.showToast(AppEnvLite.getContext(), "礼物列表获取失败，请稍后重试");
                }

            }
        });
    }

    private void showGifts(List<GiftModel> giftModels, int page, int item) {

        // An empty list clears every page in place and resets to page 0 with no selection.
        if (giftModels.size() == 0) {
            LivingLog.debug("ImGiftListManager", "缓存没有----礼物列表数据");
            for (int i = 0, size = pages.size(); i < size; i++) {
                List<GiftModel> pageGiftList = pages.get(i);
                if (pageGiftList != null) {
                    pageGiftList.clear();
                }
            }
            giftPagerView.updatePages(pages, 0, -1);
        } else {
            LivingLog.debug("ImGiftListManager", "从缓存拿礼物列表数据");

            // Rounds up: 23 gifts with pageSize 10 give 2 + 1 = 3 pages, so one page is added to
            // the two placeholders.
            int pageCount = giftModels.size() / pageSize
                    + (giftModels.size() % pageSize > 0 ? 1 : 0);
            if (pageCount > pages.size()) {
                for (int i = pages.size(); i < pageCount; i++) {
                    pages.add(new ArrayList<GiftModel>());
                }
            }
            // Walks all pages, not just pageCount, so pages beyond the new count end up empty
            // instead of keeping old gifts. Page i gets indices pageSize*i up to
            // pageSize*i+pageSize-1; with 23 gifts, page 2 gets indices 20 to 22.
            for (int i = 0; i < pages.size(); i++) {
                List<GiftModel> temp = new ArrayList<GiftModel>(pageSize);
                for (int j = 0; j < pageSize; j++) {
                    if (pageSize * i + j < giftModels.size()) {
                        temp.add(giftModels.get(pageSize * i + j));
                    } else {
                        break;
                    }
                }
                // Filling the list in place keeps the objects that the pager already holds.
                pages.get(i).clear();
                pages.get(i).addAll(temp);
            }
            giftPagerView.updatePages(pages, page, item);
        }
    }

    private ImGiftPagerView.IndicatorSelectedCallback indicatorCallback = new ImGiftPagerView.IndicatorSelectedCallback() {
        @Override
        public void onPageIndicatorChanged(int page, int item) {
            if (isUnavailable()) {
                return;
            }
            if (indicator == null) {
                return;
            }
            // The pager's two values are passed straight through as the indicator's index and
            // count.
            indicator.setCurrentIndexAndCount(page, item);
        }
    };

    /**
     * 扣减余额
     */
    public void deductBalance(long price) {
        // The result can go below zero. It is written back to WalletManager so that the next
        // refreshBalance reads the same figure.
        balance.set(balance.get() - price);
        if (balanceText != null) {
            balanceText.setText("" + balance.get());
        }
        WalletManager.setBalance(UserUtils.getUserId(), balance.get());
    }

    /**
     * 刷新花椒豆数
     */
    public void refreshBalance() {
        // A negative stored balance is kept in the field but not displayed. The wallet cache is
        // then asked to refresh, and any result that reaches onGetMyWalletSuccess overwrites this
        // value.
        balance.set(WalletManager.getBalance(UserUtils.getUserId()));
        if (balance.get() >= 0 && balanceText != null) {
            balanceText.setText("" + balance.get());
        }
        refreshWalletCache();
    }

    private void refreshWalletCache() {
        MyWalletCache.getInstance().refresh();
    }

    public void showNoEnoughDialog() {
        // The analytics event and the listener setup happen only when the dialog is first created.
        // Later shortfalls just show the same dialog again if it is hidden.
        if (noEnoughDialog == null) {
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "audience_gift_show_no_enough_dialog");
            noEnoughDialog = new CustomDialogNew(activity);
            noEnoughDialog.setTitle(R.string.imchat_balance_not_enough);
            noEnoughDialog.setContent(StringUtilsLite.getString(R.string.imchat_balance_not_enough_goto_charge));
            noEnoughDialog.setConfirmText(StringUtilsLite.getString(R.string.imchat_charge));
            noEnoughDialog.setCanceledOnTouchOutside(false);
            noEnoughDialog.setDismissListener(new CustomDialogNew.DismissListener() {
                @Override
                public void Trigger(Object tag) {
                }


                @Override
                public void onClickCancel() {
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "payment_no_enough_dialog_cancel_click");
                }

                @Override
                public void onCLickOk() {
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "payment_no_enough_dialog_recharge_click");
                    // Confirming follows the same zhuboType routing as tapping the recharge area.
                    openRecharge();

                }

                public void onResult(Object result) {
                }
            });
            noEnoughDialog.show();
        } else {
            if (!noEnoughDialog.isShowing()) {
                noEnoughDialog.show();
            }
        }
    }

    /**
     * 弹出充值会关闭直播的提示dialog
     */
    public void showCloseLivingDialog() {
        // A new dialog is built on every call, unlike the shortfall dialog.
        CustomDialogNew cdn = new CustomDialogNew(activity);
        cdn.setContent(StringUtilsLite.getString(R.string.imchat_charge_will_close_living));
        cdn.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void Trigger(Object tag) {
            }

            @Override
            public void onCLickOk() {
                // The view may be released while this dialog is open, which leaves activity null,
                // so availability is checked again on confirm.
                if (isUnavailable()) {
                    return;
                }
                ActivityJumpHelper.openPaymentActivity(activity);
            }


            @Override
            public void onClickCancel() {

            }

            public void onResult(Object result) {
            }
        });
        cdn.show();
    }

    /**
     * 发出红包后的回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final SendRedPacketResultBean bean) {
    }

    /**
     * 释放掉不必要的资源
     */
    public void release() {

        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        MyWalletCache.getInstance().removeListener(this);
        if(redPacketManager != null){
            redPacketManager = null;
        }
        // After this, destroyed stays true and activity is null, so any load callback or wallet
        // result that still arrives returns early.
        destroyed = true;
        activity = null;
    }

    @Override
    public void onGetMyWalletSuccess(WalletBean wallet) {
        // Ignores results after release or before setActivity, and any wallet that has no account.
        if (isUnavailable()) {
            return;
        }
        if (wallet == null || wallet.account == null) {
            return;
        }
        // The server balance replaces the local one, including any amount lowered by
        // deductBalance. Negative values are stored but not shown.
        balance.set(wallet.account.balance);
        if (balance.get() >= 0 && balanceText != null) {
            balanceText.setText("" + balance.get());
        }
    }

    @Override
    public void onGetMyWalletFailed(int error, String msg) {
    }

}
