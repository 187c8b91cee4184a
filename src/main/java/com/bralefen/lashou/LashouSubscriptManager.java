/*
 * Central state for activity badge overlays: it keeps default beans and icon lists keyed by
 * activity id, remembers the latest version seen per live id and per activity so repeated pushes
 * can be filtered, and fans out clicks and a one-second countdown to registered views. Ticks run
 * on the main looper through a WeakHandler that reschedules itself, starting once updateIcons gets
 * icons and stopping on reset. Static helpers format countdown text and parse sync data into
 * beans.
 */
package com.bralefen.lashou;

import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.lashou.bean.ActivityIconBean;
import com.bralefen.lashou.bean.LashouSubscriptDefaultBean;
import com.bralefen.lashou.view.ActivitySubscriptInnerViewpager;
import com.bralefen.lashou.view.ActivitySubscriptTimerTextView;
import com.bralefen.utils.StringUtils;
import com.prinono.zego.bean.Icon_list;
import com.prinono.zego.bean.SyncPullBean;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 浮层的管理类（单例）。
 */
public class LashouSubscriptManager implements WeakHandler.IHandler {
    /**
     * Message code of the countdown tick (976); scheduleTick, handleMessage and reset all use it
     * to find that message.
     */
    private static final int TICK_MESSAGE_WHAT = 1000 - 24;
    private static volatile LashouSubscriptManager instance;
    private static final Object instanceLock = new Object();
    /**
     * The process-wide ServerTimeStamp; setServerTime and getServerTime only forward to it.
     */
    ServerTimeStamp serverTime = ServerTimeStamp.getInstance();
    private final WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    /**
     * Only the keys matter here and in timerViews; values are placeholders. Weak keys let a
     * listener or view be collected without being removed, after which it drops out of iteration.
     */
    private final WeakHashMap<OnSubscriptItemClickListener, Object> itemClickListeners = new WeakHashMap<>();
    private final WeakHashMap<ActivitySubscriptTimerTextView, Object> timerViews = new WeakHashMap<>();
    private final SparseIntArray subversions = new SparseIntArray();
    private final ArrayMap<Long, Long> liveVersions = new ArrayMap<>();
    private final SparseArray<LashouSubscriptDefaultBean> defaultBeans = new SparseArray<>();
    private final SparseArray<Icon_list> iconLists = new SparseArray<>();

    /**
     * Read from resources once, when the class is first initialized, and reused by
     * formatCountdown.
     */
    public static String ongoingText = StringUtils.getString(R.string.lashou_ongoing_with_3point);
    public static String minText = StringUtils.getString(R.string.lashou_min);
    public static String hourText = StringUtils.getString(R.string.lashou_hour);
    public static String secondText = StringUtils.getString(R.string.lashou_second);

    public static LashouSubscriptManager getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new LashouSubscriptManager();
                }
            }
        }
        return instance;
    }

    private LashouSubscriptManager() {
    }

    public void setServerTime(long timeSeconds) {
        serverTime.updateTime(timeSeconds);
    }

    public long getServerTime() {
        return serverTime.getTime();
    }

    public void addItemClickListener(OnSubscriptItemClickListener listener) {
        if (listener == null) {
            return;
        }
        itemClickListeners.put(listener, null);
    }

    public void addTimerView(ActivitySubscriptTimerTextView view) {
        if (view == null) {
            return;
        }
        timerViews.put(view, (byte) 1);
    }

    /**
     * Removing first keeps at most one tick queued, so repeated calls restart the one-second wait
     * instead of speeding up the countdown.
     */
    private void scheduleTick() {
        handler.removeMessages(TICK_MESSAGE_WHAT);
        handler.sendEmptyMessageDelayed(TICK_MESSAGE_WHAT, 1000);
    }

    @Override
    public void handleMessage(Message aMessage) {
        switch (aMessage.what) {
            // Each tick updates the views and queues the next, so ticking continues until reset
            // removes the pending message.
            case TICK_MESSAGE_WHAT:
                tickTimers();
                scheduleTick();
                break;
        }
    }

    public void tickTimers() {
        if (timerViews.isEmpty()) {
            return;
        }
        for (ActivitySubscriptTimerTextView view : timerViews.keySet()) {
            view.onCountDown();
        }
    }


    public void notifyItemClick(String aClickUrl) {
        for (LashouSubscriptManager.OnSubscriptItemClickListener listener : itemClickListeners.keySet()) {
            listener.onItemClick(aClickUrl);
        }
    }

    //群发的入口
    public void updateIcons(List<? extends Icon_list> aIcon_lists) {
        //由于定是在父节点加载时需要用到这个，否则，定时检查更新不会做出变更
        //因此，只需在此处加载timer即可
        if(aIcon_lists == null || aIcon_lists.isEmpty()){
            return;
        }
        // Ticking only starts here, after a non-empty list; entries sharing an activity_id
        // overwrite one another, the last one winning.
        scheduleTick();

        for (Icon_list aIcon_list : aIcon_lists) {
            iconLists.put(aIcon_list.activity_id, aIcon_list);
        }
    }

    @Nullable
    public LashouSubscriptDefaultBean getDefaultBean(int aActivityId) {
        if (defaultBeans.indexOfKey(aActivityId) < 0) {
            return null;
        }

        return defaultBeans.get(aActivityId);
    }

    public void bindViewpager(ActivitySubscriptInnerViewpager aViewPager) {
        if (aViewPager == null) {
            return;
        }
        // The pager's view id serves as the activity id; with no stored bean for it the pager is
        // left unchanged.
        int activityId = aViewPager.getId();
        LashouSubscriptDefaultBean bean = defaultBeans.get(activityId);
        if (bean == null) {
            return;
        }
        aViewPager.applyBean(bean);
    }


    public void updateDefaultBean(LashouSubscriptDefaultBean aBean) {
        if (aBean == null) {
            return;
        }

        int activityId = aBean.activity_id;
        defaultBeans.put(activityId, aBean);
    }


    /**
     * Returns true the first time a live id is seen and whenever its version strictly increases,
     * storing the new version; with 3 stored, 3 returns false and 4 returns true and stores 4.
     */
    public boolean shouldUpdateIcon(ActivityIconBean aIconBean) {
        if (aIconBean == null) {
            return false;
        }

        if (!liveVersions.containsKey(aIconBean.liveid)) {
            liveVersions.put(aIconBean.liveid, aIconBean.version);
            return true;
        } else if (liveVersions.get(aIconBean.liveid) < aIconBean.version) {
            liveVersions.put(aIconBean.liveid, aIconBean.version);
            return true;
        }

        return false;
    }

    /**
     * Same rule per activity id using subversion: a first sighting or a strictly higher subversion
     * returns true and is remembered, equal or lower returns false.
     */
    public boolean shouldUpdateSubscript(LashouSubscriptDefaultBean aBean) {
        if (aBean == null) {
            return false;
        }

        if (subversions.indexOfKey(aBean.activity_id) < 0) {
            subversions.put(aBean.activity_id, aBean.subversion);
            return true;
        } else if (subversions.get(aBean.activity_id) < aBean.subversion) {
            subversions.put(aBean.activity_id, aBean.subversion);
            return true;
        }

        return false;
    }


    /**
     * @param aDelta           距离时间
     * @param aShouldDisplayIn 为 true 时以冒号分隔
     * @param aDefaultTimeText 默认文案
     * @return 倒计时文案；aDelta <= 0 时返回默认文案，超过一天时返回进行中文案
     */
    public static String formatCountdown(long aDelta, boolean aShouldDisplayIn, String aDefaultTimeText, boolean aShouldDisplayDefaultIfTimeTextIsNull) {
        if (aDelta <= 0) {
            //容错：如果服务器的content是时间，则直接显示服务器的而不是自己算的
            return aDefaultTimeText;
        }

        try {
            StringBuilder shouldShow = new StringBuilder();

            /**
             *第一要点：不足一天的时候合并到一起
             */
            int days = (int) (aDelta / 3600 / 24);
            int hours = (int) ((aDelta / 3600) % 24);
            int minutes = (int) ((aDelta / 60) % 60);
            int seconds = (int) (aDelta % 60);

            // This mode folds days and hours into a minute count and prints minutes then seconds,
            // seconds padded to two digits; 125 with colons gives "02:05", and 5 gives "0:05"
            // since a zero minute count prints only its padding.
            if (aShouldDisplayDefaultIfTimeTextIsNull) {
                int showContinue = days * 24 * 60 + hours * 60 + minutes;
                return shouldShow.append(showContinue < 10 ? "0" : "")
                        .append(showContinue <= 0 ? "" : showContinue)
                        .append(aShouldDisplayIn ? ":" : minText)
                        .append(seconds < 10 ? "0" : "")
                        .append(seconds)
                        .append(aShouldDisplayIn ? "" : secondText)
                        .toString();
            }

            // Otherwise a full day or more collapses to ongoingText, and only the largest nonzero
            // unit and the one below it are shown.
            if (days >= 1) {
                return ongoingText;
            } else if (hours >= 1) {
                return shouldShow.append(hours + days * 24)
                        .append(aShouldDisplayIn ? ":" : hourText)
                        .append(minutes)
                        .append(aShouldDisplayIn ? "" : minText)
                        .toString();
            } else if (minutes >= 1) {
                // Minutes are zero-padded only in colon mode and seconds never are, so 125 gives
                // "02:5" with colons, or "2" + minText + "5" + secondText without.
                return shouldShow.append(minutes < 10 && aShouldDisplayIn ? "0" : "")
                        .append(minutes)
                        .append(aShouldDisplayIn ? ":" : LashouSubscriptManager.minText)
                        .append(seconds)
                        .append(aShouldDisplayIn ? "" : secondText)
                        .toString();
            } else if (seconds >= 1){
                // Under a minute the unit text is used even in colon mode.
                return shouldShow.append(seconds).append(secondText).toString();
            } else {
                //当大部分时间是 0的时候，此任务不会被立即执行。也就是说，即使显示了文案也文案不及时
                return aDefaultTimeText;
            }
        } catch (Exception e) {
            // Any exception while formatting yields null instead of propagating.
            return null;
        }
    }

    /**
     * endTime is in epoch seconds and is compared with the device clock, not the server time kept
     * by this class; an end time equal to now already counts as expired.
     */
    public static boolean isExpired(int endTime) {
        return endTime - System.currentTimeMillis() / 1000 <= 0;
    }

    @Nullable
    public static List<LashouSubscriptDefaultBean> parseActivityIcons(SyncPullBean result) throws JSONException {
        // Server time is recorded before parsing, so it is updated even when the payload holds no
        // icons.
        LashouSubscriptManager.getInstance().setServerTime(result.time);

        // Walks data, msg, activity_icon, messages in turn; a missing level or an empty array
        // returns null, and a malformed data string or a non-object element throws JSONException.
        // Beans keep the array's order.
        JSONObject data = new JSONObject(result.data);
        JSONObject msg = data.optJSONObject("msg");
        if (msg == null) {
            return null;
        }

        JSONObject activityIcons = msg.optJSONObject("activity_icon");
        if (activityIcons == null) {
            return null;
        }

        JSONArray messages = activityIcons.optJSONArray("messages");
        if (messages == null || messages.length() == 0) {
            return null;
        }
        List<LashouSubscriptDefaultBean> beans = new ArrayList<>();
        for (int i = 0; i < messages.length(); i += 1) {
            JSONObject object = messages.getJSONObject(i);
            if (object == null) {
                continue;
            }

            LashouSubscriptDefaultBean bean = LashouSubscriptDefaultBean.parseSubscriptBean(object);
            beans.add(bean);
        }
        return beans;
    }

    /**
     * Drops all listeners, versions and beans and stops the tick loop; the server time is kept,
     * and the next non-empty updateIcons restarts ticking.
     */
    public void reset() {
        itemClickListeners.clear();
        subversions.clear();
        liveVersions.clear();
        defaultBeans.clear();
        iconLists.clear();
        timerViews.clear();
        handler.removeMessages(TICK_MESSAGE_WHAT);
    }

    public interface OnSubscriptItemClickListener {
        void onItemClick(String url);
    }



    /**
     * timer的界面回调。
     */
    public interface CountDownListener {
        void onCountDown();
    }
}
