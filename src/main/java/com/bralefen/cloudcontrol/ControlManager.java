/*
 * Keeps remote configuration entries in an in-memory table that is loaded from the database at
 * construction, and fetches fresh values from the server for processors registered by key.
 * applyProcessors decides for each key whether the cached entry can go straight to the processor's
 * afterApply or must be refetched. fetchRemoteControls then asks for all chosen keys in one
 * request. For each key in the reply, the processor turns the raw string into a ControlDBInfo,
 * saveControl writes it to both the database and the table, and afterApply receives the result.
 * Static helpers parse common value shapes.
 */
package com.bralefen.cloudcontrol;

import android.text.TextUtils;

import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.DbManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.lidroid.xutils.BaseBean;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControlManager implements IControlManager {
    private static final String TAG = "ControlManager";

    public static final int TYPE_NONE = 0;
    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_OWNER_NOTICE = 2;

    public static final int TYPE_PERSISTENT = 1;

    private static ControlManager instance;

    /**
     * Set by loadFromDb in the constructor, so saveControl can write to the database after
     * construction.
     */
    private DbManager dbManager = null;
    // 存放所有远程配置缓存
    private Hashtable<String,ControlDBInfo> controlCache = null;

    /**
     * Keys whose stored rows are deleted once after an upgrade; while the array is empty, the
     * cleanup in loadFromDb is skipped.
     */
    private static final String[] legacyKeys = {

    };

    /**
     * Lazily creates the shared instance; the first call pays for loading every stored entry from
     * the database on the calling thread.
     */
    public static ControlManager getInstance(){
        if ( instance == null){
            instance = new ControlManager();
        }
        return instance;
    }

    public ControlManager(){
        loadFromDb();
    }

    /**
     * Same as passing sync true, so the reply is consumed in onResponse.
     */
    public void applyProcessors(Map<String, ControlProcessor> processors) {
        applyProcessors(processors,true);
    }

    /**
     * 注入远程配置，sync为true时在onResponse中处理返回数据，否则在onAsyncResponse中处理
     * */
    public void applyProcessors(Map<String, ControlProcessor> processors, boolean sync ) {
        // Null or empty input returns without any request or callback.
        if (processors == null || processors.size() == 0) {
            return;
        }
        Map<String, ControlProcessor> tempMap = new HashMap<>();
        // 无缓存时，将所有的都添加到网络配置中
        if (controlCache == null) {
            tempMap.putAll(processors);
        } else {
            Set<Map.Entry<String, ControlProcessor>> sets = processors.entrySet();
            for (Map.Entry<String, ControlProcessor> set : sets) {
                String key = set.getKey();
                ControlProcessor processor = set.getValue();
                // Keys mapped to a null processor are dropped entirely.
                if (processor == null) {
                    continue;
                }
                ControlDBInfo dbInfo = controlCache.get(key);

                // 缓存时间为空 ，或者 键值为空
                if (dbInfo == null || dbInfo.expiretime == 0) {
                    // No entry, or an entry with expiretime 0 (such as the empty cover record
                    // CoverProcessor saves), is always refetched, and the processor gets nothing
                    // until the reply arrives.
                    tempMap.put(key,processor);
                    continue;
                }
                // 缓存时间不为空，且未过期
                if (dbInfo != null && !dbInfo.isExpire()) {
                    // Fresh entry: the processor is served from the cache only, and no request is
                    // made for this key.
                    if (processor != null) {
                        processor.afterApply(dbInfo);
                    }
                    continue;
                }
                // 缓存都不满足的，需要重新更新远程配置，且要使用缓存数据
                tempMap.put(key,new EmptyCallBackControlProcessor(processor));
                // Expired entry: the processor receives the stale data right away, while the key
                // is refetched through an EmptyCallBackControlProcessor wrapped around it.
                if (processor != null) {
                    processor.afterApply(dbInfo);
                }
            }
        }
        // An empty map is dropped by the size check at the top of fetchRemoteControls.
        if (tempMap.size() >= 0) {
            fetchRemoteControls(tempMap,sync);
        }
    }

    /**
     * 注册处理器
     *
     */
    public void registerProcessor(String key, ControlProcessor processor) {
        // A null key or processor is ignored.
        if (key == null || processor == null) {
            return;
        }
        Map<String, ControlProcessor> tempMap = new HashMap<>();
        tempMap.put(key, processor);
        applyProcessors(tempMap);
    }

    /**
     * 拉取模块
     */
    private void fetchRemoteControls(final Map<String, ControlProcessor> processors, final boolean sync) {
        if (processors == null || processors.size() == 0) {
            return;
        }
        // All keys go in one comma-joined parameter; for example, keys a and b give "a,b", in
        // whatever order the HashMap yields them.
        String modulesStr = StringUtilsLite.join(processors.keySet(), ",");
        final ModelRequest request = new ModelRequest(1, HttpConstant.Other.configMultiUrl, new ModelRequestListener() {
            @Override
            public void onAsyncResponse(Object object) {
                onAsyncData((BaseBean) object);
            }
            @Override
            public void onFailure(HttpError error, int errno, String errmsg, Object object) {
                onFailureQuietly(error, errno, errmsg, (BaseBean) object);
            }
            @Override
            public void onResponse(Object object) {
                onDirectData((BaseBean) object);
            }

            public void onAsyncData(BaseBean baseBean) {
                // Exactly one of onAsyncData and onDirectData consumes the reply, chosen by sync;
                // the other returns without touching it.
                if (!sync) {
                    consumeData(baseBean);
                }
            }

            public void onDirectData(BaseBean baseBean) {
                if (sync) {
                    consumeData(baseBean);
                }
            }

            private void consumeData(BaseBean baseBean) {
                // A missing bean or empty data means no processor is called at all, not even
                // afterApply.
                if (baseBean == null || TextUtils.isEmpty(baseBean.data)) {
                    return;
                }
                try {
                    long start = System.currentTimeMillis();
                    // The reply data is a JSON object with one member per requested key, whose
                    // string is handed to that key's processor.
                    JSONObject json = new JSONObject(baseBean.data);
                    Set<Map.Entry<String, ControlProcessor>> sets = processors.entrySet();
                    for (Map.Entry<String, ControlProcessor> set : sets) {
                        String key = set.getKey();
                        ControlProcessor processor = set.getValue();
                        if (key == null || processor == null) {
                            continue;
                        }
                        try {
                            // getString throws when a key is missing from the reply; the inner
                            // catch skips just that key, and the loop continues with the rest.
                            String value = json.getString(key);
                            ControlDBInfo info = processor.process(key, value);
                            if (info != null) {
                                saveControl(info);
                            }
                            // afterApply runs even when process returned null, so processors must
                            // accept a null info.
                            processor.afterApply(info);
                        } catch (Exception e) {
                        }
                    }
                    long now = System.currentTimeMillis();
                    LivingLog.e("devlog", "onResponse: consume " + (now - start));
                } catch (JSONException e) {
                    // Data that is not a JSON object aborts the whole batch before any processor
                    // is called.
                    e.printStackTrace();
                }
            }

            // Failures are swallowed: processors are not told, and the cache and database keep
            // their old entries.
            public void onFailureQuietly(HttpError error, int errno, String errmsg, BaseBean baseBean) {
            }
        });
        request.addParameter("module", modulesStr);
        HttpClient.addRequest(request);
    }

    private void loadFromDb(){
        // Reuses the existing DbManager and table so the method can also reload; clear removes
        // entries before the refill.
        if ( dbManager == null){
            dbManager = DbManager.getInstance();
        }
        if ( controlCache == null ){
            controlCache = new Hashtable<>();
        }else{
            controlCache.clear();
        }

        // 处理old版本升级问题
        int versionCode = AppEnvLite.getVersionCode();
        // Runs only when legacyKeys has entries and isVersionUpgraded returns true; saving the
        // version code afterwards limits the cleanup to once per upgrade.
        if (legacyKeys.length > 0 && PreferenceManagerLite.isVersionUpgraded(versionCode)) {
            dbManager.deleteByWhere(ControlManager.class, WhereBuilder.a("key", "in", (Object[]) legacyKeys));
            PreferenceManagerLite.saveVersionCode(versionCode);
        }

        List<ControlDBInfo> list = dbManager.findAll(ControlDBInfo.class);

        if(list != null && list.size() > 0) {
            LivingLog.e("devlog", "ControlManager init: " + list.size());
            for(int i = 0; i < list.size(); i++){
                ControlDBInfo relationShip = list.get(i);
                // Rows with an empty key are skipped; for duplicate keys, the later row in the
                // list wins.
                if (relationShip == null || TextUtils.isEmpty(relationShip.key)) continue;
                controlCache.put(relationShip.key, relationShip);
            }
        }else {
            LivingLog.e("devlog", "ControlManager init: list is null");
        }
        LivingLog.e("devlog", "ControlManager init: hashtable :" + controlCache.size());
    }

    /**
     * Builds an entry from a reply member; for example, key "x" with {"value":" 3 ","expire":60}
     * gives value "3", expiretime 60, savetime now and TYPE_DEFAULT.
     */
    public static ControlDBInfo parseControlInfo(String key, String json) {
        try {
            JSONObject data = new JSONObject(json);
            // A missing or JSON-null value or expire yields null, as does any parse error below,
            // since the catch returns null.
            if (data.isNull("value") || data.isNull("expire")) {
                return null;
            }
            String value = data.getString("value");
            long expire = data.getLong("expire");
            ControlDBInfo relationShip = new ControlDBInfo();
            relationShip.key = key;
            // Values written as "null" in any case become the empty string; other values are
            // trimmed.
            if (TextUtils.isEmpty(value) || value.toLowerCase().equals("null")) {
                relationShip.value = "";
            } else {
                relationShip.value = value.trim();
            }
            // 保存时间与过期时间
            relationShip.savetime = System.currentTimeMillis();
            relationShip.expiretime = expire;

            // 赋值类型
            if (key.equals("econ_owner_notice")) {
                // Only the econ_owner_notice key gets TYPE_OWNER_NOTICE; every other key is
                // TYPE_DEFAULT.
                relationShip.type = TYPE_OWNER_NOTICE;
            } else {
                relationShip.type = TYPE_DEFAULT;
            }
            return relationShip;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 查询单个远程配置值
     */
    public ControlDBInfo getControl(String key) {
        // Reads only the in-memory table, never the database, and returns null for an unknown key.
        ControlDBInfo relationShip = null;

        if (controlCache != null) {
            relationShip = controlCache.get(key);
        }

        return relationShip;
    }

    /**
     * 保存一条远程配置到数据库并缓存
     */
    public void saveControl(ControlDBInfo info) {
        // An entry without a key is neither stored nor cached.
        if (info == null || TextUtils.isEmpty(info.key)) {
            return;
        }
        if (dbManager != null && controlCache != null) {
            ControlDBInfo old = controlCache.get(info.key);
            // Copying the cached row's _id makes saveOrUpdate update that row instead of inserting
            // a second row for the same key.
            if (old != null) {
                info._id = old._id;
            }
            dbManager.saveOrUpdate(info);
            // The table is updated after the database, so getControl returns the new entry from
            // here on.
            controlCache.put(info.key, info);
        }
    }


    // 一行一行解析数据
    public synchronized static ArrayList<String> splitLines(String value) {
        // Splits on newline and drops empty lines; for example, "a\n\nb" gives [a, b], while null
        // or empty input gives null rather than an empty list.
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        String[] lines = value.split("\n");
        if (lines != null) {
            ArrayList<String> infos = new ArrayList<String>();
            for (int j = 0; j < lines.length; j++) {
                String info = lines[j];
                if (!TextUtils.isEmpty(info)) {
                    infos.add(info);
                }
            }
            return infos;
        }
        return null;
    }

    // 解析JSON中key对应的字符串数组
    public synchronized static ArrayList<String> parseStringArray(String value, String key) {
        // For example, value {"names":["a","b"]} with key "names" gives [a, b]; an empty array
        // gives an empty list.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(value);
            // A missing or JSON-null member gives null; a member that is not an array makes
            // getJSONArray throw, which also ends in null.
            if (json.isNull(key)) {
                return null;
            } else {
                JSONArray array = json.getJSONArray(key);
                ArrayList<String> names = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    names.add(array.getString(i));
                }
                return names;
            }
        } catch (Exception e) {
        }
        return null;
    }

    // 值为"1"时返回true
    public synchronized static boolean parseBoolean(String value) {

        if (TextUtils.isEmpty(value)) {
            return false;
        }

        // Only the exact string "1" is true; "true", " 1" or "2" are all false.
        if ("1".equals(value)) {
            return true;
        }
        return false;
    }
}
