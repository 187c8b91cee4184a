/*
 * Caches AuchorBean objects per uid for the whole app and avoids a second network request for a
 * uid that is already pending. loadAuchorBean answers from beanCache or calls fetchAuchorBean,
 * which posts the request and marks the uid pending; callers arriving meanwhile are queued per
 * uid. On success the bean is cached, the requesting callback runs, then the queue for that uid is
 * drained in arrival order. bindAuchorBean builds view binding on this, and clearCache empties
 * every collection.
 */
package com.bralefen.lashou;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.main.message.HolderWithRequestTag;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 主播信息缓存与请求帮助类
 */
public class LaShouBorderMedalAuchorBeanHelper {
    /**
     * Lazily created with double-checked locking; volatile makes the fully built instance visible
     * to other threads.
     */
    private static volatile LaShouBorderMedalAuchorBeanHelper instance;
    private static final Object instanceLock = new Object();

    //整个应用的主播数据，无close操作，数据多应当设计LRU Cache，目前默认数据内存中
    private final ArrayMap<String, AuchorBean> beanCache = new ArrayMap<>();
    //一个uid同时只需要一个请求
    private final ArrayMap<String, Queue<CallBack>> pendingCallbacks = new ArrayMap<>();
    /**
     * Uids with a request in flight; added in fetchAuchorBean and removed on success, on failure
     * or by clearCache.
     */
    private final ArraySet<String> pendingUids = new ArraySet<>();
    /**
     * When false, bindAuchorBean forces a network refresh on every bind instead of reading
     * beanCache.
     */
    private boolean cacheEnabled = false;
    /**
     * Set by clearCache and reset by the next loadAuchorBean; while true, a returning response
     * still caches its bean but notifies no one.
     */
    private boolean cleared = false;

    public static LaShouBorderMedalAuchorBeanHelper getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new LaShouBorderMedalAuchorBeanHelper();
                }
            }
        }
        return instance;
    }

    private LaShouBorderMedalAuchorBeanHelper() {
    }

    /**
     * 如果没有主播信息，则请求更新
     */
    public void loadAuchorBean(@NonNull final String uid, boolean isForceRefresh, @Nullable CallBack callBack) {
        cleared = false;
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        // A request for this uid is already in flight, so the callback waits in the queue instead
        // of sending another; this check runs before isForceRefresh, so a forced refresh while
        // pending also just waits.
        if (pendingUids.contains(uid)) {
            if (callBack == null) {
                return;
            }
            Queue<CallBack> callBackQueue = pendingCallbacks.get(uid);
            if (callBackQueue == null) {
                callBackQueue = new LinkedList<>();
                pendingCallbacks.put(uid, callBackQueue);
            }
            callBackQueue.add(callBack);
            return;
        }

        if (isForceRefresh) { //强制刷新，重新拉取数据
            fetchAuchorBean(uid, callBack);
            return;
        }
        // A uid mapped to null, which happens when a response delivered no bean, ends the call
        // here without invoking callBack or the queued callbacks.
        if (beanCache.containsKey(uid)) {
            AuchorBean cachedBean = beanCache.get(uid);
            if (cachedBean == null) {
                return;
            }

            if (callBack != null) {
                callBack.onAuchorBeanLoaded(cachedBean);
            }
            dispatchPendingCallbacks(uid, cachedBean);
            return;
        }

        fetchAuchorBean(uid, callBack);
    }

    private void fetchAuchorBean(@NonNull final String uid, final CallBack callBack) {
        ModelRequestListener<AuchorBean> listener = new ModelRequestListener<AuchorBean>() {

            @Override
            public void onAsyncResponse(AuchorBean bean) {
                handleAsyncBean(bean);
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, AuchorBean bean) {
                handleFailure(error, errno, message, bean);
            }

            @Override
            public void onResponse(AuchorBean result) {
                handleBean(result);
            }

            public void handleAsyncBean(AuchorBean result) {
            }

            public void handleBean(AuchorBean result) {
                // On success the result replaces any cached bean and the uid stops being pending,
                // so later loads can fetch again; callbacks run only if clearCache was not called
                // meanwhile.
                beanCache.remove(uid);
                beanCache.put(uid, result);
                //无论成功失败，后续连接都应当继续连接
                pendingUids.remove(uid);
                // when cleared, only update
                if (cleared) {
                    return;
                }

                if (callBack != null) {
                    callBack.onAuchorBeanLoaded(result);
                }

                dispatchPendingCallbacks(uid, result);
            }

            // A failure notifies nobody, and queued callbacks for this uid are dropped.
            public void handleFailure(HttpError error, int errno, String message, AuchorBean result) {
                //result包含errmsg，且beanCache不关联errno，因此数据失败时不缓存数据
                beanCache.remove(uid);
                pendingUids.remove(uid);
                //失败时清空该uid等待中的回调
                pendingCallbacks.remove(uid);
            }
        };
        // The uid goes out as a POST parameter; marking it pending after queuing the request makes
        // later calls for the same uid wait instead of refetching.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(uid));
        // 1: POST
        ModelRequest request = new ModelRequest(1, HttpConstant.Login.getUserInfoUrl, listener);
        request.setPostParameters(params);
        HttpClient.addRequest(request);
        pendingUids.add(uid);
    }

    /**
     * Drains the uid's queue in FIFO order, passing the same bean to each callback and skipping
     * null entries; the emptied queue stays in the map. Returns true when there was nothing to
     * drain and false after draining.
     */
    private boolean dispatchPendingCallbacks(String uid, AuchorBean cachedBean) {
        Queue<CallBack> callBackQueue = pendingCallbacks.get(uid);
        if (callBackQueue == null || callBackQueue.isEmpty()) {
            return true;
        }

        while (!callBackQueue.isEmpty()) {
            CallBack callBack = callBackQueue.poll();
            if (callBack == null) {
                continue;
            }
            callBack.onAuchorBeanLoaded(cachedBean);
        }

        return false;
    }

    /**
     * Tags the holder with the contact's uid so a late response can be matched to the row the
     * holder now shows. Results are dropped once the context is not a live Activity or the bean is
     * null. If the holder was rebound, e.g. from A to B before A's bean arrived, the mismatch
     * loads B with this same callback, which joins B's queue if B is already pending.
     */
    public void bindAuchorBean(final HolderWithRequestTag holder, final ContactBean contactBean, final Context context) {
        String uid = contactBean.getUserid();
        holder.requestTag = uid;

        loadAuchorBean(uid, !isCacheEnabled(), new CallBack() {
            @Override
            public void onAuchorBeanLoaded(AuchorBean bean) {
                if (!(context instanceof Activity)) {
                    return;
                }
                if (((Activity) context).isFinishing()) {
                    return;
                }
                if (bean == null) {
                    return;
                }

                if (holder.requestTag.equals(bean.getUid())) {
                    holder.avatarView.loadData(bean, null, 0, 0);
                } else {
                    //request again
                    loadAuchorBean(String.valueOf(holder.requestTag), !isCacheEnabled(), this);
                }
            }
        });

    }

    public interface CallBack {
        void onAuchorBeanLoaded(AuchorBean bean);
    }

    private boolean isCacheEnabled() {
        return cacheEnabled;
    }

    @UiThread
    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    @UiThread
    public void clearCache() {
        // Responses still in flight then refresh beanCache without calling back into views, and
        // because pendingUids is emptied the next load for such a uid sends a new request.
        cleared = true;
        pendingUids.clear();
        pendingCallbacks.clear();
        beanCache.clear();
    }
}
