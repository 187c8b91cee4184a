/*
 * Provides per-gift title info, checking a cache before making a network request. The cache is one
 * JSON map stored in preferences. requestGiftTitle reads the cache through JobWorker and falls
 * back to a secured POST when the entry is missing, expired or for another gift. A matching server
 * reply is written to the cache in onAsyncResponse and delivered in onResponse. The caller's
 * listener is held weakly, so delivery is skipped once it is collected. All calls share one
 * requestTask slot, and each server request cancels the one before it.
 */
package com.bralefen.detail.gift.views.gifttop;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralefen.detail.gift.model.GiftTitleBean;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostModelRequest;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class GiftTitleManager {
    /**
     * Preference key whose value is the whole giftId-to-bean map serialized as a single JSON
     * string.
     */
    private static final String CACHE_KEY = "GIFT_TITLE_CACHE";

    /**
     * 5分钟
     */
    private static final int CACHE_EXPIRE_SECONDS = 300;

    private static GiftTitleManager instance;

    private HttpTask requestTask;

    private GiftTitleManager() {
    }

    /**
     * Lazily creates the single shared instance behind a class lock.
     */
    public static GiftTitleManager getInstance() {
        if (instance == null) {
            synchronized (GiftTitleManager.class) {
                if (instance == null) {
                    instance = new GiftTitleManager();
                }
            }
        }

        return instance;
    }

    /**
     * doInBackground loads the cached bean, and onComplete either delivers it or falls through to
     * requestFromServer.
     */
    public void requestGiftTitle(final String giftId, final WeakReference<OnGiftTitleInfoListener> listenerRef) {
        JobWorker.submit(new JobWorker.Task() {
            @Override
            public Object doInBackground() {
                return loadFromCache();
            }

            @Override
            public void onComplete(Object result) {
                onCacheResult((GiftTitleBean) result);
            }

            public GiftTitleBean loadFromCache() {
                return getFromCache(giftId);
            }

            public void onCacheResult(GiftTitleBean result) {
                // 没有有效缓存
                if (result == null) {
                    requestFromServer(giftId, listenerRef);
                    return;
                }

                long now = System.currentTimeMillis() / 1000;
                // Expired when more than 300s old or not strictly in the past. With time=1000,
                // now=1301 refetches (301>300), now=1200 uses the cache, and now=1000 refetches.
                if (now - result.time > CACHE_EXPIRE_SECONDS || now <= result.time) {
                    requestFromServer(giftId, listenerRef);
                    return;
                }

                // Guards against a stored entry whose own giftid differs from the key it was
                // requested under.
                if (!TextUtils.equals(result.giftid, giftId)) {
                    requestFromServer(giftId, listenerRef);
                    return;
                }

                LivingLog.log("devuser", "gift title data from cache");

                // A null or collected listener means the result is silently dropped.
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onGiftTitleLoaded(result);
                }
            }
        });
    }

    private void requestFromServer(final String giftId, final WeakReference<OnGiftTitleInfoListener> listenerRef) {
        // Drops any earlier server request so requestTask only tracks the latest one.
        if (requestTask != null) {
            requestTask.cancel();
        }

        ModelRequestListener listener = new ModelRequestListener<GiftTitleBean>() {
            @Override
            public void onAsyncResponse(GiftTitleBean result) {
                // Caches the reply here; delivery to the caller happens separately in onResponse.
                cacheHttpResult(result);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, GiftTitleBean data) {
                handleFailure(error, errno, errmsg, data);
            }

            @Override
            public void onResponse(GiftTitleBean result) {
                handleHttpResult(result);
            }

            public void handleHttpResult(GiftTitleBean result) {
                // Null or mismatched replies are ignored without calling onLoadError, so the
                // caller gets no callback at all in that case.
                if (result == null || !TextUtils.equals(result.giftid, giftId)) {
                    return;
                }

                LivingLog.log("devuser", "gift title data from http");

                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onGiftTitleLoaded(result);
                }
            }

            public void cacheHttpResult(GiftTitleBean result) {
                if (result == null || !TextUtils.equals(result.giftid, giftId)) {
                    return;
                }

                saveToCache(giftId, result);
            }

            // Failures are only reported; nothing is cached or retried.
            public void handleFailure(HttpError error, int errno, String errmsg, GiftTitleBean data) {
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onLoadError();
                }
            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("f", "android_new");
        String url = HttpUtils.appendQueryParams(HttpConstant.WALLET.titleInfoUrl, params);

        SecurityPostModelRequest request = new SecurityPostModelRequest(url, listener);
        request.addSecurityPostParameter("giftid", giftId);
        // With retry off, a single failure goes straight to onLoadError.
        request.setRetry(false);
        requestTask = HttpClient.enqueue(request);
    }

    public void cancelRequest() {
        if (requestTask != null) {
            requestTask.cancel();
            requestTask = null;
        }
    }

    /**
     * Read-modify-write of the whole stored map; synchronized so two saves through this instance
     * cannot overwrite each other's entry. Entries are only added or replaced here, never removed.
     */
    private synchronized void saveToCache(String giftId, GiftTitleBean titleBean) {
        if (TextUtils.isEmpty(giftId) || titleBean == null) {
            return;
        }

        HashMap<String, GiftTitleBean> giftTitleBeans = loadCacheMap();
        if (giftTitleBeans == null) {
            giftTitleBeans = new HashMap<>();
        }
        giftTitleBeans.put(giftId, titleBean);

        saveCacheMap(giftTitleBeans);
    }

    /**
     * Null when nothing is stored, the JSON cannot be parsed, or the gift has no entry.
     */
    private GiftTitleBean getFromCache(String giftId) {
        HashMap<String, GiftTitleBean> giftTitleBeans = loadCacheMap();
        if (giftTitleBeans != null) {
            return giftTitleBeans.get(giftId);
        }

        return null;
    }

    private HashMap<String, GiftTitleBean> loadCacheMap() {
        // An unparseable value is printed and treated as no cache, so the next save starts a fresh
        // map and discards the old entries.
        String json = PreferenceManager.getString(CACHE_KEY);
        if (!TextUtils.isEmpty(json)) {
            try {
                return new Gson().fromJson(json, new TypeToken<HashMap<String, GiftTitleBean>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    private void saveCacheMap(HashMap<String, GiftTitleBean> map) {
        if (map == null) {
            return;
        }

        String json = new Gson().toJson(map);
        PreferenceManager.putString(CACHE_KEY, json);
    }

    /**
     * Callbacks for requestGiftTitle; exactly one of them fires only when the listener is still
     * reachable and a result or failure arrives.
     */
    public interface OnGiftTitleInfoListener {
        void onGiftTitleLoaded(GiftTitleBean titleBean);

        void onLoadError();
    }
}
