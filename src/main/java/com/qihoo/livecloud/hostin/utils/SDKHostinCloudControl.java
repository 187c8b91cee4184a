/*
 * Turns a cloud-control JSON string into two push settings, a stream status interval and a
 * combined-task value. Each setting defaults to 10 and 1 respectively when its key is absent or
 * the string is empty.
 */
package com.qihoo.livecloud.hostin.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKHostinCloudControl {
    private int mStreamStatusInterval = 10;
    private int mCombinedTask = 1;

    public int getStreamStatusInterval() {
        return mStreamStatusInterval;
    }

    public int getCombinedTask() {
        return mCombinedTask;
    }

    public static SDKHostinCloudControl fromJsonString(String string) {
        SDKHostinCloudControl config = new SDKHostinCloudControl();

        if (TextUtils.isEmpty(string)) {
            return config;
        }

        try {
            JSONObject root = new JSONObject(string);
            // A missing or non-object "push" key makes getJSONObject throw JSONException. The
            // catch below handles it, so the returned config keeps its defaults.
            JSONObject pushConfig = root.getJSONObject("push");

            if (null != pushConfig) {
                // If a value here is not an integer, getInt throws and the remaining key is
                // skipped. Any value already assigned stays in the returned config.
                if (pushConfig.has("use_combined_task"))
                    config.mCombinedTask = pushConfig.getInt("use_combined_task");

                if (pushConfig.has("stream_status_interval"))
                    config.mStreamStatusInterval = pushConfig.getInt("stream_status_interval");
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return config;
    }
}
