/*
 * Fetches the server's id-to-url map of notice images and turns it into download jobs.
 * requestUpdate posts a fetch to a dedicated HandlerThread, which starts an asynchronous OkHttp
 * call. InternalCallback pulls the "data" object out of the response, and InternalGetListCallBack
 * parses it and the stored map with Gson, then posts both back to the handler thread as a
 * MapMessage. There, updateNotices drops notices missing from the new map, skips ids whose url and
 * local image are unchanged, stores the new map and enqueues the rest with LaShouNoticeResManager.
 */
package com.bralefen.lashou.warmup;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.apm.agent.instrumentation.OkHttp3Instrumentation;
import com.engine.logfile.HLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpClientNative;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.utils.LivingLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

class NoticeDownloader {

    public static String TAG = "NoticeDownloader";

    private static final int MSG_FETCH_NOTICES = 0x11;
    private static final int MSG_APPLY_NOTICES = 0x12;

    /**
     * Started in the constructor before the handler is built, because a HandlerThread has no
     * looper until it runs.
     */
    private final HandlerThread thread = new HandlerThread("LashouNoticeDownloadThread");
    private final Handler handler;
    private final LaShouNoticeManager noticeManager;

    NoticeDownloader(LaShouNoticeManager featureCache) {
        this.noticeManager = featureCache;
        thread.start();
        handler = new NoticeDownloadHandler(thread.getLooper());
    }

    @SuppressWarnings("all")
    void requestUpdate(String from) {
        if (TextUtils.isEmpty(from)) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(MSG_FETCH_NOTICES, from));
    }

    private class NoticeDownloadHandler extends Handler {

        NoticeDownloadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_FETCH_NOTICES:
                    String from = (String) msg.obj;
                    LivingLog.logWarn("lashou-notice", "updateAllNoticeWithCheck-run start");
                    HLog.log(TAG, "lashou-notice, updateAllNoticeWithCheck-start from :");
                    // This only starts the request; the result arrives later on an OkHttp callback
                    // thread, not on this handler thread.
                    fetchNoticeList(from, new InternalGetListCallBack());
                    break;
                case MSG_APPLY_NOTICES:
                    MapMessage mapMessage = (MapMessage) msg.obj;
                    // Runs on the single handler thread, so successive updates are applied in
                    // order and never overlap.
                    updateNotices(mapMessage.newMap, mapMessage.cachedMap);
                    break;
                default:
            }
        }
    }

    /**
     * 增提更新广告图（通过远程服务器获取）
     *
     * @param newMap    newMap
     * @param cachedMap cachedMap
     */
    private void updateNotices(@Nullable Map<String, String> newMap,
                               @Nullable Map<String, String> cachedMap) {
        if (newMap == null || cachedMap == null) {
            return;
        }
        // Stale entries are handled first. This also removes them from cachedMap, so the loop
        // below only sees ids that both maps share or ids new to this update.
        removeStaleNotices(newMap, cachedMap);
        List<DownLoadNoticeBean> downloadMap = new ArrayList<>();
        Set<Map.Entry<String, String>> rawEntrySet = newMap.entrySet();
        // Example: cached {a: u1, b: u2} and new {a: u1, c: u3}. b was already removed above; a is
        // skipped if its PNG still decodes; c has no previous url, so it is queued. The result is
        // one job for c, and newMap is saved.
        for (Map.Entry<String, String> entry : rawEntrySet) {
            String id = entry.getKey();
            String url = entry.getValue();
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            // A non-null value that is not an http or https url is skipped outright, neither
            // removed nor downloaded; an empty string also fails this check.
            if (url != null && !URLUtil.isNetworkUrl(url.trim())) {
                continue;
            }
            // An empty cache yields an empty string, and an id missing from a non-empty cache
            // yields null; either one differs from any real url.
            String prevUrl = cachedMap.isEmpty() ? "" : cachedMap.get(id);
            LivingLog.logWarn("lashou-notice", "updateAllNoticeWithCheck-key：" + id
                    + ",val=" + url + ",existVal=" + prevUrl);
            //空则移除
            if (TextUtils.isEmpty(url)) {
                // Only a null value reaches this point, since empty strings were skipped above;
                // the id's bitmap and file are deleted.
                noticeManager.removeNotice(id);
                continue;
            }
            //如果链接没变化，同时也存在缓存文件，则无需下载
            if (TextUtils.equals(prevUrl, url) && noticeManager.getBitmap(id) != null) {
                continue;
            }
            //需要下载
            LivingLog.logWarn("lashou-notice", "downloadMap-key=" + id + ",value=" + url);
            downloadMap.add(new DownLoadNoticeBean(id, url));
            HLog.log(TAG, "lashou-notice,downloadMap-key=" + id + ",value=" + url);
        }

        //有需要下载的资源时，保存本地key-val
        if (!downloadMap.isEmpty()) {
            //持久化此次的key-val
            noticeManager.saveNoticeCache(newMap);
            //  下载图片
            startDownload(downloadMap);
        }
    }

    /**
     * 移除不存在的资源缓存,key即ID
     *
     * @param newMap    newMap
     * @param cachedMap cachedMap
     */
    private void removeStaleNotices(@NonNull Map<String, String> newMap,
                                    @NonNull Map<String, String> cachedMap) {
        boolean changed = false;
        Iterator<Map.Entry<String, String>> it = cachedMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String id = entry.getKey();
            if (!newMap.containsKey(id)) {
                noticeManager.removeNotice(id);
                it.remove();
                changed = true;
            }
        }
        if (changed) {
            // Saves the full new map, not the trimmed cachedMap, so the stored map matches the
            // server even if nothing ends up downloaded.
            noticeManager.saveNoticeCache(newMap);
        }
    }

    /**
     * 获取拉手的广告图
     *
     * @param from     来自哪里
     * @param callBack 回掉
     */
    private void fetchNoticeList(String from,
                                 @Nullable LaShouNoticeManager.GetListCallBack callBack) {
        String url = HttpConstant.LASHOU.warmUpUrl;
        JsonRequest request = new JsonRequest(0, url, null);
        Request rawRequest = HttpClientNative.buildRequest(HttpClient.applyCommonParams(request));
        // enqueue makes the call asynchronous; its outcome reaches InternalCallback on OkHttp's
        // own thread.
        Call call = OkHttp3Instrumentation.init().newCall(rawRequest);
        call.enqueue(new InternalCallback(callBack));
    }

    static class MapMessage {
        Map<String, String> newMap;
        Map<String, String> cachedMap;

        MapMessage(Map<String, String> newMap,
                   Map<String, String> cachedMap) {
            this.newMap = newMap;
            this.cachedMap = cachedMap;
        }
    }

    private class InternalGetListCallBack implements LaShouNoticeManager.GetListCallBack {
        @Override
        public void onGetListSuccess(String resData) {
            if (TextUtils.isEmpty(resData)) {
                return;
            }

            String cachedJson = PreferenceManager.getString(LaShouNoticeManager.NOTICE_CACHE_KEY, "");
            Gson gson = new GsonBuilder().create();
            TypeToken<HashMap<String, String>> typeToken = new TypeToken<HashMap<String, String>>() {
            };

            // An empty server map ("{}") returns here, so local images and the stored map stay
            // untouched rather than all being removed.
            HashMap<String, String> newMap = gson.fromJson(resData, typeToken.getType());
            if (newMap == null || newMap.isEmpty()) {
                HLog.log(TAG, "lashou-notice, updateAllNoticeWithCheck-resultMap is star_empty");
                return;
            }
            // An empty stored string, which saveNoticeCache writes for an empty map, becomes an
            // empty map, so updateNotices still gets a non-null cachedMap.
            HashMap<String, String> cachedMap = TextUtils.isEmpty(cachedJson)
                    ? new HashMap<String, String>()
                    : gson.fromJson(cachedJson, typeToken.getType());

            Message msg = Message.obtain();
            msg.what = MSG_APPLY_NOTICES;
            msg.obj = new MapMessage(newMap, cachedMap);
            handler.sendMessage(msg);
        }

        @Override
        public void onGetListFailure() {

            HLog.log(TAG, "lashou-notice,updateAllNoticeWithCheck-getListFailure");
        }
    }

    private class InternalCallback implements okhttp3.Callback {

        LaShouNoticeManager.GetListCallBack callback;

        public InternalCallback(LaShouNoticeManager.GetListCallBack callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            String msg = e.getMessage();
            LivingLog.logWarn("'lashou-notice", "onFailure- errno=,msg=" + msg);
            HLog.log(TAG, "lashou,getLaShouNotice onFailure- errno=,msg=" + msg);
            if (callback != null) {
                callback.onGetListFailure();
            }
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

            LivingLog.logWarn("'lashou-notice", "response：" + response);

            JSONObject data = null;
            try {
                ResponseBody body = response.body();
                if (body != null) {
                    // body.string() reads the whole body. A missing body and invalid JSON both end
                    // in the catch below.
                    JSONObject json = new JSONObject(body.string());
                    data = json.optJSONObject("data");
                } else {
                    throw new IllegalStateException("公告资源下载返回空数据");
                }
            } catch (Exception e) {
                // data stays null and the callback is skipped
            }
            // If parsing failed or the response has no "data" object, neither callback method
            // runs, so onGetListFailure only reports the failures that reach onFailure.
            if (callback != null && data != null) {
                callback.onGetListSuccess(data.toString());
            }
        }
    }

    private void startDownload(List<DownLoadNoticeBean> data) {
        // Hands the jobs to the shared download queue, which starts a run only if none is active.
        LaShouNoticeResManager.getInstance().enqueue(data);
    }
}
