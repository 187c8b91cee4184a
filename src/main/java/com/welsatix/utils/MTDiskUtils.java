package com.welsatix.utils;

import android.os.Environment;
import android.os.StatFs;

/** Storage space. */
public class MTDiskUtils {
    /** Free bytes on the external storage, 0 when it isn't mounted. */
    public static long getSDFreeSize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }
}
