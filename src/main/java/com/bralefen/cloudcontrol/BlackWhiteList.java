/*
 * Turns comma-separated device-model lists from cloud control into per-device boolean flags kept
 * in preferences. Each setter stores false at once, on the calling thread, when its list is null
 * or empty. Otherwise it runs a matcher against Build.MODEL on AsyncTask's shared pool and stores
 * the result, so a getter called right after a setter may still return the earlier value. Getters
 * read the same keys with false as the default, except the ios play-error flag, which is also
 * mirrored in a volatile field. Every setter except the custom-notification one uses
 * isModelInList; that one also matches the manufacturer.
 */
package com.bralefen.cloudcontrol;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.LivingLog;

/*
 * 按机型匹配的云控黑白名单
 */

public class BlackWhiteList {
    public static boolean isSupported() {
        return true;
    }

    private static final String BLACK_LIST_CAMERA_PLUGIN = "black_list_camera_plugin";

    public static boolean getBlackListCameraPlugin() {
        return PreferenceManagerLite.getBooleanValue(BLACK_LIST_CAMERA_PLUGIN, false);
    }

    /**
     * Example: with value "MI 8,Pixel*" on a device whose model is "Pixel 3", the background task
     * stores true; with "MI 8" alone it stores false, replacing any earlier true.
     */
    public static void setBlackListCameraPlugin(final String value) {
        if (TextUtils.isEmpty(value)) {
            PreferenceManagerLite.setBooleanValue(BLACK_LIST_CAMERA_PLUGIN, false);
        } else {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    PreferenceManagerLite.setBooleanValue(BLACK_LIST_CAMERA_PLUGIN, isModelInList(value));
                }
            });
        }
    }

    private static final String BLACK_LIST_TOFFEE_PLUGIN = "black_list_toffee_plugin";

    public static boolean getBlackListToffeePlugin() {
        return PreferenceManagerLite.getBooleanValue(BLACK_LIST_TOFFEE_PLUGIN, false);
    }

    public static void setBlackListToffeePlugin(final String value) {
        if (TextUtils.isEmpty(value)) {
            PreferenceManagerLite.setBooleanValue(BLACK_LIST_TOFFEE_PLUGIN, false);
        } else {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    PreferenceManagerLite.setBooleanValue(BLACK_LIST_TOFFEE_PLUGIN, isModelInList(value));
                }
            });
        }
    }

    private static final String WHITE_LIST_EAR_FEEDBACK = "white_list_ear_feed_back";

    public static boolean getWhiteListEarFeedBack() {
        return PreferenceManagerLite.getBooleanValue(WHITE_LIST_EAR_FEEDBACK, false);
    }

    public static void setWhiteListEarFeedBack(final String value) {
        if (TextUtils.isEmpty(value)) {
            PreferenceManagerLite.setBooleanValue(WHITE_LIST_EAR_FEEDBACK, false);
        } else {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    PreferenceManagerLite.setBooleanValue(WHITE_LIST_EAR_FEEDBACK, isModelInList(value));
                }
            });
        }
    }

    private static final String BLACK_LIST_HARD_ENCODE = "black_list_hard_encode";

    public static boolean getBlackListHardEncode() {
        return PreferenceManagerLite.getBooleanValue(BLACK_LIST_HARD_ENCODE, false);
    }

    public static void setBlackListHardEncode(final String value) {
        if (TextUtils.isEmpty(value)) {
            PreferenceManagerLite.setBooleanValue(BLACK_LIST_HARD_ENCODE, false);
        } else {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    PreferenceManagerLite.setBooleanValue(BLACK_LIST_HARD_ENCODE, isModelInList(value));
                }
            });
        }
    }

    private static final String WHITE_LIST_HARD_ENCODE = "white_list_hard_encode";

    public static boolean getWhiteListHardEncode() {
        return PreferenceManagerLite.getBooleanValue(WHITE_LIST_HARD_ENCODE, false);
    }

    public static void setWhiteListHardEncode(final String value) {
        if (TextUtils.isEmpty(value)) {
            PreferenceManagerLite.setBooleanValue(WHITE_LIST_HARD_ENCODE, false);
        } else {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    PreferenceManagerLite.setBooleanValue(WHITE_LIST_HARD_ENCODE, isModelInList(value));
                }
            });
        }
    }

    private static final String LOCALVIDEO_IOS_PLAY_ERROR = "localvideo_ios_play_error";
    /**
     * Loaded from preferences once, when the class initializes; volatile so that a value written
     * by the pool thread in setIosPlayError is seen by getIosPlayError on other threads.
     */
    private static volatile boolean iosPlayError = PreferenceManagerLite.getBooleanValue(LOCALVIDEO_IOS_PLAY_ERROR, false);

    public static boolean getIosPlayError() {
        return iosPlayError;
    }

    /**
     * Keeps the field and the preference in step: the empty case clears both synchronously, and
     * the task computes the match once and writes that same result to both.
     */
    public static void setIosPlayError(final String value) {
        if (TextUtils.isEmpty(value)) {
            iosPlayError = false;
            PreferenceManagerLite.setBooleanValue(LOCALVIDEO_IOS_PLAY_ERROR, false);
        } else {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    boolean inList = isModelInList(value);
                    iosPlayError = inList;
                    PreferenceManagerLite.setBooleanValue(LOCALVIDEO_IOS_PLAY_ERROR, inList);
                }
            });
        }
    }

    private static final String LIVEVIDEO_NOT_SETPREVIEWTEXTURE = "livevideo_not_setpreviewtexture";

    public static boolean getLiveVideoNotSetPreviewTexture() {
        return PreferenceManagerLite.getBooleanValue(LIVEVIDEO_NOT_SETPREVIEWTEXTURE, false);
    }

    public static void setLiveVideoNotSetPreviewTexture(final String value) {
        if (TextUtils.isEmpty(value)) {
            PreferenceManagerLite.setBooleanValue(LIVEVIDEO_NOT_SETPREVIEWTEXTURE, false);
        } else {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    PreferenceManagerLite.setBooleanValue(LIVEVIDEO_NOT_SETPREVIEWTEXTURE, isModelInList(value));
                }
            });
        }
    }

    private static final String BLACK_LIST_NOT_USE_CUSTOM_NOTIFICATION = "black_list_not_use_custom_notification";

    /**
     * Matches on model or manufacturer, so a starred entry such as "vivo*" covers any device whose
     * manufacturer string contains "vivo".
     */
    public static void setBlackListNotUseCustomNotification(final String value) {
        if (TextUtils.isEmpty(value)) {
            PreferenceManagerLite.setBooleanValue(BLACK_LIST_NOT_USE_CUSTOM_NOTIFICATION, false);
        } else {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    PreferenceManagerLite.setBooleanValue(BLACK_LIST_NOT_USE_CUSTOM_NOTIFICATION, isModelOrManufacturerInList(value));
                }
            });
        }
    }

    private static final String WHITE_LIST_SIZE_CHANGE = "WHITE_LIST_SIZE_CHANGE";

    public static boolean getWhiteListSizeChange() {
        return PreferenceManagerLite.getBooleanValue(WHITE_LIST_SIZE_CHANGE, false);
    }

    public static void setWhiteListSizeChange(final String value) {
        if (TextUtils.isEmpty(value)) {
            PreferenceManagerLite.setBooleanValue(WHITE_LIST_SIZE_CHANGE, false);
        } else {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    PreferenceManagerLite.setBooleanValue(WHITE_LIST_SIZE_CHANGE, isModelInList(value));
                }
            });
        }
    }

    /**
     * Splits on commas without trimming, so in "A, B" the second entry is " B" and only equals a
     * model with that leading space. An entry without "*" matches when it equals Build.MODEL
     * ignoring case. A starred entry has every "*" removed; if it began with "*" it matches a
     * model ending with the rest, and if it ended with "*" a model starting with it, and both of
     * these checks are case-sensitive. Synchronized on the class, so this method and
     * isModelOrManufacturerInList never run at once.
     */
    private static synchronized boolean isModelInList(String list) {
        if (!TextUtils.isEmpty(list) && !TextUtils.isEmpty(Build.MODEL)) {
            String modelStrArr[] = list.split(",");
            if (modelStrArr != null && modelStrArr.length > 0) {
                for (String modelStr : modelStrArr) {
                    if (!TextUtils.isEmpty(modelStr)) {
                        if (modelStr.contains("*")) {
                            // Example: with model "SM-G9500", "SM-*" matches by prefix and "*9500"
                            // by suffix, but "sm-*" does not; a lone "*" leaves "" and matches
                            // every model, while "SM*00" starts and ends with neither star and
                            // never matches.
                            String modelStrLike = modelStr.replace("*", "");
                            if (modelStr.startsWith("*") && Build.MODEL.endsWith(modelStrLike)) {
                                return true;
                            } else if (modelStr.endsWith("*") && Build.MODEL.startsWith(modelStrLike)) {
                                return true;
                            }
                        } else if (Build.MODEL.toLowerCase().equals(modelStr.toLowerCase())) {
                            return true;
                        }
                    }
                }
            }

        }
        return false;
    }

    /**
     * Lowercases the model, the manufacturer and starred entries. An entry without "*" matches
     * only the model, by equality ignoring case. A starred entry, once its stars are removed,
     * matches when it contains, or is contained in, the model or the manufacturer. Example: with
     * model "Redmi Note 8" and manufacturer "Xiaomi", "xiaomi*" and "*note*" both match, while
     * "xiaomi" without a star does not.
     */
    private static synchronized boolean isModelOrManufacturerInList(String list) {
        if (!TextUtils.isEmpty(list) && !TextUtils.isEmpty(Build.MODEL)) {
            String modelStrArr[] = list.split(",");
            if (modelStrArr != null && modelStrArr.length > 0) {
                for (String modelStr : modelStrArr) {
                    if (!TextUtils.isEmpty(modelStr)) {
                        String model = Build.MODEL.toLowerCase();
                        String manufacturer = Build.MANUFACTURER.toLowerCase();
                        // Writes one warn-level log line for each non-empty entry, carrying the
                        // entry and both device strings.
                        LivingLog.logWarn("tester", "modelStr==" + modelStr + "   model==" + model + "   manufacturer==" + manufacturer);
                        if (modelStr.contains("*")) {
                            modelStr = modelStr.replace("*", "");
                            modelStr = modelStr.toLowerCase();
                            // The two-way containment makes short entries broad: "mi*" becomes
                            // "mi" and matches any model or manufacturer containing it, and the ""
                            // left by a lone "*" matches every device.
                            if (modelStr.contains(model) || model.contains(modelStr) || modelStr.contains(manufacturer) || manufacturer.contains(modelStr)) {
                                return true;
                            }
                        } else if (model.equals(modelStr.toLowerCase())) {
                            return true;
                        }
                    }
                }
            }

        }
        return false;
    }
}
