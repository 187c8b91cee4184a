/*
 * Static helpers for the push layer. They read settings from PreferenceManagerLite and apply them
 * to the chatroom library's FeatureSwitch, HttpUtils and ChatroomHelper, and they build the device
 * description given to ChatroomHelper. Each preference has a default that is used when it is
 * unset.
 */
package com.bralefen.push.core;

import android.util.Log;

import com.engine.logfile.LogManagerLite;
import com.bralefen.comm.chatroom.ChatroomHelper;
import com.bralefen.comm.common.FeatureSwitch;
import com.bralefen.comm.common.HttpUtils;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpConstant;
import com.bralefen.utils.JobWorker;

public class BralefenPushUtils {
    public static String buildDeviceInfo() {
        // Five fields joined by '|': platform, version name, channel, device model and the current
        // process id.
        return String.format("%s|%s|%s|%s|%d", AppEnvLite.getPlatform(), AppEnvLite.getVersionName(),
                AppEnvLite.getChannel(), AppEnvLite.getDeviceModel(), android.os.Process.myPid());
    }

    public static void applyPullMissConfig() {
        // Defaults to 0 when the preference is unset.
        FeatureSwitch.setPullMissMaxValue(PreferenceManagerLite.getInt("push_pull_miss_max_value_config", 0));
    }

    public static boolean isOppoPushEnabled() {
        // Enabled only when the stored value is exactly the string 1; an unset preference reads as
        // 0, so it is disabled.
        String oppoPushConfig = PreferenceManagerLite.getString("oppo_push_config", "0");
        Log.d("OppoInitPushAgent", String.format("getOppoPushConfig value: %s", oppoPushConfig));
        return "1".equals(oppoPushConfig);
    }

    public static boolean isVivoPushEnabled() {
        String vivoPushConfig = PreferenceManagerLite.getString("vivo_push_config", "0");
        Log.d("OppoInitPushAgent", String.format("getOppoPushConfig value: %s", vivoPushConfig));
        return "1".equals(vivoPushConfig);
    }

    public static void applyPullMessageSwitch(int status) {
        FeatureSwitch.setPullMessageSwitch(status);
        // Every call also sets the HTTP environment to HttpConstant.ENV_HTTP, whatever the status.
        HttpUtils.setHttpEnv(HttpConstant.ENV_HTTP);
    }

    public static void logPushMessage(String mId, String mTag, boolean isP1) {
        // Only mId is logged; mTag and isP1 are not used.
        LogManagerLite.getInstance().log(mId);
    }
    public static void saveChatroomLogConfig() {
        // The preference is read on an IO worker thread, so the library flag is set after this
        // method has returned.
        JobWorker.submit_IO(new JobWorker.Task<Object>() {
            @Override
            public Object doInBackground() {
                // 0 turns chatroom message logging off and 1 turns it on; the default -1 or any
                // other value leaves the current setting unchanged.
                switch (PreferenceManagerLite.getInt("allow_save_cr_msg_log", -1)) {
                    case 0:
                        ChatroomHelper.setSaveLog(false);
                        break;
                    case 1:
                        ChatroomHelper.setSaveLog(true);
                        break;
                }
                return null;
            }
        });

    }

}
