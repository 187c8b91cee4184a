/*
 * Uses a backpack item and keeps static state shared by the backpack screens. useItem checks the
 * network and its inputs. It then either posts the item-use request and handles the reply by
 * use_result, or opens the item's web page when use_type is 1. Results reach the registered
 * listener through BackpackListenerManager. After a successful use, refreshClientData reloads
 * whatever data the server names in update_type. All state lives in static fields, so every
 * instance from getInstance sees the same values.
 */
package com.bralefen.detail.gift;

import android.content.Intent;
import android.text.TextUtils;

import com.engine.logfile.HLog;
import com.engine.utils.JSONUtils;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.detail.Comment.FlyCommentManager;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.detail.gift.model.backpack.BackpackResultData;
import com.bralefen.detail.gift.model.backpack.BackpackResultVerifyBean;
import com.bralefen.detail.gift.model.backpack.BackpackUseBean;
import com.bralefen.env.AppEnv;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.wallet.MyWalletCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BackpackManager {

    private BackpackManager() {

    }

    /**
     * Receives the outcome of a use: success or failure of the request, or the jump to a web page
     * for use_type 1.
     */
    public interface BackpackItemUseListener {
        void onUseSuccess(int platform, BackpackItem item);

        void onUseFailure(int platform, BackpackItem item, int errno, String msg);

        void onUseSchema();
    }

    private static long lastSyncTime;// 背包同步时间点
    private static int lastSyncFlag;

    /**
     * Returns a new object on each call; the fields it reaches are static, so all such objects
     * share them.
     */
    public static BackpackManager getInstance() {
        return new BackpackManager();
    }

    public static void setLastSyncTime(long time) {
        lastSyncTime = time;
    }

    public static long getLastSyncTime() {
        return lastSyncTime;
    }

    /**
     * Tag for the HLog entries that trace each use and refresh.
     */
    static public String logTag = "BackpackManager";

    /**
     * Starts a use of item with the context held in backpackUseBean. It returns at once, and the
     * result arrives later through the listener, a toast or a started screen.
     */
    public static void useItem(final BackpackUseBean backpackUseBean, final BackpackItem item) {
        executeUseItem(backpackUseBean, item, null);
    }

    private static void executeUseItem(final BackpackUseBean backpackUseBean, final BackpackItem item, String scheme) {
        // Without a network only a toast is shown and no listener is notified.
        if (!HttpUtils.isNetworkAvailable(BaseApplication.getContext())) {
            ToastUtils.showToastRes(BaseApplication.getContext(), R.string.jO);
            return;
        }
        if (item == null || backpackUseBean == null) {
            LivingLog.logWarn("zhangsan", "背包对象为空");
            return;
        }

        HLog.info(logTag, "BackpackManager--exucteUseBackItem--" + item.toString() + "--" + backpackUseBean.toString());

        // use_type 0 goes to the server and 1 opens use_schema in an in-app web page; any other
        // value does nothing.
        if (item.use_type == 0) {
            JsonRequestListener listener = new JsonRequestListener() {
                @Override
                public void onResponse(JSONObject json) {
                    HLog.info(logTag, "BackpackManager--exucteUseBackItem--onResponse:" + (json != null ? json.toString() : null));

                    // Any parse error, including a reply with no data object, leaves data null and
                    // takes the generic failure branch below.
                    BackpackResultData data = null;
                    if (json != null) {
                        JSONObject objData = json.optJSONObject("data");
                        try {
                            data = JSONUtils.fromJson(BackpackResultData.class, objData.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (data != null) {
                        // Cases 0 and 1 count as success. Case 2 and unknown results notify no
                        // listener and send no stat.
                        switch (data.use_result) {
                            case 0:// 0:使用成功并刷新
                                BackpackListenerManager.notifyUseSuccess(backpackUseBean.platform, item);
                                refreshClientData(data.update_type);
                                EventAgentWrapper.sendBackpackSuccess(AppEnvLite.getAppContext(), backpackUseBean.userid, String.valueOf(item.item_id));
                                break;
                            case 1:// 1:弹窗并刷新
                                BackpackListenerManager.notifyUseSuccess(backpackUseBean.platform, item);
                                refreshClientData(data.update_type);
                                // The result screen opens only when the server sent dialog
                                // content; the success is reported either way.
                                if (data.dialog != null) {
                                    Intent intent = new Intent();
                                    intent.setAction("com.fentavex.hualian.backpack.BackpackResultOkActivity");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("data", data.dialog);
                                    BaseApplication.getContext().startActivity(intent);
                                }
                                EventAgentWrapper.sendBackpackSuccess(AppEnvLite.getAppContext(), backpackUseBean.userid, String.valueOf(item.item_id));
                                break;
                            case 2:// 2:验证码使用类型
                                // The verify screen receives, in one extra, the reply, the item
                                // and the same use bean, which now holds the server's verify_code.
                                if (data.dialog != null) {
                                    Intent intent = new Intent();
                                    intent.setAction("com.fentavex.hualian.backpack.BackpackResultVerifyActivity");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    BackpackResultVerifyBean dataIntent = new BackpackResultVerifyBean();
                                    dataIntent.backpackResultData = data;
                                    dataIntent.backpackItem = item;
                                    backpackUseBean.verifyCode = data.verify_code;
                                    dataIntent.backpackUseBean = backpackUseBean;
                                    intent.putExtra("data", dataIntent);

                                    BaseApplication.getContext().startActivity(intent);
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        // A missing or unreadable body is reported as errno -1 with a generic
                        // message, to the user, the listener and the stats.
                        ToastUtils.showToastText(BaseApplication.getContext(), StringUtils.getFormattedString(R.string.ec));
                        BackpackListenerManager.notifyUseFailure(backpackUseBean.platform, item, -1, StringUtils.getFormattedString(R.string.ec));
                        EventAgentWrapper.sendBackpackFail(AppEnvLite.getAppContext(), backpackUseBean.userid, String.valueOf(item.item_id), "-1", StringUtils.getFormattedString(R.string.ec));
                    }
                }

                @Override
                public void onFailure(HttpError httpError, int errno, String errmsg, JSONObject err) {
                    HLog.info(logTag, "BackpackManager--exucteUseBackItem--onFailure:errno=" + errno + ",msg=" + errmsg);
                    ToastUtils.showToastText(BaseApplication.getContext(), errmsg);

                    // Server and network errors pass the server's errno and message through
                    // unchanged.
                    BackpackListenerManager.notifyUseFailure(backpackUseBean.platform, item, errno, errmsg);
                    EventAgentWrapper.sendBackpackFail(AppEnvLite.getAppContext(), backpackUseBean.userid, String.valueOf(item.item_id), String.valueOf(errno), errmsg);
                }
            };

            Map<String, String> m = new HashMap();
            // The f flag goes in the query string; everything else is sent as secure post
            // parameters.
            m.put("f", "android_new");
            String url = HttpUtils.appendQueryParams(HttpConstant.WALLET.itemUseUrl, m);
            SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, listener);
            request.addSecurityPostParameter("device_platform", "android");
            request.addSecurityPostParameter("item_id", item.item_id);
            request.addSecurityPostParameter("num", 1);
            request.addSecurityPostParameter("token", UserUtils.getToken());
            // The dcsn value is the current uid, the target user id and the current time in
            // milliseconds joined as text.
            request.addSecurityPostParameter("dcsn", UserUtils.getUid() + backpackUseBean.userid + System.currentTimeMillis());
            request.addSecurityPostParameter("client_version", AppEnv.getVersionName());

            // Optional fields are sent only when non-empty, so the server sees them absent rather
            // than blank.
            if (!TextUtils.isEmpty(backpackUseBean.verifyCode)) {
                request.addSecurityPostParameter("verify_code", backpackUseBean.verifyCode);
            }
            if (!TextUtils.isEmpty(backpackUseBean.liveid)) {
                request.addSecurityPostParameter("liveid", backpackUseBean.liveid);
            }
            if (!TextUtils.isEmpty(backpackUseBean.useFrom)) {
                request.addSecurityPostParameter("use_from", backpackUseBean.useFrom);
            }
            if (!TextUtils.isEmpty(backpackUseBean.userid)) {
                request.addSecurityPostParameter("user_id", backpackUseBean.userid);
            }
            if (!TextUtils.isEmpty(backpackUseBean.publicRoomId)) {
                request.addSecurityPostParameter("PublicRoomid", backpackUseBean.publicRoomId);
            }
            // Cleared after it was added, so a verify code rides on one request only, and a later
            // use with the same bean goes without it.
            backpackUseBean.verifyCode = "";
            HttpClient.enqueue(request);
        } else if (item.use_type == 1) {
            // An empty use_schema does nothing and notifies no listener.
            if (!TextUtils.isEmpty(item.use_schema)) {
                BackpackListenerManager.notifyUseSchema();
                JumpUtils.H5Inner.open(item.use_schema).setShare(false).route(AppEnvLite.getAppContext());
            }
        }
    }

    /**
     * 刷新客户端数据
     */
    static void refreshClientData(String updateType) {
        HLog.info(logTag, "BackpackManager--refreshClientData--updateType:" + updateType);

        if (TextUtils.isEmpty(updateType)) {
            return;
        }
        /**
         * 背包使用规则：
         "userme": 刷新自己用户信息
         "pocket": 刷新钱包
         "flyscreen": 刷新飞屏消息
         支持上边两个或多个混合使用：”userme,pocket”
         */
        String[] tempType = updateType.split(",");
        // Tokens are matched exactly and in order. "userme,pocket" reloads the profile and then
        // the wallet, while "userme, pocket" misses the second token because of its leading space.
        // Unknown tokens are ignored, and repeated ones fetch again.
        if (tempType != null && tempType.length > 0) {
            for (String type : tempType) {
                if (TextUtils.equals(type, "userme")) {
                    UserHttpManager.getInstance().getSelfInfo(null);
                } else if (TextUtils.equals(type, "pocket")) {
                    MyWalletCache.getInstance().fetchWallet();
                } else if (TextUtils.equals(type, "flyscreen")) {
                    FlyCommentManager.getInstance().fetchFlyComments((FlyCommentManager.FlyCommentListener) null);
                }
            }
        }
    }

    public static void setLastSyncFlag(int flag) {
        lastSyncFlag = flag;
    }

    public static int getLastSyncFlag() {
        return lastSyncFlag;
    }

    /**
     * The category the backpack panel opens at, and where its first page sits in the flattened
     * page list. -1 is no target.
     */
    private static long targetCategoryId = -1;
    private static int targetCategoryStartIndex;

    public static long getTargetCategoryId() {
        return targetCategoryId;
    }

    /**
     * The backpack tab the user picks (BackpackSlidingTabStrip) is where the panel opens next.
     */
    public static void refreshClientData(long categoryId) {
        // This overload only records the category id returned by getTargetCategoryId. It starts no
        // fetch and does not touch the start index.
        targetCategoryId = categoryId;
    }

    public static void setTargetCategoryStartIndex(int index) {
        targetCategoryStartIndex = index;
    }

    /** Whether the gift panel shows the backpack tab. */
    private static boolean backpackSelected;

    /**
     * An instance method writing a static field, so the value is shared by every instance from
     * getInstance.
     */
    public void setBackpackSelected(boolean selected) {
        backpackSelected = selected;
    }
}
