/*
 * Keeps a map of noble privilege configurations, one per level, and answers feature queries
 * against it. It also manages the chat-bubble skin images those levels use. A JobWorker task posts
 * a config request. A good response is cached as JSON in preferences, merged into the map by level
 * id, and then turned into a list of left and right chat images, and any PNG file not yet on disk
 * is queued for download. Every query goes through getNobilityConfig, which refills an empty map
 * from the cached JSON and gives null for unknown ids, so each accessor then falls back to a
 * default. Chat bubbles are decoded from the downloaded PNGs as nine-patch drawables and kept in a
 * size-bounded cache, keyed by the same "left_chat_"/"right_chat_" ids that name the files.
 */
package com.bralefen.lashou.nobilityconfiguration;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.engine.utils.JSONUtils;
import com.bralefen.env.AppEnvLite;
import com.bralefen.lashou.R;
import com.bralefen.lashou.bean.LashouChatBean;
import com.bralefen.lashou.bean.LashouPngDownloadBean;
import com.bralefen.lashou.chat.LaShouPngResManager;
import com.bralefen.lashou.chat.LashouChatDownloadBean;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonAsyncRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.lashou.ninepatch.NinePatchChunk;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 贵族的特权功能的实现类，通过是否为null来判断是否有相应的贵族等级权限
 */
public class NobilityManager {

    /**
     * Prefixes that turn a level id into a chat-image id, which serves as the drawable cache key
     * and the PNG file name; for example, level "3" gives "left_chat_3".
     */
    public static final String LEFT_CHAT_PREFIX = "left_chat_";
    public static final String RIGHT_CHAT_PREFIX = "right_chat_";

    /**
     * Side selectors passed to buildChatId; any other value leaves the id without a prefix.
     */
    public static final int LEFT_CHAT_TYPE = 1;
    public static final int RIGHT_CHAT_TYPE = 2;

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static NobilityManager instance;
    /**
     * Maps level id to configuration. The shown code only adds or overwrites entries, so a level
     * missing from a later response keeps its earlier config.
     */
    private HashMap<String, NobilityConfigurationBean> nobilityConfigs = new HashMap<>();
    /**
     * Maps chat-image id to the image URL last recorded for it. It is emptied when the config
     * yields no level that has both chat resources.
     */
    private HashMap<String, String> chatResourcePaths = new HashMap<>();

    /**
     * Bounded cache of decoded chat drawables keyed by chat-image id; the limit of 409,600 is
     * measured in the units returned by sizeOf.
     */
    @NonNull
    private final LruCache<String, Drawable> drawableCache = new LruCache<String, Drawable>(100 * 4096) {
        @Override
        protected int sizeOf(String key, Drawable drawable) {
            // Estimates memory as four bytes per pixel of the minimum size: a 100 by 50 bubble
            // costs 20,000, so about 20 of them fit before older entries are evicted. A drawable
            // reporting zero minimum width counts as zero.
            return drawable.getMinimumWidth() * drawable.getMinimumHeight() * 4;
        }
    };

    /**
     * Private, so instances come only from getInstance.
     */
    private NobilityManager() {
    }

    public static NobilityManager getInstance() {
        // Creation happens under the class lock, so concurrent first callers share one instance.
        synchronized (NobilityManager.class) {
            if (instance == null) {
                instance = new NobilityManager();
            }
        }
        return instance;
    }

    public void loadNobilityConfig(){
        // The request is built and queued from inside a JobWorker task; results arrive later
        // through the listener in fetchNobilityConfig.
        JobWorker.submit(new JobWorker.Task<Object>() {
            @Override
            public Object doInBackground() {
                fetchNobilityConfig();
                return null;
            }
        });
    }

    /**
     * Posts the configuration request. All parsing and state changes happen in the listener's
     * onAsyncResponse.
     */
    private void fetchNobilityConfig() {

        JsonAsyncRequestListener jsonListener = new JsonAsyncRequestListener() {
            @Override
            public void onAsyncResponse(JSONObject json) {
                // A missing body or a missing "data" object leaves both the map and the cached
                // JSON untouched.
                if (json == null) {
                    return;
                }
                try {
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        return;
                    }
                    // A raw "data" object that has a level list is stored before it is applied.
                    // loadConfigFromPreferences can then rebuild the same map when the map is
                    // empty or a response has no list.
                    NobilityBean nobilityBean = JSONUtils.fromJson(NobilityBean.class, data.toString());
                    //缓存数据
                    if (nobilityBean != null && nobilityBean.noble_list != null) {
                        PreferenceManagerLite.putString("lashou_nobility_configuration", data.toString());
                    }
                    // A bean without a level list makes applyNobilityBean reload from the cached
                    // JSON, so the chat list is rebuilt from whatever the map then holds. Any
                    // parse or processing error falls into the catch and is only logged.
                    applyNobilityBean(nobilityBean);
                    rebuildChatDownloadList();
                } catch (Throwable e) {
                    LivingLog.debug("noble_dev", "贵族配置文件解析出错---位置NobilitiManager");
                }
            }

            @Override
            public void onFailure(HttpError error, int responseCode, String message, JSONObject json) {
                // Failures are only logged; the map keeps its previous or cached contents.
                if (json != null) {
                    LivingLog.debug("noble_dev", "贵族配置文件----response==" + json.toString());
                }
            }

            // Left empty; results are handled in onAsyncResponse.
            @Override
            public void onResponse(JSONObject jsonObject) {

            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("f", "android_new");

        String url = HttpUtils.buildUrl(HttpConstant.LASHOU.NOBILITY_CONFIG, params);
        SecurityPostJsonRequest jsonRequest = new SecurityPostJsonRequest(url, jsonListener);
        HttpClient.addRequest(jsonRequest);
    }

    /**
     * Alternative fetch in which ModelRequest parses the body into a NobilityBean. Unlike
     * fetchNobilityConfig, it does not store the JSON in preferences and does not rebuild the chat
     * download list.
     */
    private void fetchNobilityConfigModel() {
        ModelRequestListener<NobilityBean> listener = new ModelRequestListener<NobilityBean>() {

            @Override
            public void onAsyncResponse(NobilityBean response) {
                applyBean(response);
            }

            @Override
            public void onFailure(HttpError error, int responseCode, String message, NobilityBean response) {
                logFailure(error, responseCode, message, response);
            }


            @Override
            public void onResponse(NobilityBean nobilityBean) {
                onBeanResponse(nobilityBean);
            }

            public void logFailure(HttpError error, int responseCode, String message, NobilityBean response) {
                LivingLog.debug("noble_dev", "贵族配置文件----onFailure");
            }

            public void onBeanResponse(NobilityBean nobilityBean) {

            }

            public void applyBean(NobilityBean bean) {

                // A null bean is dropped here, so it never reaches the preference fallback in
                // applyNobilityBean.
                if (bean == null) {
                    return;
                }
                applyNobilityBean(bean);
            }
        };

        ModelRequest request = new ModelRequest(1, HttpConstant.LASHOU.NOBILITY_CONFIG, listener);
        HttpClient.addRequest(request);
    }

    /**
     * Merges each level that has a non-empty id into the map. A later entry with the same id
     * replaces the earlier one, and null entries are skipped. With a null bean or a null list it
     * falls back to the cached JSON instead.
     */
    private void applyNobilityBean(NobilityBean bean) {
        ensureConfigMap();
        if (bean != null && bean.noble_list != null) {
            for (int i = 0; i < bean.noble_list.size(); i++) {
                NobilityConfigurationBean configurationBean = bean.noble_list.get(i);
                if (configurationBean != null) {
                    String id = configurationBean.getId();
                    if (!TextUtils.isEmpty(id)) {
                        nobilityConfigs.put(id, configurationBean);
                    }
                }
            }
        } else {
            // 从本地缓存里面取
            loadConfigFromPreferences();
        }
    }

    /**
     * Recreates the map if it was set to null, so later puts cannot fail.
     */
    private void ensureConfigMap() {
        if (nobilityConfigs == null) {
            nobilityConfigs = new HashMap<>();
        }
    }

    /**
     * Rebuilds entries from the JSON stored by fetchNobilityConfig. Nothing changes when no JSON
     * has been stored or when it does not parse to a level list.
     */
    private void loadConfigFromPreferences() {
        ensureConfigMap();
        String json = PreferenceManagerLite.getString("lashou_nobility_configuration");
        if (TextUtils.isEmpty(json)) {
            return;
        }
        NobilityBean bean = JSONUtils.fromJson(NobilityBean.class, json);
        if (bean != null && bean.noble_list != null) {
            for (int i = 0; i < bean.noble_list.size(); i++) {
                NobilityConfigurationBean configurationBean = bean.noble_list.get(i);
                if (configurationBean != null) {
                    String id = configurationBean.getId();
                    if (!TextUtils.isEmpty(id)) {
                        nobilityConfigs.put(id, configurationBean);
                    }
                }
            }
        }
    }

    /**
     * Central lookup used by every accessor. An empty id gives null, and an empty map is first
     * refilled from preferences. For example, right after a restart with cached JSON for levels
     * "1" to "5", the first call for "2" loads all five and returns level 2.
     */
    public NobilityConfigurationBean getNobilityConfig(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        if (nobilityConfigs == null || nobilityConfigs.size() == 0) {
            loadConfigFromPreferences();
        }
        return nobilityConfigs != null && nobilityConfigs.size() > 0 ? nobilityConfigs.get(id) : null;
    }

    /**
     * 坐骑是否开启
     *
     * @param id 对应贵族等级ID
     */
    public boolean isMountsOpen(String id) {
        // Each accessor looks the level up twice and returns the fallback at its end when the
        // level is unknown; here that fallback reports the feature as off.
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).mountsIsOpen();
        }
        return false;
    }

    /**
     * 坐骑装备ID
     */
    public String getMountsEquipmentId2(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).getMountsEquipmentId();
        }
        return "";
    }

    /**
     * 徽章是否开启
     */
    public boolean isMedalOpen(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).medalIsOpen();
        }
        return false;
    }

    /**
     * 徽章装备ID
     */
    public String getMedalEquipmentId2(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).getMedalEquipmentId();
        }
        return "";
    }

    /**
     * 头像框是否开启
     */
    public boolean isBorderOpen(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).borderIsOpen();
        }
        return false;
    }

    /**
     * 头像框装备ID
     */
    public String getBorderEquipmentId(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).getBrderEquipmentId();
        }
        return "";
    }

    /**
     * 礼物是否开启
     */
    public boolean isGiftOpen(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).giftIsOpen();
        }
        return false;
    }

    public boolean isWelcomeOpen(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).welcomeIsOpen();
        }
        return false;
    }

    /**
     * 获取欢迎语
     */
    public String getPrivilegeText(String id) {
        if (getNobilityConfig(id) != null) {
            // The welcome text comes from the level's privilege properties, read by
            // NobilityConfigHelper.
            return NobilityConfigHelper.getWelcomeText(getNobilityConfig(id).privilege_property);
        }
        return "";
    }

    /**
     * 专属铭牌是否开启
     */
    public boolean isNameplateOpen(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).nameplateIsOpen();
        }
        return false;
    }

    /**
     * 专属铭牌资源ID
     */
    public int getNameplateResId(String id) {
        if (getNobilityConfig(id) != null) {
            return NobilityConfigHelper.getNameplateResId(getNobilityConfig(id).privilege_property);
        } else {
            // Unknown levels "1" to "5" still map to bundled nameplate drawables. Any other
            // unknown id gives 0, which is not a valid Android resource id.
            if (TextUtils.equals("1", id)) {
                return R.drawable.nameplate1;
            }
            if (TextUtils.equals("2", id)) {
                return R.drawable.nameplate2;
            }
            if (TextUtils.equals("3", id)) {
                return R.drawable.nameplate3;
            }
            if (TextUtils.equals("4", id)) {
                return R.drawable.nameplate4;
            }
            if (TextUtils.equals("5", id)) {
                return R.drawable.nameplate5;
            }
        }
        return 0;
    }


    /**
     * 经验提速是否开启
     */
    public boolean isExperienceSpeedOpen(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).experienceSpeedIsOpen();
        }
        return false;
    }

    /**
     * 经验提速比例
     */
    public String getExperienceSpeedScale2(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).getExperienceSpeedScale();
        }
        // Unknown levels get "0%".
        return getDefaultExperienceSpeedScale();
    }

    /**
     * M位序是否开启
     */
    public boolean isMSequenceOpen(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).mSequenceIsOpen();
        }
        return false;
    }

    /**
     * 礼物播报是否开启
     */
    public boolean isGiftBroadcastOpen(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).giftBroadcastIsOpen();
        }
        return false;
    }

    /**
     * 是否隐藏记录
     */
    public boolean isHideRecordOpen(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).hideRecordIsOpen();
        }
        return false;
    }

    /**
     * 醒目提示是否开启
     */
    public boolean isProminentyOpen(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).prominentyIsOpen();
        }
        return false;
    }

    /**
     * 醒目提示颜色
     */
    public String getProminentyColor2(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).getProminentyColor();
        }
        return getDefaultProminentyColor();
    }

    /**
     * 聊天皮肤是否开启
     */
    public boolean isChatSkinOpen(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).chatSkinIsOpen();
        }
        return false;
    }


    /**
     * 字体颜色是否开启
     */
    public boolean isFontColorOpen(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).fontColorIsOpen();
        }
        return false;
    }

    /**
     * 字体颜色
     */
    public String getFontColor(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).getFontColorColor();
        }
        return getDefaultFontColor();
    }

    /**
     * low_access 是否开启
     */
    public boolean isLowAccessOpen(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).lowAccessIsOpen();
        }
        return false;
    }


    /**
     * 排行隐藏是否开启
     */
    public boolean isRankHideOpen(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).rankHideIsOpen();
        }
        return false;
    }


    /**
     * 关注隐藏是否开启
     */
    public boolean isFollowingsHideOpen(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).followingsHideIsOpen();
        }
        return false;
    }

    /**
     * vip服务是否开启
     */
    public boolean isVipServiceOpen(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).vipServiceIsOpen();
        }
        return false;
    }

    /**
     * vip服务文字
     */
    public String getVipServiceText2(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).getVipServiceText();
        }
        return "";
    }

    /**
     * 防踢是否开启
     */
    public boolean isPreventKickOpen(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).preventKickIsOpen();
        }
        return false;
    }

    /**
     * 贵族Id
     */
    public String getNobleId(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).getId();
        }
        // An unknown level returns the id exactly as passed in, including null or empty.
        return id;
    }


    /**
     * 贵族名字
     */
    public String getNobleName2(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).getNobleName();
        }
        // Unknown levels fall back to a generic localized title from string resources.
        return StringUtilsLite.getString(R.string.lashou_nobility, new Object[0]);
    }

    /**
     * 贵族icon
     */
    public String getNobleIcon2(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).getNobleIcon();
        }
        return "";
    }

    /**
     * 贵族图片
     */
    public String getNoblePic2(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).getNoblePic();
        }
        return "";
    }

    /**
     * 贵族价格
     */
    public String getAmount2(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).getAmount();
        }
        return "";
    }

    /**
     * 贵族折扣
     */
    public String getDiscount2(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).getDiscount();
        }
        return "";
    }

    /**
     * 赠送抵扣券数量
     */
    public String getAwardVoucher2(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).getAwardVoucher();
        }
        return "";
    }

    /**
     * 赠送折扣抵扣券数量
     */
    public String getAwardDiscountVoucher2(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).getAwardDiscountVoucher();
        }
        return "";
    }

    /**
     * 续费价格
     */
    public String getRenewalAmount(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).getRenewalAmt();
        }
        return "";
    }

    /**
     * 续费折扣价格
     */
    public String getRenewalDiscountAmount(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).getRenewalDisAmt();
        }
        return "";
    }

    /**
     * 续费赠送抵扣券
     */
    public String getRenewalAwardVoucher2(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).getRenewalAwardVoucher();
        }
        return "";
    }


    /**
     * 续费赠送折扣卷
     */
    public String getRenewalAwardDiscountVoucher(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).getRenewalAwardDisVoucher();
        }
        return "";
    }

    /**
     * 到期时间
     */
    public String getNobleExpireTime2(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).getNobleExpireTime();
        }
        return "";
    }

    /**
     * 抵扣卷失效时间
     */
    public String getVoucherExpireTime2(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).getVoucherExpireTime();
        }
        return "";
    }

    /**
     * 是否上架
     */
    public boolean isShow(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).isShow();
        }
        return false;
    }

    /**
     * 权限等级
     */
    public int getNobleLevel(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).getLevel();
        }
        return 0;
    }


    /**
     * 添加时间
     */
    public String getAddTime(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).getAddtime();
        }
        return "";
    }

    /**
     * 修改时间
     */
    public String getModTime(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).getModtime();
        }
        return "";
    }

    /**
     * 神秘人是否开启
     */
    public boolean isMysteryManOpen(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).mysteryManIsOpen();
        }
        return false;
    }

    /**
     * 神秘人Text
     */
    public String getMysteryManText2(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).getMysteryManText();
        }
        return "";
    }

    /**
     * 神秘人头像
     */
    public String getMysteryManIcon2(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).getMysteryManIcon();
        }
        return "";
    }


    /**
     * 对应贵族等级ID获取神秘人名字
     */
    public String getMysteryManNickname2(String id) {
        if (getNobilityConfig(id) != null) {
            return getNobilityConfig(id).getMysteryManNickname();
        }
        // Unknown levels fall back to a generic localized nickname from string resources.
        return StringUtilsLite.getString(R.string.lashou_mystical, new Object[0]);
    }

    /**
     * Builds one download entry per configured level that has both a left and a right chat
     * resource; levels missing either one are skipped. An empty result makes prepareChatResources
     * clear the recorded URLs.
     */
    private void rebuildChatDownloadList() {
        List<LashouChatDownloadBean> chatDownloadBeens = new ArrayList<>();
        if (nobilityConfigs == null || nobilityConfigs.isEmpty()) {
        } else {
            Iterator<Map.Entry<String, NobilityConfigurationBean>> iterator = nobilityConfigs.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, NobilityConfigurationBean> item = iterator.next();
                String key = item.getKey();
                NobilityConfigurationBean chatConfigBean = item.getValue();
                if (chatConfigBean == null) {
                    continue;
                }
                String chatLeftResource = chatConfigBean.getChatLeftResource();
                String chatRightResource = chatConfigBean.getChatRightResource();
                if (TextUtils.isEmpty(chatLeftResource) || TextUtils.isEmpty(chatRightResource)) {
                    continue;
                }
                LashouChatDownloadBean bean = new LashouChatDownloadBean();
                bean.id = key;
                bean.left = chatLeftResource;
                bean.right = chatRightResource;
                chatDownloadBeens.add(bean);
            }
        }
        prepareChatResources(chatDownloadBeens);
    }

    /**
     * For each level, records the left and right image URLs under their chat-image ids and queues
     * a download only for files not yet on disk. For level "3", the left file is the resource
     * directory plus "left_chat_3.png". If that file exists it is not queued, even when its URL
     * has changed.
     */
    private void prepareChatResources(List<LashouChatDownloadBean> chatList) {
        if (chatResourcePaths == null) {
            chatResourcePaths = new HashMap<>();
        }
        if (chatList == null || chatList.isEmpty()) {
            chatResourcePaths.clear();
        } else {
            List<LashouPngDownloadBean> downloadList = new ArrayList<>();
            for (LashouChatDownloadBean chatBean : chatList) {
                String id = chatBean.id;
                String leftResource = chatBean.left;
                String rightResource = chatBean.right;
                String leftChatLevelId = buildChatId(id, LEFT_CHAT_TYPE);
                String rightChatLevelId = buildChatId(id, RIGHT_CHAT_TYPE);
                String oldLeft = chatResourcePaths.get(leftChatLevelId);
                String oldRight = chatResourcePaths.get(rightChatLevelId);
                if (!TextUtils.equals(leftResource, oldLeft)) {
                    chatResourcePaths.put(leftChatLevelId, leftResource);
                }
                if (!TextUtils.equals(rightResource, oldRight)) {
                    chatResourcePaths.put(rightChatLevelId, rightResource);
                }
                LashouPngDownloadBean leftDownloadInfo = new LashouPngDownloadBean();
                leftDownloadInfo.id = leftChatLevelId;
                leftDownloadInfo.url = leftResource;
                leftDownloadInfo.path = buildPngPath(leftDownloadInfo.id, FileUtilsLite.getResourceDir());
                if (!FileUtilsLite.exists(leftDownloadInfo.path)) {
                    downloadList.add(leftDownloadInfo);
                }
                LashouPngDownloadBean rightDownloadInfo = new LashouPngDownloadBean();
                rightDownloadInfo.id = rightChatLevelId;
                rightDownloadInfo.url = rightResource;
                rightDownloadInfo.path = buildPngPath(rightDownloadInfo.id, FileUtilsLite.getResourceDir());
                if (!FileUtilsLite.exists(rightDownloadInfo.path)) {
                    downloadList.add(rightDownloadInfo);
                }
            }
            downloadChatPngs(downloadList);
        }
    }

    /**
     * 在主线程中提交聊天皮肤图片的下载
     */
    private void downloadChatPngs(final List<LashouPngDownloadBean> downloads) {
        // Nothing is submitted for an empty list, which happens when every file already exists.
        if (downloads == null || downloads.size() == 0) {
            return;
        }
        JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
            @Override
            public void onComplete(Object result) {
                // The list is handed to the PNG resource manager from the task's completion step.
                LaShouPngResManager.getInstance().preDownload(downloads);
            }
        });
    }


    public interface NobleChatCallBack {
        void onChatBeanReady(LashouChatBean lashouChatBean);
    }

    /**
     * Returns without calling back when the level is unknown or its chat skin is off. Otherwise it
     * decodes both bubble drawables in a JobWorker task and delivers the bean through the
     * callback. Either icon in the bean is null when its image has not been downloaded yet.
     */
    public void loadChatBean(final String id, final NobleChatCallBack callBack) {
        NobilityConfigurationBean configurationBean = getNobilityConfig(id);
        if (configurationBean == null || !configurationBean.chatSkinIsOpen()) {
            return;
        }
        JobWorker.submit(new JobWorker.Task<Object>() {
            @Override
            public Object doInBackground() {
                LashouChatBean chatBean = new LashouChatBean();
                chatBean.id = id;
                chatBean.leftIcon = getChatDrawable(id, LEFT_CHAT_TYPE);
                chatBean.rightIcon = getChatDrawable(id, RIGHT_CHAT_TYPE);
                chatBean.leftPath = buildPngPath(buildChatId(id, LEFT_CHAT_TYPE), FileUtilsLite.getResourceDir());
                chatBean.rightPath = buildPngPath(buildChatId(id, RIGHT_CHAT_TYPE), FileUtilsLite.getResourceDir());
                return chatBean;
            }

            @Override
            public void onComplete(Object o) {
                // The completion step receives the bean built in doInBackground and casts it back.
                LashouChatBean chatBean = (LashouChatBean) o;
                super.onComplete(chatBean);
                if (callBack != null) {
                    callBack.onChatBeanReady(chatBean);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });

    }

    /**
     * Decodes the PNG as if drawn for 480 dpi and scales it to the screen density, so a
     * 96-pixel-wide image becomes 64 pixels on a 320 dpi screen. Returns null when decoding fails;
     * otherwise it wraps the bitmap in a nine-patch drawable.
     */
    private Drawable decodeNinePatchFromFile(String path2) {
        LivingLog.debug("lashou", "filePath==" + path2);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = DisplayMetrics.DENSITY_XXHIGH;
        options.inTargetDensity = AppEnvLite.getContext().getResources().getDisplayMetrics().densityDpi;
        final Bitmap rawPng = BitmapFactory.decodeFile(path2, options);
        if (rawPng == null || rawPng.isRecycled()) {
            return null;
        }
        return NinePatchChunk.createDrawable(AppEnvLite.getContext(), rawPng, null);
    }

    /**
     * Returns the cached or freshly decoded bubble for a level and side, or null when its PNG is
     * not on disk or cannot be decoded.
     */
    public Drawable getChatDrawable(String id, int type) {
        return loadDrawable(buildChatId(id, type), FileUtilsLite.getResourceDir(), drawableCache);
    }

    private Drawable loadDrawable(String id, String folder, LruCache<String, Drawable> mCacheDrawable) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        String path = buildPngPath(id, folder);
        // The file check runs before the cache lookup, so once a PNG is deleted its cached
        // drawable is no longer returned.
        if (TextUtils.isEmpty(path) || !FileUtilsLite.exists(path)) {
            return null;
        }
        Drawable cachedDrawable = mCacheDrawable.get(id);
        if (cachedDrawable != null) {
            return cachedDrawable;
        }
        Drawable drawable = decodeNinePatchFromFile(path);
        if (drawable == null) {
            return null;
        }
        // Only successful decodes are cached, so a file that fails to decode is tried again on
        // each call.
        mCacheDrawable.put(id, drawable);
        return drawable;
    }


    /**
     * Removes the cached drawables and PNG files for both sides, so the next prepareChatResources
     * run queues them for download again.
     */
    public void clearChatResources(String id) {
        clearLeftChatResource(id);
        clearRightChatResource(id);
    }

    public void clearLeftChatResource(String id) {
        final String leftChatId = buildChatId(id, LEFT_CHAT_TYPE);
        // The cache entry is dropped before the file is deleted, so no decoded copy remains
        // available once the file is gone.
        drawableCache.remove(leftChatId);
        final String path = buildPngPath(leftChatId, FileUtilsLite.getResourceDir());
        FileUtilsLite.deleteFile(path);
    }

    public void clearRightChatResource(String id) {
        final String rightChatId = buildChatId(id, RIGHT_CHAT_TYPE);
        drawableCache.remove(rightChatId);
        final String path = buildPngPath(rightChatId, FileUtilsLite.getResourceDir());
        FileUtilsLite.deleteFile(path);
    }

    /**
     * Plain concatenation with no separator added, so folder is expected to end with one.
     */
    private static String buildPngPath(String name, String folder) {
        return folder + name + ".png";
    }

    /**
     * Any type other than the two side constants returns the id without a prefix.
     */
    private static String buildChatId(String id, int left) {
        if (left == LEFT_CHAT_TYPE) {
            return LEFT_CHAT_PREFIX + id;
        } else if (left == RIGHT_CHAT_TYPE) {
            return RIGHT_CHAT_PREFIX + id;
        }
        return id;
    }


    /**
     * Drops all decoded bubbles; each one is decoded from disk again on its next request.
     */
    public void clearDrawableCache() {
        drawableCache.evictAll();
    }


    /**
     * Fallback returned by the accessors when a level is unknown.
     */
    public String getDefaultExperienceSpeedScale() {
        return "0%";
    }

    public String getDefaultProminentyColor() {
        return "#3c3c3c";
    }

    public String getDefaultFontColor() {
        return "#3c3c3c";
    }
}
