/*
 * Launches screens of the "toffee" RePlugin plugin from the host: video preview, clip editing,
 * camera, drafts and the music home. Most launchers first pass isToffeeEnabled (API level, cloud
 * blacklist, stored preference) and then check that the plugin is installed. When
 * ToffeePreloadManager reports the plugin not ready, preview and editing open
 * ToffeePluginUpdataDialog instead. Editing also registers a one-shot local broadcast receiver
 * that starts the editor once "clip_broadcast" arrives. Camera and music launches report their
 * outcome as a "replugin_start_toffee" event. The static editingReceiver and failCount are shared
 * across all calls in the process.
 */
package com.bralefen.effvideo.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.bralefen.cloudcontrol.BlackWhiteList;
import com.bralefen.communication_host.CommunicationHostWrapper;
import com.bralefen.communication_host.ICommunicationHostAidlInterface;
import com.bralefen.communication_host.NotifyData;
import com.bralefen.manager.PreferenceCacheManagerLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.plugin.PluginDebug;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.toffee.ToffeePluginUpdataDialog;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.base.IPC;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ToffeePluginUtil {

    public final static String PLUGIN_NAME = "toffee";
    public final static String HOME_MUSIC_ACTIVITY = "com.toffee.activity.HomeMusicMainActivity";
    public final static String CAMERA_ACTIVITY = "com.toffee.activity.CameraActivity";
    public final static String LOCAL_VIDEO_PREVIEW_ACTIVITY = "com.bralefen.effvideo.LocalVideoPreviewActivity";
    public final static String LOCAL_VIDEO_EDITING_ACTIVITY = "com.toffee.activity.LocalVideoEditingActivity";
    public final static String DRAFT_ACTIVITY = "com.toffee.activity.DraftActivity";
    /**
     * Intent extra key for the int mode passed to the camera and draft screens.
     */
    public final static String MODE_KEY = "mode";

    //剪辑结束再进入预览时所用
    public final static String SOURCE_FROM_KEY = "source_from";
    /**
     * Value stored under SOURCE_FROM_KEY so the preview screen knows it was opened after editing.
     */
    public final static String VIDEO_EDITING_SOURCE = "video_editing_activity";
    public final static String PATH_LIST_KEY = "pathlist";
    /**
     * Holds at most one pending receiver from startVideoEditing's dialog path. It is replaced on
     * each such call and set back to null once it fires.
     */
    public static BroadcastReceiver editingReceiver;

    /**
     * Map key and values for the "replugin_start_toffee" event: success, plugin not installed, or
     * plugin disabled.
     */
    private static final String STAT_KEY = "stat";
    private static final String SUCCESS_STATUS = "succ";
    private static final String NOT_INSTALLED_STATUS = "not_installed";
    private static final String NOT_ENABLED_STATUS = "not_enabled";
    /**
     * Action sent to the "toffee" listeners by closeCameraActivity.
     */
    private static final String CLOSE_ACTIVITY_ACTION = "aidl_closeactivity";
    /**
     * Incremented on each failed first launch in startHomeMusic and sent in the event message, so
     * the third failure reports "failed_3". Nothing shown resets it.
     */
    private static int failCount;

    /**
     * Returns true when the preview starts or the update dialog is shown instead. Returns false
     * when toffee is disabled, or when the plugin counts as ready but RePlugin reports it not
     * installed.
     */
    public static boolean startVideoPreview(Activity activity, String videoPath) {
        if (isToffeeEnabled()) {
            if (ToffeePreloadManager.isPluginReady()) {
                if (RePlugin.isPluginInstalled(PLUGIN_NAME)) {
                    Intent intent = RePlugin.createIntent(PLUGIN_NAME, LOCAL_VIDEO_PREVIEW_ACTIVITY);
                    // The preview reads a list under PATH_LIST_KEY, so the single path is wrapped
                    // in a one-element list.
                    ArrayList<String> list = new ArrayList<>(1);
                    list.add(videoPath);
                    intent.putExtra(SOURCE_FROM_KEY, VIDEO_EDITING_SOURCE);
                    intent.putStringArrayListExtra(PATH_LIST_KEY, list);
                    RePlugin.startActivity(activity, intent);
                    return true;
                } else {
                    return false;
                }
            } else {
                // Plugin not ready: the dialog gets the same source tag and path list, and the
                // preview is not started here.
                ArrayList<String> list = new ArrayList<>(1);
                list.add(videoPath);
                ToffeePluginUpdataDialog.startWithPathList(activity, VIDEO_EDITING_SOURCE, list);
                return true;
            }
        }
        return false;
    }

    /**
     * Uses startActivityForResult, so the caller's activity receives requestCode back. Returns
     * true whenever the dialog path is taken, even if registering the receiver fails, because the
     * dialog has already been started.
     */
    public static boolean startVideoEditing(Activity activity, String videoPath, long duration, int requestCode) {
        if (isToffeeEnabled()) {
            if (ToffeePreloadManager.isPluginReady()) {
                if (RePlugin.isPluginInstalled(PLUGIN_NAME)) {
                    Intent intent = RePlugin.createIntent(PLUGIN_NAME, LOCAL_VIDEO_EDITING_ACTIVITY);
                    intent.putExtra("intent_video_duraction", duration);
                    intent.putExtra("intent_video_path", videoPath);
                    RePlugin.startActivityForResult(activity, intent, requestCode);
                    return true;
                } else {
                    return false;
                }
            } else {
                ToffeePluginUpdataDialog.startForClip(activity, videoPath, duration, requestCode);
                try {
                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(activity);
                    // Drops any receiver left from an earlier call. Without this, an older
                    // receiver would also launch the editor with the old path and request code.
                    if (editingReceiver != null) {
                        broadcastManager.unregisterReceiver(editingReceiver);
                        editingReceiver = null;
                    }
                    // The receiver lives in a static field, so it holds the activity only weakly.
                    // If the activity has been collected by the time the broadcast comes, nothing
                    // is launched.
                    final WeakReference<Activity> activityRef = new WeakReference<>(activity);
                    editingReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            try {
                                // Unregisters itself before launching, so each registration starts
                                // the editor at most once.
                                if (editingReceiver != null) {
                                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
                                    broadcastManager.unregisterReceiver(editingReceiver);
                                    editingReceiver = null;
                                }
                                Activity act = activityRef.get();
                                if (act == null) {
                                    return;
                                }
                                Intent editIntent = RePlugin.createIntent(PLUGIN_NAME, LOCAL_VIDEO_EDITING_ACTIVITY);
                                editIntent.putExtra("intent_video_duraction", duration);
                                editIntent.putExtra("intent_video_path", videoPath);
                                RePlugin.startActivityForResult(act, editIntent, requestCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // Local broadcasts only: "clip_broadcast" must be sent through
                    // LocalBroadcastManager in this process to reach the receiver.
                    broadcastManager.registerReceiver(editingReceiver, new IntentFilter("clip_broadcast"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the plugin's camera screen and reports the outcome.
     *
     * @param context
     * @param from
     * @param label
     * @param topicMusicId
     * @param topicFaceuId
     * @param mode
     * @param launchMode
     * @return
     */
    public static boolean startCamera(Context context, String from, String label, String topicMusicId, String topicFaceuId, int mode, int launchMode) {
        // A single map is reused, and the status put into it depends on which branch is taken.
        HashMap<String, String> data = new HashMap<String, String>();
        if (isToffeeEnabled()) {
            if (RePlugin.isPluginInstalled(PLUGIN_NAME)) {
                // Plugin debugging is closed unless the host's debug flag is set.
                if (!PreferenceCacheManagerLite.getDebugFlag()) {
                    PluginDebug.closeDebug();
                }

                LivingLog.e("ToffeePluginUtil", "GNM673: start toffee plugin");
                Intent intent = RePlugin.createIntent(PLUGIN_NAME, CAMERA_ACTIVITY);
                intent.putExtra("UserId", UserUtilsLite.getUserId());
                intent.putExtra("TopicMusicId", topicMusicId);
                intent.putExtra("TopicFaceuId", topicFaceuId);
                intent.putExtra("from", from);
                intent.putExtra("label", label);
                intent.putExtra("launch_mode", launchMode);
                intent.putExtra(MODE_KEY, mode);
                // Each outcome, including both failure branches, logs one event with a different
                // stat value.
                RePlugin.startActivity(context, intent);
                data.put(STAT_KEY, SUCCESS_STATUS);
                EventAgentWrapper.onEvent(context, "replugin_start_toffee", data);
                return true;
            } else {
                LivingLog.log("ToffeePluginUtil", "GNM673: Toffee plugin  not installed");
                data.put(STAT_KEY, NOT_INSTALLED_STATUS);
                EventAgentWrapper.onEvent(context, "replugin_start_toffee", data);
                return false;
            }
        } else {
            LivingLog.log("ToffeePluginUtil", "GNM673: Toffee plugin  not enabled");
            data.put(STAT_KEY, NOT_ENABLED_STATUS);
            EventAgentWrapper.onEvent(context, "replugin_start_toffee", data);
            return false;
        }
    }

    /**
     * Unlike the other launchers, this checks only that the plugin is installed, skips
     * isToffeeEnabled and sends no event.
     */
    public static boolean startDraft(Context context, int mode) {
        if (RePlugin.isPluginInstalled(PLUGIN_NAME)) {
            if (!PreferenceCacheManagerLite.getDebugFlag()) {
                PluginDebug.closeDebug();
            }
            Intent intent = RePlugin.createIntent(PLUGIN_NAME, DRAFT_ACTIVITY);
            intent.putExtra("UserId", UserUtilsLite.getUserId());
            intent.putExtra(MODE_KEY, mode);
            RePlugin.startActivity(context, intent);
            return true;
        }
        return false;
    }

    /**
     * If the first startActivityForResult fails, failCount is bumped, the plugin's other processes
     * and the "com.bralefen:GuardService" process are killed, and the launch is retried once. A
     * failed retry returns false without the success event.
     */
    public static boolean startHomeMusic(Activity activity, int requestCode, String from, String label) {
        HashMap<String, String> data = new HashMap<String, String>();
        if (isToffeeEnabled()) {
            if (RePlugin.isPluginInstalled(PLUGIN_NAME)) {
                LivingLog.e("ToffeePluginUtil", "GNM673: start toffee plugin for result");
                Intent intent = RePlugin.createIntent(PLUGIN_NAME, HOME_MUSIC_ACTIVITY);
                intent.putExtra("UserId", UserUtilsLite.getUserId());
                intent.putExtra("from", from);
                intent.putExtra("label", label);

                boolean ret = RePlugin.startActivityForResult(activity, intent, requestCode);
                if (!ret) {
                    failCount++;
                    EventAgentWrapper.onEvent(activity, "startToffeeActivityFailed", "msg", "failed_" + failCount);

                    Log.e("RePlugin", "奶糖插件出问题了，杀插件进程重启");
                    // The value from IPC.a for each process name is compared with this process's
                    // pid, so the current process is never killed.
                    String[] names = RePlugin.getRunningProcessesByPlugin(PLUGIN_NAME);
                    int pid = Process.myPid();
                    for (String name : names) {
                        int bindPid = IPC.a(name);
                        if (bindPid != pid) {
                            Log.e("RePlugin", "kill process " + name + "  pid=" + bindPid);
                            Process.killProcess(bindPid);
                        }
                    }
                    // The process list is scanned only when the ActivityManager is available. The
                    // own pid is skipped, and the GuardService name is matched ignoring case.
                    ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                    if (am != null) {
                        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
                        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                            if (processInfo.pid == pid) {
                                continue;
                            } else if (processInfo.processName.equalsIgnoreCase("com.bralefen:GuardService")) {
                                Log.e("RePlugin", "kill process " + processInfo.processName + "  pid=" + processInfo.pid);
                                Process.killProcess(processInfo.pid);
                            }
                        }
                    }
                    // Single retry after the kills. If it succeeds, the code falls through to the
                    // success event below.
                    ret = RePlugin.startActivityForResult(activity, intent, requestCode);
                    Log.e("ToffeePluginUtil", "奶糖插件出问题了startActivity=" + ret);
                    if (!ret) {
                        return false;
                    }
                }

                data.put(STAT_KEY, SUCCESS_STATUS);
                EventAgentWrapper.onEvent(activity, "replugin_start_toffee", data);
                return true;
            } else {
                LivingLog.log("ToffeePluginUtil", "GNM673: Toffee plugin  not installed");
                data.put(STAT_KEY, NOT_INSTALLED_STATUS);
                EventAgentWrapper.onEvent(activity, "replugin_start_toffee", data);
                return false;
            }
        } else {
            LivingLog.log("ToffeePluginUtil", "GNM673: Toffee plugin  not enabled");
            data.put(STAT_KEY, NOT_ENABLED_STATUS);
            EventAgentWrapper.onEvent(activity, "replugin_start_toffee", data);
            return false;
        }
    }

    /**
     * Binds to the communication host if no service exists, then polls up to 20 times with 50 ms
     * sleeps. The calling thread can block for about one second.
     */
    public static void closeCameraActivity(final Context context) {
        try {
            ICommunicationHostAidlInterface service = CommunicationHostWrapper.getInstance().getService();
            if (service == null) {
                CommunicationHostWrapper.getInstance().bind(context);
            }

            int timeout = 20;
            int is = 0;
            while (is < timeout) {
                service = CommunicationHostWrapper.getInstance().getService();
                if (service != null) {
                    break;
                }
                is++;
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // If the service still is not available after polling, this call throws, and the outer
            // catch logs the error instead of propagating it.
            service.notifyListeners("toffee", CLOSE_ACTIVITY_ACTION, new NotifyData());
        } catch (Exception e) {
            Log.e("toffee", "closeCamera", e);
        }
    }

    /**
     * Returns false below API 19 (KitKat) or when the device is blacklisted. Otherwise it is
     * enabled unless the stored "enable_toffee_plugin" value is something other than 1; it
     * defaults to 1 when unset.
     */
    public static boolean isToffeeEnabled() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }
        boolean inBlacklist = BlackWhiteList.getBlackListToffeePlugin();
        if (inBlacklist) {
            LivingLog.log("GNM673", "isEnableToffeePlugin: is in blacklist?  model=" + Build.MODEL + ",  " + inBlacklist);
            return false;
        }
        boolean enable = (PreferenceManagerLite.getInt("enable_toffee_plugin", 1) == 1);
        LivingLog.e("GNM673", "toffee plugin is enabled? " + enable);
        return enable;
    }

}
