/*
 * Runs the gift panel for a one-to-one video screen. It loads gift lists per platform into a
 * GiftPagerView, checks whether the picked gift may be sent, prices it against cached balances and
 * hands the request to a GiftSendManager, whose listeners then update the labels and cooldowns.
 * Selection and combo state live in burstState, and buildSendJson numbers consecutive sends. A
 * CountDownTimer and WeakHandler messages drive the burst countdown, the per-second send cooldown
 * and delayed hiding. setSource must run before any send or balance path, because it creates the
 * GiftSendManager; after release, isUnavailable turns most callbacks into no-ops.
 */
package com.bralefen.detail.gift;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.ClubBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.detail.gift.callback.BackpackRedDotChangeHelper;
import com.bralefen.detail.gift.callback.GiftPagerCallBack;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.detail.gift.model.backpack.Category;
import com.bralefen.detail.gift.model.list.GiftListBean;
import com.bralefen.detail.gift.views.BackpackItemCoolHelper;
import com.bralefen.detail.gift.views.GiftBurstView;
import com.bralefen.detail.gift.views.GiftSendButton;
import com.bralefen.detail.gift.views.NobleChangeImageView;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.fansgroup.FansGroupManager;
import com.bralefen.h5plugin.PopupViewObservable;
import com.bralefen.h5plugin.PopupViewObserver;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.lashou.nobilityconfiguration.NobilityManager;
import com.bralefen.lashou.view.buff.BuffGiftManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpTask;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.redpacket.SendRedPacketResultBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DeviceUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.ViewPagerDotIndicator;
import com.bralefen.wallet.WalletManager;
import com.prinono.zego.NobleInvisibleHelper;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class P2PVideoGiftView extends RelativeLayout implements View.OnClickListener, WeakHandler.IHandler, BackpackRedDotChangeHelper.RedDotChangeObserver, BackpackItemCoolHelper.BackpackItemCoolCompleteListener, PopupViewObservable {
    /**
     * Message codes for the WeakHandler. 100 hides the panel through hideGiftPanel, and 600 drives
     * one tick of the send cooldown in handleMessage, rescheduling itself each second while time
     * remains.
     */
    public final static int MSG_HIDE_PANEL = 100;
    public final static int MSG_SEND_COOLDOWN = 600;
    private static final String LOG_TAG = "P2PVideoGiftView";
    /**
     * Length of the combo window in ms. Sends closer together than this continue one repeatId in
     * buildSendJson, and the burst countdown runs this long, ticking every 100 ms, so its label
     * starts near 30.
     */
    public static final int REPEAT_WINDOW_MS = 3000;
    public static final int PLATFORM_LIVE = 697;
    public static final int PLATFORM_PK = 234;
    /**
     * Delay before the panel hides itself after a successful send of a gift without repeat
     * sending; tuya gifts use 0 instead, so they hide on the next message loop pass.
     */
    private static final long HIDE_DURATION_NORMAL = 2000;

    private NobleInvisibleHelper.InvisibleCallBack invisibleCallBack;
    private HttpTask httpTask;
    private GiftSendButton sendButton;
    private TextView voucherNumText;
    private ImageView huajiaodouIcon;
    private View rechargeLayout;
    private View sunRechargeLayout;
    private AuchorBean authorBean;
    private AuchorBean currentAnchor;
    private GiftModel selectedGift;
    private int displayMode = 1;
    private String feedId;
    private boolean interactive;
    /**
     * Combo state for the selected gift: id, model, repeatId, running repeatNum and the time of
     * the last accepted send. selectGift and resetSelection rewrite it, buildSendJson advances it,
     * and a failed send rolls repeatNum back by one.
     */
    private GiftBurstsBean burstState = new GiftBurstsBean();
    private Context context = null;
    private PopupViewObserver popupObserver;
    /**
     * Set by release and cleared by setGiftPlatform; while true, isUnavailable reports the view as
     * gone and handleMessage ignores every message.
     */
    private boolean released = false;
    /**
     * Per gift id, the wall-clock ms until which an interactive gift may not be sent again.
     * Entries are written in sendSelectedGift before the request goes out and are only cleared by
     * reset.
     */
    private Map<String, Long> coolingEndTimes = new HashMap<>();
    private BaseFocusFeed videoFeed;
    NobleChangeImageView nobleIndicator;
    private NobleIndicatorChangeHelper nobleIndicatorHelper;
    RelativeLayout bottomLayout;
    int source;
    GiftPagerView giftPagerView = null;
    private ViewPagerDotIndicator pageIndicator = null;
    private String anchorUid = "";
    /**
     * Cached bean, sunshine and voucher balances used for the pre-send price check in
     * sendSelectedGift. They are filled by refreshWalletBalances and by the balance listener; a
     * negative value always fails the check.
     */
    private long balance;
    private long sunBalance;
    private long voucherBalance;
    private TextView huajiaodouNumText;
    private ImageView voucherIcon;
    View giftTab;
    View horizontalGiftTab;
    View tabContainer;
    View horizontalTab;
    View tabView;
    /**
     * Burst countdown shown in place of the send button. At most one runs at a time: starting
     * another cancels the old one, and cancelSendTimer finishes it by hand.
     */
    private CountDownTimer sendCountDownTimer = null;
    private OnGiftCallBack giftCallBack = null;
    private ScrollController scrollController = null;

    private Animation pressScaleAnim = null;
    private Animation burstScaleAnim = null;
    private WeakHandler handler = new WeakHandler(this);
    /**
     * Activity ids per key, filled by putActivityIds and read in the pager callback with anchorUid
     * as the key when an activity gift is picked.
     */
    private Map<String, List<String>> activityIdsMap = new HashMap<>();
    private Animation popupUpAnim;
    private Animation popupDownAnim;
    private Animation slideInAnim;
    private Animation slideOutAnim;
    private boolean horizontalMode = false;
    /**
     * True while a show or hide animation runs. It makes dispatchTouchEvent swallow every touch
     * and keeps showPanel and hideGiftPanel from starting a second animation on top of the first.
     */
    private boolean animating = false;
    /**
     * Platform whose gift list the pager shows. List callbacks drop results for any other
     * platform, and reset and release set it to 0 so that the next platform request is never
     * skipped as unchanged.
     */
    int currentPlatform = 26;
    /**
     * Read from a preference in setGiftPlatform. When false, the pager callback leaves the send
     * button's repeat panel and shown gift as they were instead of configuring them for the new
     * pick.
     */
    private boolean consecutiveNormal = true;
    private boolean supportTuyaGift = true;

    public void notifyPanelState(boolean expanded, boolean animated) {
    }

    /**
     * Host callbacks. This view calls onGiftSendSuccess with dismissPanel 1 and empty data after
     * each successful send of a gift without repeat sending.
     */
    public interface OnGiftCallBack {
        void onGiftPanelShown();

        void onGiftSent(ChatGift chatGift, GiftModel giftModel);

        void onGiftViewUpdated(GiftModel selectedGift, View selectedItemView);

        void onGiftSendSuccess(GiftModel selectedGift, int dismissPanel, String data);

        void onPkInfoChanged(LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkInfoBean);

        void onGiftTabAction(String action, String title);

        void onNewTipsChanged(boolean active);

        void onPanelHidden();

        void onRechargeRequested();
    }

    /**
     * Stores the value and, on the first call only, creates the GiftSendManager, wires both
     * listeners and asks for a fresh wallet balance; later calls only update source. Every send,
     * payment and dialog path below depends on this having run.
     */
    public void setSource(int currentVoucher) {
        source = currentVoucher;
        if (giftSendManager == null) {
            giftSendManager = new GiftSendManager();
            giftSendManager.setSendListener(sendListener);
            giftSendManager.setBalanceListener(balanceListener);
            giftSendManager.refreshWalletBalance();
        }
    }

    private GiftSendManager giftSendManager;
    /**
     * Fired by GiftSendManager when the user confirms its balance prompt; it is forwarded to the
     * host as a recharge request.
     */
    private GiftSendManager.OnBalanceListener balanceListener = new GiftSendManager.OnBalanceListener() {
        @Override
        public void onBalanceConfirm() {
            if (giftCallBack != null) {
                giftCallBack.onRechargeRequested();
            }
        }
    };
    private GiftSendManager.OnSendListener sendListener = new GiftSendManager.OnSendListener() {
        @Override
        public void onGiftSentWithVoucher(int platform, ChatGift gift, GiftModel giftModel, long currentVoucher, JSONObject json, boolean sendSingle,
                                          boolean first) {
            if (shouldSkipSend()) {
                return;
            }
            if (sendSingle) {
                updateVoucherText(currentVoucher);
                handleGiftSent(platform, gift, giftModel, json);
            } else {
                onGiftSent(platform, gift, giftModel, currentVoucher, json);
            }
        }

        @Override
        public void onGiftSent(int platform, ChatGift gift, GiftModel giftModel, long currentBalance, JSONObject json) {
            if (shouldSkipSend()) {
                return;
            }
            // Bean gifts redraw the bean label from the server value, while welfare gifts lower
            // their cached free_num by one.
            if (giftModel.isGift()) {
                updateHuajiaodouText(currentBalance);
            } else if (giftModel.isWelfare()) {
                giftModel.property.free_num -= 1;
            }
            handleGiftSent(platform, gift, giftModel, json);

        }

        // Shared success path: notify the host, refresh the selected item view if it is the gift
        // just sent, and take wait times from the response. For gifts without repeat sending it
        // then schedules the hide, reports success and, for bean or sun gifts, starts the
        // cooldown. Example: a non-tuya single gift sent while showing hides 2000 ms later.
        private void handleGiftSent(int platform, ChatGift gift, GiftModel giftModel, JSONObject json) {
            if (giftCallBack != null) {
                giftCallBack.onGiftSent(gift, giftModel);
                GiftModel model = giftPagerView.getSelectedGift();
                if (model != null && TextUtils.equals(model.giftid, giftModel.giftid)) {
                    giftCallBack.onGiftViewUpdated(giftModel, giftPagerView.getCurrentItemView());
                }
            }
            applySendResponse(giftModel, json);
            if (!giftModel.isSupportRepeatSendGift()) {
                if (isShowing()) {
                    if (giftModel.isTuyaGift()) {
                        handler.sendEmptyMessageDelayed(MSG_HIDE_PANEL, 0);
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_HIDE_PANEL, HIDE_DURATION_NORMAL);
                    }
                }
                if (giftCallBack != null) giftCallBack.onGiftSendSuccess(giftModel, 1, "");
                if (giftModel.isGift() || giftModel.isSunGift()) {
                    startRepeatTimer();
                }
            }
            // Only plain bean gifts on ordinary platforms are recorded as recently sent. PK, P2P
            // video, special, lottery and welfare platforms and tuya gifts are all left out of
            // that record.
            if (giftModel.isGift() && !GiftBaseCache.isPkType(platform) && !GiftBaseCache.isP2pVideoType(platform)
                    && !giftModel.isTuyaGift() && !GiftBaseCache.isSpecialType(platform)
                    && !GiftBaseCache.isLotteryType(platform) && platform != GiftBaseCache.welfareType) {
                GiftManagerCache.getInstance().recordSentGift(giftModel.giftid, platform);
            }
        }

        // Returns true once the view is released or its Activity is finishing. Otherwise it
        // re-enables or disables the send button from the selected gift's PK free-gift state
        // before the caller continues.
        private boolean shouldSkipSend() {
            if (isUnavailable()) {
                return true;
            }
            if (sendButton != null && selectedGift != null) {
                sendButton.setSendEnabled(selectedGift.canSendPKFreeGift());
            }
            return false;
        }

        @Override
        public void onGiftSendFailed(int platform, GiftModel giftModel, int errno, String msg, JSONObject retJson, boolean sendSingle, boolean first) {
            // Failures are ignored entirely when the panel is no longer showing, including the
            // wait times carried in the response body.
            if (isUnavailable() || !isShowing()) {
                return;
            }
            if (sendButton != null && selectedGift != null) {
                sendButton.setSendEnabled(selectedGift.canSendPKFreeGift());
            }
            // 发送礼物前记录的，失败要减去
            if (TextUtils.equals(giftModel.giftid, burstState.giftId)) {
                burstState.repeatNum--;
            }
            // Errors 2215 and 2202 get their own handling; every other errno gets its toast text
            // from GiftConstant. For 2202 a sun gift opens the sunshine dialog, while other gifts
            // open the low-balance dialog only on non-single sends.
            switch (errno) {
                case 2215:
                    BuffGiftManager.getInstance().onGiftSent(giftModel);
                    if (isShowing()) hideGiftPanel(false);
                    ToastUtils.showToast(BaseApplication.getContext(), msg);
                    break;
                case 2202:
                    if (giftModel.isSunGift()) {
                        if (giftSendManager != null) {
                            giftSendManager.showSunshineDialog(P2PVideoGiftView.this.getContext());
                        }
                    } else if (!sendSingle && giftSendManager != null) {
                        giftSendManager.showNoEnoughBalanceDialog(P2PVideoGiftView.this.getContext(), null);
                        LogManager.getInstance().e("gift send http result error = " + errno + " - platform=" + platform);
                    }
                    break;
                default:
                    String toastText = GiftConstant.getErrorMessage(errno, msg);
                    ToastUtils.showToast(BaseApplication.getContext(), toastText);
                    break;
            }
            // Wait times are still read from the failure body, and bean or sun gifts without
            // repeat sending start the cooldown just as they do on success.
            applySendResponse(giftModel, retJson);
            if (giftModel != null && (giftModel.isGift() || giftModel.isSunGift())) {
                if (!giftModel.isSupportRepeatSendGift()) {
                    startRepeatTimer();
                }
            }
        }

        @Override
        public void onGiftSentWithFeed(int platform, GiftModel gift, long currentBalance, JSONObject json, String batchTime, BaseFocusFeed videoFeed) {
            if (videoFeed != null) {
                ImApi.getInstance().insertGiftFeed(authorBean.getUid(), gift, videoFeed, batchTime);
            }
            if (isUnavailable()) {
                return;
            }

            if (sendButton != null) {
                sendButton.setSendEnabled(true);
            }
            if (gift.isGift()) {
                updateHuajiaodouText(currentBalance);
            } else if (gift.isWelfare()) {
                gift.property.free_num -= 1;
            }
        }

        @Override
        public void onBalanceUpdated(long currentBalance, long currentSunShine) {
            balance = currentBalance;
            sunBalance = currentSunShine;
            updateHuajiaodouText(balance);
        }


        // This updates the labels and, from the stored wallet, the voucherBalance field used for
        // the send preview.
        @Override
        public void onAllBalancesUpdated(long currentBalance, long currentSunShine, long currentVoucher, long updateVoucherStatus) {
            if (isUnavailable()) {
                return;
            }
            PaymentMethod.refresh();
            onBalanceUpdated(currentBalance, currentSunShine);
            voucherBalance = WalletManager.getVoucherBalance(UserUtils.getUserId());
            updateVoucherText(currentVoucher);
        }

        @Override
        public void onGiftSentWithExtra(int platform, ChatGift gift, GiftModel giftModel, long currentBalance, JSONObject json, boolean sendSingle, boolean first, JSONObject extra) {

        }
    };

    private Animation.AnimationListener showAnimListener = new Animation.AnimationListener() {
        // Show animation listener. The view turns visible as the animation starts so it is drawn
        // while sliding in, and animating is cleared at the end.
        @Override
        public void onAnimationStart(Animation animation) {
            P2PVideoGiftView.this.setVisibility(VISIBLE);
            animating = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (isUnavailable()) {
                return;
            }
            P2PVideoGiftView.this.setVisibility(VISIBLE);
            animating = false;

        }
    };

    private Animation.AnimationListener hideAnimListener = new Animation.AnimationListener() {
        // Hide animation listener. The view stays visible while sliding out; at the end it goes
        // invisible and runs the same close notifications as the immediate path in hideGiftPanel.
        // If the view was released meanwhile, the end does nothing.
        @Override
        public void onAnimationStart(Animation animation) {
            P2PVideoGiftView.this.setVisibility(VISIBLE);
            animating = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (isUnavailable()) {
                return;
            }
            P2PVideoGiftView.this.setVisibility(View.INVISIBLE);
            GiftManagerCache.getInstance().onGiftViewClose(currentPlatform, closeUpdateCallback);
            if (giftCallBack != null) {
                giftCallBack.onPanelHidden();
            }
            if (popupObserver != null) {
                popupObserver.hidePopup("gift");
            }
            animating = false;
            P2PVideoGiftView.this.clearAnimation();
        }
    };
    /**
     * Runs when GiftManagerCache reports an update as the panel closes. The pager is always reset,
     * but the new list is applied, and new-tips re-read, only when it belongs to currentPlatform.
     */
    private GiftManagerCache.OnCloseUpdateGiftPagerView closeUpdateCallback = new GiftManagerCache.OnCloseUpdateGiftPagerView() {
        @Override
        public void onCloseUpdate(int platform, GiftListBean giftListBean) {
            if (giftPagerView != null) {
                giftPagerView.resetPager(false);
                if (platform == currentPlatform && giftListBean != null) {
                    giftPagerView.setGiftListBean(giftListBean, horizontalMode);
                    showGiftNewTips = giftPagerView.hasGiftNewTips();
                    if (giftCallBack != null) {
                        giftCallBack.onNewTipsChanged(showGiftNewTips);
                    }
                }
            }
        }
    };

    /**
     * Pager callbacks. onGiftSent is the gatekeeper that runs when the user picks a gift; the
     * others track paging, loading and tab actions.
     */
    private GiftPagerCallBack pagerCallBack = new GiftPagerCallBack() {
        @Override
        public void onPkInfoUpdated(LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkInfoBean) {
        }

        @Override
        public void onGiftSent(GiftModel selectedGift, int platform, LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkInfoBean) {
            if (selectedGift == null) {
                return;
            }

            AuchorBean mine = UserUtils.getUserBean();
            if (mine == null) {
                jumpToLogin();
                return;
            }

            P2PVideoGiftView.this.selectedGift = selectedGift;
            if (selectedGift.isSupportRepeatSendGift() && !DisplayUtils.isLandscape()) {
                nobleIndicator.setVisibility(GONE);
            }

            //======= 贵族 =========//
            NobilityManager nobilityManager = NobilityManager.getInstance();
            int myLevel = nobilityManager.getNobleLevel(mine.getNobleId());
            // With no property the gift level equals the user's level, so the check passes.
            // Example: user noble level 2 and gift level 4 gives 2 < 4, so the gift is refused
            // with its own toast or the default string.
            int giftLevel = selectedGift.property == null ? myLevel : nobilityManager.getNobleLevel(String.valueOf(selectedGift.property.noble_id));
            if (myLevel < giftLevel) {
                String minLevelTip = selectedGift.property != null && !TextUtils.isEmpty(selectedGift.property.not_support_toast) ? selectedGift.property.not_support_toast : StringUtils.getString(R.string.gift_cant_send_bynoble_level);
                ToastUtils.showToast(BaseApplication.getContext(), minLevelTip);
                onPagerHidden();
                return;
            }
            //======= 粉丝团 =========//
            ClubBean clubBean = FansGroupManager.getInstance().getCachedClub(anchorUid);
            // Club gifts need a cached club for anchorUid and a member_level of at least the
            // gift's minimum. Example: level 3 against a minimum of 5 is refused.
            if (selectedGift.isClubGift()) {
                if (clubBean == null) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.gift_need_fans_team));
                    onPagerHidden();
                    return;
                }
                if (clubBean.member_level < selectedGift.getMinClubMemberLevel()) {
                    String clubLevelTip = selectedGift.property != null && !TextUtils.isEmpty(selectedGift.property.not_support_toast) ? selectedGift.property.not_support_toast : StringUtils.getString(R.string.gift_need_fans_level);
                    ToastUtils.showToast(BaseApplication.getContext(), clubLevelTip);
                    onPagerHidden();
                    return;
                }
            }

            // The send button stays disabled for red packets, and prepareRedPacket is reached only
            // when an anchor is known.
            if (selectedGift.isRedPacket()) {
                if (!(selectedGift == null || currentAnchor == null)) {
                    hideGiftPanel(true);
                    prepareRedPacket(currentAnchor);
                }
                sendButton.setSendEnabled(false);
            } else if (selectedGift.isGift() || selectedGift.isSunGift() || selectedGift.isWelfare()) {
                if (isUnavailable()) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.gift_live_finish));
                    hideGiftPanel(false);
                    return;
                }

                if (TextUtils.isEmpty(feedId)) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.gift_live_info_getfail));
                    return;
                }

                if (selectedGift.isPrivilegeGift() && selectedGift.property != null) {
                    if (selectedGift.property.level > 0 && UserUtils.getLevel() < selectedGift.property.level) {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.gift_need_user_level, selectedGift.property.level));
                        onPagerHidden();
                        return;
                    }
                }

                // Records whether the activity click toast was already shown, so the generic click
                // toast further down is not shown a second time.
                boolean activityReady = false;
                // ========== 活动礼物 =========//
                if (selectedGift.isActivityGift()) {
                    List<String> list = activityIdsMap.get(anchorUid);
                    String activityId = selectedGift.getActivityId();
                    // An activity gift passes only when the stored list contains its activity id;
                    // a missing or empty list refuses it, with the skip toast only if one is set.
                    if (list == null || list.size() <= 0 || !list.contains(activityId)) {
                        String toast = selectedGift.getActivitySkipToast();
                        if (!TextUtils.isEmpty(toast)) {
                            ToastUtils.showToast(BaseApplication.getContext(), toast);
                        }
                        onPagerHidden();
                        return;
                    }
                    String toast = selectedGift.getClickToast();
                    activityReady = !TextUtils.isEmpty(toast);
                    if (activityReady) {
                        ToastUtils.showToast(BaseApplication.getContext(), toast);
                    }
                } else {
                    // Non-activity interactive gifts require setInteractive(true); otherwise the
                    // gift's own not-support toast, or a default string, is shown.
                    if (selectedGift.isInteractive()) {
                        if (!interactive) {
                            String toast = selectedGift.getNotSupportToast();
                            if (TextUtils.isEmpty(toast)) {
                                toast = StringUtils.getString(R.string.gift_cant_aunchor);
                            }
                            ToastUtils.showToast(BaseApplication.getContext(), toast);
                            onPagerHidden();
                            return;
                        }
                    }
                }
                // Welfare gifts need a positive surplus and an anchor level the gift allows,
                // checked against authorBean, which must be set by this point.
                if (selectedGift.isWelfare()) {
                    if (selectedGift.getSurplusNum() <= 0) {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.gift_not_have));
                        onPagerHidden();
                        return;
                    } else if (!selectedGift.isWelfareAllowAuchorLevel(authorBean.authorlevel)) {
                        ToastUtils.showToast(BaseApplication.getContext(), selectedGift.getNotSupportToast());
                        onPagerHidden();
                        return;
                    }
                }

                if (!activityReady) {
                    if (!TextUtils.isEmpty(selectedGift.getClickToast())) {
                        ToastUtils.showToast(BaseApplication.getContext(), selectedGift.getClickToast());
                    }
                }
                // selectGift starts a fresh combo (new repeatId, count 0, no last send) before the
                // button is configured for the pick.
                selectGift(selectedGift);
                // Repeat panel setup: P2P video and welfare hide it, and PK hides it together with
                // the noble indicator. Other platforms show it for repeatable gifts when
                // consecutiveNormal is on, unless a special platform has no anchor, which clears
                // the selection instead.
                if (!selectedGift.isWelfare() && !GiftBaseCache.isP2pVideoType(platform)) {
                    if (!GiftBaseCache.isPkType(platform)) {
                        if (currentAnchor == null && GiftBaseCache.isSpecialType(platform)) {
                            onPagerHidden();
                            return;
                        }
                        if (consecutiveNormal) {
                            sendButton.setPanelVisible(selectedGift.isSupportRepeatSendGift());
                            sendButton.setGift(burstState.giftModel);
                        }
                    } else {
                        nobleIndicator.setVisibility(GONE);
                        sendButton.setPanelVisible(false);
                        nobleIndicator.setVisibility(GONE);
                    }
                } else {
                    sendButton.setPanelVisible(false);
                }

                // A PK free gift that cannot be sent yet finishes any burst countdown the same way
                // cancelSendTimer does and disables the button. Otherwise the button is enabled
                // only when no per-second cooldown remains.
                if (!selectedGift.canSendPKFreeGift()) {
                    if (sendCountDownTimer != null) {
                        pagerReset = true;
                        sendCountDownTimer.onFinish();
                        sendCountDownTimer.cancel();
                        sendCountDownTimer = null;
                    }
                    sendButton.setSendEnabled(false);
                    return;
                } else {
                    if (remainingWait <= 0) {
                        sendButton.setSendEnabled(true);
                    }
                }

                return;
            } else {
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.gift_cant_send_by_edition));
                onPagerHidden();
                if (giftPagerView != null) {
                    giftPagerView.resetPager(true);
                }
            }
        }

        @Override
        public void onPagerShown() {
            selectedGift = null;
            sendButton.setPanelVisible(false);
            sendButton.setSendEnabled(false);
            nobleIndicator.setVisibility(GONE);
        }

        @Override
        public void onPagerHidden() {
            resetSelection();
        }

        @Override
        public void onPagerClosed() {
            GiftManagerCache.getInstance().getWelfareListNow(new GiftManagerCache.GetGiftWelfareBeanCallBack() {
                @Override
                public void onSuccess(GiftListBean giftListBean) {
                    if (!GiftBaseCache.isSpecialType(currentPlatform)) {
                        giftPagerView.updateWelfareList(giftListBean, horizontalMode);
                        if (giftCallBack != null && giftListBean != null) {
                            showGiftNewTips = giftListBean.showGiftNewTips();
                            giftCallBack.onNewTipsChanged(showGiftNewTips);
                        }
                    }
                }

                @Override
                public void onFailure() {
                    if (isUnavailable()) {
                        return;
                    }
                    giftPagerView.updateWelfareList(null, horizontalMode);
                }
            });
        }

        @Override
        public void onGiftPageChanged(int currentPager, int maxPager, boolean enable) {
            if (isUnavailable()) {
                return;
            }
            if (pageIndicator == null) {
                return;
            }


            updatePageIndicator(currentPager, maxPager, false);
            if (enable) {
                sunRechargeLayout.setVisibility(VISIBLE);
                rechargeLayout.setVisibility(GONE);
            } else {
                sunRechargeLayout.setVisibility(GONE);
                rechargeLayout.setVisibility(VISIBLE);
            }
        }

        @Override
        public void onPagerRefresh() {
            jumpToLogin();
        }


        @Override
        public void onSelectionChanged(String action, String title) {
            if (giftCallBack != null) {
                giftCallBack.onGiftTabAction(action, title);
            }
        }

        @Override
        public void onLoadingChanged(boolean show) {
            // The loading flag is stored as showGiftNewTips and forwarded to the host as the
            // new-tips state.
            showGiftNewTips = show;
            if (giftCallBack != null) {
                giftCallBack.onNewTipsChanged(show);
            }
        }
    };

    private GiftSendButton.OnClickListener sendClickListener = new GiftSendButton.OnClickListener() {
        @Override
        public void onSend(View view, final GiftCustomRepeatBean repeatBean) {
            EventAgentWrapper.onEvent(P2PVideoGiftView.this.getContext(), "click_send_gift_userchatlpage_1v1");
            if (!UserUtils.isLogin()) {
                hideGiftPanel(false);
                return;
            }
            NobleInvisibleHelper.getInstance().checkAndShow(P2PVideoGiftView.this.getContext(), new NobleInvisibleHelper.InvisibleDialogCallBack() {
                @Override
                public void onAllowed() {
                    sendSelectedGift(repeatBean);
                    if (invisibleCallBack != null) {
                        invisibleCallBack.onCallback();
                    }
                }

                @Override
                public void onSkipped() {
                    sendSelectedGift(repeatBean);
                }

                @Override
                public void onRejected() {
                }
            });
        }

        @Override
        public void onCountChanged(GiftCustomRepeatBean repeatBean) {
            // The chosen count reaches the pager only on PK platforms.
            if (GiftBaseCache.isPkType(currentPlatform) && giftPagerView != null) {
                giftPagerView.setRepeatBean(repeatBean);
            }
        }
    };

    private boolean showGiftNewTips;

    public boolean isShowGiftNewTips() {
        return showGiftNewTips;
    }

    /**
     * Returns whether the current orientation mode equals the given one, not the mode itself.
     */
    public boolean isHorizontalMode(boolean horizontalMode) {
        return this.horizontalMode == horizontalMode;
    }

    /**
     * Negative balances show as 0. Horizontal mode uses the compact NumberUtils format and
     * portrait prints the full digits.
     */
    private void updateHuajiaodouText(long currentBalance) {
        if (huajiaodouNumText != null) {
            if (currentBalance < 0) {
                huajiaodouNumText.setText("0");
            } else if (horizontalMode) {
                huajiaodouNumText.setText(NumberUtils.formatCount(currentBalance));
            } else {
                huajiaodouNumText.setText(String.valueOf(currentBalance));
            }
        }
    }

    /**
     * Like the bean label, but zero as well as negatives prints "0".
     */
    private void updateVoucherText(long currentVoucher) {
        if (voucherNumText == null) {
            return;
        }
        if (currentVoucher <= 0) {
            voucherNumText.setText("0");
        } else {
            if (horizontalMode) {
                voucherNumText.setText(NumberUtils.formatCount(currentVoucher));
            } else {
                voucherNumText.setText(String.valueOf(currentVoucher));
            }
        }
    }

    /**
     * Requires context to be an Activity, since the cast would otherwise throw; the panel then
     * hides without animation on low-end devices and with it elsewhere.
     */
    private void jumpToLogin() {
        ActivityJumpUtils.jumpLoginActivity((Activity) context);
        hideGiftPanel(false);
    }

    public void refreshPager() {
        if (null != giftPagerView)
            giftPagerView.refreshPager();
    }

    // 更新底部Indicator
    private void updatePageIndicator(int currentPage, int maxPage, boolean selectorEnable) {
        if (!horizontalMode && maxPage > 1) {
            if (!selectorEnable) {
                if (pageIndicator.getVisibility() != VISIBLE) {
                    pageIndicator.setVisibility(VISIBLE);
                }
                pageIndicator.setCurrentIndexAndCount(currentPage, maxPage);
            }
        } else {
            if (!selectorEnable) {
                if (pageIndicator.getVisibility() == VISIBLE) {
                    pageIndicator.setVisibility(INVISIBLE);
                }
            }
        }
    }

    public P2PVideoGiftView(Context context) {
        super(context);
        initView(context);
    }

    public P2PVideoGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public P2PVideoGiftView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Wires the inflated layout: clickable children report to onClick, the panel starts invisible,
     * the EventBus subscription is added once, animations are built and an initial gift list is
     * requested. That list is applied on the UI thread only if its platform still matches
     * currentPlatform when it arrives.
     */
    private void initView(Context context) {
        this.context = context;
        setBackgroundResource(android.R.color.transparent);

        inflate(context, R.layout.layout_p2p_video_gift, this);


        nobleIndicator = (NobleChangeImageView) findViewById(R.id.noble_indicator);
        nobleIndicatorHelper = new NobleIndicatorChangeHelper(nobleIndicator);
        nobleIndicator.setOnClickListener(this);
        bottomLayout = (RelativeLayout) findViewById(R.id.layout_bottom);

        rechargeLayout = findViewById(R.id.layout_recharge);

        sunRechargeLayout = findViewById(R.id.layout_recharge_sun);
        // 充值区域根据功能开关显示
        boolean sunshine = PreferenceManager.getBoolean("new_user_level_sunshine_value_show");
        // The sunshine recharge entry is only turned on here; showWithAnchor hides it again before
        // every show.
        if (sunshine) {
            sunRechargeLayout.setVisibility(VISIBLE);
        }

        giftPagerView = (GiftPagerView) findViewById(R.id.gift_pager_view_port);
        pageIndicator = (ViewPagerDotIndicator) findViewById(R.id.indicator);
        // The first call hides the dots for an empty pager; the later call with selectorEnable
        // true leaves them as they are.
        updatePageIndicator(0, 0, false);

        // 送礼
        sendButton = (GiftSendButton) findViewById(R.id.tv_send);
        sendButton.setClickListener(sendClickListener);
        sendButton.setSendEnabled(false);

        // 爆炸特效
        burstView = (GiftBurstView) findViewById(R.id.circle_burst_view);
        burstView.setOnClickListener(this);

        rechargeLayout.setOnClickListener(this);
        sunRechargeLayout.setOnClickListener(this);

        giftPagerView.setGiftPagerCallBack(pagerCallBack);

        huajiaodouIcon = (ImageView) findViewById(R.id.img_huajiaodou);
        huajiaodouNumText = (TextView) findViewById(R.id.tv_huajiaodou_text_num);

        voucherIcon = (ImageView) findViewById(R.id.img_bralefen_voucher);
        voucherNumText = (TextView) findViewById(R.id.tv_bralefen_voucher_text_num);
        updatePageIndicator(0, 0, true);

        setOnClickListener(this);
        setVisibility(INVISIBLE);
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        initAnimations();

        // Fixed source and platform values for the initial request. Repeat choices from the result
        // feed both the send button and the shared cache.
        GiftManagerCache.getInstance().requestGiftList("live", 17, new GiftBaseCache.GiftUpdateCallBack() {
            @Override
            public void onGiftListUpdated(final int platform, final GiftListBean giftListBean) {
                JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                    @Override
                    public void onComplete(Object o) {
                        //==== 更新礼物背包数据 ====//
                        if (giftListBean == null || platform != currentPlatform) {
                            return;
                        }
                        giftPagerView.resetPager(true);
                        giftPagerView.setGiftListBean(giftListBean, horizontalMode);
                        if (giftCallBack != null && giftListBean != null) {
                            showGiftNewTips = giftPagerView.hasGiftNewTips();
                            giftCallBack.onNewTipsChanged(showGiftNewTips);
                        }
                        if (sendButton != null) {
                            //==== 更新连发窗数据 ===//
                            sendButton.setRepeatList(giftListBean.repeat);
                            GiftManagerCache.getInstance().setRepeatList(giftListBean.repeat);
                        }
                    }
                });
            }

            @Override
            public void onUpdateError(int type) {

            }
        });
    }

    /**
     * Records the previous view and clears released. For an unchanged platform it returns before
     * requesting anything, so welfare loading and the consecutiveNormal refresh are skipped too.
     * Otherwise currentPlatform is set first, so the list result is accepted when its platform
     * matches.
     */
    public void setGiftPlatform(P2PVideoGiftView previousView, int currentPlatform, String source) {
        this.previousView = previousView;
        released = false;
        if (currentPlatform == this.currentPlatform) {
            return;
        }
        this.currentPlatform = currentPlatform;
        GiftManagerCache.getInstance().requestGiftList(source, currentPlatform, new GiftBaseCache.GiftUpdateCallBack() {
            @Override
            public void onGiftListUpdated(final int platform, final GiftListBean giftListBean) {
                JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                    @Override
                    public void onComplete(Object o) {
                        //==== 更新礼物背包数据 ====//
                        if (giftListBean == null || platform != P2PVideoGiftView.this.currentPlatform) {
                            return;
                        }
                        giftPagerView.resetPager(true);
                        giftPagerView.setGiftListBean(giftListBean, horizontalMode);
                        if (giftCallBack != null && giftListBean != null) {
                            showGiftNewTips = giftPagerView.hasGiftNewTips();
                            giftCallBack.onNewTipsChanged(showGiftNewTips);
                        }
                        if (sendButton != null) {
                            //==== 更新连发窗数据 ===//
                            sendButton.setRepeatList(giftListBean.repeat);
                            GiftManagerCache.getInstance().setRepeatList(giftListBean.repeat);
                        }
                    }
                });
            }

            @Override
            public void onUpdateError(int type) {

            }
        });
        if (!GiftBaseCache.isSpecialType(currentPlatform)) {
            loadWelfareGifts(true);
        }
        // A stored value of 1, which is also the default, turns consecutive repeat sends on.
        consecutiveNormal = 1 == PreferenceManager.getInt("new_consecutive_normal_switch", 1);
    }


    /**
     * Unavailable when released, when release has cleared context, or when the Activity is
     * finishing. The view must therefore be created with an Activity context, or the cast throws.
     */
    private boolean isUnavailable() {
        if (released) {
            return true;
        }
        if (context == null) {
            return true;
        }
        return ((Activity) context).isFinishing();
    }

    /**
     * Hides the sunshine recharge entry and sizes the bottom bar from resources before the shared
     * showPanel path.
     */
    public void showWithAnchor(AuchorBean author, int fromType) {
        sunRechargeLayout.setVisibility(GONE);
        ViewGroup.LayoutParams params = bottomLayout.getLayoutParams();
        params.height = getResources().getDimensionPixelOffset(R.dimen.gift_bottom_bar_height);
        bottomLayout.setLayoutParams(params);
        showPanel(author, fromType, null);
    }

    // 显示礼物布局
    private void showPanel(AuchorBean author, int fromType, List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkInfoBeans) {
        // Special platforms may open without an anchor; every other platform needs an anchor with
        // a uid.
        if ((author == null || TextUtils.isEmpty(author.uid)) && !GiftBaseCache.isSpecialType(fromType)) {
            return;
        }

        if (isUnavailable()) {
            return;
        }
        showNobleIndicator();
        refreshUserInfo();
        currentAnchor = author;
        if (handler != null) {
            handler.removeMessages(MSG_HIDE_PANEL);
        }
        // The list is reloaded every time for proom platforms, and otherwise when the pager has no
        // list, an empty list or a different platform. Example: opening on platform A and then on
        // B triggers loadGiftList(B).
        boolean loadList = GiftBaseCache.isProomType(fromType);
        if (!loadList) {
            GiftListBean giftListBean = giftPagerView.getGiftListBean();
            loadList = (giftListBean == null || giftListBean.isEmpty() || (currentPlatform != fromType));
        }
        if (loadList) {
            loadGiftList(fromType);
        }
        // Ordinary platforms prefetch welfare gifts with no callback.
        if (!(GiftBaseCache.isPkType(fromType) || GiftBaseCache.isProomType(fromType) || GiftBaseCache.isP2pVideoType(fromType) || GiftBaseCache.isSpecialType(fromType))) {
            GiftManagerCache.getInstance().getWelfareListNow(null);
        }

        giftPagerView.applyPlatform(fromType, horizontalMode);
        if (pkInfoBeans != null && pkInfoBeans.size() > 1) {
            giftPagerView.setPkAuthor(pkInfoBeans);
        }

        setTabVisibility(VISIBLE);

        // Only the change to visible refreshes the wallet and notifies the host and popup
        // observer; calling again while shown skips them. Low-end devices skip the animation and
        // become visible at once.
        if (getVisibility() != VISIBLE) {
            if (giftSendManager != null) {
                giftSendManager.refreshWalletBalance();
            }
            if (DeviceUtils.isLowEndDevice()) {
                setVisibility(VISIBLE);
            } else {
                if (!animating) {
                    if (horizontalMode) {
                        startAnimation(slideInAnim);
                    } else {
                        startAnimation(popupUpAnim);
                    }
                }
            }

            if (giftCallBack != null) {
                giftCallBack.onGiftPanelShown();
            }
            if (popupObserver != null) {
                popupObserver.showPopup("gift");
            }
        }
        if (horizontalMode) {
            bringToFront();
        }
    }

    private void refreshUserInfo() {
        if (UserUtils.isLogin()) {
            new UserHttpManager().getSelfInfo(null);
        }
    }

    /**
     * Each show animation shares one listener and each hide animation the other. The 260 ms scale
     * pulses use CycleInterpolator(1), one full sine cycle, so the view shrinks to 0.8, swells to
     * 1.2 and returns to 1 around its centre.
     */
    private void initAnimations() {
        popupUpAnim = AnimationUtils.loadAnimation(BaseApplication.getContext(), R.anim.popup_up);
        popupUpAnim.setAnimationListener(showAnimListener);
        popupDownAnim = AnimationUtils.loadAnimation(BaseApplication.getContext(), R.anim.popup_down);
        popupDownAnim.setAnimationListener(hideAnimListener);
        slideInAnim = AnimationUtils.loadAnimation(BaseApplication.getContext(), R.anim.slide_in_right);
        slideInAnim.setAnimationListener(showAnimListener);
        slideOutAnim = AnimationUtils.loadAnimation(BaseApplication.getContext(), R.anim.slide_out_right);
        slideOutAnim.setAnimationListener(hideAnimListener);
        pressScaleAnim = new ScaleAnimation(1, 0.8f, 1, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pressScaleAnim.setInterpolator(new CycleInterpolator(1.0f));
        pressScaleAnim.setDuration(260);

        burstScaleAnim = new ScaleAnimation(1, 0.8f, 1, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        burstScaleAnim.setInterpolator(new CycleInterpolator(1.0f));
        burstScaleAnim.setDuration(260);
    }

    /**
     * Hides at once on low-end devices or when isAnimTagBgPanel is true, and otherwise plays the
     * slide or popup out animation whose listener finishes the close. A pending delayed hide is
     * cancelled first, and the send button reset and selection clear happen even when the panel
     * was already hidden.
     */
    public void hideGiftPanel(boolean isAnimTagBgPanel) {
        TuyaViewStateManager.getInstance().clearView();
        handler.removeMessages(MSG_HIDE_PANEL);
        hideNobleIndicator();
        if (getVisibility() != View.INVISIBLE) {
            if (DeviceUtils.isLowEndDevice() || isAnimTagBgPanel) {
                setVisibility(View.INVISIBLE);
                GiftManagerCache.getInstance().onGiftViewClose(currentPlatform, closeUpdateCallback);
                if (giftCallBack != null) {
                    giftCallBack.onPanelHidden();
                }
                if (popupObserver != null) {
                    popupObserver.hidePopup("gift");
                }
            } else {
                if (!animating) {
                    if (horizontalMode) {
                        startAnimation(slideOutAnim);
                    } else {
                        startAnimation(popupDownAnim);
                    }
                }
            }
        }

        if (sendButton != null) {
            sendButton.reset();
        }
        selectedGift = null;
        GiftSelectedStateManager.getInstance().unselectCurrent();
    }

    /**
     * Same close steps with no animation. Unlike hideGiftPanel, it notifies the host and observer
     * even when the panel was already invisible.
     */
    private void hideImmediately() {
        TuyaViewStateManager.getInstance().clearView();
        handler.removeMessages(MSG_HIDE_PANEL);
        hideNobleIndicator();
        setVisibility(View.INVISIBLE);
        GiftManagerCache.getInstance().onGiftViewClose(currentPlatform, closeUpdateCallback);
        if (giftCallBack != null) {
            giftCallBack.onPanelHidden();
        }
        if (popupObserver != null) {
            popupObserver.hidePopup("gift");
        }
        if (sendButton != null) {
            sendButton.reset();
        }
        selectedGift = null;
        GiftSelectedStateManager.getInstance().unselectCurrent();
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Finishes the burst countdown by calling onFinish directly, with pagerReset set so that
     * onFinish restores the button without starting the wait cooldown, and then cancels it.
     */
    private void cancelSendTimer() {
        if (sendCountDownTimer != null) {
            pagerReset = true;
            sendCountDownTimer.onFinish();
            sendCountDownTimer.cancel();
            sendCountDownTimer = null;
        }
    }

    //选中礼物
    private void selectGift(GiftModel gift) {
        // Any running countdown is stopped first. lastSendTime 0 makes the next send open a new
        // combo, since the gap then exceeds REPEAT_WINDOW_MS.
        cancelSendTimer();
        burstState.giftId = gift.giftid;
        burstState.giftModel = gift;
        burstState.repeatId = generateRepeatId();
        burstState.repeatNum = 0;
        burstState.lastSendTime = 0;
    }

    /**
     * Clears the combo state and disables the send button; the selectedGift field itself is left
     * as it was.
     */
    private void resetSelection() {
        LivingLog.e(LOG_TAG, "------reset");
        cancelSendTimer();
        burstState.giftModel = null;
        burstState.lastSendTime = 0;
        burstState.giftId = "";
        burstState.repeatNum = 0;
        burstState.repeatId = "";
        sendButton.setSendEnabled(false);
    }


    private GiftBurstView burstView;

    /**
     * Returns early with a toast when feedId is unknown, and silently when the view is unavailable
     * or the context is not a FragmentActivity.
     */
    private void prepareRedPacket(AuchorBean author) {
        if (TextUtils.isEmpty(feedId)) {
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.gift_getting_info));
            return;
        }
        if (isUnavailable()) {
            return;
        }
        if (!(context instanceof FragmentActivity)) {
            return;
        }
    }

    /**
     * Builds a combo id from "@", the user id, anchorUid, feedId, the current ms time and four
     * random decimal digits, for example a suffix of 0392. All sends of one combo carry the same
     * repeatId.
     */
    public String generateRepeatId() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; ++i) {
            int digit = (int) (Math.random() * 10);
            sb.append(digit);
        }
        return "@" + UserUtils.getUserId() + anchorUid + feedId + System.currentTimeMillis() + sb.toString();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_payment_method:
                if (!UserUtils.isLogin()) {
                    jumpToLogin();
                    return;
                }
                // With no voucher balance, the payment type is set to 517 and the switch stops.
                // Otherwise it toggles between 517 and 804 and shows the bean or the voucher label
                // to match.
                if (voucherBalance <= 0) {
                    PaymentMethod.setPaymentType(517);
                    return;
                }
                if (PaymentMethod.isVoucherPayment()) {
                    setTabVisibility(VISIBLE);
                    StringUtils.getString(R.string.gift_bralefen_bean);
                    PaymentMethod.setPaymentType(517);
                } else {
                    StringUtils.getString(R.string.gift_noble_bean);
                    setTabVisibility(GONE);
                    PaymentMethod.setPaymentType(804);
                }
                PaymentMethod.onNoblePaymentSwitched();
                break;
            case R.id.circle_burst_view:
                // During the countdown, the burst view acts as the send button. It sends one more
                // of the selected gift with no custom count and plays the scale pulse.
                sendSelectedGift((GiftCustomRepeatBean) null);
                v.clearAnimation();
                v.startAnimation(burstScaleAnim);
                break;
            case R.id.gift_tab:
            case R.id.horizontal_gift_tab:
                giftTab.setSelected(true);
                horizontalGiftTab.setSelected(false);
                horizontalTab.setSelected(true);
                if (UserUtils.isLogin()) {
                    updateHuajiaodouText(WalletManager.getBalance(UserUtils.getUserId()));
                }
                break;
            case R.id.layout_recharge:
                if (!UserUtils.isLogin()) {
                    jumpToLogin();
                    return;
                }
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "click_balance_gift_userchatlpage_1v1");
                if (giftSendManager != null) {
                    giftSendManager.openPaymentPage(P2PVideoGiftView.this.getContext());
                }
                // Horizontal mode closes the panel without animation after opening the payment
                // page.
                if (horizontalMode) {
                    hideImmediately();
                }
                break;
            case R.id.layout_recharge_sun:
                // 点击阳光值充值
                if (!UserUtils.isLogin()) {
                    jumpToLogin();
                    return;
                }
                if (giftCallBack != null) {
                    giftCallBack.onRechargeRequested();
                }
                break;
            case R.id.layout_root:
                hideGiftPanel(false);
                break;
            case R.id.noble_indicator:
                if (!UserUtils.isLogin()) {
                    jumpToLogin();
                    return;
                }
                if (!(getContext() instanceof Activity)) {
                    return;
                }
                nobleIndicatorHelper.onNobleClick(anchorUid, feedId);
                hideGiftPanel(false);
                break;
            // Clicks from any other id, including this view when its id matches no case, stop the
            // cooldown ticks, disable the send button and hide the panel.
            default:
                handler.removeMessages(MSG_SEND_COOLDOWN);
                sendButton.setSendEnabled(false);
                hideGiftPanel(false);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChargeResult event) {
        // Refreshes the profile and wallet after a charge, but only once setSource has created the
        // send manager.
        if (giftSendManager != null) {
            refreshUserInfo();
            giftSendManager.refreshWalletBalance();
        }
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setSupportTuyaGift(boolean supportTuyaGift) {
        this.supportTuyaGift = supportTuyaGift;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SendRedPacketResultBean event) {
        hideGiftPanel(false);
    }

    /**
     * Switching anchor clears the cooldown: remainingWait becomes 0, pending ticks are removed and
     * the button text resets. A null bean keeps the old anchorUid, and an empty feedId keeps the
     * old feedId.
     */
    public void setAnchorUid(AuchorBean pkInfoBean, String feedId) {
        authorBean = pkInfoBean;
        if (authorBean != null) {
            anchorUid = authorBean.getUid();
        }
        if (!TextUtils.isEmpty(feedId)) {
            this.feedId = feedId;
        }
        remainingWait = 0;
        if (handler != null) {
            handler.removeMessages(MSG_SEND_COOLDOWN);
        }
        if (sendButton != null) {
            sendButton.setButtonText(StringUtils.getString(R.string.gift_send));
        }
        giftPagerView.setLiveAuchorBean(pkInfoBean);
    }

    /**
     * Same cooldown reset as setAnchorUid; it also stores the feed used by feed sends and leaves
     * feedId untouched.
     */
    public void setVideoData(AuchorBean authorBean, BaseFocusFeed videoFeed) {
        this.videoFeed = videoFeed;
        this.authorBean = authorBean;
        if (authorBean != null) {
            anchorUid = authorBean.getUid();
        }
        remainingWait = 0;
        if (handler != null) {
            handler.removeMessages(MSG_SEND_COOLDOWN);
        }
        if (sendButton != null) {
            sendButton.setButtonText(StringUtils.getString(R.string.gift_send));
        }
        giftPagerView.setLiveAuchorBean(authorBean);
    }

    /**
     * currentPlatform changes only when the list arrives, so a failed load keeps the old platform
     * and clears the pager with a null list. Proom platforms use the room list request.
     */
    private void loadGiftList(final int platform) {
        GiftManagerCache.GetGiftListBeanCallBack callBack = new GiftManagerCache.GetGiftListBeanCallBack() {
            @Override
            public void onSuccess(GiftListBean giftListBean) {
                giftPagerView.resetPager(true);
                giftPagerView.setGiftListBean(giftListBean, horizontalMode);
                currentPlatform = platform;
                // 显示外面小红点
                if (giftCallBack != null && giftListBean != null) {
                    showGiftNewTips = giftListBean.showGiftNewTips();
                    giftCallBack.onNewTipsChanged(showGiftNewTips);
                }
                giftPagerView.applyPlatform(currentPlatform, horizontalMode);
            }

            @Override
            public void onFailure() {
                if (isUnavailable()) {
                    return;
                }
                if (isShowing()) {
                    ToastUtils.showToast(BaseApplication.getContext(), "礼物列表获取失败，请稍后重试");
                }
                giftPagerView.setGiftListBean(null, horizontalMode);
            }

            @Override
            public void onRepeatList(List<GiftCustomRepeatBean> repeat) {
                if (sendButton != null) {
                    sendButton.setRepeatList(repeat);
                    GiftManagerCache.getInstance().setRepeatList(repeat);
                }
            }
        };
        if (GiftBaseCache.isProomType(platform)) {
            GiftManagerCache.getInstance().getRoomGiftList("gift_pannel", platform, callBack);
        } else {
            GiftManagerCache.getInstance().getGiftList("gift_pannel", platform, callBack);
        }
    }

    /**
     * A true argument uses getWelfareList and false uses getWelfareListNow. Results are dropped
     * after release or while the platform is proom or special.
     */
    public void loadWelfareGifts(boolean get) {
        GiftManagerCache.GetGiftWelfareBeanCallBack callBack = new GiftManagerCache.GetGiftWelfareBeanCallBack() {
            @Override
            public void onSuccess(GiftListBean giftListBean) {
                if (isUnavailable()) {
                    return;
                }
                if (GiftBaseCache.isProomType(currentPlatform) || GiftBaseCache.isSpecialType(currentPlatform)) {
                    return;
                }
                giftPagerView.resetPager(true);
                giftPagerView.updateWelfareList(giftListBean, horizontalMode);
                if (giftCallBack != null && giftListBean != null) {
                    showGiftNewTips = giftPagerView.hasGiftNewTips();
                    giftCallBack.onNewTipsChanged(showGiftNewTips);
                }
            }

            @Override
            public void onFailure() {
                if (isUnavailable()) {
                    return;
                }
                // A failure also hides the page dots before clearing the welfare list.
                updatePageIndicator(0, 0, false);
                giftPagerView.updateWelfareList(null, horizontalMode);
            }
        };
        if (get) {
            GiftManagerCache.getInstance().getWelfareList(callBack);
        } else {
            GiftManagerCache.getInstance().getWelfareListNow(callBack);
        }
    }

    /**
     * Only a true argument does anything. It replaces any running timer, shows the burst view in
     * place of the send button and counts 3000 ms in 100 ms steps, so the label reads 30, 29 and
     * on down to about 1.
     */
    private void startSendCountDown(boolean start) {
        if (start) {
            if (sendCountDownTimer != null) {
                sendCountDownTimer.cancel();
            }
            sendCountDownTimer = new CountDownTimer(REPEAT_WINDOW_MS, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    burstView.setVisibility(View.VISIBLE);
                    burstView.setContentText(millisUntilFinished / 100 + "");
                    sendButton.setVisibility(View.GONE);
                }

                @Override
                public void onFinish() {
                    burstView.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                    LivingLog.e(LOG_TAG, "timer finish, mGiftWaitTime:" + waitTimeSeconds + ", isPagerReset:" + pagerReset);
                    if (pagerReset) {
                        pagerReset = false;
                    } else {
                        if (waitTimeSeconds > 0 && remainingWait == 0) {
                            remainingWait = waitTimeSeconds;
                            if (waitTimeSeconds > 0 && handler != null) {
                                handler.removeMessages(MSG_SEND_COOLDOWN);
                                handler.sendEmptyMessage(MSG_SEND_COOLDOWN);
                            }
                        }
                    }
                    // The combo count returns to 0 only when a host callback and a selected model
                    // both exist.
                    if (giftCallBack != null && burstState.giftModel != null) {
                        //把数量重置
                        if (burstState.repeatNum >= 1) {
                            burstState.repeatNum = 0;
                        }
                    }
                }
            };

            burstView.setVisibility(View.VISIBLE);
            burstView.setContentText("30");
            sendButton.setVisibility(View.GONE);
            sendCountDownTimer.start();
        }
    }

    /**
     * Reads cached balances at once for the price check, then asks the send manager for fresh
     * values, which arrive through the balance listener.
     */
    public void refreshWalletBalances() {
        balance = WalletManager.getBalance(UserUtils.getUserId());
        sunBalance = WalletManager.getSunBalance(UserUtils.getUserId());
        voucherBalance = WalletManager.getVoucherBalance(UserUtils.getUserId());
        if (giftSendManager != null) {
            giftSendManager.refreshWalletBalance();
        }
    }


    /**
     * Sends the combo's gift after checks on feedId, the selection, PK free state, privilege level
     * and price. Dispatch by type happens only on non-PK platforms, so nothing is sent from here
     * on a PK platform.
     */
    private void sendSelectedGift(GiftCustomRepeatBean giftCustomRepeatBean) {
        if (TextUtils.isEmpty(feedId)) {
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.gift_live_info_getfail));
            return;
        }
        if (TextUtils.isEmpty(burstState.giftId) || burstState.giftModel == null) {
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.gift_selected_gift));
            return;
        }

        if (!burstState.giftModel.canSendPKFreeGift()) {
            return;
        }

        if (burstState.giftModel.isPrivilegeGift() && burstState.giftModel.property != null) {
            if (burstState.giftModel.property.level > 0 && UserUtils.getLevel() < burstState.giftModel.property.level) {
                ToastUtils.showToast(BaseApplication.getContext(), String.format("该礼物为特权礼物，需要%d级以上才能送哦", burstState.giftModel.property.level));
                return;
            }
        }

        BuffGiftManager buffGiftManager = BuffGiftManager.getInstance();
        // Buff-eligible gifts pay list price; otherwise an active price buff scales the price,
        // rounding up. Example: price 10 with ratio 0.85 gives ceil(8.5) = 9, and a custom count
        // of 10 on a repeatable gift makes tempPay 90.
        if (burstState.giftModel.isGift()) {
            if (BuffGiftManager.isBuffEligible(currentPlatform, burstState.giftModel)) {
                burstState.giftModel.tempPay = burstState.giftModel.getPrice();
            } else {
                burstState.giftModel.tempPay = buffGiftManager.hasGift("price") ? (long) Math.ceil(burstState.giftModel.getPrice() * buffGiftManager.getBuffRatio("price")) : burstState.giftModel.getPrice();
            }
            if (giftCustomRepeatBean != null && giftCustomRepeatBean.number > 0 && burstState.giftModel.isSupportRepeatSendGift()) {
                burstState.giftModel.tempPay = burstState.giftModel.tempPay * giftCustomRepeatBean.number;
            }

            boolean insufficientBalance = false;
            if (PaymentMethod.isVoucherPayment()) {
                // voucherBalance is filled by refreshWalletBalances and wallet updates. A voucher shortfall only
                // logs and stops, while a bean shortfall also opens the low-balance dialog.
                insufficientBalance = voucherBalance < 0 || burstState.giftModel.tempPay > voucherBalance;
                if (insufficientBalance && giftSendManager != null) {
                    LogManager.getInstance().e("gift send preview result tempPay = " + burstState.giftModel.tempPay + " - tempBalanceBraleFenVoucher=" + voucherBalance);
                    return;
                }
            } else {
                // A negative balance always fails. Example: tempPay 90 against a balance of 80
                // opens the low-balance dialog and stops.
                insufficientBalance = balance < 0 || burstState.giftModel.tempPay > balance;
                if (insufficientBalance) {
                    if (giftSendManager != null) {
                        giftSendManager.showNoEnoughBalanceDialog(getContext(), null);
                        LogManager.getInstance().e("gift send preview result tempPay = " + burstState.giftModel.tempPay + " - tempBalance=" + balance);
                    }
                    return;
                }
            }
        } else if (burstState.giftModel.isSunGift()) {
            // Sun gifts multiply by any positive custom count, whether or not the gift is
            // repeatable, and then compare against sunBalance.
            burstState.giftModel.tempPay = burstState.giftModel.getPrice();
            if (giftCustomRepeatBean != null && giftCustomRepeatBean.number > 0) {
                burstState.giftModel.tempPay = burstState.giftModel.getPrice() * giftCustomRepeatBean.number;
            }
            boolean insufficientBalance = sunBalance < 0 || burstState.giftModel.tempPay > sunBalance;
            if (insufficientBalance) {
                if (giftSendManager != null) {
                    giftSendManager.showSunshineDialog(getContext());
                }
                return;
            }
        }

        // A pending automatic hide is cancelled so the panel stays open while sending.
        handler.removeMessages(MSG_HIDE_PANEL);
        if (!GiftBaseCache.isPkType(currentPlatform)) {
            if (burstState.giftModel.isGift()) {
                // Interactive gifts keep a per-gift cooling period: before the stored end, only
                // the cooling toast shows. Otherwise a positive getCoolingTime in seconds is
                // stored as now plus seconds times 1000 (60 gives 60000 ms) before sending, so the
                // period starts even if the send later fails.
                if (burstState.giftModel.isInteractive()) {
                    Long end = coolingEndTimes.get(burstState.giftModel.giftid);
                    if (end != null && end > System.currentTimeMillis()) {
                        String tip = burstState.giftModel.getCoolingToast();
                        if (TextUtils.isEmpty(tip)) {
                            tip = StringUtils.getString(R.string.gift_rest_for_aunchor);
                        }
                        ToastUtils.showToast(BaseApplication.getContext(), tip);
                    } else {
                        int coolingTime = burstState.giftModel.getCoolingTime();
                        if (coolingTime > 0) {
                            coolingEndTimes.put(burstState.giftModel.giftid, System.currentTimeMillis() + coolingTime * 1000);
                        }
                        sendInteractiveGift(burstState.giftModel);
                    }
                } else {
                    // Plain bean gifts are not sent from this path on the P2P video platform type.
                    if (!GiftBaseCache.isP2pVideoType(currentPlatform)) {
                        sendGift(burstState.giftModel, giftCustomRepeatBean);
                    }
                }
            } else if (burstState.giftModel.isSunGift()) {
                sendSunGift(burstState.giftModel, giftCustomRepeatBean);
            } else if (burstState.giftModel.isWelfare()) {
                sendWelfareGift(burstState.giftModel, giftCustomRepeatBean);
            }
        }
    }

    public void setOnGiftCallBack(OnGiftCallBack callBack) {
        giftCallBack = callBack;
    }

    public void setScrollController(ScrollController controller) {
        scrollController = controller;
    }


    @Override
    public void handleMessage(Message msg) {
        // Messages after release, or while the Activity is finishing, are ignored.
        if (isUnavailable() || released) {
            return;
        }
        switch (msg.what) {
            case MSG_HIDE_PANEL:
                hideGiftPanel(false);
                break;
            case MSG_SEND_COOLDOWN:
                // Cooldown tick: shows the remaining seconds and schedules the next tick a second
                // later. Example: remainingWait 3 shows 3, 2 and 1, and the fourth message
                // restores the send text and enables the button.
                if (remainingWait > 0) {
                    sendButton.setSendEnabled(false);
                    sendButton.setButtonText(remainingWait + StringUtils.getString(R.string.gift_second));
                    remainingWait--;
                    handler.sendEmptyMessageDelayed(MSG_SEND_COOLDOWN, 1000L);
                } else {
                    sendButton.setSendEnabled(true);
                    sendButton.setButtonText(StringUtils.getString(R.string.gift_send));
                    handler.removeMessages(MSG_SEND_COOLDOWN);
                }
                break;
        }
    }

    /**
     * Returns without sending when buildSendJson drops a press as too fast; the voucher payment
     * mode is passed along with the request.
     */
    private void sendGift(GiftModel giftModel, GiftCustomRepeatBean giftCustomRepeatBean) {
        JSONObject json = buildSendJson(giftModel, giftCustomRepeatBean);
        if (json == null) {
            return;
        }

        giftSendManager.sendGift(giftModel, currentPlatform, currentAnchor, feedId, json.toString(), PaymentMethod.isVoucherPayment(), false);

    }

    /**
     * Welfare sends pass the fixed platform value 19 rather than currentPlatform.
     */
    private void sendWelfareGift(GiftModel giftModel, GiftCustomRepeatBean giftCustomRepeatBean) {
        JSONObject json = buildSendJson(giftModel, giftCustomRepeatBean);
        if (json == null) {
            return;
        }

        giftSendManager.sendGiftSimple(giftModel, 19, currentAnchor, feedId, json.toString());

    }

    /**
     * Interactive gifts send with no custom count, so buildSendJson treats each one as a combo
     * step; they are sent only when setInteractive(true) was called.
     */
    private void sendInteractiveGift(GiftModel giftModel) {
        if (interactive) {
            JSONObject json = buildSendJson(giftModel, null);
            if (json == null) {
                return;
            }

            giftSendManager.sendGiftWithPaymentCheck(giftModel, currentPlatform, currentAnchor, feedId, json.toString(), PaymentMethod.isVoucherPayment(), false);

        } else {
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.gift_cant_aunchor));
        }
    }

    /**
     * Sun sends also pass the fixed platform value 19 rather than currentPlatform.
     */
    private void sendSunGift(GiftModel giftModel, GiftCustomRepeatBean giftCustomRepeatBean) {
        JSONObject json = buildSendJson(giftModel, giftCustomRepeatBean);
        if (json == null) {
            return;
        }

        giftSendManager.sendSunGift(giftModel, 19, currentAnchor, feedId, json.toString());
    }

    /**
     * Feed sends carry the batch time and feed to the manager, whose result comes back through
     * onGiftSentWithFeed.
     */
    private void sendGiftWithFeed(GiftModel gift, GiftCustomRepeatBean custom, String batchTime, BaseFocusFeed videoFeed) {

        JSONObject json = buildSendJson(gift, custom);
        if (json == null) {
            return;
        }

        giftSendManager.sendGiftWithFeed(gift, currentPlatform, currentAnchor, feedId, json.toString(), batchTime, videoFeed);
    }

    public void setProomId(String proomId) {
        this.proomId = proomId;
    }

    /**
     * Counts quick combo presses since the combo began; the too-fast toast shows when it is 1, 21,
     * 41 and so on.
     */
    private int repeatCount = 0;

    /**
     * Room id, added as proomid to every send body when non-empty.
     */
    private String proomId = null;

    // 服务端下发的礼物等待时间（秒）
    private int waitTimeSeconds = 0;

    /**
     * Seconds left in the per-second send cooldown; 0 means none is running.
     */
    private int remainingWait = 0;

    /**
     * Builds the send body and advances the combo, returning null when a press is dropped as too
     * fast. Repeat fields are added only when the combo's gift, not the parameter, supports repeat
     * sending.
     */
    private JSONObject buildSendJson(GiftModel giftModel, GiftCustomRepeatBean giftCustomRepeatBean) {
        JSONObject json = new JSONObject();
        try {
            if (burstState.giftModel.isSupportRepeatSendGift()) {
                // A custom count above 1 always starts a new combo with repeatNum 1 and shows no
                // burst countdown.
                if (giftCustomRepeatBean != null && giftCustomRepeatBean.number > 1) {
                    burstState.repeatNum = 1;
                    burstState.repeatId = generateRepeatId();
                    repeatCount = 0;
                    json.put("repeatId", burstState.repeatId);
                    json.put("repeatNum", burstState.repeatNum);
                    json.put("customRepeat", giftCustomRepeatBean.toJsonObject());
                    startSendCountDown(false);
                } else {
                    //如果距离上次太久，就重新开始，否则不断累积
                    long elapsed = System.currentTimeMillis() - burstState.lastSendTime;
                    // Example with repeatWaitSeconds 0: sends at 0 ms and 1000 ms give repeatNum 1
                    // and then 2 on the same repeatId, while a send 3500 ms later starts over at 1
                    // with a new id.
                    if (elapsed > REPEAT_WINDOW_MS) {
                        burstState.repeatNum = 1;
                        burstState.repeatId = generateRepeatId();
                        repeatCount = 0;
                    } else {
                        burstState.repeatNum++;
                        repeatCount++;
                    }
                    json.put("repeatId", burstState.repeatId);
                    json.put("repeatNum", burstState.repeatNum);
                    // PK free gifts and the P2P video platform skip the burst countdown.
                    if (giftModel.isPKFreeGift() || GiftBaseCache.isP2pVideoType(currentPlatform)) {
                        startSendCountDown(false);
                    } else {
                        startSendCountDown(true);
                    }
                    // 连发间隔过短时丢弃本次发送
                    if (elapsed < (long) (repeatWaitSeconds * 1000)) {
                        if (repeatCount % 20 == 1) {
                            ToastUtils.showToast(context, StringUtils.getString(R.string.gift_send_too_fast));
                        }
                        if (burstState.repeatNum > 1) {
                            burstState.repeatNum--;
                        }
                        return null;
                    }
                    // Only accepted presses move lastSendTime.
                    burstState.lastSendTime = System.currentTimeMillis();
                }
            }
            if (!TextUtils.isEmpty(proomId)) {
                json.put("proomid", proomId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Minimum seconds between combo presses, from the server's repeat_wait_time; 0 turns the
     * throttle off.
     */
    private float repeatWaitSeconds = 0;

    /**
     * Takes data.repeat_wait_time (fractional seconds) and data.wait_time (whole seconds) from a
     * send response. Missing keys or negative values keep the previous setting.
     */
    private void applySendResponse(GiftModel giftModel, JSONObject json) {
        LivingLog.e(LOG_TAG, "handle, json:" + json);
        if (giftModel == null || json == null) {
            return;
        }
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            if (data.has("repeat_wait_time")) {
                float serverWaitTime = (float) data.optDouble("repeat_wait_time", 0);
                if (serverWaitTime >= 0) {
                    repeatWaitSeconds = serverWaitTime;
                }
            }
            if (data.has("wait_time")) {
                int serverWaitTime = data.optInt("wait_time", 0);
                if (serverWaitTime >= 0) {
                    waitTimeSeconds = serverWaitTime;
                }
            }
        }
    }

    /**
     * Starts the per-second cooldown from the last server wait time; with 0 it only sets
     * remainingWait to 0.
     */
    private void startRepeatTimer() {
        remainingWait = waitTimeSeconds;
        if (waitTimeSeconds > 0) {
            handler.removeMessages(MSG_SEND_COOLDOWN);
            handler.sendEmptyMessage(MSG_SEND_COOLDOWN);
        }
    }

    void showNobleIndicator() {
        nobleIndicatorHelper.scheduleRefresh(true);
    }

    void hideNobleIndicator() {
        nobleIndicatorHelper.cancelRefresh();
    }

    /**
     * Clears the platform, cooling times, pager and anchor and empties the shared gift cache;
     * platform 0 makes the next platform request reload.
     */
    public void reset() {
        currentPlatform = 0;
        if (coolingEndTimes != null) {
            coolingEndTimes.clear();
        }
        if (giftPagerView != null) {
            giftPagerView.resetPager(false);
        }
        authorBean = null;
        GiftManagerCache.getInstance().clear();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }


    public void setInteractive(boolean support) {
        interactive = support;
    }

    public void setNobleInvisibleCallBack(NobleInvisibleHelper.InvisibleCallBack callBack) {
        invisibleCallBack = callBack;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While animating, every touch is swallowed. Otherwise the scroll controller stops
        // scrolling and is kept from intercepting from down until up or cancel, so gestures on the
        // panel stay with it.
        if (animating) {
            return false;
        }
        if (scrollController != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    scrollController.setCanScroll(false);
                    scrollController.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    scrollController.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    scrollController.setCanScroll(true);
                    scrollController.requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    scrollController.setCanScroll(true);
                    scrollController.requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Repeats the intercept requests on the intercept pass, so the parent keeps its hands off
        // child gestures as well.
        if (scrollController != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    scrollController.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    scrollController.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    scrollController.requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    scrollController.requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onItemCooled(BackpackItem item) {

    }

    /**
     * Ignores empty keys and empty lists, so an empty update never clears an earlier entry.
     */
    public void putActivityIds(String feedId, List<String> activeIds) {
        if (!TextUtils.isEmpty(feedId) && activeIds != null && activeIds.size() > 0) {
            activityIdsMap.put(feedId, activeIds);
        }
    }

    /**
     * Returns at once for the current platform; loadGiftList updates currentPlatform when the list
     * arrives. Welfare gifts reload except for proom and special platforms.
     */
    public void switchGiftPlatform(int platform) {
        if (currentPlatform == platform) {
            return;
        }
        loadGiftList(platform);
        if (!GiftBaseCache.isProomType(platform) && !GiftBaseCache.isSpecialType(platform)) {
            loadWelfareGifts(true);
        }
    }

    /**
     * Only PK types enter PK mode: the list switches to that platform and a one-second timer
     * starts.
     */
    public void enterPkMode(int type) {
        if (GiftBaseCache.isPkType(type)) {
            is_pk_free_mode = true;
            switchGiftPlatform(type);
            startPkTimer();
        }
    }

    private Timer pkTimer;
    private TimerTask balanceTimerTask;

    /**
     * Created once per view. Each second, on the timer thread, it reads the pager's PK free gifts
     * and whether the user's noble level is below a selected voucher gift's. The UI-thread part
     * then lowers each progress, refreshes the pager and enables sending unless that check failed;
     * progress 2 runs 1, 0, -1 and then stays at -1.
     */
    private void startPkTimer() {
        if (pkTimer == null) {
            pkTimer = new Timer();
            final NobilityManager nobilityManager = NobilityManager.getInstance();
            balanceTimerTask = new TimerTask() {
                @Override
                public void run() {
                    final GiftListBean giftListBean = giftPagerView.getGiftListBean();
                    if (giftListBean == null || giftListBean.pkFreeGiftModel == null || giftListBean.pkFreeGiftModel.size() <= 0) {
                        return;
                    }
                    AuchorBean mine = UserUtils.getUserBean();
                    boolean auth = false;
                    if (mine != null && selectedGift != null && selectedGift.property != null && selectedGift.isVoucherGift()) {
                        int myLevel = nobilityManager.getNobleLevel(mine.getNobleId());
                        int giftLevel = nobilityManager.getNobleLevel(String.valueOf(selectedGift.property.noble_id));
                        if (myLevel < giftLevel) {
                            auth = true;
                        }
                    }
                    final boolean finalAuth = auth;

                    JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                        @Override
                        public void onComplete(Object o) {
                            for (GiftModel freeGift : giftListBean.pkFreeGiftModel) {
                                if (freeGift != null && freeGift.progress > -1) {
                                    freeGift.progress--;
                                }
                            }

                            if (giftPagerView != null) {
                                giftPagerView.releasePager();
                            }
                            if (selectedGift != null && selectedGift.canSendPKFreeGift()) {
                                sendButton.setSendEnabled(!finalAuth);
                            }
                        }
                    });
                }
            };
            pkTimer.schedule(balanceTimerTask, 0, 1000);
        }
    }

    private boolean is_pk_free_mode = false;


    /**
     * VISIBLE shows the bean icon and count and hides the voucher count, and GONE does the
     * reverse; the voucher icon is hidden in both cases.
     */
    void setTabVisibility(int visibility) {
        huajiaodouIcon.setVisibility(visibility);
        huajiaodouNumText.setVisibility(visibility);
        voucherIcon.setVisibility(GONE);
        voucherNumText.setVisibility(visibility == VISIBLE ? GONE : VISIBLE);
    }

    private P2PVideoGiftView previousView;
    /**
     * Set by cancelSendTimer and the PK free check, so that the next onFinish knows it was called
     * by hand and skips starting the cooldown.
     */
    public boolean pagerReset = false;


    public P2PVideoGiftView getPreviousView() {
        return previousView;
    }

    public interface OnBackpackItemCallBack {
        void onBackpackItemClicked(BackpackItem item, View baseView);
    }

    @Override
    public void onRedDotChanged(Category category, List<Category> l) {
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Hides first; on animated devices the hide animation's end then sees released and returns, so
     * onPanelHidden is not called from it. It then unregisters from EventBus, clears references,
     * cancels the PK timer and releases the send manager.
     */
    public void release() {
        hideGiftPanel(false);
        if (httpTask != null) {
            httpTask.cancel();
        }
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        if (giftPagerView != null) {
            giftPagerView.clearSelection();
        }
        feedId = "";
        released = true;
        currentPlatform = 0;
        context = null;
        previousView = null;
        popupObserver = null;
        giftCallBack = null;
        BackpackItemCoolHelper.clearCompleteListener();
        if (pkTimer != null) {
            pkTimer.cancel();
            pkTimer = null;
            balanceTimerTask = null;
        }
        if (giftSendManager != null) {
            giftSendManager.release();
        }
    }

    @Override
    public void setObserver(PopupViewObserver observer) {
        popupObserver = observer;
    }

    /**
     * Maps a site id to its pager tab through GiftManagerCache and selects that tab.
     */
    public void updateGiftCount(int siteId) {
        int tabIndex = GiftManagerCache.getInstance().getPagerIndex(siteId);
        giftPagerView.setSelectedTab(tabIndex);
    }
}
