package com.qihoo.qchatkit.utils;

import android.content.Context;
import android.os.Environment;

import com.qihoo.utils.NetworkUtils;

/** Device state that the chat kit checks before it goes to the network or the SD card. */
public class CommonUtils {
    public static boolean isNetWorkConnected(Context context) {
        return NetworkUtils.isNetworkConnected(context);
    }

    public static boolean isExitsSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
