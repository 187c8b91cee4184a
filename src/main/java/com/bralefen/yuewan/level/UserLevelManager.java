/*
 * Keeps a lookup from user level to icon URL, built from a JSON template. The singleton's
 * constructor parses the copy cached in preferences. checkGridData then fetches the template over
 * HTTP only when the map is empty and no request is pending, while the boolean overload fetches
 * whenever it is passed true. onResponse parses the body into gridMap, and onAsyncResponse stores
 * the raw body back into preferences so a later process starts from it. isInNetRequest is set
 * before enqueueing and cleared on response or failure.
 */
package com.bralefen.yuewan.level;

import android.text.TextUtils;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.LivingLog;
import com.bralefen.yuewan.widget.PreferencesUtils;
import com.lidroid.xutils.BaseBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserLevelManager {
    public final static String TAG = "UserLevelManager";
    private static UserLevelManager mInstance = null;
    /**
     * Maps each level number to its icon URL; a level listed under two entries keeps the later
     * entry's icon, since put overwrites.
     */
    private Map<Integer, String> gridMap = new HashMap<>();
    private boolean isInNetRequest;

    public static synchronized UserLevelManager getInstance() {
        if (mInstance == null) {
            mInstance = new UserLevelManager();
        }
        return mInstance;
    }

    private UserLevelManager() {
        String jsonData = PreferencesUtils.getString(USER_LEVER_DATA);
        parseJsonData(jsonData);
    }

    /**
     * Expects an object whose "level_icon" array holds entries with an "icon" string and a "level"
     * int array, e.g. {"icon":"a.png","level":[1,2]} maps levels 1 and 2 to a.png; empty input
     * leaves the map untouched.
     */
    private void parseJsonData(String jsonData) {
        if (TextUtils.isEmpty(jsonData)) {
            return;
        }
        try {
            // Clearing first makes a new template replace the old mapping rather than merge; if
            // parsing throws midway, the map keeps only the entries put before the exception.
            gridMap.clear();
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONArray jsonArray = jsonObject.optJSONArray("level_icon");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject gridJson = jsonArray.getJSONObject(i);
                String icon = gridJson.optString("icon");
                // Entries without an icon are skipped, so their levels stay absent and
                // isLevelValid returns false for them.
                if (!TextUtils.isEmpty(icon)) {
                    JSONArray levelArray = gridJson.optJSONArray("level");
                    for (int j = 0; j < levelArray.length(); j++) {
                        int level = levelArray.getInt(j);
                        gridMap.put(level, icon);
                    }
                }
            }
            LivingLog.writeLog(TAG, "checkGridData: " + jsonData);
        } catch (Exception e) {
            LivingLog.logFormat(TAG, "checkGridData error!", e);
        }
    }

    public void checkGridData() {
        // The empty-map test skips the request once any icon is known, whether it came from
        // preferences or from an earlier response.
        if (!isInNetRequest && gridMap.isEmpty()) {
            isInNetRequest = true;
            HttpClient.enqueue(new ModelRequest(HttpConstant.USER.levelIconTplUrl, new ModelRequestListener<BaseBean>() {

                @Override
                public void onResponse(BaseBean baseBean) {
                    isInNetRequest = false;
                    if (baseBean != null) {
                        // parseJsonData returns early on empty data, so an empty body keeps the
                        // current map.
                        parseJsonData(baseBean.data);
                    }
                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, BaseBean extra) {
                    isInNetRequest = false;
                }

                @Override
                public void onAsyncResponse(BaseBean baseBean) {
                    // Only non-empty data is cached, so an empty response cannot overwrite the
                    // stored template.
                    if (!TextUtils.isEmpty(baseBean.data)) {
                        PreferencesUtils.putString(USER_LEVER_DATA, baseBean.data);
                    }
                }
            }));
        }
    }

    // Requests the level icons regardless of cached data or a pending request
    public void checkGridData(boolean withCondition) {
        if (withCondition) {
            isInNetRequest = true;
            HttpClient.enqueue(new ModelRequest(HttpConstant.USER.levelIconTplUrl, new ModelRequestListener<BaseBean>() {

                @Override
                public void onResponse(BaseBean baseBean) {
                    isInNetRequest = false;
                    if (baseBean != null) {
                        parseJsonData(baseBean.data);
                    }
                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, BaseBean extra) {
                    isInNetRequest = false;
                }

                @Override
                public void onAsyncResponse(BaseBean baseBean) {
                    if (!TextUtils.isEmpty(baseBean.data)) {
                        PreferencesUtils.putString(USER_LEVER_DATA, baseBean.data);
                    }
                }
            }));
        }
    }

    /**
     * True only when a non-empty icon URL is mapped to the level.
     */
    public boolean isLevelValid(int level) {
        return !TextUtils.isEmpty(getLevelIcon(level));
    }

    public String getLevelIcon(int level) {
        return gridMap.get(level);
    }

    /**
     * Returns the live map itself, so callers see later refreshes, and any change they make
     * affects getLevelIcon.
     */
    public Map<Integer, String> getGridMap() {
        return gridMap;
    }

    private static final String USER_LEVER_DATA = "USER_LEVER_DATA";

}
