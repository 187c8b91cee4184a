/*
 * Holds the buff gift state of the current room in one lazily created, process-wide instance: room
 * and sender ids, a weak link to the activity, and two BuffGiftView instances, a price view and an
 * other view, which register back through setManager. Incoming gifts and sync-pull messages go to
 * the price view. When it accepts one, the manager records the gift and a ratio text and tells the
 * listener through updateBuffState, which fires show or hide only when the shown state changes.
 * Visibility combines the caller's flag, landscape orientation, forceHidden, and the listener's
 * disabled and suppressed answers.
 */
package com.bralefen.lashou.view.buff;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.engine.logfile.LogManagerLite;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.comment.GiftPropertyEffect;
import com.bralefen.detail.gift.GiftBaseCache;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtils;
import com.prinono.zego.bean.HostSyncPullBean;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;

/**
 * Buff 礼物管理类.
 */
public class BuffGiftManager {
    static final String BUFF_DIR = "buff" + File.separator;

    public static final String TYPE_PRICE = "price";
    public static final String TYPE_OTHER = "other";
    static final String EXTENSION_PNG = "png";

    /**
     * volatile is what lets the double-checked lock in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile BuffGiftManager instance;

    private String roomId, senderId;
    private WeakReference<Activity> activityRef;
    private BuffGiftView priceView;
    private BuffGiftView otherView;
    private boolean forceHidden;
    private OnBuffGiftListener listener;

    private String ratioText;
    private boolean buffShown = false;
    private ChatGift currentGift;

    /**
     * The outer check skips the lock once the instance exists, and the inner check stops two
     * threads that both saw null from creating two instances.
     */
    public static BuffGiftManager getInstance() {
        if (instance == null) {
            synchronized (BuffGiftManager.class) {
                if (instance == null) {
                    instance = new BuffGiftManager();
                }
            }
        }
        return instance;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setRoomId(String roomId) {
        // A null or empty id is ignored and the previous id is kept; reset() is what clears it to
        // an empty string.
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        this.roomId = roomId;
    }

    String getSenderId() {
        return senderId;
    }

    String getRoomId() {
        return roomId;
    }

    public void setActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // A weak reference, so the long-lived manager does not keep the activity alive;
        // getActivity returns null once the activity has been collected.
        activityRef = new WeakReference<>(activity);
    }

    Activity getActivity() {
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                return activity;
            }
        }
        return null;
    }

    /**
     * False when neither view is set.
     */
    public boolean hasGift(String buffType) {
        if (priceView != null && priceView.isBuffActive(buffType)) {
            return true;
        }
        return otherView != null && otherView.isBuffActive(buffType);
    }

    public void reset() {
        if (priceView != null) {
            priceView.reset();
        }
        if (otherView != null) {
            otherView.reset();
        }
        // Ids become empty strings rather than null. buffShown is cleared without calling
        // onBuffHide, and ratioText and currentGift keep their values.
        senderId = "";
        roomId = "";
        buffShown = false;
    }

    public void onSyncPull(String buffType, HostSyncPullBean syncPullBean) {
        if (syncPullBean == null) {
            return;
        }
        if (priceView == null) {
            return;
        }
        // currentGift is taken from the pull before applySyncPull decides, so it changes even when
        // the view rejects the pull.
        currentGift = priceView.toChatGift(syncPullBean);
        if (priceView.applySyncPull(syncPullBean)) {
            if (listener != null) {
                listener.onBuffReset();
            }
            if (syncPullBean.msg.buff_price != null) {
                // The ratio is multiplied by ten before the suffix is added, so a buff_ratio of
                // 0.8 gives 8.0 followed by the suffix.
                ratioText = syncPullBean.msg.buff_price.buff_ratio * 10 + "折";
            }
            // Order matters: the listener is reset first, then shown, then updateVisibility runs
            // and calls updateBuffState a second time with the suppressed and forceHidden checks
            // applied.
            updateBuffState(true);
            updateVisibility(true);
        }
    }

    public boolean onGiftReceived(ChatGift gift) {
        if (gift == null
                || gift.mGiftBean == null
                || !gift.mGiftBean.isBuffGift()) {
            return false;
        }
        if (priceView == null && otherView == null) {
            return false;
        }
        // Stored before the price view is asked, so a gift the view rejects still becomes the
        // current gift, while the method returns false.
        currentGift = gift;

        // Only the price view is offered the gift; a manager that has just an other view returns
        // false here.
        if (priceView != null && priceView.applyGift(gift, false, 0)) {
            if (gift.mGiftBean.relativeInfo != null && gift.mGiftBean.relativeInfo.property != null) {
                ratioText = gift.mGiftBean.relativeInfo.property.buff_ratio * 10 + "折";
            }
            updateBuffState(true);
            LogManagerLite.getInstance().log("lsdev: 收到Buff礼物消息");
            return true;
        }
        return false;
    }

    /**
     * 此处两种状态更新逻辑有所不同。
     * 对于 Buff 按钮显示的状态更新，使用 view 的状态实时更新；
     * 对于按钮文本和特效，二者都是由该方法进行更新。
     * 对于文本，则一律以价格类 buff 的 ratio 值做为最终显示值。
     */
    private void updateBuffState(boolean show) {
        // With no listener set, buffShown is not updated either, so the next call with a listener
        // still sees the old state. For example, with buffShown already true, a call with show
        // true sends only onRatioChanged.
        if (listener != null) {
            String text = getBuffRatio(TYPE_PRICE) * 10 + "折";
            listener.onRatioChanged(text);
            if (show == buffShown) { // 状态没有变更
                return;
            }
            buffShown = show;
            if (buffShown) {
                listener.onBuffShow(text, getCurrentEffect());
            } else {
                listener.onBuffHide();
            }
        }
    }

    private GiftEffectModel getCurrentEffect() {
        if (currentGift != null) {
            return currentGift.getBuffEffect();
        }
        return null;
    }

    /**
     * The price view is checked before the other view. When neither matches, the result is 1f,
     * which updateBuffState turns into 10.0 followed by the suffix.
     */
    public float getBuffRatio(String buffType) {
        if (priceView != null && priceView.matchesBuffType(buffType)) {
            return priceView.getBuffRatio();
        } else if (otherView != null && otherView.matchesBuffType(buffType)) {
            return otherView.getBuffRatio();
        }
        return 1f;
    }

    public static boolean isBuffEligible(int receiveUid, GiftModel giftModel) {
        if (giftModel == null) {
            return false;
        }
        // The checks short-circuit from left to right, so the receiver exemption is consulted
        // first and the gift checks run only when it is false. A price of exactly 1 is enough for
        // true.
        return GiftBaseCache.isBuffExempt(receiveUid)
                || giftModel.getPrice() == 1L
                || giftModel.isBuffGift()
                || giftModel.isPKFreeGift()
                || giftModel.isRedPacket()
                || giftModel.isSunGift()
                || giftModel.isTuyaGift()
                || giftModel.isWelfare()
                || giftModel.isNoBuffGift();
    }

    public void setPriceView(View view) {
        // The view must be a non-null BuffGiftView; otherwise the cast or the setManager call
        // throws.
        priceView = (BuffGiftView) view;
        priceView.setManager(this);
    }

    public void setOtherView(View view) {
        otherView = (BuffGiftView) view;
        otherView.setManager(this);
    }

    File findBuffDir(ChatGift gift) {
        String path = buildDirPath(gift);
        File dir = new File(path);
        // Searches only the direct subdirectories of the version directory and returns the first
        // one that has a buff directory inside it, in whatever order listFiles returns them. The
        // result is null when the version directory is absent or no such subdirectory exists.
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // 只找第一层目录下的文件夹
                    return pathname.isDirectory();
                }
            });
            // 在动画目录下，查找有没有动画
            for (File file : files) {
                File buff = new File(file, BUFF_DIR);
                if (buff.exists() && buff.isDirectory()) {
                    return buff;
                }
            }
        }
        return null;
    }

    /**
     * 返回 buff 动画的解析路径。
     */
    String buildDirPath(ChatGift giftBean) {
        // Every link in this chain must be non-null. The resulting path is the gift-effect root,
        // then the effect version, then a separator.
        GiftPropertyEffect effect = giftBean.mGiftBean.relativeInfo.property.property_android.effect;
        // 动画资源路径为特效根目录 + 版本号
        return FileUtils.getGiftEffectRoot() + effect.getVer() + File.separator;
    }

    /**
     * 清除礼物信息及相关状态
     */
    public void softReset() {
        // Does exactly what reset does.
        reset();
    }

    public void destroy() {
        // The views, listener and activity link are dropped after reset. The singleton itself
        // survives and can be reused after new setPriceView, setOtherView and setListener calls.
        reset();
        priceView = null;
        otherView = null;
        listener = null;
        if (activityRef != null) {
            activityRef.clear();
        }
    }

    public void onGiftSent(GiftModel giftModel) {
        if (giftModel == null) {
            return;
        }
        // Sending any non-null gift ends an active price buff.
        if (priceView != null && priceView.isActive()) {
            priceView.reset();
        }
    }

    /**
     * Called from the views when a buff ends: the listener is reset first, then the buff is
     * hidden.
     */
    void onBuffFinished() {
        if (listener != null) {
            listener.onBuffReset();
        }
        updateBuffState(false);
    }

    public void updateVisibility(boolean show) {
        if (priceView == null) {
            return;
        }
        // Nothing happens unless the price buff is active, so an inactive buff never triggers show
        // or hide from here.
        if (!priceView.isBuffActive(BuffGiftManager.TYPE_PRICE)) {
            return;
        }
        // Visible only when show is true, the screen is in portrait, forceHidden is off, and the
        // listener is absent or not disabled. For example, show true in landscape gives GONE.
        priceView.setVisibility((show && !DisplayUtils.isLandscape() && !forceHidden && (listener == null || !listener.isDisabled())) ? View.VISIBLE : View.GONE);
        // The shown state depends only on forceHidden and suppressed, not on show, so a call with
        // show false that is not suppressed still ends in updateBuffState(true).
        if (forceHidden || (listener != null && listener.isSuppressed())) {
            updateBuffState(false);
        } else {
            updateBuffState(true);
        }
    }

    public void setVisible(boolean visible) {
        updateVisibility(visible);
    }

    public void setForceHidden(boolean hide) {
        // Clearing the flag does not show the view again; that waits for the next updateVisibility
        // call.
        forceHidden = hide;
        if (hide) {
            updateVisibility(false);
        }
    }

    public void setPanelShown(boolean show) {
        if (show) {
            // An open panel hides the view; closing it shows the view again unless the listener
            // reports suppressed.
            updateVisibility(false);
        } else {
            updateVisibility(listener == null || !listener.isSuppressed());
        }
    }

    public interface OnBuffGiftListener {

        void onRatioChanged(String ratioText);

        void onBuffShow(String ratio, GiftEffectModel giftEffectModel);

        boolean isSuppressed();

        boolean isDisabled();

        void onBuffReset();

        void onBuffHide();
    }

    public void setListener(OnBuffGiftListener listener) {
        this.listener = listener;
    }
}
