/*
 * Routes incoming chat gifts to one of three displays: the effect queue in BigGiftWrapper, the
 * PlayView's own animation manager for gifts the current user sent, or two left-side combo
 * animation lanes. The lanes receive simpleGiftList and simpleGiftMap by reference, so a gift that
 * finds no free lane waits there under its SimpleGiftInfo key, while repeatCounts keeps the
 * running combo number for each key. Two AtomicBoolean switches gate input: enabled covers every
 * display, acceptingGifts only the left lanes. The remaining methods set the first lane's bottom
 * margin for orientation, keyboard and music-bar states, and rate-limit gifts per sender and
 * globally. release() ends the lifecycle, after which addGift, setEnabled and setReceiving return
 * at once.
 */
package com.bralefen.detail.refactor.livefeature.gift;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftPropertyAndroid;
import com.bralefen.bean.comment.GiftRelativeInfo;
import com.bralefen.bean.wallet.RedBean;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomGiftListener;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.view.GiftBroadcastView;
import com.bralefen.gift.view.LeftGiftAnimView;
import com.bralefen.kmusic.KMusicManager;
import com.bralefen.main.keybroaddialog.InterJ;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.VoteSurface;
import com.prinono.zego.PlayView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 管理左侧连击礼物动画和大礼物展示
 */
public class GiftGroup {
    public static final int MAX_DISPLAY_COUNT = 88;

    private PlayView playView;
    private LeftGiftAnimView leftAnimView1;
    private LeftGiftAnimView leftAnimView2;
    private BigGiftWrapper bigGiftWrapper;
    /**
     * Waiting gifts in arrival order; queueLeftGift adds an entry only when simpleGiftMap has none
     * for that key, so the list and map are kept in step.
     */
    public List<LeftGiftAnimView.SimpleGiftInfo> simpleGiftList = new ArrayList<LeftGiftAnimView.SimpleGiftInfo>();
    private Map<String, LeftGiftAnimView.SimpleGiftInfo> simpleGiftMap = new HashMap<String, LeftGiftAnimView.SimpleGiftInfo>();
    /**
     * Combo number per gift key; within this class it is raised only in queueLeftGift and reset
     * only in clearAll, so a run of identical gifts keeps counting even after earlier ones finish
     * animating.
     */
    public Map<String, Integer> repeatCounts = new HashMap<String, Integer>(100);
    /**
     * Set by release; addGift, setEnabled and setReceiving check it because release nulls the
     * lanes and wrapper they would otherwise touch.
     */
    private boolean destroyed = false;
    public AtomicBoolean enabled = new AtomicBoolean();// 表示所有礼物是否能够正常显示，包括 左侧 右侧显示
    public AtomicBoolean acceptingGifts = new AtomicBoolean();// 左侧礼物是否能够正常显示
    private int marginLeft;//初始的距离左边的边距
    private int marginBottom;//初始的距离底部的边距
    private int keyboardMarginBottom;//弹起键盘时距离底部的边距
    /**
     * Bottom margin used in landscape, read in initMargins.
     */
    private int landscapeMarginBottom;
    private boolean isLandscape = false;//是否是横屏
    private boolean hasAltMargin = false;//是否有单独设置的间距
    private boolean isInputMode = false;//是否是弹起键盘状态
    private boolean isSpecialMode = false;//特殊状态
    /**
     * Passed into every SimpleGiftInfo and showGift call made by queueLeftGift.
     */
    private boolean isProomMode = false;
    //按用户记录上次送礼时间，3分钟内重复送礼不通过
    private Map<String, Long> lastSendTimes = new HashMap<String, Long>();
    // 用于限制礼物全部播放
    private long lastThrottleTime = 0;

    /**
     * The view must contain both lanes, the big gift view and the broadcast view, since their
     * lookups are used without null checks.
     */
    public GiftGroup(View view, VoteSurface voteSurface, LeftGiftAnimView.OnAnimItemClickListener listener) {
        // PlayView is kept only when the root view is one; otherwise addGift does not display the
        // current user's own non-effect gifts.
        if (view instanceof PlayView) {
            playView = (PlayView) view;
        }
        leftAnimView1 = (LeftGiftAnimView) view.findViewById(R.id.left_anim_view_1);
        leftAnimView2 = (LeftGiftAnimView) view.findViewById(R.id.left_anim_view_2);
        leftAnimView1.setOnAnimItemClickListener(listener);
        leftAnimView2.setOnAnimItemClickListener(listener);

        BigGiftView bigGiftView = (BigGiftView) view.findViewById(R.id.big_gift_view);
        GiftBroadcastView broadcastView = (GiftBroadcastView) view.findViewById(R.id.gift_broadcast_view);
        bigGiftWrapper = new BigGiftWrapper(bigGiftView, broadcastView, voteSurface);

        // Both lanes get the same list and map instances, so a waiting gift can be picked up by
        // either lane.
        leftAnimView1.setSimpleGiftInfo(simpleGiftList, simpleGiftMap);
        leftAnimView2.setSimpleGiftInfo(simpleGiftList, simpleGiftMap);
        leftAnimView1.setChannelIndex(0);
        leftAnimView2.setChannelIndex(1);
        // Both switches start open, so gifts are accepted as soon as construction finishes.
        enabled.set(true);
        acceptingGifts.set(true);
        //初始化间距
        Resources resources = view.getResources();
        // These locals shadow the fields; initMargins copies them in.
        int marginLeft = resources.getDimensionPixelOffset(R.dimen.hit_gift_margin_left);
        int marginBottom = resources.getDimensionPixelOffset(R.dimen.hit_watch_gift_margin_bottom);
        int keyboardMarginBottom = resources.getDimensionPixelOffset(R.dimen.hit_gift_keyboard_margin_bottom);
        initMargins(marginLeft, marginBottom, keyboardMarginBottom);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftAnimView1.getLayoutParams();
        // Only the first lane's margins are set, here and in every margin method below; top and
        // right are always zero.
        layoutParams.setMargins(marginLeft, 0, 0, marginBottom);
        leftAnimView1.setLayoutParams(layoutParams);
    }

    /**
     * Drops the gift when the group is disabled or released, when it has no gift bean, when its
     * amount is under the limit, or when it has no author; it then fills in defaults and routes
     * it.
     */
    public synchronized void addGift(ChatGift sameGift) {
        if (!enabled.get() || destroyed) {
            return;
        }

        if (sameGift.mGiftBean == null) {
            return;
        }
        long limitAmount = sameGift.limit_amount;
        long amount = sameGift.mGiftBean.amount;
        // A zero amount skips this check; for example limit_amount 100 with amount 50 is dropped,
        // while amount 150 or amount 0 passes.
        if (amount > 0 && amount < limitAmount) {
            LogManager.getInstance().e("限制特效, limit_amount:" + limitAmount + ", amount:" + amount + ", giftId:" + sameGift.mGiftBean.giftid);
            return;
        }

        if (sameGift == null || sameGift.mGiftBean == null || sameGift.mAuthorBean == null) {
            LogManager.getInstance().e("gift, add ChatBean, sender is null");
            return;
        }
        GiftBean bean = sameGift.mGiftBean;
        GiftRelativeInfo relativeInfo = bean.relativeInfo;
        // A missing or empty relativeInfo is replaced with a compatible default, because later
        // steps such as queueLeftGift read its fields directly.
        if (relativeInfo == null || relativeInfo.isEmpty()) {
            bean.relativeInfo = GiftRelativeInfo.createCompatible();
        }
        // Any subtype other than TYPE_GIFT or TYPE_SUN, including TYPE_REDPACKET, becomes TYPE_GIFT.
        // Gifts reaching queueLeftGift are therefore never TYPE_REDPACKET.
        if (bean.subtype != GiftBean.TYPE_GIFT && bean.subtype != GiftBean.TYPE_SUN) {
            bean.subtype = GiftBean.TYPE_GIFT;
        }
        // Effect gifts go to the big gift queue whoever sent them, so they never enter the left
        // lanes or repeatCounts.
        if (bean.relativeInfo.isSupportEffectGift()) {
            playEffectGift(sameGift);
        } else {
            if (sameGift == null || sameGift.mGiftBean == null) {
                return;
            }
            // The current user's own gifts skip the lanes and combo counting and are shown by the
            // PlayView's animation manager instead.
            if (sameGift.mAuthorBean.uid.equals(UserUtils.getUserId())) {
                // 自己送出的礼物
                if (playView != null) {
                    playView.giftAnimManager.showGift(sameGift);
                }
            } else {
                // Everyone else's gifts go to the combo lanes.
                queueLeftGift(sameGift);
            }
        }
    }

    /**
     * Both lanes slide up by 70% of len over 300 ms; for example len 200 gives translationY -140
     * px. The translation is absolute, so len 0 returns them to their resting place.
     */
    public void shiftAnimViews(boolean isShift, int len) {
        if (leftAnimView1 == null || leftAnimView2 == null) {
            return;
        }
        leftAnimView1.animate().translationY((float) (-len * 0.7)).setInterpolator(new InterJ()).setDuration(300).start();
        leftAnimView2.animate().translationY((float) (-len * 0.7)).setInterpolator(new InterJ()).setDuration(300).start();
    }

    /**
     * Builds a synthetic TYPE_REDPACKET gift whose repeat number equals the host amount.
     */
    private GiftBean buildRedPacketGift(RedBean rbean) {
        GiftBean gift = new GiftBean();
        gift.giftid = "redpacket";
        gift.giftname = StringUtils.getString(R.string.gift_red_package);
        gift.amount = rbean.hostAmount;
        gift.icon = "http://static.cdn.example/gift/5money.png";
        gift.pic = "http://static.cdn.example/gift/5money.png";
        gift.content = "";
        gift.platform = "";
        gift.ordernum = 1;
        gift.is_show = true;
        gift.addtime = "";
        gift.modtime = "";
        gift.subtype = GiftBean.TYPE_REDPACKET;
        gift.relativeInfo = GiftRelativeInfo.createCompatible();
        // queueLeftGift leaves repeatNum alone for TYPE_REDPACKET, so this host amount is what the
        // lane would show.
        gift.relativeInfo.repeatNum = rbean.hostAmount;

        return gift;
    }

    /**
     * An empty uid means the current user; a null gift or author gives false.
     */
    public boolean isGiftFromUser(ChatGift bean, String uid) {
        if (TextUtils.isEmpty(uid)) {
            uid = UserUtils.getUserId();
        }
        if (bean != null && bean.mAuthorBean != null && TextUtils.equals(bean.mAuthorBean.getUid(), uid)) {
            return true;
        }
        return false;
    }

    /**
     * Assigns the next combo number for the gift's key and then either shows it in a lane or
     * stores it to wait. Example: the first gift for a key gets 1 and the second gets 2; if both
     * lanes are busy, the single waiting entry for that key has its count raised to 2.
     */
    private synchronized void queueLeftGift(ChatGift sameGift) {
        if (!acceptingGifts.get()) {
            return;
        }
        if (sameGift == null || sameGift.mGiftBean == null) {
            return;
        }
        // A custom-repeat gift carries its own repeat number, so it is shown only the first time
        // its key is seen.
        boolean customGift = sameGift.mGiftBean.relativeInfo.customRepeat != null && sameGift.mGiftBean.relativeInfo.customRepeat.number > 0;

        LeftGiftAnimView.SimpleGiftInfo sameGiftInfo = new LeftGiftAnimView.SimpleGiftInfo(sameGift, isProomMode);
        String key = sameGiftInfo.getKey();

        int giftCount = 1;
        Integer count = repeatCounts.get(key);
        if (count != null) {
            giftCount = count + 1;
            // This return comes before repeatCounts.put, so the stored count is left unchanged.
            if (customGift) {
                return;
            }
        }
        if (sameGift.mGiftBean.subtype != GiftBean.TYPE_REDPACKET) {
            sameGift.mGiftBean.relativeInfo.repeatNum = giftCount;
        }
        repeatCounts.put(key, giftCount);

        // Null here means both lanes are busy with other gifts.
        LeftGiftAnimView animView1 = findAvailableAnimView(sameGiftInfo);

        if (animView1 != null) {
            animView1.showGift(sameGift, isProomMode);
            animView1.startAnim();
        } else {
            // Reusing the waiting entry folds a burst of identical gifts into a single entry whose
            // count rises, instead of adding one entry per gift.
            LeftGiftAnimView.SimpleGiftInfo simpleGiftInfo = simpleGiftMap.get(key);
            if (simpleGiftInfo == null) {
                simpleGiftInfo = new LeftGiftAnimView.SimpleGiftInfo(sameGift, isProomMode);
                simpleGiftList.add(simpleGiftInfo);
                simpleGiftMap.put(simpleGiftInfo.getKey(), simpleGiftInfo);
            }

            // Custom-repeat gifts only reach this branch the first time their key is seen, because
            // later ones return earlier.
            if (customGift) {
                simpleGiftInfo.updateCustomRepeat();
            } else {
                simpleGiftInfo.setRepeatCount(giftCount);
            }
        }
    }

    /**
     * Priority is a lane already showing this gift, then an idle lane, always checking lane one
     * before lane two. Both lanes must be non-null; the only caller path goes through addGift,
     * which stops once the group is released.
     */
    private LeftGiftAnimView findAvailableAnimView(LeftGiftAnimView.SimpleGiftInfo info) {
        final LeftGiftAnimView animView1 = leftAnimView1;
        LeftGiftAnimView animView2 = leftAnimView2;

        // 相同的礼物可以展示不可以叠加, 先查看显示列表
        if (animView1.hasSameGift(info)) {
            return animView1;
        }
        if (animView2.hasSameGift(info)) {
            return animView2;
        }

        // 查看空闲列表
        if (animView1.isIdle()) {
            return animView1;
        }
        if (animView2.isIdle()) {
            return animView2;
        }

        return null;
    }


    /**
     * Empties the big gift queue, the waiting list and map, both lanes and the combo counts, so
     * the next gift for any key starts again at 1. The switches and rate-limit state are left
     * unchanged.
     */
    public void clearAll() {
        if(bigGiftWrapper != null){
            bigGiftWrapper.clearQueue();
        }
        if (simpleGiftList != null) {
            simpleGiftList.clear();
        }

        if (leftAnimView1 != null) {
            leftAnimView1.clear();
        }
        if (leftAnimView2 != null) {
            leftAnimView2.clear();
        }
        if (repeatCounts != null) {
            repeatCounts.clear();
        }
        if (simpleGiftMap != null) {
            simpleGiftMap.clear();
        }
    }

    /**
     * Changes visibility only; the switches stay as they are, so addGift keeps queuing gifts.
     */
    public void hide() {
        if (leftAnimView1 != null) {
            leftAnimView1.setVisibility(View.INVISIBLE);
        }
        if (leftAnimView2 != null) {
            leftAnimView2.setVisibility(View.INVISIBLE);
        }
        if (bigGiftWrapper != null) {
            bigGiftWrapper.hideBigGiftView();
        }
    }

    /**
     * clearAll runs first, while the views are still non-null; the references are then nulled, so
     * every null-checked delegate below becomes a no-op.
     */
    public void release() {
        clearAll();
        destroyed = true;
        if (leftAnimView1 != null) {
            leftAnimView1.release();
            leftAnimView1 = null;
        }
        if (leftAnimView2 != null) {
            leftAnimView2.release();
            leftAnimView2 = null;
        }
        if (bigGiftWrapper != null) {
            bigGiftWrapper.release();
            bigGiftWrapper = null;
        }
        if (lastSendTimes != null) {
            lastSendTimes.clear();
        }
    }

    /**
     * The listener is passed to both lanes and the big gift wrapper, whichever of them still
     * exist.
     */
    public void setProomGiftListener(ProomGiftListener proomGiftListener) {
        if (leftAnimView1 != null) {
            leftAnimView1.setProomGiftListener(proomGiftListener);
        }
        if (leftAnimView2 != null) {
            leftAnimView2.setProomGiftListener(proomGiftListener);
        }
        if (bigGiftWrapper != null) {
            bigGiftWrapper.setProomGiftListener(proomGiftListener);
        }
    }

    /**
     * Passes the flag straight to the wrapper's anchor FaceU support setting.
     */
    public void setBigGiftEnabled(boolean enabled) {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.setAnchorSupportsFaceU(enabled);
        }
    }

    /**
     * Goes to the same queue as effect gifts but skips all of addGift's filters.
     */
    public void showBigGift(ChatGift gift) {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.enqueueGift(gift);
        }
    }

    private void playEffectGift(ChatGift gift) {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.enqueueGift(gift);
        }
    }

    public void clearBigGift() {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.clearQueue();
        }
    }

    /**
     * Sets both switches, both lanes and the wrapper together. Turning it off also hides the lanes
     * at once, while turning it on does not make them visible here.
     */
    public synchronized void setEnabled(boolean enable) {
        if (destroyed) {
            return;
        }

        enabled.set(enable);
        acceptingGifts.set(enable);
        leftAnimView1.setShowEnabled(enable);
        leftAnimView2.setShowEnabled(enable);
        bigGiftWrapper.setAllowPlay(enable);

        if (!enable) {
            leftAnimView1.setVisibility(View.INVISIBLE);
            leftAnimView2.setVisibility(View.INVISIBLE);
            LogManager.getInstance().e("gift, setVisible false");
        }
    }

    /**
     * Affects only the left lanes; enabled and the big gift wrapper are left as they are.
     */
    public synchronized void setReceiving(boolean enable) {
        if (destroyed) {
            return;
        }
        acceptingGifts.set(enable);
        leftAnimView1.setShowEnabled(enable);
        leftAnimView2.setShowEnabled(enable);

        if (!enable) {
            leftAnimView1.setVisibility(View.INVISIBLE);
            leftAnimView2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The landscape margin comes from the application context's resources, not from the view
     * passed to the constructor.
     */
    private void initMargins(int marginLeft, int marginBottom, int keyboardMarginBottom) {
        this.marginLeft = marginLeft;
        this.marginBottom = marginBottom;
        this.keyboardMarginBottom = keyboardMarginBottom;
        this.landscapeMarginBottom = BaseApplication.getContext().getResources().getDimensionPixelOffset(R.dimen.hit_gift_margin_bottom_land);
    }

    /**
     * Leaves keyboard mode. Landscape takes precedence, then the 290 dp alternate margin, then the
     * default bottom margin.
     */
    public void restoreMargins() {
        isInputMode = false;
        if (leftAnimView1 != null) {
            if (isLandscape) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftAnimView1.getLayoutParams();
                layoutParams.setMargins(marginLeft, 0, 0, landscapeMarginBottom);
                leftAnimView1.setLayoutParams(layoutParams);
            } else {
                if (hasAltMargin) {
                    int aboveKeyboardMarginBottom = KMusicManager.dipToPx(290);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftAnimView1.getLayoutParams();
                    layoutParams.setMargins(marginLeft, 0, 0, aboveKeyboardMarginBottom);
                    leftAnimView1.setLayoutParams(layoutParams);
                } else {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftAnimView1.getLayoutParams();
                    layoutParams.setMargins(marginLeft, 0, 0, marginBottom);
                    leftAnimView1.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * Enters keyboard mode; in landscape the margin stays the same and only the flag changes.
     */
    public void applyLowerMargin() {
        isInputMode = true;
        if (leftAnimView1 != null) {
            if (isLandscape) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftAnimView1.getLayoutParams();
                layoutParams.setMargins(marginLeft, 0, 0, landscapeMarginBottom);
                leftAnimView1.setLayoutParams(layoutParams);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftAnimView1.getLayoutParams();
                layoutParams.setMargins(marginLeft, 0, 0, keyboardMarginBottom);
                leftAnimView1.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Only stores the flag; margins change on the next restoreMargins, applyLowerMargin or
     * updateLayout call.
     */
    public void setLandscape(boolean isLandscape) {
        this.isLandscape = isLandscape;
    }

    /**
     * Chooses the bottom margin from the flags, with keyboard state taken from the last
     * restoreMargins or applyLowerMargin call. In special mode: landscape gives 126 dp; in
     * portrait, a small music bar gives 270 dp, an alternate margin 290 dp, keyboard mode 263 dp,
     * and otherwise the default. Outside special mode: landscape uses the landscape dimension, and
     * portrait uses 290 dp, the keyboard margin or the default, in that order.
     */
    public void updateLayout(boolean isLandscape, boolean specialMode, boolean hasAltMargin, boolean isSmallMusicBar) {
        this.isLandscape = isLandscape;
        this.hasAltMargin = hasAltMargin;
        this.isSpecialMode = specialMode;
        if (leftAnimView1 != null) {
            if (isSpecialMode) {
                if (isLandscape) {
                    int marginBottomM = KMusicManager.dipToPx(126);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftAnimView1.getLayoutParams();
                    layoutParams.setMargins(marginLeft, 0, 0, marginBottomM);
                    leftAnimView1.setLayoutParams(layoutParams);
                } else {
                    if (isSmallMusicBar) {
                        int marginBottomM = KMusicManager.dipToPx(270);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftAnimView1.getLayoutParams();
                        layoutParams.setMargins(marginLeft, 0, 0, marginBottomM);
                        leftAnimView1.setLayoutParams(layoutParams);
                    } else if (hasAltMargin) {
                        int marginBottomM = KMusicManager.dipToPx(290);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftAnimView1.getLayoutParams();
                        layoutParams.setMargins(marginLeft, 0, 0, marginBottomM);
                        leftAnimView1.setLayoutParams(layoutParams);
                    } else {
                        if (isInputMode) {
                            //in input mode
                            int marginBottomM = KMusicManager.dipToPx(263);
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftAnimView1.getLayoutParams();
                            layoutParams.setMargins(marginLeft, 0, 0, marginBottomM);
                            leftAnimView1.setLayoutParams(layoutParams);
                        } else {
                            //normal
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftAnimView1.getLayoutParams();
                            layoutParams.setMargins(marginLeft, 0, 0, marginBottom);
                            leftAnimView1.setLayoutParams(layoutParams);
                        }
                    }
                }
            } else {
                if (isLandscape) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftAnimView1.getLayoutParams();
                    layoutParams.setMargins(marginLeft, 0, 0, landscapeMarginBottom);
                    leftAnimView1.setLayoutParams(layoutParams);
                } else {
                    if (hasAltMargin) {
                        int aboveKeyboardMarginBottom = KMusicManager.dipToPx(290);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftAnimView1.getLayoutParams();
                        layoutParams.setMargins(marginLeft, 0, 0, aboveKeyboardMarginBottom);
                        leftAnimView1.setLayoutParams(layoutParams);
                    } else if (isInputMode) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftAnimView1.getLayoutParams();
                        layoutParams.setMargins(marginLeft, 0, 0, keyboardMarginBottom);
                        leftAnimView1.setLayoutParams(layoutParams);
                    } else {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftAnimView1.getLayoutParams();
                        layoutParams.setMargins(marginLeft, 0, 0, marginBottom);
                        leftAnimView1.setLayoutParams(layoutParams);
                    }
                }
            }
        }
    }

    public void setBigGiftSuspended(boolean suspend) {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.setSuspended(suspend);
        }
    }

    public void setCaptureCallback(AnimCaptureCallback l) {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.setCaptureCallback(l);
        }
    }

    public void setBigGiftListener(BigGiftWrapper.BigGiftWrapperListener out) {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.setListener(out);
        }
    }

    /**
     * Uses the same wrapper setSuspended call as setBigGiftSuspended.
     */
    public void setBigGiftHidden(boolean hide) {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.setSuspended(hide);
        }
    }

    /**
     * Returns null once the group is released.
     */
    public ChatGift getCurrentBigGift() {
        if (bigGiftWrapper != null) {
            return bigGiftWrapper.getCurrentGift();
        }
        return null;
    }

    public void cancelBigGift() {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.stopPngGift();
        }
    }

    /**
     * Returns 0 once the group is released.
     */
    public int getBigGiftQueueSize() {
        if (bigGiftWrapper != null) {
            return bigGiftWrapper.getGiftQueueSize();
        }
        return 0;
    }

    /**
     * 限制用户送礼逻辑
     */
    public boolean allowUserGift(ChatGift bean) {
        // Any null gift, author or empty uid is rejected.
        if (bean == null || bean.mAuthorBean == null)
            return false;
        String uid = bean.mAuthorBean.getUid();
        if (TextUtils.isEmpty(uid))
            return false;
        // A sender's first gift is accepted and recorded. Rejected calls do not refresh the stored
        // time, so the three-minute window is measured from the last accepted gift.
        boolean result = true;
        Long lastTime = lastSendTimes.get(uid);
        if (lastTime != null) {
            long now = System.currentTimeMillis();
            // Integer division rounds down to whole minutes: 2 min 59 s gives 2 and is rejected,
            // while 3 min 0 s gives 3 and is accepted.
            long diff = (now - lastTime) / 1000 / 60;
            if (diff >= 3) {
                result = true;
                lastSendTimes.put(uid, System.currentTimeMillis());
            } else {
                result = false;
            }
        } else {
            lastSendTimes.put(uid, System.currentTimeMillis());
        }
        return result;
    }

    /**
     * 限制送礼逻辑，每分钟最多通过一次
     */
    public boolean allowGlobalGift(String role, String uid, boolean needUidMatch) {
        // With needUidMatch, role must be non-empty and equal to uid; a mismatch returns before
        // the throttle time is read or changed.
        boolean result = false;
        if (needUidMatch) {
            if (TextUtils.isEmpty(role)) {
                return false;
            }

            if (!role.equals(uid)) {
                return false;
            }
        }

        result = true;
        // One pass per minute across all callers: 59 s since the last pass gives 0 and is
        // rejected, and the first call ever is accepted.
        if (lastThrottleTime > 0) {
            long now = System.currentTimeMillis();
            long diff = (now - lastThrottleTime) / 1000 / 60;
            if (diff >= 1) {
                result = true;
                lastThrottleTime = System.currentTimeMillis();
            } else {
                result = false;
            }
        } else {
            result = true;
            lastThrottleTime = System.currentTimeMillis();
        }
        return result;
    }

    public void setProomMode(boolean mode) {
        isProomMode = mode;
    }

    /**
     * Returns null unless the whole property chain, including effect, is present. This holds even
     * for a cancel, which does not use the effect. A penalty also needs a FaceU penalty gift with
     * a positive ugly_time. bean must not be null.
     */
    public static GiftPenalty getGiftPenalty(ChatGift bean) {
        if (bean.mGiftBean == null || bean.mGiftBean.relativeInfo == null || bean.mGiftBean.relativeInfo.property == null ||
                bean.mGiftBean.relativeInfo.property.property_android == null || bean.mGiftBean.relativeInfo.property.property_android.effect == null) {
            return null;
        }
        GiftPropertyAndroid property_android = bean.mGiftBean.relativeInfo.property.property_android;
        if (property_android.isPenaltyGift() && property_android.ugly_time > 0 && property_android.isFaceU()) {
            return new GiftPenalty(property_android.effect.toEffectModel(), property_android.ugly_time);
        } else if (property_android.isUnPenaltyGift()) {
            return new GiftPenalty();
        } else {
            return null;
        }
    }

    /**
     * bean must not be null; a gift with no receiver is never counted as received.
     */
    public static boolean isReceivedByMe(ChatGift bean) {
        if (bean.mReceiver == null || !TextUtils.equals(bean.mReceiver.getUid(), UserUtils.getUserId())) {
            return false;
        }
        return true;
    }

    /**
     * An empty uid falls back to the current user.
     */
    public static boolean isReceivedBy(ChatGift bean, String uid) {
        if (TextUtils.isEmpty(uid)) {
            return isReceivedByMe(bean);
        }
        if (bean.mReceiver == null || !TextUtils.equals(bean.mReceiver.getUid(), uid)) {
            return false;
        }
        return true;
    }

    /**
     * Asks the wrapper to start its next queued gift.
     */
    public void flushBigGift() {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.playNextGift();
        }
    }

    /**
     * Sets the 290 dp margin without changing the stored flags, so the next updateLayout or
     * restoreMargins call may replace it.
     */
    public void applyMusicMargin(){
        if(leftAnimView1 != null) {
            int aboveKeyboardMarginBottom = KMusicManager.dipToPx(290);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftAnimView1.getLayoutParams();
            layoutParams.setMargins(marginLeft, 0, 0, aboveKeyboardMarginBottom);
            leftAnimView1.setLayoutParams(layoutParams);
        }

    }
}
