// Stand-in for the statistics SDK's entry point (com.huajiaostates, not served by any registry here): there is no statistics service; it keeps the user id that later reports would carry.
package com.huajiaostates;

import android.content.Context;

public class BralefenStats {

    private static String userId;

    public static void setUserId(Context context, String id) {
        userId = id;
    }
}
