// Stand-in for the TalkingData ad-tracking analytics SDK (not served by any registry here): with no analytics service here, it records nothing.
package com.tendcloud.appcpa;

import android.content.Context;

public class TalkingDataAppCpa {
    public static void setVerboseLogDisable() {
    }

    public static void init(Context context, String appId, String channel) {
    }
}
