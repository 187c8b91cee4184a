package com.qihoo.sdk.report;

import android.content.Context;
import android.util.Log;

import com.qihoo.sdk.qhdeviceid.QHDevice;

import java.util.HashMap;

/**
 * Stand-in of the maker's statistics SDK. Its report server is not rebuilt: what the app reports
 * (events, pages, pushes, user and channel) goes to the log under the tag "QHStatAgent" and
 * nowhere else.
 */
public class QHStatAgent {
    private static final String TAG = "QHStatAgent";

    public enum DataUploadLevel {
        L1, L2, L3, L4, L5
    }

    public enum SamplingPlan {
        A, B
    }

    public static void init(Context context) {
        Log.d(TAG, "init appkey=" + QHConfig.sAppkey);
    }

    public static void onError(Context context) {
    }

    public static void openActivityDurationTrack(Context context, boolean open) {
    }

    public static void setChannel(Context context, String channel) {
        Log.d(TAG, "channel " + channel);
    }

    public static void setTags(Context context, String tags) {
        Log.d(TAG, "tags " + tags);
    }

    public static void setUserId(Context context, String userId) {
        Log.d(TAG, "user " + userId);
    }

    public static String getM2(Context context) {
        return QHDevice.getDeviceId(context, QHDevice.DataType.M2);
    }

    public static void onEvent(Context context, String eventName, HashMap<String, String> params, int count,
                               DataUploadLevel level, SamplingPlan plan, String abTestName, AbTestTag abTestTag) {
        Log.d(TAG, "event " + eventName + " " + params);
    }

    public static void onPageStart(Context context, String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void onPageEnd(Context context, String page) {
        Log.d(TAG, "page end " + page);
    }

    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPushEvent(Context context, String pushId, int executeMode, String messageType) {
        Log.d(TAG, "push " + pushId + " " + executeMode + " " + messageType);
    }
}
