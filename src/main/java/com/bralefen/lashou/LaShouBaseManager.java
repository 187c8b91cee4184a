/*
 * Fetches the server's equipment pack list (mounts, borders, medals, title cards) on a background
 * thread and compares its version with the one kept in preferences. When the versions differ, or
 * local resource files are missing, it hands the list to a JobWorker UI-thread task that rewrites
 * the caches, starts downloads and stores the new version. Each of the three kinds has an
 * in-memory ConcurrentHashMap backed by a Gson JSON string in preferences, and lookups try the map
 * first, then parse the stored JSON and copy any hit into the map. Border and medal PNGs are
 * decoded into two LRU caches, and mount entry backgrounds are decoded at screen density into
 * nine-patch drawables.
 */
package com.bralefen.lashou;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.HLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.bralefen.env.AppEnvLite;
import com.bralefen.lashou.model.list.EquipmentPackBean;
import com.bralefen.lashou.model.list.EquipmentPackList;
import com.bralefen.lashou.model.list.EquipmentProperty;
import com.bralefen.lashou.model.list.LaShouListBean;
import com.bralefen.lashou.ninepatch.NinePatchChunk;
import com.bralefen.lashou.preload.LaShouResManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonAsyncRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class LaShouBaseManager {
    public static final String LOG_TAG = "lashou_tag";
    private static final String KEY_VERSION_FOR_ACTIVE = "key_local_version_for_active";
    private static final String KEY_MOUNTS_CACHE = "key_local_mounts_cache";
    private static final String KEY_BORDERS_CACHE = "key_local_borders_cache";
    private static final String KEY_MEDALS_CACHE = "key_local_madels_cache";
    /**
     * Static and shared by every updateAll thread: each run overwrites it from preferences before
     * requesting, then compares it with the server version in onSuccess.
     */
    private static String localVersion;
    private static volatile LaShouBaseManager instance;


    private final Gson gson = new GsonBuilder().create();
    /**
     * The 600 limit is counted in kilobytes through sizeOf, so the cache holds about 600 KB of
     * border pixels; a 100x100 ARGB_8888 bitmap is 40000 bytes, which counts as 39, and any bitmap
     * under 1024 bytes counts as 0.
     */
    @NonNull
    private final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(
            600) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return sizeOfBitmap(key, value);
        }

        protected int sizeOfBitmap(String key, Bitmap bitmap) {
            return (bitmap == null ? 0 : bitmap.getByteCount()) / 1024;
        }
    };

    /**
     * Holds medal bitmaps for getMedalBitmap, with the same 600 KB budget and kilobyte sizing as
     * bitmapCache.
     */
    @NonNull
    private final LruCache<String, Bitmap> drawableCache = new LruCache<String, Bitmap>(
            600) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return sizeOfBitmap(key, value);
        }

        protected int sizeOfBitmap(String key, Bitmap bitmap) {
            return (bitmap == null ? 0 : bitmap.getByteCount()) / 1024;
        }
    };

    /**
     * Values for updateAll's from argument, which the shown code only writes to the log.
     */
    public interface From {
        String START = "start";
        String BACKEND = "backend";
        String LIVE = "live";
    }

    /**
     * onSuccess receives the response's data object as a JSON string; onFailure carries no error
     * detail.
     */
    interface GetListCallBack {
        void onSuccess(String json);

        void onFailure();
    }

    private LaShouBaseManager() {
    }

    /**
     * Double-checked locking; the volatile field makes sure other threads see a fully constructed
     * instance.
     */
    public static LaShouBaseManager getInstance() {
        if (instance == null) {
            synchronized (LaShouBaseManager.class) {
                if (instance == null) {
                    instance = new LaShouBaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * Mount id to property, filled wholesale by saveMountCache and one entry at a time by
     * getMountById from the preference JSON.
     */
    private ConcurrentHashMap<String, EquipmentProperty> mountMap = new ConcurrentHashMap<>();

    /**
     * ConcurrentHashMap rejects null keys and values, so a bean with a null id or property throws
     * here; null beans are skipped.
     */
    private void saveMountCache(List<EquipmentPackBean> mounts_list) {
        if (mountMap == null) {
            mountMap = new ConcurrentHashMap<>();
        }
        // Clearing first drops ids the server no longer lists, both in memory and in the JSON that
        // overwrites KEY_MOUNTS_CACHE below.
        mountMap.clear();
        for (EquipmentPackBean mountsBean : mounts_list) {
            if (mountsBean != null && mountMap != null) {
                mountMap.put(mountsBean.id, mountsBean.property);
            }
        }
        String json = new GsonBuilder().create().toJson(mountMap);
        LivingLog.logWarn(LOG_TAG, "saveMountCache-json=" + json);
        PreferenceManagerLite.setStringValue(KEY_MOUNTS_CACHE, json);
    }

    private EquipmentProperty getMountById(String mountId) {
        if (TextUtils.isEmpty(mountId)) {
            HLog.log(LOG_TAG, "lashou-getMountById--local mount is not valid by id=" + mountId);
            return null;
        }
        if (mountMap == null) {
            mountMap = new ConcurrentHashMap<>();
        }
        EquipmentProperty mounts = mountMap.get(mountId);
        if (mounts != null) {
            HLog.log(LOG_TAG, "lashou-getMountById-- from memory cache by id=" + mountId);
            return mounts;
        }
        // A memory miss parses the whole stored JSON again; an id absent there as well is not
        // remembered, so every lookup of it repeats the parse.
        String json = PreferenceManagerLite.getStringValue(KEY_MOUNTS_CACHE);
        LivingLog.logWarn("getMountById", "json===" + json);
        if (!TextUtils.isEmpty(json)) {
            ConcurrentHashMap<String, EquipmentProperty> temp = new GsonBuilder().create().fromJson(json, new TypeToken<ConcurrentHashMap<String, EquipmentProperty>>() {
            }.getType());
            if (temp != null) {
                HLog.log(LOG_TAG, "lashou-getMountById-- from disk cache by id=" + mountId);
                EquipmentProperty resultMount = temp.get(mountId);
                if (resultMount != null) {
                    mountMap.put(mountId, resultMount);
                }
                return resultMount;
            }
        }
        HLog.log(LOG_TAG, "lashou-getMountById-- return null by  mountId:" + mountId);
        return null;
    }

    public EquipmentProperty getMount(String mountId) {
        return getMountById(mountId);
    }

    public String getMountDesc(String mountId) {
        EquipmentProperty equipmentProperty = getMountById(mountId);
        if (equipmentProperty != null) {
            return equipmentProperty.desc;
        }
        return "";
    }

    public String getMountName(String mountId) {
        EquipmentProperty equipmentProperty = getMountById(mountId);
        if (equipmentProperty != null) {
            return equipmentProperty.name;
        }
        return "";
    }

    /**
     * Builds <mountsDir><effect ver>/gold/bg.png, so ver "3" gives mountsDir + "3/gold/bg.png"; it
     * falls back to bg.9.png in the same folder and returns "" when neither file exists or the
     * property or effect is missing.
     */
    private String getMountEnterFilePath(String mountId) {
        EquipmentProperty bean = getMountById(mountId);
        if (bean == null || bean.getEffect() == null) {
            HLog.log(LOG_TAG, "lashou-getMountEnterDrawableById--bean?null:" + (bean == null));
            return "";
        }
        String bgPath = FileUtilsLite.getMountsDir() + bean.getEffect().ver + File.separator + "gold" + File.separator + "bg.png";
        if (FileUtilsLite.fileExists(bgPath)) {
            return bgPath;
        } else {
            String ninePatchPath = FileUtilsLite.getMountsDir() + bean.getEffect().ver + File.separator + "gold" + File.separator + "bg.9.png";
            HLog.log(LOG_TAG, "lashou-getMountEnterDrawableById--bgPath=" + ninePatchPath);
            if (FileUtilsLite.fileExists(ninePatchPath)) {
                return ninePatchPath;
            }
            HLog.log(LOG_TAG, "lashou-getMountEnterDrawableById--bgPath not exist");
            LivingLog.logWarn(LOG_TAG, "getMountEnterFilePathById--id:" + mountId + ",ver:" + bean.getEffect().ver + ",url:" + bean.getEffect().url);
            HLog.log(LOG_TAG, "lashou-getMountEnterDrawableById--forceDownload-id:" + mountId + ",ver:" + bean.getEffect().ver + ",url:" + bean.getEffect().url);
            return "";
        }
    }

    /**
     * 获取座驾的入场动画背景
     *
     * @param mountId 座驾id
     */
    public Drawable getMountDrawable(String mountId) {
        // An empty path makes decodeFile return null, so this method returns null whenever
        // getMountEnterFilePath finds no file.
        String filePath = getMountEnterFilePath(mountId);
        LivingLog.logWarn("lashou", "filePath==" + filePath);
        HLog.log(LOG_TAG, "lashou-getMountEnterDrawableById--filePath=" + filePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inDensity 480 and the device dpi as target, the bitmap is scaled on decode: on a
        // 320 dpi screen a 300 px wide image becomes 200 px.
        options.inDensity = 480; //UI 图设计尺寸dpi
        DisplayMetrics displayMetrics = AppEnvLite.getAppContext().getResources().getDisplayMetrics();
        options.inTargetDensity = displayMetrics.densityDpi;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        if (bitmap != null && !bitmap.isRecycled()) {
            // The drawable is not cached, so each call reads and decodes the file again.
            return NinePatchChunk.createDrawable(AppEnvLite.getAppContext(), bitmap, null);
        }
        return null;
    }

    private ConcurrentHashMap<String, EquipmentProperty> borderMap = new ConcurrentHashMap<>();

    /**
     * Same rules as saveMountCache, writing KEY_BORDERS_CACHE.
     */
    private void saveBorderCache(List<EquipmentPackBean> border_list) {
        if (borderMap == null) {
            borderMap = new ConcurrentHashMap<>();
        }
        borderMap.clear();
        for (EquipmentPackBean borderBean : border_list) {
            if (borderBean != null && borderMap != null) {
                borderMap.put(borderBean.id, borderBean.property);
            }
        }
        String json = new GsonBuilder().create().toJson(borderMap);
        LivingLog.logWarn(LOG_TAG, "saveBorderCache-json=" + json);
        PreferenceManagerLite.setStringValue(KEY_BORDERS_CACHE, json);
    }

    /**
     * Same lookup order as getMountById, using the shared gson instance for the preference JSON.
     */
    public EquipmentProperty getBorderById(String borderId) {
        if (TextUtils.isEmpty(borderId)) {
            HLog.log(LOG_TAG, "lashou-getBorderById--local border is star_empty ");
            return null;
        }
        if (borderMap == null) {
            borderMap = new ConcurrentHashMap<>();
        }
        EquipmentProperty border = borderMap.get(borderId);
        if (border != null) {
            return border;
        }
        String json = PreferenceManagerLite.getStringValue(KEY_BORDERS_CACHE);
        if (!TextUtils.isEmpty(json)) {
            ConcurrentHashMap<String, EquipmentProperty> temp = gson.fromJson(json, new TypeToken<ConcurrentHashMap<String, EquipmentProperty>>() {
            }.getType());
            if (temp != null) {
                HLog.log(LOG_TAG, "lashou-getBorderById-- from PreferenceManagerLite cache by id=" + borderId);
                EquipmentProperty resultBorder = temp.get(borderId);
                if (resultBorder != null) {
                    borderMap.put(borderId, resultBorder);
                }
                return resultBorder;
            }
        }
        HLog.log(LOG_TAG, "lashou-getBorderById-- return null by  borderId:" + borderId);
        return null;
    }

    private ConcurrentHashMap<String, EquipmentProperty> medalMap = new ConcurrentHashMap<>();

    /**
     * Same rules as saveMountCache, writing KEY_MEDALS_CACHE.
     */
    private void saveMedalCache(List<EquipmentPackBean> medal_list) {
        if (medalMap == null) {
            medalMap = new ConcurrentHashMap<>();
        }
        medalMap.clear();
        for (EquipmentPackBean medalBean : medal_list) {
            if (medalBean != null && medalMap != null) {
                medalMap.put(medalBean.id, medalBean.property);
            }
        }
        String json = new GsonBuilder().create().toJson(medalMap);
        LivingLog.logWarn(LOG_TAG, "saveMedalCache-json=" + json);
        PreferenceManagerLite.setStringValue(KEY_MEDALS_CACHE, json);
    }

    private EquipmentProperty getMedalById(String medalId) {
        if (TextUtils.isEmpty(medalId)) {
            HLog.log(LOG_TAG, "lashou-getMedalById medal id is star_empty");
            return null;
        }
        if (medalMap == null) {
            medalMap = new ConcurrentHashMap<>();
        }
        EquipmentProperty medal = medalMap.get(medalId);
        if (medal != null) {
            return medal;
        }
        String json = PreferenceManagerLite.getStringValue(KEY_MEDALS_CACHE);
        if (!TextUtils.isEmpty(json)) {
            ConcurrentHashMap<String, EquipmentProperty> temp = gson.fromJson(json, new TypeToken<ConcurrentHashMap<String, EquipmentProperty>>() {
            }.getType());
            if (temp != null) {
                HLog.log(LOG_TAG, "lashou-getMedalById-- from PreferenceManagerLite cache by id=" + medalId);
                // Any exception during the lookup is printed and the method falls through to
                // return null.
                try {
                    EquipmentProperty resultMedal = temp.get(medalId);
                    if (resultMedal != null) {
                        medalMap.put(medalId, resultMedal);
                    }
                    return resultMedal;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        HLog.log(LOG_TAG, "lashou-getMedalById-- return null by  medalId:" + medalId);
        return null;
    }

    /**
     * The downloaded border PNG (<borderDir><effect ver>.png), kept in bitmapCache; null while it
     * is not on disk.
     */
    public Bitmap getBorderBitmap(String borderId) {
        return getPngBitmap(bitmapCache, getBorderById(borderId), FileUtilsLite.getBorderDir());
    }

    /**
     * The downloaded medal PNG (<medalDir><effect ver>.png), kept in drawableCache.
     */
    public Bitmap getMedalBitmap(String medalId) {
        return getPngBitmap(drawableCache, getMedalById(medalId), FileUtilsLite.getMedalDir());
    }

    /**
     * The cache key is the full file path, such as dir + "12.png" for ver "12", so a new ver gets
     * a new entry; a recycled cached bitmap is decoded again and replaced, and a missing property,
     * effect or ver returns null without touching the disk.
     */
    private Bitmap getPngBitmap(LruCache<String, Bitmap> cache, EquipmentProperty property, String dir) {
        if (property == null || property.getEffect() == null || TextUtils.isEmpty(property.getEffect().ver)) {
            return null;
        }
        String path = dir + property.getEffect().ver + ".png";
        Bitmap bitmap = cache.get(path);
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                cache.put(path, bitmap);
            }
        }
        return bitmap;
    }

    //缓存title_card图片链接到本地
    private void cacheTitleCards(List<EquipmentPackBean> title_list) {
        // Beans lacking a property, effect or url are skipped; every other url is prefetched to
        // disk through Fresco with the application context.
        List<String> cacheUrlList = new ArrayList<>();
        Context context = AppEnvLite.getAppContext();

        if (Utils.isNotEmpty(title_list)) {
            for (EquipmentPackBean bean : title_list) {
                if (bean != null && bean.property != null && bean.property.getEffect() != null && !TextUtils.isEmpty(bean.property.getEffect().url)) {
                    cacheUrlList.add(bean.property.getEffect().url);
                    //下载到本地磁盘
                    FrescoImageLoader.getInstance().prefetchToDisk(bean.property.getEffect().url, context);
                    LivingLog.logVerboseTagged("saveTitleCardCache", "cacheUrl=" + bean.property.getEffect().url + ", is cache successful=" + FrescoImageLoader.isInMemoryCache(bean.property.getEffect().url));
                }
            }
        }
    }

    /**
     * A null list bean does nothing; otherwise the work runs in a task scheduled through
     * JobWorker.submitOnUiThread.
     */
    private void applyListBean(final LaShouListBean listBean, final boolean isSave) {
        if (listBean == null) {
            return;
        }
        JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
            @Override
            public void onComplete(Object result) {
                EquipmentPackList list = listBean.equipment_pack_list;
                // isSave is false on the unchanged-version path because isListValid has already
                // rewritten all three caches.
                if (isSave) {
                    if (list != null && list.mounts_list != null) {
                        saveMountCache(list.mounts_list);
                    }
                    if (list != null && list.border_list != null) {
                        saveBorderCache(list.border_list);
                    }
                    if (list != null && list.medal_list != null) {
                        saveMedalCache(list.medal_list);
                    }
                }
                //下载动图
                LaShouResManager.getInstance().downloadResources(listBean);
                //保存拉手版本
                PreferenceManagerLite.setStringValue(KEY_VERSION_FOR_ACTIVE, listBean.version);
            }
        });

    }

    //拉取拉手列表，按需更新本地缓存和资源
    public void updateAll(final String from) {
        // Each call starts its own thread, so overlapping calls run requests in parallel and share
        // localVersion.
        new Thread("LashouBaseManager-updateAll") {
            @Override
            public void run() {
                //获取本地拉手版本
                localVersion = PreferenceManagerLite.getStringValueOrDefault(KEY_VERSION_FOR_ACTIVE, "");
                LivingLog.logWarn(LOG_TAG, "localVersion=" + localVersion);
                HLog.log(LOG_TAG, "lashou, updateAllLaShouWithCheck-start from :" + from);
                requestLaShouList(from, new GetListCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        if (TextUtils.isEmpty(json)) {
                            return;
                        }

                        HLog.log(LOG_TAG, "lashou, updateAllLaShouWithCheck-getListSuccess-json=" + json);
                        LaShouListBean listBean = null;
                        // A parse failure is only logged; the null bean then ends the callback.
                        try {
                            listBean = new Gson().fromJson(json, LaShouListBean.class);
                        } catch (Exception e) {
                            HLog.log(LOG_TAG, "lashou, json format error =" + e.getMessage());
                        }
                        if (listBean == null) {
                            LivingLog.logWarn(LOG_TAG, "listBean null");
                            return;
                        }
                        LivingLog.logWarn(LOG_TAG, "serverVersion=" + listBean.version);
                        EquipmentPackList list = listBean.equipment_pack_list;
                        //缓存title_card图片到本地
                        if (list != null && list.title_list != null) {
                            cacheTitleCards(list.title_list);
                        }
                        //接口返回版本和本地一致，说明本地已有资源
                        if (!TextUtils.equals(listBean.version, localVersion)) {
                            HLog.log(LOG_TAG, "lashou,version is not same,need download");
                            applyListBean(listBean, true);
                        } else {
                            // Same version but missing files: download again without re-saving,
                            // since isListValid already saved the caches.
                            if (!isListValid(listBean)) {
                                LivingLog.logWarn(LOG_TAG, "checkValid------false");
                                HLog.log(LOG_TAG, "lashou,check valid false,need download");
                                applyListBean(listBean, false);
                            } else {
                                HLog.log(LOG_TAG, "lashou,check valid true,not need download");
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        HLog.log(LOG_TAG, "lashou,updateAllLaShouWithCheck-getListFailure");
                    }
                });

            }
        }.start();
    }

    /**
     * Besides checking, this rewrites all three property caches from listBean. A null
     * equipment_pack_list or a missing sub-list counts as invalid.
     */
    private boolean isListValid(LaShouListBean listBean) {
        EquipmentPackList list = listBean.equipment_pack_list;
        if (list == null) {
            return false;
        }
        //判断zip包是否都解压正常
        List<EquipmentPackBean> mounts_list = list.mounts_list;
        List<EquipmentPackBean> border_list = list.border_list;
        List<EquipmentPackBean> medal_list = list.medal_list;
        if (mounts_list == null || border_list == null || medal_list == null) {
            return false;
        }
        // All three checks run before any cache is saved, and the results are combined only at the
        // end, so the caches are rewritten even when a check fails.
        boolean mounts_result = isResourcesPresent(mounts_list, 1);
        boolean border_result = isResourcesPresent(border_list, 2);
        boolean medal_result = isResourcesPresent(medal_list, 3);
        saveMountCache(mounts_list);
        saveBorderCache(border_list);
        saveMedalCache(medal_list);
        return mounts_result && border_result && medal_result;
    }

    // appType: 1 座驾, 2 边框, 3 勋章
    private boolean isResourcesPresent(List<EquipmentPackBean> newList, int appType) {
        String dir = "";
        switch (appType) {
            case 1:
                dir = FileUtilsLite.getMountsDir();
                break;
            case 2:
                dir = FileUtilsLite.getBordersDir();
                break;
            case 3:
                dir = FileUtilsLite.getMedalsDir();
                break;
        }

        List<String> dirVers = new ArrayList<>();
        List<String> newVers = new ArrayList<>();

        File directory = new File(dir);
        // A missing or unreadable directory leaves dirVers empty.
        if (directory.isDirectory()) {
            File[] localEffectPackName = directory.listFiles();
            if (localEffectPackName != null && localEffectPackName.length > 0) {
                for (File version : localEffectPackName) {
                    String indexVer;
                    String verName = version.getName();
                    // Cuts at the first ".png", so "7.png" and a folder named "7" both count as
                    // version "7".
                    int index = verName.indexOf(".png");
                    if (index != -1) {
                        indexVer = verName.substring(0, index);
                    } else {
                        indexVer = verName;
                    }
                    dirVers.add(indexVer);
                }
            }
        }
        // Beans with no property, effect or ver are left out; an empty list gives true.
        for (EquipmentPackBean bean : newList) {
            if (bean.property != null && bean.property.getEffect() != null && bean.property.getEffect().ver != null) {
                newVers.add(bean.property.getEffect().ver);
            }
        }
        // True only if every collected ver matches some local name; duplicates in the list do not
        // matter.
        return dirVers.containsAll(newVers);
    }


    /**
     * The result arrives through deliverResponse, and onResponse is left empty. A response without
     * a "data" object calls neither onSuccess nor onFailure.
     */
    private void requestLaShouList(String from, final GetListCallBack callback) {
        JsonAsyncRequestListener mCallback = new JsonAsyncRequestListener() {

            @Override
            public void onFailure(HttpError arg0, int errorNo, String errMsg, JSONObject arg4) {
                HLog.log(LOG_TAG, "lashou,getLaShouList onFailure- errno=" + errorNo + ",msg=" + errMsg);
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onResponse(JSONObject arg0) {
            }

            @Override
            public void onAsyncResponse(JSONObject response) {
                // A null response is ignored as well, so the caller then hears nothing.
                if (response != null) {
                    JSONObject data = response.optJSONObject("data");
                    if (data == null) {
                        return;
                    }
                    if (callback != null) {
                        callback.onSuccess(data.toString());
                    }
                }
            }
        };

        // The f parameter goes into the URL query, while version, gzip and platform travel as
        // security POST parameters.
        Map<String, String> params = new HashMap<>();
        params.put("f", "android_new");
        String url = HttpUtils.appendQueryParams(HttpConstant.LASHOU.equipmentPackListUrl, params);

        SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, mCallback);
        request.addSecurityPostParameter("version", "1");
        request.addSecurityPostParameter("gzip", "1");
        request.addSecurityPostParameter("platform", "1");
        // Enqueued asynchronously; this method returns before any callback runs.
        HttpClient.enqueue(request);
    }
}
