/*
 * Keeps the gift catalog for each gift platform in three layers: an in-memory table, the raw JSON
 * persisted through PreferenceCacheManager, and the server, which is asked first for per-platform
 * versions and then for full lists. Most reads go through loadGiftListBean, which prefers memory,
 * falls back to parsing the persisted JSON, and stores the result back in memory; writes go
 * through cacheGiftList, which parses and then persists. Parsing fills a shared id-to-GiftModel
 * table that category gift ids are resolved against. After a list is replaced, the gifts whose
 * effect files changed are diffed and saved, so applyGiftUpdates can clear old files or download
 * new ones. A single GiftUpdateCallBack receives refreshed lists and errors.
 */
package com.bralefen.detail.gift;

import android.text.TextUtils;

import com.engine.logfile.HLog;
import com.engine.utils.JSONUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralefen.base.BaseApplication;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.list.Category;
import com.bralefen.detail.gift.model.list.GiftListBean;
import com.bralefen.detail.gift.model.version.GiftVersionBean;
import com.bralefen.detail.gift.model.version.GiftVersionList;
import com.bralefen.detail.gift.preload.GiftResManager;
import com.bralefen.manager.PreferenceCacheManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonAsyncRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.TimeUtils;
import com.bralefen.yuewan.level.AppResLocalMgr;
import com.lidroid.xutils.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances share the static version table, but each holds its own gift tables, list cache,
 * request handles and callback. The synchronized methods lock on the instance, so they serialize
 * parsing and cache access only within one instance.
 */
public class GiftBaseCache {

    private static final String TAG = "GiftBaseCache";
    /**
     * Platform ids: each is sent as the platform parameter of the list request, keys giftListBeans
     * and picks the preference key in buildPreferenceKey; methods that check for it treat 0 as no
     * platform.
     */
    public static final int liveType = 1;
    public static final int gameType = 15;
    public static final int pkType = 17;
    public static final int welfareType = 19;
    public static final int messageType = 4;
    public static final int specialType = 20;
    public static final int repeatType = 21;
    public static final int lotteryType = 24;
    public static final int proomType = 25;
    public static final int p2pVideoType = 26;
    /**
     * Preference keys holding Gson JSON arrays of GiftModel. The old key lists gifts that the last
     * list replacement dropped or changed, and the new key lists gifts it added or changed;
     * loadGiftList writes both and applyGiftUpdates reads them when the base directory is not
     * available.
     */
    public static final String oldListRemoveKey = "oldListRemoveKey";
    public static final String newListRemoveKey = "newListRemoveKey";

    /**
     * Same string that buildPreferenceKey returns for proomType without the mySelf suffix.
     */
    public static final String giftProomTypeKey = "gift_proom_type";

    /**
     * Platforms walked by initLocalVersions and updateAllGifts; it holds one id, proomType, so the
     * initial version table and the background refresh cover only that platform.
     */
    public static final int[] proomTypeIds = new int[] {
            proomType,
    };

    /**
     * Built by buildLocalVersionJson and posted as localVersion by requestGiftVersion; it stays
     * null until initLocalVersions or updateLocalVersion has run once.
     */
    private static String localVersionJson;//本地的所有类型的礼物版本号，请求版本时上传
    /**
     * Static, so every instance shares it: maps a platform id in decimal string form to the
     * version of the list held locally, with "0" standing for no list found.
     */
    private static ConcurrentHashMap<String, String> localVersions = new ConcurrentHashMap<>();

    /**
     * Any entry at all makes this return, including entries added earlier by updateLocalVersion.
     * For each id in proomTypeIds it records the loaded list's version, or "0" when
     * loadGiftListBean finds nothing, then rebuilds the JSON. The key for a loaded list comes from
     * the bean's platform field, not the loop id.
     */
    private void initLocalVersions() {
        if (!localVersions.isEmpty()) {
            return;
        }
        for (int i = 0; i < proomTypeIds.length; i++) {
            GiftListBean data = loadGiftListBean(proomTypeIds[i]);
            if (data != null) {
                localVersions.put(String.valueOf(data.platform), data.version);
            } else {
                localVersions.put(String.valueOf(proomTypeIds[i]), "0");
            }
        }
        buildLocalVersionJson();
    }

    /**
     * Rebuilds the JSON only when the stored version is missing, empty or different, so repeating
     * the same version costs nothing. Callers must pass a non-null version, because
     * ConcurrentHashMap refuses null values.
     */
    private void updateLocalVersion(String platform, String version) {
        String result = localVersions.get(platform);
        if (TextUtils.isEmpty(result) || !TextUtils.equals(result, version)) {
            localVersions.put(platform, version);
            buildLocalVersionJson();
        }
    }

    /**
     * Serializes the whole table into one object under local_version_list, with one entry per
     * platform and both fields as strings; for example a table holding only proomType at version
     * "0" gives {"local_version_list":[{"platform":"25","version":"0"}]}. Entry order follows the
     * map's iteration order. A JSONException leaves the previous string in place, since the field
     * is assigned only after the build succeeds.
     */
    private void buildLocalVersionJson() {
        Iterator<Map.Entry<String, String>> iterator = localVersions.entrySet().iterator();
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    JSONObject object = new JSONObject();
                    object.put("platform", entry.getKey());
                    object.put("version", entry.getValue());
                    jsonArray.put(object);
                }
                jsonObject.put("local_version_list", jsonArray);
                localVersionJson = jsonObject.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Filled by parseGiftModels and keyed by the property name in the response's gift object.
     * Entries are added or replaced there but never removed, so the table covers every gift this
     * instance has parsed so far. Each parsed GiftListBean receives this same table as gitInfoMap.
     */
    protected Hashtable<String, GiftModel> giftModelMap = new Hashtable<>();
    /**
     * Holds only the gifts from the most recent parse, in the gift object's key order. It is
     * cleared at the start of every parse, so code that needs a stable snapshot copies it first,
     * as loadGiftList and downloadGiftResources do.
     */
    protected List<GiftModel> giftModelList = new ArrayList<>();
    // 按 platform 缓存的礼物列表
    private Hashtable<Integer, GiftListBean> giftListBeans = new Hashtable<>();

    /**
     * Expects the list payload with a gift object that maps ids to gift JSON. An empty input or a
     * missing gift object returns before either table is touched; otherwise the list is cleared
     * and each model with a non-empty giftid is added to both tables. An exception part-way stops
     * the loop and keeps the gifts already read.
     */
    private synchronized void parseGiftModels(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject giftJson = jsonObject.optJSONObject("gift");
            if (giftJson == null) {
                return;
            }

            giftModelList.clear();
            Iterator<String> iterator = giftJson.keys();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                String giftString = giftJson.optString(key);
                if (TextUtils.isEmpty(giftString)) {
                    continue;
                }
                GiftModel model = JSONUtils.fromJson(GiftModel.class, giftString);
                if (model != null && !TextUtils.isEmpty(model.giftid)) {
                    giftModelMap.put(key, model);
                    giftModelList.add(model);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up by the key used in the gift object, which parseGiftListBean treats as the gift id
     * found in each category's gift array; ids not parsed yet give null.
     */
    public synchronized GiftModel getGiftModel(String giftId) {
        return giftModelMap.get(giftId);
    }

    /**
     * Turns one platform's list JSON into a GiftListBean. Gift models are parsed first so that
     * category gift ids can be resolved through getGiftModel. When the mySelf JSON parses and no
     * MySelfData category exists yet, it is inserted as the first category. Each category's gift
     * ids are then mapped to models; ids that resolve to nothing are skipped, and in the
     * MySelfData category they are also dropped from the id list. Both normal return paths call
     * processPortList(10) on the bean.
     */
    private synchronized GiftListBean parseGiftListBean(String result, String mySelf, int platform) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }

        parseGiftModels(result);

        GiftListBean data = null;
        try {
            data = JSONUtils.fromJson(GiftListBean.class, result);
            // A list without categories is returned without its platform set and without any id
            // resolution.
            if (data == null || data.category == null || data.category.size() == 0) {
                if (data != null) {
                    data.processPortList(10);
                }
                return data;
            }
            data.platform = platform;
            if (!TextUtils.isEmpty(mySelf)) {
                Category mySelfCategory = JSONUtils.fromJson(Category.class, mySelf);
                // 保险起见多添加个判空
                if (mySelfCategory != null && findMySelfCategory(data) == null) {
                    data.category.add(0, mySelfCategory);
                }
            }

            // 我的列表中找不到对应礼物的 gid 会被移除
            ArrayList<String> toDeleteGifts = new ArrayList<>();
            for (int i = 0; i < data.category.size(); i++) {
                Category category = data.category.get(i);
                if (category != null) {
                    category.platform = platform;
                    if (category.gift != null && category.gift.size() != 0) {
                        // toDeleteGifts is reused across categories, so it is cleared before each
                        // one; only the MySelfData category ever adds to it.
                        toDeleteGifts.clear();
                        if (category.giftModels == null) {
                            category.giftModels = new ArrayList<>();
                        } else {
                            // 先清空原有的数据
                            category.giftModels.clear();
                        }
                        for (String gid : category.gift) {
                            if(TextUtils.isEmpty(gid)){
                                HLog.log(TAG,"xiaoming,组合礼物出现致命错误出错的我的列表数据\n"+mySelf);
                                continue;
                            }
                            GiftModel giftModel = getGiftModel(gid);
                            if (giftModel == null) {
                                if(category.categoryName.equals("MySelfData")){
                                    toDeleteGifts.add(gid);
                                }
                                continue;
                            }
                            category.giftModels.add(giftModel);
                            // Only on the pk platform are free PK gifts gathered into
                            // pkFreeGiftModel, which is created on first need; each one has its
                            // progress reset as it is added.
                            if (isPkType(platform) && giftModel.isPKFreeGift()) {
                                if (data.pkFreeGiftModel == null) {
                                    data.pkFreeGiftModel = new HashSet<>();
                                }
                                giftModel.resetPKFreeProgress();
                                data.pkFreeGiftModel.add(giftModel);
                            }
                        }
                        // Removal waits until the loop is done, because removing from
                        // category.gift while iterating over it would throw
                        // ConcurrentModificationException.
                        category.gift.removeAll(toDeleteGifts);
                    }
                }
            }
            data.processPortList(10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The bean shares the instance's table rather than a copy, so later parses change what
        // gitInfoMap shows.
        data.gitInfoMap = giftModelMap;
        return data;
    }

    /**
     * Memory is updated before the raw JSON is persisted; an exception while parsing skips the
     * persisting step, so a payload that fails to parse is not written to preferences.
     */
    private synchronized void cacheGiftList(final int platform, String jsonData) {
        if (TextUtils.isEmpty(jsonData)) {
            return;
        }
        try {
            updateGiftList(platform, jsonData);
            PreferenceCacheManager.setCacheValue(getPreferenceKey(platform), jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A memory hit counts only when the cached bean has at least one category. On a miss the
     * persisted JSON is parsed, together with the stored mySelf category where needsMySelfData
     * allows, and the result is put back into memory. Returns null when nothing is persisted.
     * Because parsing resets giftModelList, a miss here also changes what giftModelList holds.
     */
    protected synchronized GiftListBean loadGiftListBean(final int platform) {
        GiftListBean data = getCachedGiftList(platform);
        if (data != null && data.category != null && data.category.size() > 0) {
            return data;
        }
        String cacheString = PreferenceCacheManager.getCacheValue(getPreferenceKey(platform));
        String mySelfData = "";
        if (needsMySelfData(platform)) {
            mySelfData = PreferenceCacheManager.getCacheValue(buildPreferenceKey(platform, true));
            if (!TextUtils.isEmpty(mySelfData)) {
                HLog.log(TAG,"gift mygift mySelf ="+ mySelfData);
            }
        }

        if (TextUtils.isEmpty(cacheString)) {
            return null;
        }
        try {
            data = parseGiftListBean(cacheString, mySelfData, platform);
            setGiftListBean(platform, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Repeat gifts come only from the live platform's list; null when that list or its repeat
     * field is missing.
     */
    public List<GiftCustomRepeatBean> getRepeatGifts() {
        GiftListBean giftListBean = loadGiftListBean(liveType);
        if (giftListBean != null && giftListBean.repeat != null) {
            return giftListBean.repeat;
        }
        return null;
    }

    // 除 pk、special、repeat、proom 类型外都需要加载我的列表的数据
    private boolean needsMySelfData(int platform) {
        // For example liveType and gameType read a stored mySelf category, while pkType,
        // specialType, repeatType and proomType do not.
        return !isPkType(platform) && !isSpecialType(platform) && !isRepeatType(platform) && !isProomType(platform);
    }

    /**
     * Works on a copy so that a later parse clearing giftModelList cannot change what gets
     * preloaded. An addAll failure, such as a null list, is caught and leaves the copy empty,
     * which returns early. Nothing is scheduled when NetworkUtils reports no network; otherwise
     * the copy and the repeat list are handed to GiftResManager from the task's onComplete.
     */
    private void downloadGiftResources(final List<GiftModel> giftModels, final List<GiftCustomRepeatBean> repeats) {
        final List<GiftModel> copy = new ArrayList<>();
        try {
            copy.addAll(giftModels);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (copy.size() <= 0) {
            return;
        }
        if (!NetworkUtils.a(BaseApplication.getContext())) {
            return;
        }
        JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
            @Override
            public void onComplete(Object data) {
                GiftResManager.getInstance().preloadResources(copy, repeats);
            }
        });
    }

    /**
     * 上报礼物下载失败
     */
    public static void reportDownloadFailure(String ver, String url, int reason, String md5) {
        // Sends one gift_download_failure event; reason goes as its decimal string and time as
        // text in the yyyy-MM-dd HH:mm:ss pattern.
        HashMap<String, String> result = new HashMap<>();
        result.put("ver", ver);
        result.put("url", url);
        result.put("reason", "" + reason);
        result.put("time", TimeUtils.formatMillisWithPattern(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        result.put("md5", md5);
        EventAgentWrapper.onEvent(BaseApplication.getContext(), "gift_download_failure", result);
    }

    /**
     * Same payload as the failure event without reason and md5, sent as gift_download_start.
     */
    public static void reportDownloadStart(String ver, String url) {
        HashMap<String, String> result = new HashMap<>();
        result.put("ver", ver);
        result.put("url", url);
        result.put("time", TimeUtils.formatMillisWithPattern(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        EventAgentWrapper.onEvent(BaseApplication.getContext(), "gift_download_start", result);
    }

    /**
     * Drops both the memory entry and the persisted JSON, so the next loadGiftListBean returns
     * null until a new list is cached; the stored mySelf category is kept.
     */
    protected synchronized void clearGiftList(final int platform) {
        removeGiftList(platform);
        PreferenceCacheManager.removeCacheValue(getPreferenceKey(platform));
    }


    /**
     * Starts a new thread on every call. It fills the version table, asks the server for versions,
     * then for each id in proomTypeIds either fetches a list from scratch when none is held, or
     * refreshes resources and refetches when the server version differs. The 300 ms sleeps only
     * space out the list requests, whose replies arrive through their own callbacks. A failed
     * version request is ignored.
     */
    public void updateAllGifts(final String reqpos, final boolean needUpdate) {
        new Thread("GiftBaseCache-updateAll") {
            @Override
            public void run() {
                initLocalVersions();
                requestGiftVersion(reqpos, new GetVersionCallBack() {
                    @Override
                    public void onRequestFailed() {

                    }

                    @Override
                    public void onVersionLoaded(List<GiftVersionList> gvList) {
                        if (gvList == null) {
                            return;
                        }
                        for (int i = 0; i < proomTypeIds.length; i++) {
                            int local_platform = proomTypeIds[i];
                            GiftListBean giftListBean = loadGiftListBean(local_platform);
                            if (giftListBean == null) {
                                // 删除当前的值
                                clearGiftList(local_platform);
                                loadGiftList(reqpos, local_platform, needUpdate);
                                try {
                                    Thread.sleep(300);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Resources for the held list are checked even when its version
                                // turns out to be current.
                                applyGiftUpdates(giftListBean);
                                for (GiftVersionList gv : gvList) {
                                    if (local_platform == gv.platform) {
                                        // 到这里已经确认服务端的version和本地缓存的值的存在的
                                        HLog.log(TAG, "updateAllGiftWithCheck local_platform:"+local_platform+",platform:"+gv.platform+",local_version:"+giftListBean.version+",version:"+gv.version);
                                        // Server entries for other platforms are skipped; with no
                                        // entry for this platform nothing is reloaded.
                                        if (!gv.version.equals(giftListBean.version)) {
                                            loadGiftList(reqpos, local_platform, needUpdate);
                                            try {
                                                Thread.sleep(300);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }.start();
    }

    // ===========================================================================
    public interface GiftUpdateCallBack {
        /**
         * Called with the held list before a refresh and again with the reloaded list after one,
         * so the same platform can be reported twice.
         */
        void onGiftListUpdated(int platform, GiftListBean list);

        /**
         * Called when a version or list request fails; list failures are reported only when the
         * caller passed needUpdate.
         */
        void onUpdateError(int platform);
    }

    /**
     * One listener per instance: setting a new one replaces the old, and every use checks it for
     * null first.
     */
    private GiftUpdateCallBack updateCallBack;

    public void setUpdateCallBack(GiftUpdateCallBack callBack) {
        this.updateCallBack = callBack;
    }

    public void clearUpdateCallBack() {
        this.updateCallBack = null;
    }
    // ===========================================================================

    public void updateGiftListWithCheck(final String reqpos, final int platform, final boolean needUpdate) {
        // With nothing held, the list is fetched directly and no version check is made. Otherwise
        // the held list is shown at once and its resources checked, both only when a callback is
        // set, and the version reply decides whether to refetch; a platform missing from the
        // server's list is left as it is.
        GiftListBean oldList = loadGiftListBean(platform);
        if (oldList == null) {
            loadGiftList(reqpos, platform, needUpdate);
            return;
        }
        if (updateCallBack != null) {
            updateCallBack.onGiftListUpdated(platform, oldList);
            applyGiftUpdates(oldList);
        }

        requestGiftVersion(reqpos, new GetVersionCallBack() {
            @Override
            public void onVersionLoaded(List<GiftVersionList> gvList) {
                if (gvList == null) {
                    return;
                }

                // Loaded again instead of reusing oldList, so a clear or update that happened
                // while the request was pending is taken into account.
                GiftListBean giftListBean = loadGiftListBean(platform);
                if (giftListBean == null) {
                    // 删除这个值
                    clearGiftList(platform);
                    loadGiftList(reqpos, platform, needUpdate);
                    return;
                }
                for (GiftVersionList gv : gvList) {
                    if (platform == gv.platform) {
                        if (!gv.version.equals(giftListBean.version)) {
                            loadGiftList(reqpos, platform, needUpdate);
                        }
                        break;
                    }
                }
            }

            @Override
            public void onRequestFailed() {
                if (updateCallBack != null) {
                    updateCallBack.onUpdateError(platform);
                }
            }
        });
    }

    public void loadGiftList(final String reqpos, final int platform, final boolean needUpdate) {
        // Platform 0 means no platform, so nothing is requested.
        if (platform == 0) {
            return;
        }

        requestGiftList(reqpos, platform, new GetListCallBack() {
            @Override
            public void onRequestFailed() {
                if (needUpdate && updateCallBack != null) {
                    updateCallBack.onUpdateError(platform);
                }
            }

            @Override
            public void onRequestSuccess(String app) {
                if (TextUtils.isEmpty(app)) {
                    return;
                }

                // Whether a list is already held picks the path: a first list downloads every
                // resource, while a replacement saves resource diffs instead of downloading.
                GiftListBean giftBean = loadGiftListBean(platform);
                if (giftBean == null) {
                    // 首次收到列表，首次缓存
                    cacheGiftList(platform, app);
                    giftBean = loadGiftListBean(platform);
                    if (giftBean != null) {
                        if (needUpdate && updateCallBack != null) {
                            updateCallBack.onGiftListUpdated(platform, giftBean);
                        }

                        // giftModelList now holds the gifts just parsed, because caching the list
                        // above refilled it.
                        downloadGiftResources(giftModelList, giftBean.repeat);
                        AppResLocalMgr.getInstance().downLoadSendGiftPagZipTask(giftModelList);
                    }
                } else {
                    // 更新礼物列表
                    // 1.保存本地的数据
                    List<GiftModel> oldModelList = copyGiftList(giftModelList);
                    // 2.缓存新的数据
                    cacheGiftList(platform, app);
                    // 3.重新读取
                    giftBean = loadGiftListBean(platform);
                    // 4.刷新列表
                    if (needUpdate && updateCallBack != null) {
                        updateCallBack.onGiftListUpdated(platform, giftBean);
                    }
                    // 5.计算差集并保存
                    List<GiftModel> newListRemove = copyGiftList(giftModelList);
                    // excludeDuplicateGifts keeps the target's gifts that are new or whose effect
                    // files differ. Example: old holds A with effect md5 m1 plus B, new holds A
                    // with m2 plus C; difNewList becomes A and C, to download, and difOldList
                    // becomes A and B, whose old files can be cleared. The old snapshot must be
                    // taken before caching, since parsing clears giftModelList.
                    List<GiftModel> difNewList = excludeDuplicateGifts(toGiftMap(oldModelList), toGiftMap(newListRemove));
                    List<GiftModel> difOldList = excludeDuplicateGifts(toGiftMap(newListRemove), toGiftMap(oldModelList));
                    LivingLog.e(TAG, "getListSuccess: newListRemove.size==" + difNewList.size());
                    LivingLog.e(TAG, "getListSuccess: oldListRemove.size==" + difOldList.size());
                    // Both lists are stored even when empty, replacing the previous diff.
                    Gson gson = new Gson();
                    String oldListRemoveString = gson.toJson(difOldList);
                    String newListRemoveString = gson.toJson(difNewList);
                    PreferenceCacheManager.setCacheValue(oldListRemoveKey, oldListRemoveString);
                    PreferenceCacheManager.setCacheValue(newListRemoveKey, newListRemoveString);
                }
            }
        });
    }

    /**
     * With the base directory available, every gift in giftModelList is queued for preloading;
     * otherwise old effect files from the stored old diff are cleared and only the stored new diff
     * is downloaded. The diff keys are not per platform, so they hold whatever the last
     * replacement in loadGiftList saved. data must be non-null; only its repeat list is used. The
     * PAG zip task always runs on the whole list.
     */
    public void applyGiftUpdates(GiftListBean data) {
        boolean isDirAvailable = FileUtils.isDirAvailable(FileUtils.getBaseDir());
        if (isDirAvailable) {
            // 如果空间可用，则开始下载文件
            downloadGiftResources(giftModelList, data.repeat);
        } else {
            // 如果空间不可用，则先清理旧文件，再下载新增的资源
            String oldRemove = PreferenceCacheManager.getCacheValue(oldListRemoveKey);
            String newRemove = PreferenceCacheManager.getCacheValue(newListRemoveKey);
            // 取出需要删除的本地缓存
            Gson gson = new Gson();
            if (!TextUtils.isEmpty(oldRemove)) {
                List<GiftModel> oldList = gson.fromJson(oldRemove, new TypeToken<List<GiftModel>>() {
                }.getType());
                GiftVideoManager.clearOldEffectFiles(oldList);
            }

            // 下载新增的资源
            if (!TextUtils.isEmpty(newRemove)) {
                List<GiftModel> newList = gson.fromJson(newRemove, new TypeToken<List<GiftModel>>() {
                }.getType());
                downloadGiftResources(newList, data.repeat);
            }
        }
        AppResLocalMgr.getInstance().downLoadSendGiftPagZipTask(giftModelList);
    }

    /**
     * Shallow copy: the list is new but the models are shared.
     */
    public List<GiftModel> copyGiftList(List<GiftModel> source) {
        return new ArrayList<>(source);
    }


    /**
     * Keyed by giftid, so when two models share an id the later one wins; elements must be
     * non-null.
     */
    public Map<String, GiftModel> toGiftMap(List<GiftModel> giftModels) {
        Map<String, GiftModel> giftModelsMap = new HashMap<>();
        for(int i=0;i<giftModels.size();i++){
            GiftModel giftModel = giftModels.get(i);
            giftModelsMap.put(giftModel.giftid,giftModel);
        }
        return giftModelsMap;
    }

    /**
     * 取出两份的差集
     */
    private List<GiftModel> excludeDuplicateGifts(Map<String, GiftModel> sources, Map<String, GiftModel> target) {
        // Mutates target: each gift that also appears in sources with matching resource md5s is
        // removed, and what remains is returned, meaning gifts only in target plus gifts whose
        // resources changed. Entries only in sources are ignored. PAG pairs compare the first
        // repeatPag md5 and WebM pairs the first effectWebm md5; either then also needs equal
        // first effect md5s unless one side has no effect. Pairs that are not both PAG or both
        // WebM match only when both have non-empty effect lists with equal first md5s.
        for (Map.Entry<String, GiftModel> entry : sources.entrySet()) {
            GiftModel item = entry.getValue();
            if (item == null) {
                continue;
            }
            String key = item.giftid;
            GiftModel other = target.get(item.giftid);
            if (other == null) {
                continue;
            }
            if (item.isPag() && other.isPag()) {
                // PAG文件
                if (TextUtils.equals(item.property.repeatPag.get(0).md5, other.property.repeatPag.get(0).md5)) {
                    // 如果 repeatPag 相同，并且 effect 相同，则不需要更新
                    if (item.property.effect != null && !item.property.effect.isEmpty() && other.property.effect != null && !other.property.effect.isEmpty()) {
                        if (TextUtils.equals(item.property.effect.get(0).md5, other.property.effect.get(0).md5)) {
                            target.remove(key);
                        }
                    } else {// effect 为空，则不需要更新
                        target.remove(key);
                    }
                }
            } else if (item.isWebm() && other.isWebm()) {
                // 如果是webM，比较webM文件的md5是否一样
                if (TextUtils.equals(item.property.effectWebm.get(0).md5, other.property.effectWebm.get(0).md5)) {
                    // 如果 effect 也相同，则不需要更新
                    if (item.property.effect != null && !item.property.effect.isEmpty() && other.property.effect != null && !other.property.effect.isEmpty()) {
                        if (TextUtils.equals(item.property.effect.get(0).md5, other.property.effect.get(0).md5)) {
                            target.remove(key);
                        }
                    } else {// effect 为空，则不需要更新
                        target.remove(key);
                    }
                }
            } else {
                // 正常的礼物
                if (item.property != null
                        && item.property.effect != null
                        && !item.property.effect.isEmpty()
                        && other.property != null
                        && other.property.effect != null
                        && !other.property.effect.isEmpty()) {
                    // A gift with no effect on either side is not removed here, so it stays in the
                    // result.
                    if (TextUtils.equals(item.property.effect.get(0).md5, other.property.effect.get(0).md5)) {
                        target.remove(key);
                    }
                }
            }
        }
        return new ArrayList<>(target.values());
    }

    /**
     * Used while parsing so that the stored mySelf category is not inserted twice; data.category
     * must be non-null.
     */
    protected synchronized Category findMySelfCategory(GiftListBean data) {
        if (data == null) {
            return null;
        }
        for (Category category : data.category) {
            if (category.categoryName.equals("MySelfData")) {
                return category;
            }
        }
        return null;
    }

    /**
     * Same scan as findMySelfCategory, but on the list that loadGiftListBean returns for the
     * platform, which may parse persisted JSON on a miss.
     */
    protected synchronized Category getMySelfCategory(int platform) {
        GiftListBean data = loadGiftListBean(platform);
        if (data == null) {
            return null;
        }
        for (Category category : data.category) {
            if (category.categoryName.equals("MySelfData")) {
                return category;
            }
        }
        return null;
    }

    /**
     * Handle of the latest version request only; each call overwrites it, so cancelRequests
     * reaches just the most recent one.
     */
    private HttpTask versionRequestTask;

    /**
     * Posts localVersionJson with the client's held versions and calls back with the list from the
     * data field. A null response, or a data field that JSONUtils turns into null, ends without
     * any callback, so callers then get neither onVersionLoaded nor onRequestFailed.
     */
    private void requestGiftVersion(String send_scene, final GetVersionCallBack callback) {
        JsonAsyncRequestListener listener = new JsonAsyncRequestListener() {

            @Override
            public void onAsyncResponse(JSONObject json) {

                if (json == null) {
                    return;
                }

                HLog.log(TAG, "getGiftListVersion onAsyncResponse:" + json.toString());

                GiftVersionBean versionBean = JSONUtils.fromJson(GiftVersionBean.class, json.optString("data"));

                if (callback != null && versionBean != null) {
                    callback.onVersionLoaded(versionBean.list);
                }

            }

            @Override
            public void onResponse(JSONObject json) {

            }


            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject json) {
                if (callback != null) {
                    callback.onRequestFailed();
                }
            }
        };


        Map<String, String> params = new HashMap<>();
        params.put("f", "android_new");
        params.put("req_pos", send_scene);
        // lastLaunchTime is sent as 0 when it was never stored.
        params.put("lastLaunchTime", String.valueOf(PreferenceManager.getLongValue("lastLaunchTime", 0L)));

        String url = HttpUtils.appendQueryParams(HttpConstant.WALLET.giftVersionUrl, params);

        SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, listener);
        request.addSecurityPostParameter("localVersion", localVersionJson);
        versionRequestTask = HttpClient.enqueue(request);
    }

    /**
     * Delivers the data object serialized back to a string; a reply with no data object ends
     * silently, like a null reply.
     */
    private void requestGiftList(String send_scene, final int platform, final GetListCallBack callback) {
        JsonAsyncRequestListener listener = new JsonAsyncRequestListener() {

            @Override
            public void onAsyncResponse(JSONObject json) {

                if (json == null) {
                    return;
                }

                JSONObject giftObject = json.optJSONObject("data");
                if (giftObject == null) {
                    return;
                }
                if (callback != null) {
                    callback.onRequestSuccess(giftObject.toString());
                }
            }

            @Override
            public void onResponse(JSONObject json) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject json) {
                if (callback != null) {
                    callback.onRequestFailed();
                }
            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("f", "android_new");
        params.put("req_pos", send_scene);
        params.put("lastLaunchTime", String.valueOf(PreferenceManager
                .getLongValue("lastLaunchTime",
                        0L)));
        String url = HttpUtils.appendQueryParams(HttpConstant.WALLET.giftListUrl, params);

        SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, listener);
        request.addSecurityPostParameter("gzip", "1");
        request.addSecurityPostParameter("platform", platform);
        request.addSecurityPostParameter("support_vote_gift", 1);
        request.addSecurityPostParameter("device_platform", "android");
        listRequestTask = HttpClient.enqueue(request);
    }

    interface GetVersionCallBack {
        /**
         * May receive null when the parsed bean has no list; both callers return on null.
         */
        void onVersionLoaded(List<GiftVersionList> giftList);

        void onRequestFailed();
    }

    interface GetListCallBack {
        void onRequestSuccess(String result);

        void onRequestFailed();
    }

    /**
     * Ignores platform 0 and null beans; Hashtable refuses null values.
     */
    public synchronized void setGiftListBean(int platform, GiftListBean gilfListData) {
        if (platform == 0) {
            return;
        }
        if (gilfListData != null) {
            giftListBeans.put(platform, gilfListData);
        }
    }

    /**
     * @param jsonData many gift's data
     */
    private synchronized void updateGiftList(int platform, String jsonData) {
        // Unlike loadGiftListBean it always parses, replacing whatever is in memory, and records
        // the parsed version so the next version request reports it.
        if (platform == 0 || TextUtils.isEmpty(jsonData)) {
            return;
        }

        String mySelfData = "";
        if (needsMySelfData(platform)) {
            mySelfData = PreferenceCacheManager.getCacheValue(buildPreferenceKey(platform, true));
            if (!TextUtils.isEmpty(mySelfData)) {
                HLog.log(TAG, "gift mygift mySelf =" + mySelfData);
            }
        }
        GiftListBean data = parseGiftListBean(jsonData, mySelfData, platform);
        if (data != null) {
            updateLocalVersion(String.valueOf(platform), data.version);
        }
        giftListBeans.put(platform, data);
    }

    /**
     * Platform 0 empties the whole table by swapping in a new one; any other id removes only that
     * entry.
     */
    private synchronized void removeGiftList(int platform) {
        if (platform == 0) {
            giftListBeans = new Hashtable<>();
            return;
        }
        giftListBeans.remove(Integer.valueOf(platform));
    }

    /**
     * Never loads anything: returns only what is already in memory.
     */
    private synchronized GiftListBean getCachedGiftList(int platform) {
        if (platform == 0) {
            return null;
        }
        return giftListBeans.get(platform);
    }

    /**
     * Key for the persisted list JSON; the mySelf category uses the same key with a _mySelf
     * suffix.
     */
    protected synchronized String getPreferenceKey(int platform) {
        return buildPreferenceKey(platform, false);
    }

    /**
     * For example proomType with mySelf gives gift_proom_type_mySelf. Platform 0 gives null, and
     * an id with no case here, such as repeatType, keeps the empty key.
     */
    private synchronized String buildPreferenceKey(int platform, boolean mySelf) {
        if (platform == 0) {
            return null;
        }
        String suffix = "";
        if (mySelf) {
            suffix = "_mySelf";
        }
        String key = "";
        switch (platform) {
            case liveType:
                key = "gift_live_type" + suffix;
                break;
            case gameType:
                key = "gift_game_type" + suffix;
                break;
            case pkType:
                key = "gift_pk_type" + suffix;
                break;
            case welfareType:
                key = "gift_welfare_type" + suffix;
                break;
            case messageType:
                key = "gift_message_type" + suffix;
                break;
            case specialType:
                key = "gift_special_type" + suffix;
                break;
            case lotteryType:
                key = "gift_lottery_type" + suffix;
                break;
            case proomType:
                key = "gift_proom_type" + suffix;
                break;
            case p2pVideoType:
                key = "gift_p2p_video_type" + suffix;
                break;
        }
        return key;
    }

    /**
     * Reads the live list straight from memory without loading and returns the position of the
     * category whose category_id equals the id as text; for example ids "3" and "7" with
     * categoryId 7 give 1. Every miss, including no list, gives 0, the same as a match at the
     * first position.
     */
    public int getCategoryIndex(int categoryId) {
        if (giftListBeans == null) {
            return 0;
        }
        GiftListBean data = giftListBeans.get(liveType);
        if (data == null) {
            return 0;
        }
        List<Category> categories = data.category;
        if (categories == null || categories.isEmpty()) {
            return 0;
        }
        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);
            if (category == null) {
                continue;
            }
            if (TextUtils.equals(category.category_id, "" + categoryId)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Each handle is nulled after it is cancelled, so a second call does nothing.
     */
    public void cancelRequests() {
        if (versionRequestTask != null) {
            versionRequestTask.cancel();
            versionRequestTask = null;
        }
        if (listRequestTask != null) {
            listRequestTask.cancel();
            listRequestTask = null;
        }
    }

    /**
     * Set by requestGiftList; like versionRequestTask it holds only the latest request.
     */
    private HttpTask listRequestTask;

    /**
     * Plain equality checks against the platform ids; welfareType and messageType have no helper
     * of their own here.
     */
    public static boolean isLiveType(int platform) {
        return platform == liveType;
    }

    public static boolean isGameType(int platform) {
        return platform == gameType;
    }

    public static boolean isPkType(int platform) {
        return platform == pkType;
    }

    public static boolean isRepeatType(int platform) {
        return platform == repeatType;
    }

    public static boolean isSpecialType(int platform) {
        return platform == specialType;
    }

    public static boolean isProomType(int platform) {
        return platform == proomType;
    }

    public static boolean isLotteryType(int platform) {
        return platform == lotteryType;
    }

    public static boolean isP2pVideoType(int platform) {
        return platform == p2pVideoType;
    }

    // GiftView's names for the room types above.
    public static boolean isLiveRoom(int type) { return isLiveType(type); }
    public static boolean isLinkRoom(int type) { return isGameType(type); }
    public static boolean isPkRoom(int type) { return isPkType(type); }
    public static boolean isSpecialRoom(int type) { return isSpecialType(type); }
    public static boolean isVideoRoom(int type) { return isP2pVideoType(type); }
    /**
     * True only for the party-room platform, the one platform whose list updateAllGifts refreshes
     * in the background.
     */
    public static boolean hasOwnGiftList(int type) { return isProomType(type); }

    // The gift panel's top bar: category tabs for live and game rooms, the pager's tabs for
    // party rooms, and the first category's name as title for the special, repeat and 1v1 panels.
    public static boolean isTabLayout(int type) { return isLiveType(type) || isGameType(type); }
    public static boolean isPagerTabLayout(int type) { return isProomType(type); }
    public static boolean showsCategoryTitle(int type) { return isSpecialType(type) || isRepeatType(type) || isP2pVideoType(type); }

    // Panels whose gifts a buff never discounts: lottery and welfare, the platforms that GiftSendListenerImpl also keeps apart.
    public static boolean isBuffExempt(int platform) { return isLotteryType(platform) || platform == welfareType; }
}
