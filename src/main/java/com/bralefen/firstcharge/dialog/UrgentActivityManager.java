/*
 * Keeps one urgent-activity push per user key in preferences and tells a single, weakly held
 * listener when it should show or has expired. saveBean stores the push and notifies at once if
 * its mTime is inside the creatime–endtime window. checkUrgentActivity later reloads the current
 * user's entry and compares the window with the current time in seconds; an expired entry is
 * reported and then deleted through clearBean.
 */
package com.bralefen.firstcharge.dialog;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.engine.logfile.HLog;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.push.PushUrgentBean;
import com.bralefen.user.UserUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 紧急活动推送管理
 * 按用户（或游客）把推送内容缓存到本地，并在有效期内通知监听者
 */
public class UrgentActivityManager {

    public static String TAG = "UrgentActivityManager";

    public interface UrgentActivityReceiveListener {
        void onUrgentShow(PushUrgentBean bean);

        void onUrgentExpired(PushUrgentBean bean);
    }

    private static volatile UrgentActivityManager instance;

    private static final String GLOBAL_KEY = "urgent_activity_global";
    private static final String PREFIX_KEY = "urgent_prefix_";

    /**
     * Double-checked locking; the volatile field ensures other threads see a fully built instance.
     */
    public static UrgentActivityManager getInstance() {
        if (instance == null) {
            synchronized (UrgentActivityManager.class) {
                if (instance == null) {
                    instance = new UrgentActivityManager();
                }
            }
        }
        return instance;
    }

    /**
     * Held weakly, so the caller must keep its own reference; once the listener is collected,
     * notifications are silently dropped.
     */
    private volatile WeakReference<UrgentActivityReceiveListener> listenerRef;

    public void setReceiveListener(UrgentActivityReceiveListener listener) {
        // Passing null keeps the current listener, so null cannot be used to unregister.
        if (listener == null) {
            return;
        }
        this.listenerRef = new WeakReference<>(listener);
    }


    private UrgentActivityManager() {

    }

    private void notifyUrgentShow(PushUrgentBean bean) {
        if (bean == null) {
            return;
        }
        if (listenerRef != null) {
            UrgentActivityReceiveListener listener = listenerRef.get();
            if (listener != null) {
                listener.onUrgentShow(bean);
                return;
            }
        }
    }

    private void notifyUrgentExpired(PushUrgentBean bean) {
        if (bean == null) {
            return;
        }
        if (listenerRef != null) {
            UrgentActivityReceiveListener listener = listenerRef.get();
            if (listener != null) {
                listener.onUrgentExpired(bean);
                // The stored entry is removed only after a live listener received the expiry; with
                // no listener it stays and is checked again next time.
                clearBean(bean);
                return;
            }
        }
    }


    @Nullable
    private PushUrgentBean loadBeanFromPrefs(String prefix) {

        try {
            PushUrgentBean bean = new PushUrgentBean();
            boolean isGlobal = TextUtils.isEmpty(prefix);
            // An empty prefix selects the guest key; a prefix of 42 reads the key
            // urgent_prefix_42.
            String key = isGlobal ? GLOBAL_KEY : PREFIX_KEY + prefix;
            String contentKey = PreferenceManager.getString(key, "");

            if (TextUtils.isEmpty(contentKey)) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(contentKey);
            bean.mPushJson = jsonObject;
            // optLong gives 0 for a missing field, so a push without endtime has a window ending
            // at 0 and is always treated as expired.
            bean.creatime = bean.mPushJson.optLong("creatime");
            bean.endtime = bean.mPushJson.optLong("endtime");

            bean.display_img = jsonObject.optString("display_img");
            bean.scheme = jsonObject.optString("scheme");

            return bean;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void saveBean(PushUrgentBean bean) {
        if (bean == null) {
            return;
        }
        // A bean without mPushJson stores an empty string, which loadBeanFromPrefs later reads as
        // no entry.
        String json = bean.mPushJson == null ? "" : bean.mPushJson.toString();
        String myUid = UserUtils.getUid();
        if (!TextUtils.isEmpty(bean.selfId)) {
            HLog.log(TAG, "kaiyu 保存已经登录的人的push内容" + json);
            PreferenceManager.putString(PREFIX_KEY + bean.selfId, json);
        } else if (!TextUtils.isEmpty(myUid)) {
            HLog.log(TAG, "kaiyu 保存已经登录的人的push内容" + json);
            PreferenceManager.putString(PREFIX_KEY + myUid, json);
        } else {
            HLog.log(TAG, "kaiyu 保存未登录的人的push内容" + json);
            PreferenceManager.putString(GLOBAL_KEY, json);
        }
        // The push is stored even outside its window; only the immediate notice is skipped. For
        // creatime 100 and endtime 200, mTime 150 notifies and 250 does not.
        if (bean.mTime < bean.creatime || bean.mTime > bean.endtime) {
            return;
        }
        notifyUrgentShow(bean);
    }

    public void clearBean(PushUrgentBean bean) {
        if (bean == null) {
            return;
        }
        // Key choice follows the same selfId, then uid, then guest order as saveBean, so removal
        // hits the key the bean was saved under while the login state is unchanged.
        if (!TextUtils.isEmpty(bean.selfId)) {
            PreferenceManager.remove(PREFIX_KEY + bean.selfId);
            HLog.log(TAG, "kaiyu 清除广场挂件 user id " + bean.selfId);
        } else if (TextUtils.isEmpty(UserUtils.getUid())) {
            PreferenceManager.remove(GLOBAL_KEY);
            HLog.log(TAG, "kaiyu 清除广场挂件 user id 是游客");
        } else {
            PreferenceManager.remove(PREFIX_KEY + UserUtils.getUid());
            HLog.log(TAG, "kaiyu 清除广场挂件 user id " + UserUtils.getUid());
        }
    }

    public void checkUrgentActivity(boolean isRegister) {
        long time = System.currentTimeMillis() / 1000L;
        boolean hasToken = UserUtils.hasToken();
        // The uid key is used only when a token exists; otherwise the guest key is read.
        PushUrgentBean bean = loadBeanFromPrefs(hasToken ? UserUtils.getUid() : "");
        if (bean == null) {
            return;
        }
        // Both bounds are inclusive and in seconds: with creatime 1000 and endtime 2000, a time of
        // 2000 shows and 2001 counts as expired.
        if (time >= bean.creatime && time <= bean.endtime) {
            HLog.log(TAG, "kaiyu 显示挂件push" + bean.mPushJson);
            notifyUrgentShow(bean);
        } else {
            // When isRegister is true, an expired entry is neither reported nor deleted.
            if (!isRegister) {
                notifyUrgentExpired(bean);
            }

        }
    }
}
