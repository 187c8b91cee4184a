/*
 * Keeps the client's list of world red packets and drives periodic callbacks from it, alongside
 * plain HTTP wrappers for grabbing a packet, its detail, send limits and single-packet info. The
 * list is filled three ways: loadData replaces it wholesale from a paged request, while
 * fetchRedPacketById and chat-bus push events go through addPacket, which stages packets in
 * pendingPackets. A Timer task running every intervalMillis merges staged packets so each host
 * keeps one packet, sorts the list, and drops packets that expired or whose host was queued in
 * removedHosts. It then reports show, countdown and five-minute signals to the live listener for
 * the host matching userId. The list, host map, id set and staging lists are changed under the
 * static lock, and the timer stops itself once the list is empty until addPacket or loadData
 * starts it again.
 */
package com.bralefen.redpacket.request;

import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.ChatWorldRedPacket;
import com.bralefen.bean.wallet.GetPocketWorldRedPKGBean;
import com.bralefen.bean.wallet.WorldRedPacketBean;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.WorldRedPacketPreference;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.OriginalRequest;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.network.Request.SecurityPostModelRequest;
import com.bralefen.redpacket.request.limiting.Limiting;
import com.bralefen.redpacket.request.receiver.Receiver;
import com.bralefen.redpacket.request.user.RpUserBean;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Security;
import com.bralefen.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Lazily created singleton whose constructor registers it on the general event bus;
 * registerChatBus must be called separately before push events from the chat bus reach
 * onEventAsync.
 */
public class WorldRedPackageManager {
    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile WorldRedPackageManager instance;
    /**
     * Both timer and timerTask are null while no schedule runs; startSchedule treats a null timer
     * as "not running".
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Host id compared with each packet's hostuid to decide which packet drives the live
     * listener's expiry, countdown and five-minute callbacks; set through setLiveListener.
     */
    private String userId;
    private OnLiveWorldRedPacketListener liveListener;
    private OnMainWorldRedPacketListener mainListener;
    /**
     * Period of the timer task in milliseconds; it is read only when a schedule starts.
     */
    private long intervalMillis = 1000;
    /**
     * Keyed by ts_id; holds either a successful grab result or the placeholder stored for certain
     * grab failures.
     */
    private HashMap<String, Receiver> receivers = new HashMap<>();

    /**
     * Sorted list of active packets; loadData replaces the list object itself, so no other code
     * should keep a reference to it across a load.
     */
    private ArrayList<WorldRedPacketItemBean> packetList = new ArrayList<>();
    /**
     * Holds at most one packet per host; updateFeedId and queueRemoval consult it before acting on
     * a host.
     */
    private HashMap<String, WorldRedPacketItemBean> packetsByHost = new HashMap<>();//主播id为key
    /**
     * Filled by loadData and addPacket; onEventAsync ignores a pushed packet whose ts_id is
     * already in this set.
     */
    private HashSet<String> tsIds = new HashSet<>();//红包id判重
    /**
     * Host ids queued for removal; each matching entry is consumed by the next timer tick, and
     * entries for expired hosts are discarded there too.
     */
    private CopyOnWriteArrayList<String> removedHosts = new CopyOnWriteArrayList<String>();
    /**
     * Packets added by addPacket that wait for the next tick to merge them into packetList.
     */
    private CopyOnWriteArrayList<WorldRedPacketItemBean> pendingPackets = new CopyOnWriteArrayList<>();

    /**
     * Static monitor shared by the timer thread, network callbacks and the event-bus background
     * thread whenever packetList, packetsByHost or the staging lists change.
     */
    private static final Object lock = new Object();

    /**
     * Sorts higher ext.level first and, within one level, later addtime first; a null bean or ext
     * compares as equal. Example: levels 3 and 5 put the level 5 packet first; at equal level,
     * addtime 200 sorts before 100.
     */
    private Comparator packetComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareBeans((WorldRedPacketItemBean) o1, (WorldRedPacketItemBean) o2);
        }

        public int compareBeans(WorldRedPacketItemBean a,
                                WorldRedPacketItemBean b) {
            if (a == null || a.ext == null || b == null || b.ext == null)
                return 0;
            if (a.ext.level < b.ext.level) {
                return 1;
            } else if (a.ext.level > b.ext.level) {
                return -1;
            } else if (a.ext.level == b.ext.level) {
                if (a.addtime < b.addtime) {
                    return 1;
                } else if (a.addtime > b.addtime) {
                    return -1;
                } else if (a.addtime == b.addtime) {
                    return 0;
                }
            }
            return 0;
        }
    };
    /**
     * Host ids marked through markRobbed; isRobbed reports false for any host never marked.
     */
    private HashMap<String, Boolean> robbedMap = new HashMap<>();

    /**
     * Told when a packet enters the list (only if isShowMain holds) and when one leaves it through
     * de-duplication, expiry or queued removal.
     */
    public interface OnMainWorldRedPacketListener {
        void onPacketAdded(WorldRedPacketItemBean itemBean);

        void onPacketRemoved(WorldRedPacketItemBean itemBean);
    }

    public interface OnLiveWorldRedPacketListener {
        void onPocketReceived(GetPocketWorldRedPKGBean pkgBean);

        /**
         * Receives the value of getOpenTimeOffset, only for the packet of the current userId and
         * only when it is at least -5.
         */
        void onCountdown(long time, String tsId);

        void onNextFiveMinutes(boolean next);//剩余五分钟

        void onPacketExpired(WorldRedPacketItemBean itemBean);

        void onPacketUpdated(WorldRedPacketItemBean itemBean);

        void onPacketShown(WorldRedPacketItemBean packet);
    }

    /**
     * Only ever raised through updateMaxTime; enabled is not read anywhere in this class.
     */
    public static AtomicLong maxTime = new AtomicLong();
    public static boolean enabled = true;

    /**
     * Keeps the larger value. Example: with maxTime 50, time 40 leaves 50 and time 70 sets 70.
     */
    public static void updateMaxTime(long time) {
        if (maxTime.get() < time) {
            maxTime.set(time);
        }
    }

    /**
     * The isRegistered check keeps a second registration from happening on the general bus.
     */
    private WorldRedPackageManager() {
        if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().register(this);
        }
    }

    /**
     * The first null check skips locking once the instance exists; the second one inside the lock
     * stops two threads from each creating an instance.
     */
    public static WorldRedPackageManager getInstance() {
        if (instance == null) {
            synchronized (WorldRedPackageManager.class) {
                if (instance == null) {
                    instance = new WorldRedPackageManager();
                }
            }
        }

        return instance;
    }

    /**
     * Returns the stored entry for tsId, or null when none was stored.
     */
    public Receiver getReceiver(String tsId) {
        Receiver item = receivers.get(tsId);
        if (item != null) {
            return item;
        }
        return null;
    }

    /**
     * Sets catchReceiver on the item before storing it; a later call for the same tsId overwrites
     * the earlier entry.
     */
    public void putReceiver(String tsId, Receiver item, int catchReceiver) {
        item.catchReceiver = catchReceiver;
        receivers.put(tsId, item);
    }

    public void clearReceivers() {
        if (receivers != null) {
            receivers.clear();
        }
    }

    /**
     * 世界红包详情
     */
    public void requestRedPacketDetail(String offset, String senderId, String tsId, final WorldRedpacketDetailCallBack callBack) {
        // onAsyncResponse does nothing; the parsed bean or the error number reaches the caller
        // only through onResponse and onFailure, and a null callBack drops both.
        ModelRequestListener listener = new ModelRequestListener<RpUserBean>() {
            @Override
            public void onAsyncResponse(RpUserBean rpUserBean) {

            }

            @Override
            public void onResponse(RpUserBean rpUserBean) {
                if (callBack != null) {
                    callBack.onSuccess(rpUserBean);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, RpUserBean rpUserBean) {
                if (callBack != null) {
                    callBack.onError(errno);
                }
            }
        };
        // The query string carries f=android_new; offset, sender, ts_id and platform "1" go in the
        // secure POST body.
        Map<String, String> arg = new HashMap<>();
        arg.put("f", "android_new");
        String url = HttpUtils.buildUrl(HttpConstant.WorldRedPackage.DETAIL, arg);
        SecurityPostModelRequest request = new SecurityPostModelRequest<>(url, listener);
        request.addPostParameter("offset", (Object) offset);
        request.addPostParameter("sender", (Object) senderId);
        request.addPostParameter("ts_id", (Object) tsId);
        request.addPostParameter("platform", (Object) "1");
        HttpClient.send(request);
    }

    /**
     * 抢世界红包
     */
    public void grabRedPacket(String captcha, String password, String crypt_code, final WorldRedPacketItemBean itemBean, final WorldRedpacketReceiverCallBack callBack) {
        // On success the receiver is stored under the ts_id from the response with catchReceiver
        // 2, before the callback runs.
        ModelRequestListener listener = new ModelRequestListener<Receiver>() {
            @Override
            public void onAsyncResponse(Receiver r) {

            }

            @Override
            public void onResponse(Receiver r) {
                putReceiver(r.ts_id, r, 2);
                if (callBack != null) {
                    callBack.onSuccess(r);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, Receiver r) {
                // For these two error numbers a placeholder Receiver carrying the server message
                // as its comment is stored under the item's ts_id with catchReceiver 1, so
                // getReceiver returns it rather than null; any other error stores nothing and only
                // reaches the callback.
                if (errno == 4101 || errno == 4104) {
                    Receiver invalidated = new Receiver();
                    invalidated.comment = msg;
                    putReceiver(itemBean.ts_id, invalidated, 1);
                }
                if (callBack != null) {
                    callBack.onError(errno, msg);
                }
            }
        };
        Map<String, String> arg = new HashMap<>();
        arg.put("f", "android_new");
        String url = HttpUtils.buildUrl(HttpConstant.WorldRedPackage.GRAB, arg);
        SecurityPostModelRequest request = new SecurityPostModelRequest<>(url, listener);
        request.addPostParameter("captcha", (Object) captcha);
        // The dcsn, feedid, sender, ts_id and hostuid values all come from the packet bean, so it
        // must be fully populated before grabbing.
        request.addPostParameter("dcsn", (Object) itemBean.dcsn);
        request.addPostParameter("feedid", (Object) itemBean.feedid);
        request.addPostParameter("password", (Object) password);
        request.addPostParameter("sender", (Object) itemBean.sender);
        request.addPostParameter("ts_id", (Object) itemBean.ts_id);
        request.addPostParameter("hostuid", (Object) itemBean.hostuid);

        // crypt_code is posted only when non-empty; captcha and password are always posted, even
        // when null.
        if (!TextUtils.isEmpty(crypt_code)) {
            request.addPostParameter("crypt_code", (Object) crypt_code);
        }
        request.addPostParameter("platform", (Object) "1");
        HttpClient.send(request);
    }


    /**
     * 获取原始数据
     */
    public void fetchOriginal(String url, final WorldRedpacketCodeCallBack callBack) {
        // Sends an empty parameter map; unlike the other requests, the url is used as given
        // without the f query parameter, and the raw okhttp Response is handed to the callback.
        HashMap<String, String> arg = new HashMap<>();
        ModelRequestListener listener = new ModelRequestListener<Response>() {
            @Override
            public void onAsyncResponse(Response s) {

            }

            @Override
            public void onResponse(Response s) {
                if (callBack != null) {
                    callBack.onSuccess(s);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, Response l) {
                if (callBack != null) {
                    callBack.onError(errno);
                }
            }
        };
        OriginalRequest request = new OriginalRequest(0, url, listener);
        request.setParams(arg);
        HttpClient.send(request);
    }


    public interface WorldRedpacketCodeCallBack {
        void onSuccess(Response receiver);

        void onError(int code);
    }

    /**
     * 发红包次数
     */
    public void requestLimiting(String level, String hostuid, final WorldRedpacketLimitingCallBack callBack) {
        // Forwards the parsed Limiting or only the error number; onEventAsync uses this request to
        // pass world_redpacket on to the live listener.
        ModelRequestListener listener = new ModelRequestListener<Limiting>() {
            @Override
            public void onAsyncResponse(Limiting receiver) {

            }

            @Override
            public void onResponse(Limiting receiver) {
                if (callBack != null) {
                    callBack.onSuccess(receiver);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, Limiting l) {
                if (callBack != null) {
                    callBack.onError(errno);
                }
            }
        };
        Map<String, String> arg = new HashMap<>();
        arg.put("f", "android_new");
        String url = HttpUtils.buildUrl(HttpConstant.WorldRedPackage.LIMITING, arg);
        SecurityPostModelRequest request = new SecurityPostModelRequest<>(url, listener);
        // The guest level is posted as a string; onEventAsync builds it with String.valueOf from
        // UserUtils.getLevel().
        request.addPostParameter("guest_level", (Object) level);
        request.addPostParameter("hostuid", (Object) hostuid);
        request.addPostParameter("platform", (Object) "1");
        HttpClient.send(request);
    }

    public interface WorldRedpacketLimitingCallBack {
        void onSuccess(Limiting limiting);

        void onError(int code);
    }

    public interface WorldRedpacketReceiverCallBack {
        void onSuccess(Receiver receiver);

        void onError(int code, String msg);
    }

    public interface WorldRedpacketDetailCallBack {
        void onSuccess(RpUserBean rpUserBean);

        void onError(int code);
    }

    /**
     * 根据世界红包的 Id 查询世界红包的相关信息
     */
    public void requestPacketInfo(String tsId, final WorldRedpacketInfoCallBack callBack) {
        // Looks up one packet by ts_id and hands the parsed bean to the callback without adding it
        // to the managed list.
        ModelRequestListener listener = new ModelRequestListener<WorldRedPacketItemBean>() {
            @Override
            public void onAsyncResponse(WorldRedPacketItemBean worldRedPacketItemBean) {

            }

            @Override
            public void onResponse(WorldRedPacketItemBean worldRedPacketItemBean) {
                if (callBack != null) {
                    callBack.onSuccess(worldRedPacketItemBean);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, WorldRedPacketItemBean worldRedPacketItemBean) {
                if (callBack != null) {
                    callBack.onError(errno, msg);
                }
            }
        };
        Map<String, String> arg = new HashMap<>();
        arg.put("f", "android_new");
        String url = HttpUtils.buildUrl(HttpConstant.WorldRedPackage.PACKET_INFO, arg);
        SecurityPostModelRequest request = new SecurityPostModelRequest<>(url, listener);
        request.addPostParameter("ts_id", (Object) tsId);
        request.addPostParameter("platform", (Object) "1");
        HttpClient.send(request);
    }

    public interface WorldRedpacketInfoCallBack {
        void onSuccess(WorldRedPacketItemBean itemBeen);

        void onError(int code, String msg);
    }


    /**
     * Does nothing while a timer exists; otherwise creates a fresh Timer and task, because a
     * cancelled Timer cannot be scheduled again.
     */
    public void startSchedule() {
        if (timer == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The whole tick runs under the lock so that loadData, addPacket and
                    // queueRemoval cannot change the list while it is walked.
                    synchronized (WorldRedPackageManager.lock) {
                        if (packetList == null) {
                            packetList = new ArrayList<>();
                        }
                        // Merge step: for each staged packet, every listed packet with the same
                        // hostuid is removed and reported to the main listener before the staged
                        // one is appended. Example: listed p1 for host A and staged p2 for host A
                        // leave only p2, with onPacketRemoved(p1). Two staged packets for one host
                        // leave only the later one, since the earlier one is already listed when
                        // the later one is merged.
                        if (pendingPackets != null && pendingPackets.size() > 0) {
                            for (int i = 0; i < pendingPackets.size(); i++) {
                                WorldRedPacketItemBean pendPacket = pendingPackets.get(i);
                                // Walking backwards keeps the remaining indices valid while
                                // packets are removed.
                                for (int j = packetList.size() - 1; j >= 0; j--) {
                                    WorldRedPacketItemBean listedPacket = packetList.get(j);
                                    if (TextUtils.equals(pendPacket.hostuid, listedPacket.hostuid)) {
                                        packetList.remove(listedPacket);//去重
                                        if (mainListener != null) {
                                            mainListener.onPacketRemoved(listedPacket);
                                        }
                                    }

                                }
                                packetList.add(pendPacket);
                            }
                            pendingPackets.clear();
                            // Sorting happens only after a merge; packets from loadData keep the
                            // server's order until something is staged.
                            Collections.sort(packetList, packetComparator);
                        }

                        // An empty list cancels the timer from inside its own task; the next
                        // addPacket or loadData with packets restarts it.
                        if (packetList.size() <= 0) {
                            stopSchedule();
                        } else {
                            // Backwards again, because expired and queued packets are removed from
                            // packetList inside this loop.
                            for (int i = packetList.size() - 1; i >= 0; i--) {
                                WorldRedPacketItemBean itemBean = packetList.get(i);
                                // Refreshes the bean's time state on every tick before isExpire
                                // and the offset checks read it.
                                itemBean.updateModTime();
                                // An expired packet leaves the list and the host map, and every
                                // queued removal for its host is dropped so it cannot match a
                                // later packet of the same host; the live listener hears about it
                                // only when the host is userId.
                                if (itemBean.isExpire()) {
                                    packetList.remove(itemBean);
                                    packetsByHost.remove(itemBean.hostuid);
                                    if (removedHosts != null) {
                                        removedHosts.removeAll(Collections.singleton(itemBean.hostuid));//过期的直接移除
                                    }

                                    if (liveListener != null && TextUtils.equals(userId, itemBean.hostuid)) {
                                        liveListener.onPacketExpired(itemBean);
                                    }
                                    if (mainListener != null) {
                                        LivingLog.e("jordan-packet", "有过期的了, expired mUserId:" + userId+ ", itemBean.hostuid:" + itemBean.hostuid);
                                        mainListener.onPacketRemoved(itemBean);
                                    }
                                    continue;
                                }
                                // Each removedHosts entry for this host is consumed;
                                // itemBeanRemoved makes sure status is set and listeners are told
                                // only once, even if the host was queued several times.
                                if (removedHosts != null && removedHosts.size() > 0) {
                                    boolean itemBeanRemoved = false;
                                    for (int j = removedHosts.size() - 1; j >= 0; j--) {
                                        if (TextUtils.equals(itemBean.hostuid, removedHosts.get(j))) {
                                            packetList.remove(itemBean);
                                            packetsByHost.remove(itemBean.hostuid);
                                            removedHosts.remove(j);
                                            if (itemBeanRemoved) {
                                                continue;
                                            }
                                            itemBeanRemoved = true;
                                            itemBean.status = 2;//红包已经拆完
                                            if (liveListener != null && TextUtils.equals(userId, itemBean.hostuid)) {
                                                liveListener.onPacketExpired(itemBean);
                                            }

                                            if (mainListener != null) {
                                                LivingLog.e("jordan-packet", "有抢完的了, expired mUserId:" + userId+ ", itemBean.hostuid:" + itemBean.hostuid);
                                                mainListener.onPacketRemoved(itemBean);
                                            }
                                        }
                                    }
                                    if (itemBeanRemoved)
                                        continue;
                                }

                                // onPacketShown fires on every tick in which
                                // isSendFlyWorldRedPacket returns true, not just on the first one.
                                boolean shown = itemBean.isSendFlyWorldRedPacket();

                                if (liveListener != null) {
                                    if (shown) {
                                        liveListener.onPacketShown(itemBean);
                                    }
                                    if (TextUtils.equals(userId, itemBean.hostuid)) {
                                        {
                                            long second = itemBean.getOpenTimeOffset();
                                            // Offsets of -5 and above are reported; for example,
                                            // -3 triggers onCountdown and -6 does not.
                                            if (second >= -5) {
                                                liveListener.onCountdown(second, itemBean.ts_id);
                                            }
                                        }
                                        {
                                            // onNextFiveMinutes is only ever called with true;
                                            // ticks where the check fails send nothing.
                                            boolean fiveMinutes = itemBean.openNext5Minutes();
                                            if (fiveMinutes) {
                                                liveListener.onNextFiveMinutes(fiveMinutes);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            };

            // A delay of 0 runs the first tick right away, then once every intervalMillis.
            timer.schedule(timerTask, 0, intervalMillis);
        }
    }

    /**
     * A time of 0 or more updates the feed id of the host's current packet and notifies the live
     * listener. If the host has no packet and time is above 0, time is sent as the ts_id to
     * fetchRedPacketById. A negative time queues the host for removal when it is known and sends
     * onPacketUpdated(null). Example: time 0 with no packet for the host does nothing at all.
     */
    public void updateFeedId(long time, String hostuid, String feedid) {
        synchronized (WorldRedPackageManager.lock) {
            if (time >= 0) {
                boolean updated = false;
                if (packetsByHost != null && packetsByHost.size() > 0) {
                    WorldRedPacketItemBean itemBean = packetsByHost.get(hostuid);
                    if (itemBean != null) {
                        itemBean.feedid = feedid;
                        updated = true;
                        if (liveListener != null) {
                            liveListener.onPacketUpdated(itemBean);
                        }
                    }
                }

                if (!updated && time > 0) {
                    fetchRedPacketById(time, feedid);
                }
            } else {
                // Only hosts already in packetsByHost are queued; the actual removal waits for the
                // next tick.
                if (packetsByHost.containsKey(hostuid)) {
                    removedHosts.add(hostuid);
                }
                if (liveListener != null) {
                    liveListener.onPacketUpdated(null);
                }
            }
        }


    }

    /**
     * Nulling both fields lets the next startSchedule build a new Timer instead of reusing the
     * cancelled one.
     */
    private void stopSchedule() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Unregisters from both buses, stops the timer and clears all packet state, then drops both
     * listeners and resets userId to an empty string. receivers and maxTime are left as they are;
     * clearReceivers handles the former.
     */
    public void release() {
        if (EventBusManager.getInstance().getChatBus().isRegistered(this)) {
            EventBusManager.getInstance().getChatBus().unregister(this);
        }
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this);
        }
        stopSchedule();

        removedHosts.clear();

        pendingPackets.clear();


        if (packetList != null) {
            packetList.clear();
        }

        packetsByHost.clear();

        tsIds.clear();

        robbedMap.clear();

        setMainListener((OnMainWorldRedPacketListener) null);
        setLiveListener("", (OnLiveWorldRedPacketListener) null);
    }

    /**
     * Ignores null beans, empty host ids and hosts with no current packet; accepted hosts are
     * removed and reported by the next tick.
     */
    public void queueRemoval(WorldRedPacketItemBean itemBean) {
        synchronized (WorldRedPackageManager.lock) {
            if (itemBean != null && !TextUtils.isEmpty(itemBean.hostuid) && packetsByHost.containsKey(itemBean.hostuid)) {
                removedHosts.add(itemBean.hostuid);
            }
        }

    }

    /**
     * Replaces the whole managed list with the server's list, rebuilds the host map and id set,
     * initialises each packet with the response's time, and reports packets that pass isShowMain
     * to the main listener. pendingPackets is not cleared, so staged packets still merge on the
     * next tick, and failures leave the current state unchanged.
     */
    public void loadData(String cursor) {
        LivingLog.e("pqr-packet", "try load data==========");
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject responseObject) {
                if (responseObject != null) {
                    long time = responseObject.optLong("time");
                    JSONObject data = responseObject.optJSONObject("data");
                    if (data != null) {
                        WorldRedPacketBean worldRedPacketBean = JSONUtils.fromJson(WorldRedPacketBean.class, data.toString());
                        if (worldRedPacketBean != null) {
                            synchronized (WorldRedPackageManager.lock) {
                            // Takes the bean's list object itself; an absent list leaves
                            // packetList null, which the next tick replaces with an empty list.
                            packetList = worldRedPacketBean.redpacket_list;
                            packetsByHost.clear();
                            tsIds.clear();
                            if (packetList != null && packetList.size() > 0) {
                                for (int i = 0; i < packetList.size(); i++) {
                                    WorldRedPacketItemBean item = packetList.get(i);
                                    LivingLog.e("pqr-packet", "loadData, time:" + time + ", bean:" + item);
                                    item.init(time);
                                    {
                                        if (item.isShowMain() && mainListener != null) {
                                            mainListener.onPacketAdded(item);
                                        }
                                    }
                                    // A later packet with the same hostuid overwrites the earlier
                                    // map entry, while both stay in packetList until a merge or
                                    // removal.
                                    packetsByHost.put(item.hostuid, item);
                                    tsIds.add(item.ts_id);
                                }
                                // The timer starts only when the loaded list is non-empty; an
                                // empty load stops nothing that is already running.
                                startSchedule();
                            }
                            }
                        }
                    }

                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject responseObject) {

            }
        };
        Map<String, String> arg = new HashMap<>();
        arg.put("f", "android_new");
        String url = HttpUtils.buildUrl(HttpConstant.WorldRedPackage.PACKET_LIST, arg);
        SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, listener);
        request.addPostParameter("offset", (Object) cursor);
        HttpClient.send(request);
    }

    /**
     * Posts the id as ts_id, stamps the caller's feedId onto the parsed packet and hands it to
     * addPacket with the response's time; failures are ignored.
     */
    public void fetchRedPacketById(long id, final String feedId) {
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject object) {
                if (object != null) {
                    long time = object.optLong("time");
                    JSONObject data = object.optJSONObject("data");
                    if (data != null) {
                        WorldRedPacketItemBean packet = JSONUtils.fromJson(WorldRedPacketItemBean.class, data.toString());
                        if (packet != null) {
                            LivingLog.e("pqr-packet", "getWorldRedPacketById,  time:" + time + ", packet:" + packet);
                            packet.feedid = feedId;
                            addPacket(packet, time);
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject responseObject) {

            }
        };
        Map<String, String> arg = new HashMap<>();
        arg.put("f", "android_new");
        String url = HttpUtils.buildUrl(HttpConstant.WorldRedPackage.PACKET_BY_ID, arg);
        SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, listener);
        request.addPostParameter("ts_id", (Object) String.valueOf(id));
        HttpClient.send(request);
    }

    /**
     * Registers the packet's host and ts_id right away, so de-duplication in onEventAsync and
     * updateFeedId see it before the next tick merges it into packetList. The main listener hears
     * about it only if isShowMain holds, and the live listener always does.
     */
    private void addPacket(WorldRedPacketItemBean itemBean, long time) {
        synchronized (WorldRedPackageManager.lock) {
            itemBean.init(time);
            pendingPackets.add(itemBean);
            LivingLog.e("pqr-packet", "addList size:" + pendingPackets.size());
            if (itemBean.isShowMain() && mainListener != null) {
                mainListener.onPacketAdded(itemBean);
            }
            packetsByHost.put(itemBean.hostuid, itemBean);
            tsIds.add(itemBean.ts_id);
            if (liveListener != null) {
                liveListener.onPacketUpdated(itemBean);
            }
            startSchedule();
        }
    }

    /**
     * Runs on a background thread. A type 145 push with a new, non-empty ts_id is added, and when
     * it belongs to the current userId a delayed limiting request follows. A type 146 push queues
     * its host for removal and notifies the live listener.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventAsync(final BaseChat chat) {
        if (chat == null)
            return;
        switch (chat.type) {
            case 145:// 发红包
                if (!(chat instanceof ChatWorldRedPacket)) {
                    break;
                }
                final ChatWorldRedPacket chatWorldRedPacket = (ChatWorldRedPacket) chat;
                if (chatWorldRedPacket.worldRedPacket == null)
                    break;
                LivingLog.e("pqr-chat", "onPush Event, time:" + chat.time + ", packet:" + chatWorldRedPacket.worldRedPacket);
                LivingLog.print("pqr-chat, create world red packet:" + chatWorldRedPacket.worldRedPacket);
                if (TextUtils.isEmpty(chatWorldRedPacket.worldRedPacket.ts_id)) {
                    break;
                }
                // Pushes whose ts_id was already loaded or added are dropped, so a repeated push
                // cannot stage the same packet twice.
                if (tsIds.contains(chatWorldRedPacket.worldRedPacket.ts_id)) {
                    break;
                }
                addPacket(chatWorldRedPacket.worldRedPacket, chat.time);
                if (mainListener != null && !TextUtils.isEmpty(userId) && userId.equals(chatWorldRedPacket.worldRedPacket.hostuid)) {
                    // nextInt(10) gives 0 to 9, so the request waits 0 to 9000 ms; for example, 4
                    // delays it by 4000 ms.
                    int randomTime = new Random().nextInt(10);
                    ThreadUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the listeners or userId can change during the
                            // delay, for example through release.
                            if (mainListener != null && !TextUtils.isEmpty(userId) && userId.equals(chatWorldRedPacket.worldRedPacket.hostuid)) {
                                requestLimiting(String.valueOf(UserUtils.getLevel()), userId, new WorldRedpacketLimitingCallBack() {
                                    @Override
                                    public void onSuccess(Limiting limiting) {
                                        if (limiting != null) {
                                            if (liveListener != null) {
                                                liveListener.onPocketReceived(limiting.world_redpacket);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(int code) {

                                    }
                                });
                            }
                        }
                    }, randomTime * 1000);

                }
                break;
            case 146:// 红包结束
                if (!(chat instanceof ChatWorldRedPacket)) {
                    break;
                }
                final ChatWorldRedPacket end = (ChatWorldRedPacket) chat;
                if (end.worldRedPacket == null)
                    break;
                LivingLog.e("pqr-chat", "end world red packet:" + end.worldRedPacket);
                LivingLog.print("pqr-chat, end world red packet:" + end.worldRedPacket);
                // Removal happens on the next tick, but the live listener gets the pushed packet
                // straight away.
                queueRemoval(end.worldRedPacket);
                if (liveListener != null) {
                    liveListener.onPacketUpdated(end.worldRedPacket);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The chat bus is separate from the bus the constructor registers on; without this call,
     * pushes never reach onEventAsync.
     */
    public void registerChatBus() {
        if (!EventBusManager.getInstance().getChatBus().isRegistered(this)) {
            EventBusManager.getInstance().getChatBus().register(this);
        }
    }

    /**
     * An empty or null userId means no packet matches, so the expiry, countdown and five-minute
     * callbacks stop.
     */
    public void setLiveListener(String userId, OnLiveWorldRedPacketListener listener) {
        this.userId = userId;
        this.liveListener = listener;
    }

    public void setMainListener(OnMainWorldRedPacketListener listener) {
        this.mainListener = listener;
    }

    /**
     * Entries are only ever set to true here; release is the only place they are cleared.
     */
    public void markRobbed(String hostuid) {
        robbedMap.put(hostuid, true);
    }

    public boolean isRobbed(String hostuid) {
        Boolean s = robbedMap.get(hostuid);
        return s != null ? s : false;
    }

    /**
     * Reads the cached value as "millis-flag". An empty value, a millis part that is not today,
     * flag "0" or millis that fail to parse all return true. A value dated today with any other
     * flag, or one that does not split into exactly two parts, falls through to isShownToday.
     */
    public static boolean shouldShowRedPacket(String tsId) {
        String status = WorldRedPacketPreference.getCached(tsId);
        if (TextUtils.isEmpty(status)) {
            return true;
        }
        String[] parts = status.split("-");
        if (parts != null && parts.length == 2) {
            String part1 = parts[0];
            try {
                long mills = Long.parseLong(part1);
                if (!TimeUtils.isToday(mills) || "0".equals(parts[1])) {
                    return true;
                }
            } catch (Exception e) {
                return true;
            }
        }
        return isShownToday(tsId);
    }

    /**
     * Returns true only when the shared value splits into two parts with today's millis and flag
     * "1", or when its millis part fails to parse; an empty value or any other part count gives
     * false.
     */
    private static boolean isShownToday(String tsId) {
        String status = WorldRedPacketPreference.getShared(tsId);
        if (TextUtils.isEmpty(status)) {
            return false;
        }
        String[] parts = status.split("-");
        if (parts != null && parts.length == 2) {
            String part1 = parts[0];
            try {
                long mills = Long.parseLong(part1);
                if (TimeUtils.isToday(mills) && "1".equals(parts[1])) {
                    return true;
                }
            } catch (Exception e) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Passes the value and nonce to Security.decode and trims a non-null result; a null result is
     * returned unchanged.
     */
    public static String decryptValue(String nonce, String value) {
        String decrypted = Security.decode(value, nonce);
        return decrypted != null ? decrypted.trim() : decrypted;
    }
}
