/*
 * Filters push messages from the SyncPull and HostSyncPull singletons and forwards only those
 * meant for the current room to two callbacks. registerListeners subscribes one listener per
 * message type. Each listener drops a message if its payload for that type is missing or, for all
 * but activity_icon, if its key differs from relateId (or hostRelateId for host messages). It then
 * calls syncListener or hostSyncListener with the type string and the bean. The room ids are read
 * when each message arrives, so they can change while the listeners stay registered.
 * unregisterListeners removes the same instances under the same type keys.
 */
package com.bralefen.detail.refactor;

import android.text.TextUtils;

import com.bralefen.utils.LivingLog;
import com.prinono.zego.HostSyncPull;
import com.prinono.zego.SyncPull;
import com.prinono.zego.bean.HostSyncPullBean;
import com.prinono.zego.bean.SyncPullBean;

public class SyncPullSupport {
    /**
     * Room id that SyncPull message keys must match
     */
    private String relateId;
    /**
     * Room id that HostSyncPull message keys must match
     */
    private String hostRelateId;
    /**
     * Forwards room_notice messages. Unlike the link_mic and h5_wan listeners, it compares the key
     * without first testing relateId for emptiness.
     */
    private SyncPull.OnSyncPullListener roomNoticeListener = new SyncPull.OnSyncPullListener() {
        @Override
        public void onSyncPull(SyncPullBean bean) {
            if (bean.msg == null) {
                return;
            }
            if (!TextUtils.equals(relateId, bean.key)) {
                LivingLog.e("H5PluginManager", "invalid roomid  relateID=" + relateId + ", key=" + bean.key);
                return;
            }
            if (bean.msg.room_notice != null) {
                if (syncListener != null) syncListener.onSyncPull("room_notice", bean);
            }
        }
    };
    private SyncPull.OnSyncPullListener linkMicListener = new SyncPull.OnSyncPullListener() {
        @Override
        public void onSyncPull(SyncPullBean bean) {
            if (bean.msg == null) {
                return;
            }
            // A room id that was never set (null) or was cleared by clearRelateIds fails isEmpty,
            // so every message is rejected here before keys are compared.
            if (TextUtils.isEmpty(relateId) || !TextUtils.equals(relateId, bean.key)) {
                LivingLog.e("H5PluginManager", "invalid roomid  relateID=" + relateId + ", key=" + bean.key);
                return;
            }
            if (bean.msg.link_mic != null) {
                if (syncListener != null) syncListener.onSyncPull("link_mic", bean);
            }
        }
    };
    /**
     * The only listener here without a room-id check: activity_icon messages are forwarded
     * whatever their key.
     */
    private final SyncPull.OnSyncPullListener activityIconListener = new SyncPull.OnSyncPullListener() {
        @Override
        public void onSyncPull(SyncPullBean bean) {
            if (bean.msg == null || bean.msg.activity_icon == null) {
                return;
            }
            if (bean.msg.activity_icon != null) {
                if (syncListener != null)
                    syncListener.onSyncPull("activity_icon", bean);
            }
        }
    };
    private SyncPull.OnSyncPullListener battleReportListener = new SyncPull.OnSyncPullListener() {
        @Override
        public void onSyncPull(SyncPullBean bean) {
            // Drops a message for another room silently, without the log line the link_mic and
            // h5_wan checks write.
            if (TextUtils.isEmpty(relateId) || !TextUtils.equals(relateId, bean.key)) {
                return;
            }
            if (bean != null && bean.msg != null) {
                if (bean.msg.battle_report_update_rank != null) {
                    if (syncListener != null)
                        syncListener.onSyncPull("battle_report_update_rank", bean);
                }
            }
        }
    };
    private final SyncPull.OnSyncPullListener lotteryListener = new SyncPull.OnSyncPullListener() {
        @Override
        public void onSyncPull(SyncPullBean bean) {
            if (!TextUtils.equals(relateId, bean.key)) {
                return;
            }
            // Only lottery_v2 messages whose info.status is 1 get through. Any other status, or a
            // missing lottery_v2 or info object, is dropped.
            if (bean.msg == null || bean.msg.lottery_v2 == null || bean.msg.lottery_v2.info == null || bean.msg.lottery_v2.info.status != 1) {
                return;
            }
            if (bean.msg.lottery_v2 != null) {
                if (syncListener != null) syncListener.onSyncPull("lottery_v2", bean);
            }
        }
    };

    private SyncPull.OnSyncPullListener h5WanListener = new SyncPull.OnSyncPullListener() {
        @Override
        public void onSyncPull(SyncPullBean bean) {
            if (bean.msg == null) {
                return;
            }
            if (TextUtils.isEmpty(relateId) || !TextUtils.equals(relateId, bean.key)) {
                LivingLog.e("H5PluginManager", "invalid roomid  relateID=" + relateId + ", key=" + bean.key);
                return;
            }
            if (bean.msg.h5_wan != null) {
                if (syncListener != null) syncListener.onSyncPull("h5_wan", bean);
            }
        }
    };
    private SyncPull.OnSyncPullListener streamListener = new SyncPull.OnSyncPullListener() {
        @Override
        public void onSyncPull(SyncPullBean bean) {
            // The payload is checked before the room id here, so a message without stream data
            // returns before any key comparison.
            if (bean.msg == null || bean.msg.stream == null) {
                return;
            }
            if (!TextUtils.equals(relateId, bean.key)) {
                return;
            }
            if (syncListener != null) syncListener.onSyncPull("stream", bean);
        }
    };

    /**
     * The three host listeners compare keys with hostRelateId rather than relateId and report
     * through hostSyncListener. Host data therefore follows its own id independently of the room
     * filter.
     */
    private HostSyncPull.OnSyncPullListener buffPriceListener = new HostSyncPull.OnSyncPullListener() {
        @Override
        public void onSyncPull(HostSyncPullBean bean) {
            if (bean.msg == null || bean.msg.buff_price == null) {
                return;
            }
            if (!TextUtils.equals(hostRelateId, bean.key)) {
                return;
            }
            if (hostSyncListener != null)
                hostSyncListener.onHostSyncPull("buff_price", bean);
        }
    };

    private HostSyncPull.OnSyncPullListener clubTaskTargetListener = new HostSyncPull.OnSyncPullListener() {
        @Override
        public void onSyncPull(HostSyncPullBean bean) {
            if (bean.msg == null || bean.msg.club_task_target == null) {
                return;
            }
            if (!TextUtils.equals(hostRelateId, bean.key)) {
                return;
            }
            if (hostSyncListener != null)
                hostSyncListener.onHostSyncPull("club_task_target", bean);
        }
    };
    private HostSyncPull.OnSyncPullListener externalGiftListener = new HostSyncPull.OnSyncPullListener() {
        @Override
        public void onSyncPull(HostSyncPullBean bean) {
            if (bean.msg == null || bean.msg.external_gift == null) {
                return;
            }
            if (!TextUtils.equals(hostRelateId, bean.key)) {
                return;
            }
            if (hostSyncListener != null)
                hostSyncListener.onHostSyncPull("external_gift", bean);
        }
    };
    /**
     * Receives forwarded room messages. unregisterListeners sets it to null, and every room
     * listener tests it before calling, so a message that still reaches a listener afterwards is
     * dropped.
     */
    private SyncSupportListener syncListener;
    /**
     * Not cleared by unregisterListeners. Host messages stop only because their listeners are
     * removed.
     */
    private HostSyncSupportListener hostSyncListener;

    /**
     * Either callback may be null; every listener tests its callback before each call.
     */
    public SyncPullSupport(SyncSupportListener syncListener, HostSyncSupportListener hostSyncListener) {
        this.syncListener = syncListener;
        this.hostSyncListener = hostSyncListener;
    }

    /**
     * Read on every incoming message, so a new id takes effect immediately without re-registering.
     */
    public void setRelateId(String relateId) {
        this.relateId = relateId;
    }

    public void setHostRelateId(String hostRelateId) {
        this.hostRelateId = hostRelateId;
    }

    /**
     * Subscribes seven room types with SyncPull and three host types with HostSyncPull. Each key
     * string here is also the key later passed to the callback, so a receiver can switch on it.
     */
    public void registerListeners() {
        SyncPull.getInstance().addListener("h5_wan", h5WanListener);
        SyncPull.getInstance().addListener("link_mic", linkMicListener);
        SyncPull.getInstance().addListener("lottery_v2", lotteryListener);
        SyncPull.getInstance().addListener("activity_icon", activityIconListener);
        SyncPull.getInstance().addListener("stream", streamListener);
        SyncPull.getInstance().addListener("battle_report_update_rank", battleReportListener);

        SyncPull.getInstance().addListener("room_notice", roomNoticeListener);

        HostSyncPull.getInstance().addListener("buff_price", buffPriceListener);
        HostSyncPull.getInstance().addListener("club_task_target", clubTaskTargetListener);
        HostSyncPull.getInstance().addListener("external_gift", externalGiftListener);
    }


    /**
     * Removes the same ten listener instances under the same keys registerListeners used, then
     * drops syncListener.
     */
    public void unregisterListeners() {
        SyncPull.getInstance().removeListener("h5_wan", h5WanListener);
        SyncPull.getInstance().removeListener("link_mic", linkMicListener);
        SyncPull.getInstance().removeListener("lottery_v2", lotteryListener);
        SyncPull.getInstance().removeListener("activity_icon", activityIconListener);
        SyncPull.getInstance().removeListener("stream", streamListener);
        SyncPull.getInstance().removeListener("battle_report_update_rank", battleReportListener);
        SyncPull.getInstance().removeListener("room_notice", roomNoticeListener);

        HostSyncPull.getInstance().removeListener("buff_price", buffPriceListener);
        HostSyncPull.getInstance().removeListener("club_task_target", clubTaskTargetListener);
        HostSyncPull.getInstance().removeListener("external_gift", externalGiftListener);
        syncListener = null;
    }

    /**
     * After clearing, the link_mic, h5_wan and battle_report_update_rank listeners reject
     * everything through their isEmpty check. The other listeners still rely only on the equality
     * comparison.
     */
    public void clearRelateIds() {
        relateId = "";
        hostRelateId = "";
    }

    /**
     * Callback for room messages. key is the message type that passed the filter, for example
     * link_mic, and bean is the unmodified message.
     */
    public interface SyncSupportListener {
        void onSyncPull(String key, SyncPullBean bean);
    }

    /**
     * Callback for host messages, keyed by buff_price, club_task_target or external_gift.
     */
    public interface HostSyncSupportListener {
        void onHostSyncPull(String key, HostSyncPullBean bean);
    }
}
