package com.bralefen.optimizelogin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bralefen.user.UserUtilsLite;
import com.pelmevio.configmulti.ConfigMultiManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tourist (guest mode) watching from the feeds. A visitor who is not signed in may open a feed as a
 * tourist; the author and the feed that were opened are kept, and the next login or register sends
 * the author as liveUserId.
 */
public class OptimizeService {

    public interface TouristCallBack {
        /**
         * The tourist may go on to the feed.
         */
        void onResult(boolean success);

        /**
         * The page that asked is gone; the check ended without a result.
         */
        void onFinish();
    }

    private static String authorUid = "";
    private static String relateId = "";

    private final Context context;

    public OptimizeService(Context context) {
        this.context = context;
    }

    /**
     * The server's guest_mode switch, as ConfigMultiManager stores it: {"value":"1"} turns it on.
     */
    public static boolean isEnabled() {
        String guestMode = ConfigMultiManager.getConfig(ConfigMultiManager.GUEST_MODE);
        if (TextUtils.isEmpty(guestMode)) {
            return false;
        }
        try {
            return TextUtils.equals(new JSONObject(guestMode).optString("value"), "1");
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Only a visitor without a token is a tourist.
     */
    public static boolean needTouristLogin() {
        return !UserUtilsLite.hasToken();
    }

    public static void setAuthorUid(String uid) {
        authorUid = uid == null ? "" : uid;
    }

    public static void setRelateId(String id) {
        relateId = id == null ? "" : id;
    }

    /**
     * The author whose feed the tourist opened last; empty when none was opened.
     */
    public static String getLiveUserId() {
        return authorUid;
    }

    /**
     * The nickname stored on this device, empty for a visitor who never signed in.
     */
    public static String getTouristNickName() {
        return UserUtilsLite.getNickname();
    }

    /**
     * Lets the tourist on to the feed while guest mode is on and the visitor is still not signed in;
     * onFinish when the asking activity has already finished.
     */
    public void touristLogin(TouristCallBack callBack) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            callBack.onFinish();
            return;
        }
        callBack.onResult(isEnabled() && needTouristLogin());
    }
}
