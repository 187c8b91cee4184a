// Stand-in for the statistics SDK's network helper (com.huajiaostates, not served by any registry here): names the active network from ConnectivityManager.
package com.huajiaostates;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WSUtil {

    /** "wifi", "mobile", another network's type name in lower case, or "none" when nothing is connected. */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getTypeName().toLowerCase();
    }
}
