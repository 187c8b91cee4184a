/*
 * Loads gift lists for a platform type in two passes, an encrypted preference cache read on a
 * JobWorker background task and a server request sent right after, and parses both through
 * parseGiftList. The cache pass ends in onGiftsLoaded and the server pass in
 * onGiftsLoadedFromServer, and because both start together they can arrive in either order. A
 * server response that parses is written back to the cache under a per-type key, and its version
 * is saved. An unparseable response or an HTTP failure ends in the callback's onFailure. Cache
 * reads and writes are synchronized on the singleton.
 */
package com.bralefen.detail.gift;

import android.text.TextUtils;

import com.engine.utils.EncryptBean;
import com.bralefen.detail.gift.model.GiftListModel;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.manager.PreferenceCacheManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonAsyncRequestListener;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.engine.utils.HttpEncryptUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GiftListManager {
    /**
     * Used by requestGiftList; it reads and writes the general cache key.
     */
    public static final int TYPE_GENERAL = 1;

    // Sent to the server as platform 1; the parsed list keeps only FaceU and PNG gifts.
    public static final int TYPE_DEFAULT = 13;

    /**
     * Has its own cache key and, unlike the other types, its own version key.
     */
    public static final int TYPE_15 = 15;

    /**
     * Has its own cache key but shares the general version key.
     */
    public static final int TYPE_17 = 17;

    /**
     * No dedicated key exists here, so this type uses the general cache and version keys.
     */
    public static final int TYPE_888 = 888;

    public static GiftListManager instance;

    /**
     * Creates the single instance lazily on first use.
     */
    public static synchronized GiftListManager getInstance() {
        if (instance == null) {
            synchronized (GiftListManager.class) {
                if (instance == null) {
                    instance = new GiftListManager();
                }
            }
        }
        return instance;
    }

    private GiftListManager() {
    }

    /**
     * Passes no callback, so the only effects are refreshing the cache and the stored version.
     */
    public void requestGiftList() {
        loadGiftList(null, TYPE_GENERAL);
    }

    public void loadGiftList(final GetListCallBack callBack, int type) {
        requestGiftListAsync(callBack, type);
    }

    public void loadDefaultGiftList(final GetListCallBack callBack) {
        requestGiftListAsync(callBack, TYPE_DEFAULT);
    }

    /**
     * Submits the cache read and sends the network request without waiting for one another.
     */
    private void requestGiftListAsync(final GetListCallBack callBack, final int type) {
        JobWorker.submit(new JobWorker.Task() {
            @Override
            public Object doInBackground() {
                // An empty or undecryptable cache yields "", which parses to null, and
                // deliverGifts then skips the callback.
                return fetchGifts();
            }

            @Override
            public void onComplete(Object data) {
                deliverGifts((List<GiftModel>) data);
            }

            public List<GiftModel> fetchGifts() {
                String gift = getCachedGiftList(type);
                return parseGiftList(gift, type, false);
            }

            public void deliverGifts(List<GiftModel> giftList) {
                if (callBack != null && giftList != null) {
                    callBack.onGiftsLoaded(giftList, type);
                }
            }
        });
        // The request is sent as soon as the cache job is queued, not after it finishes.
        requestGiftsFromServer(new JsonAsyncRequestListener() {

            @Override
            public void onAsyncResponse(final JSONObject object) {
                // Parsing runs inside onAsyncResponse, and the results reach the callback through
                // submitOnUiThread.
                final List<GiftModel> list = parseGiftList(object.toString(), type, true);
                // A null parse, meaning a nonzero errno or an unreadable body, is routed through
                // onFailure with empty arguments, so the caller receives onFailure(type).
                if (list == null) {
                    JobWorker.submitOnUiThread(new JobWorker.Task() {
                        @Override
                        public void onComplete(Object data) {
                            onFailure(null, 0, "", null);
                        }
                    });
                } else {
                    LivingLog.e("dev-gift", "gift list = " + object.toString());
                    // The raw JSON is cached, not the filtered list, so the default-type filter
                    // runs again on every cache read.
                    cacheGiftList(object.toString(), type);
                    JobWorker.submitOnUiThread(new JobWorker.Task() {
                        @Override
                        public void onComplete(Object data) {
                            if (callBack != null)
                                callBack.onGiftsLoadedFromServer(list, true, type);
                        }
                    });
                }
            }

            @Override
            public void onResponse(JSONObject response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject data) {
                if (callBack != null) {
                    callBack.onFailure(type);
                }
            }
        }, type);
    }

    /**
     * Start 0 with length Integer.MAX_VALUE asks for the whole list in one page, and TYPE_DEFAULT
     * is sent as platform 1.
     */
    private static void requestGiftsFromServer(final JsonRequestListener listener, final int type) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("f", "android_new");
        String url = HttpUtils.buildUrl(HttpConstant.WALLET.giftListUrl, params);
        SecurityPostJsonRequest getGiftsRequest = new SecurityPostJsonRequest(url, listener);
        getGiftsRequest.addPostParameter("platform", type == TYPE_DEFAULT ? 1 : type);
        getGiftsRequest.addPostParameter("start", (Object) "0");
        getGiftsRequest.addPostParameter("length", (Object) "2147483647");
        getGiftsRequest.addPostParameter("version", (Object) "2");
        getGiftsRequest.addPostParameter("support_activity", (Object) "1");
        getGiftsRequest.addPostParameter("filter_property", (Object) "1");
        getGiftsRequest.addPostParameter("support_interaction", (Object) "1");
        HttpClient.addRequest(getGiftsRequest);
    }

    /**
     * Returns null for an empty string, an unparseable body or a nonzero errno, and otherwise a
     * list that may be empty. The version is saved only when isNet is true.
     */
    private List<GiftModel> parseGiftList(String str, int platform, boolean isNet) {
        List<GiftModel> listArr = null;
        if (!TextUtils.isEmpty(str)) {
            EncryptBean<GiftListModel> bean = new EncryptBean<>();
            GiftListModel giftList = bean.parsePlainResponse(str, GiftListModel.class);
            if (giftList != null && giftList.errno == 0) {
                if (isNet) {
                    saveGiftListVersion(giftList.version, platform);
                }
                if (giftList.gift_list != null && giftList.gift_list.size() > 0) {
                    listArr = giftList.gift_list;
                }
                if (listArr == null) {
                    listArr = new ArrayList<>();
                }
                // Removing at index i shifts the next gift into i, so i-- makes the loop look at i
                // again, e.g. after removing index 2, the former index 3 is checked at 2.
                if (isDefaultType(platform)) {
                    for (int i = 0; i < listArr.size(); i++) {
                        GiftModel m = listArr.get(i);
                        if (m.isFaceU() || m.isPng()) {
                            continue;
                        } else {
                            listArr.remove(i);
                            i--;
                        }
                    }
                }
                return listArr;
            }
        }
        return null;
    }


    /**
     * Cache keys, one per type family; only two version keys exist.
     */
    private static String KEY_GIFT_LIST = "p_k_g_l_n";
    private static String KEY_GIFT_LIST_DEFAULT_TYPE = "p_k_g_l_v_n";
    private static String KEY_GIFT_LIST_TYPE_15 = "p_k_g_l_v_g";
    private static String KEY_GIFT_LIST_TYPE_17 = "p_k_g_l_v_p";

    private static String KEY_GIFT_LIST_VERSION = "l_g_l_v";
    private static String KEY_GIFT_LIST_VERSION_15 = "g_l_g_l_v";

    private static String KEY_GIFT_FLAG = "g_r_d_f";

    /**
     * Chooses the key the same way cacheGiftList does and returns "" when nothing is stored or
     * decryption throws.
     */
    private synchronized String getCachedGiftList(int platform) {
        String temp;
        if (isDefaultType(platform)) {
            temp = PreferenceCacheManagerLite.getString(KEY_GIFT_LIST_DEFAULT_TYPE);
        } else if (isType15(platform)) {
            temp = PreferenceCacheManagerLite.getString(KEY_GIFT_LIST_TYPE_15);
        } else if (isType17(platform)) {
            temp = PreferenceCacheManagerLite.getString(KEY_GIFT_LIST_TYPE_17);
        } else {
            temp = PreferenceCacheManagerLite.getString(KEY_GIFT_LIST);
        }
        if (TextUtils.isEmpty(temp)) {
            return "";
        }
        String decrptStr = "";
        try {
            decrptStr = HttpEncryptUtils.decrypt(temp);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return decrptStr;
    }

    /**
     * The key choice must mirror getCachedGiftList, or a later read would miss this write.
     */
    private synchronized void cacheGiftList(String gift, int platform) {
        if (isDefaultType(platform)) {
            PreferenceCacheManagerLite.setString(KEY_GIFT_LIST_DEFAULT_TYPE, HttpEncryptUtils.encrypt(gift));
        } else if (isType15(platform)) {
            PreferenceCacheManagerLite.setString(KEY_GIFT_LIST_TYPE_15, HttpEncryptUtils.encrypt(gift));
        } else if (isType17(platform)) {
            PreferenceCacheManagerLite.setString(KEY_GIFT_LIST_TYPE_17, HttpEncryptUtils.encrypt(gift));
        } else {
            PreferenceCacheManagerLite.setString(KEY_GIFT_LIST, HttpEncryptUtils.encrypt(gift));
        }
    }

    /**
     * An empty version is not written, so the earlier stored version is kept; every type other
     * than 15 writes the general version key.
     */
    public static void saveGiftListVersion(String version, int type) {
        if (!TextUtils.isEmpty(version)) {
            if (isType15(type)) {
                PreferenceCacheManagerLite.setString(KEY_GIFT_LIST_VERSION_15, version);
            } else {
                PreferenceCacheManagerLite.setString(KEY_GIFT_LIST_VERSION, version);
            }
        }
    }


    /**
     * Cache results go to onGiftsLoaded and server results to onGiftsLoadedFromServer, whose succ
     * is always true in this class.
     */
    public interface GetListCallBack {

        public void onGiftsLoaded(List<GiftModel> list, int platform);

        public void onGiftsLoadedFromServer(List<GiftModel> list, boolean succ, int platform);

        public void onFailure(int platform);
    }

    public interface GuardGiftListener {
        public void onGuardGift(GiftModel giftModel);
    }


    private static boolean isDefaultType(int type) {
        return type == TYPE_DEFAULT;
    }

    private static boolean isType15(int type) {
        return type == TYPE_15;
    }

    private static boolean isType17(int type) {
        return type == TYPE_17;
    }
}
