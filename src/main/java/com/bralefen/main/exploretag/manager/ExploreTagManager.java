/*
 * Keeps a process-wide cached list of explore categories backed by the preference key
 * "explore_category_v2", and sends the server requests that fetch, list and save them.
 * loadCategories fills the static list from the stored JSON, or from the built-in default JSON
 * when nothing is stored. fetchCategories posts the user's gender code, stores the returned data
 * object and then forces a reload from that preference. saveCategories replaces the cached list
 * and writes it back under the same key, while loadAllTags and saveMyTags report through the two
 * listener interfaces. The list is null until loaded and again after clearCache, so saveCategories
 * needs a prior load.
 */
package com.bralefen.main.exploretag.manager;

import android.text.TextUtils;
import android.util.Log;

import com.engine.logfile.DirAndUploadUtils;
import com.engine.logfile.HLog;
import com.google.gson.Gson;
import com.bralefen.bean.TitleCategoryBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.main.exploretag.map.customview.localmenu.MapOptionMenu;
import com.bralefen.main.exploretag.map.customview.localmenu.MyMapOption;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExploreTagManager {
    private static final String TAG = "ExploreTagManager";
    /**
     * Guards only the in-place clear and addAll on categoryList in saveCategories and
     * parseCategories; the reassignments in loadCategories and clearCache happen outside it.
     */
    private static Object LOCK = new Object();
    /**
     * Null means not yet loaded; once it is non-null, a non-forced loadCategories returns
     * immediately.
     */
    private static List<TitleCategoryBean> categoryList = null;

    /**
     * No instance fields exist, so this shared instance and instances built with the public
     * constructor all work on the same static list.
     */
    private static ExploreTagManager INSTANCE = new ExploreTagManager();
    /**
     * Fallback used by loadCategories when the preference holds no value: a top-level categories
     * array whose single entry has card, category and sub objects.
     */
    private static final String DEFAULT_CATEGORIES_JSON = "{\n"
            + "  \"categories\": [\n"
            + "    {\n"
            + "      \"card\": {\n"
            + "        \"card_name\": \"category_59\",\n"
            + "        \"exist\": \"Y\"\n"
            + "      },\n"
            + "      \"category\": {\n"
            + "        \"display\": 1,\n"
            + "        \"fixed\": 1,\n"
            + "        \"icon\": \"http://img.cdn.example/Object.access/app-img/ZmFmZjVmMDk3ZTY1MTk2MDcxNzdkODQzYTEyYWU5YWYucG5n\",\n"
            + "        \"name\": \"\u82b1\u5431\",\n"
            + "        \"rank_name\": \"tag_花恋台\",\n"
            + "        \"style\": 2,\n" + "        \"position\": 6\n" + "      },\n"
            + "      \"sub\": [\n" + "        {\n"
            + "          \"card_name\": \"card_remen\",\n"
            + "          \"exist\": \"Y\",\n" + "          \"name\": \"热门\",\n"
            + "          \"rank_name\": \"tag_花恋台\"\n" + "        },\n"
            + "        {\n" + "          \"card_name\": \"card_peiliao\",\n"
            + "          \"exist\": \"Y\",\n" + "          \"name\": \"陪聊\",\n"
            + "          \"rank_name\": \"tag_花恋台_陪聊\"\n" + "        }\n"
            + "      ]\n" + "    }" + "  ]\n" + "}";

    public static void loadCategories() {
        loadCategories(false);
    }

    /**
     * Each load assigns a fresh empty list before parsing. If parsing yields nothing, the cache
     * stays empty rather than null, so later non-forced calls will not retry. Lists already handed
     * out by getCategories keep pointing at the old instance.
     */
    public static void loadCategories(boolean force) {
        if (categoryList != null && !force) {
            return;
        }
        categoryList = new ArrayList<TitleCategoryBean>();
        String data = PreferenceManager.getStringValue("explore_category_v2");
        if (TextUtils.isEmpty(data)) {
            data = DEFAULT_CATEGORIES_JSON;
        }
        parseCategories(data);
    }

    public ExploreTagManager() {
    }

    public interface LoadAllTagListener {
        void onLoadSuccess(List<TitleCategoryBean> myCategorys,
                           List<TitleCategoryBean> otherCategorys);

        void onLoadFailure();
    }

    public interface SaveMyTagListener {
        void onSaveSuccess();

        void onSaveFailure();
    }

    public void release() {

    }

    /**
     * Linear scan that returns the name of the first entry whose rank_name equals key; null for a
     * null key, an unloaded cache or no match.
     */
    public String findNameByRankName(String key) {
        if (key == null || categoryList == null) {
            return null;
        }
        for (TitleCategoryBean it : categoryList) {
            if (key.equals(it.rank_name)) {
                return it.name;
            }
        }
        return null;
    }

    /**
     * Both outcomes go to the listener without a null check, so callers must pass a non-null
     * listener.
     */
    public void loadAllTags(final LoadAllTagListener listener) {
        JsonRequestListener jsonRequestListener = new JsonRequestListener() {

            @Override
            public void onFailure(HttpError failedHttpError, int errno,
                                  String msg, JSONObject jsonObject) {
                listener.onLoadFailure();
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                int errno = jsonObject.optInt("errno");
                JSONObject data = jsonObject.optJSONObject("data");
                JSONArray myCategoryArray = data.optJSONArray("my_categories");
                JSONArray otherCategoryArray = data
                        .optJSONArray("other_categories");
                // parseCategoryArray returns null for a missing array, so the listener can receive
                // null for either list.
                List<TitleCategoryBean> myCategories = parseCategoryArray(myCategoryArray);
                List<TitleCategoryBean> otherCategories = parseCategoryArray(otherCategoryArray);
                listener.onLoadSuccess(myCategories, otherCategories);
            }

        };
        JsonRequest getAllTagsRequest = new JsonRequest(
                HttpConstant.TitleCategory.getAllUrl, jsonRequestListener);
        HttpClient.enqueue(getAllTagsRequest);

    }

    /**
     * The tag rank names are sent as a single JSON array string in the "ranknames" post parameter.
     * A server message is shown as a toast on failure, and the listener may be null.
     */
    public void saveMyTags(List<String> myTagList,
                           final SaveMyTagListener listener) {
        JsonRequestListener jsonRequestListener = new JsonRequestListener() {

            @Override
            public void onFailure(HttpError failedHttpError, int errno,
                                  String msg, JSONObject jsonObject) {
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToastText(AppEnvLite.getAppContext(), msg);
                }
                if (listener != null) {
                    listener.onSaveFailure();
                }
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                if (listener != null) {
                    listener.onSaveSuccess();
                }
            }

        };

        JsonRequest setMyTagsRequest = new JsonRequest(1,
                HttpConstant.TitleCategory.setMyUrl, jsonRequestListener);
        // Gson turns a list such as tag_a, tag_b into the text ["tag_a","tag_b"].
        setMyTagsRequest.addPostParameter("ranknames", new Gson().toJson(myTagList));
        HttpClient.enqueue(setMyTagsRequest);
    }

    public static ExploreTagManager getInstance() {
        return INSTANCE;
    }

    /**
     * Failures are only logged; the cache and preference change only after a response that
     * contains at least one category.
     */
    public static void fetchCategories() {
        JsonRequestListener jsonRequestListener = new JsonRequestListener() {

            @Override
            public void onFailure(HttpError failedHttpError, int errno,
                                  String msg, JSONObject jsonObject) {
                HLog.log(TAG, HttpConstant.TitleCategory.getMyUrl + " failedHttpError: " + ((failedHttpError == null) ? "null" : failedHttpError.getMessage())
                        + " errno:" + errno + " msg:" + msg + " jsonObject:" + ((jsonObject == null) ? "null" : jsonObject.toString()));
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                DirAndUploadUtils.prepare();
                // Any exception here is logged instead of propagated, including the one thrown
                // when the response has no data object.
                try {
                    JSONObject data = jsonObject.optJSONObject("data");
                    List<TitleCategoryBean> categories = parseCategoryArray(
                            data.optJSONArray("categories"));
                    if (categories != null && categories.size() > 0) {
                        // The whole data object is stored, not just the array, so the reload that
                        // follows parses it with the same code used at startup.
                        PreferenceManager.setStringValue("explore_category_v2", data.toString());
                        // Forcing the reload means the cache holds the stored entries filtered by
                        // parseCategories, keeping only those with display 1.
                        loadCategories(true);
                    } else {
                        HLog.log(TAG, HttpConstant.TitleCategory.getMyUrl + " parse exception, no content:" + jsonObject.toString());
                    }
                } catch (Exception e) {
                    HLog.log(TAG, HttpConstant.TitleCategory.getMyUrl + " parse exception " + jsonObject.toString());
                }

            }
        };
        JsonRequest getMyCategoriesRequest = new JsonRequest(1, HttpConstant.TitleCategory.getMyUrl, jsonRequestListener);
        getMyCategoriesRequest.addPostParameter("gender", String.valueOf(UserUtils.getGenderCode()));
        HttpClient.enqueue(getMyCategoriesRequest);
    }

    /**
     * Returns null for a missing array but an empty list for an empty one. Entries that are not
     * JSON objects are skipped.
     */
    private static List<TitleCategoryBean> parseCategoryArray(
            JSONArray categoryArray) {
        if (categoryArray == null)
            return null;
        List<TitleCategoryBean> categories = new ArrayList<TitleCategoryBean>();
        for (int i = 0; i < categoryArray.length(); i++) {
            JSONObject categoryJson = categoryArray.optJSONObject(i);
            if (categoryJson != null) {
                categories.add(TitleCategoryBean.fromJSON(categoryJson));
            }
        }
        return categories;
    }

    /**
     * Orders categories by ascending position; for positions 6 and 2, the entry at 2 sorts first,
     * and equal positions compare as 0.
     */
    private static class CategoryComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByPosition((TitleCategoryBean) lhs,
                    (TitleCategoryBean) rhs);
        }

        public int compareByPosition(TitleCategoryBean p,
                                     TitleCategoryBean o) {
            if (p.position > o.position)
                return 1;
            else if (p.position < o.position)
                return -1;
            else
                return 0;
        }
    }

    /**
     * Null or empty input is ignored. Otherwise the cache is replaced in place, which fails if
     * categoryList is still null. The entries are serialized under TitleCategoryBean.CATEGORIES so
     * that loadCategories reads the same shape back. No display filter is applied here, unlike
     * parseCategories.
     */
    public static void saveCategories(List<TitleCategoryBean> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        synchronized (LOCK) {
            categoryList.clear();
            categoryList.addAll(data);
        }
        try {
            JSONArray jsonArray = new JSONArray();
            for (TitleCategoryBean it : data) {
                jsonArray.put(it.toJson());
            }
            JSONObject map = new JSONObject();
            map.put(TitleCategoryBean.CATEGORIES, jsonArray);

            PreferenceManager.setStringValue("explore_category_v2", map.toString());
        } catch (JSONException e) {
            Log.e("ExploreTagManager", "saveInPreference: " + e.getMessage());
        }
    }

    /**
     * Only the first city entry is updated, because of the break, so the saved map option is
     * loaded at most once per call. requestName is set from the option key even when displayName
     * is left unchanged.
     */
    public static void resolveCityNames(List<TitleCategoryBean> newList) {
        if (newList == null) {
            return;
        }
        for (TitleCategoryBean it : newList) {
            if (it.isCity()) {
                MyMapOption myMapOption = MapOptionMenu.loadSavedOption();
                if (!myMapOption.isDisplayUnknown()) {
                    //避免 由于定位不成功，命名为未知位置后，显示未知位置标题
                    it.displayName = myMapOption.displayName;
                }
                it.requestName = myMapOption.getKey();
                break;
            }
        }
    }


    /**
     * Returns the live cached list, not a copy, and null before loading or after clearCache.
     */
    public static List<TitleCategoryBean> getCategories() {
        return categoryList;
    }

    /**
     * Returns true only when at least one entry with display 1 was parsed; otherwise the cache is
     * left as it was. A non-object element makes the cast throw, and the exception handler
     * abandons the whole parse.
     */
    private static boolean parseCategories(String in) {
        try {
            JSONObject json = new JSONObject(in);
            JSONArray categoryArray = json
                    .optJSONArray(TitleCategoryBean.CATEGORIES);
            if (categoryArray == null || categoryArray.length() == 0)
                return false;
            List<TitleCategoryBean> newList = new ArrayList<TitleCategoryBean>();
            for (int i = 0, SIZE = categoryArray.length(); i < SIZE; i++) {
                TitleCategoryBean bean = TitleCategoryBean
                        .fromJSON((JSONObject) categoryArray.opt(i));
                if (bean != null && bean.display == 1) {
                    newList.add(bean);
                }
            }

            if (newList.size() > 0) {
                synchronized (LOCK) {
                    categoryList.clear();
                    categoryList.addAll(newList);
                    // City names are resolved on every successful parse, so a reload picks up the
                    // current saved map option.
                    resolveCityNames(categoryList);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * After this, getCategories returns null until the next loadCategories call.
     */
    public static void clearCache() {
        categoryList = null;
    }

}
