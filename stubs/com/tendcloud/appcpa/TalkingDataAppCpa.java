// Stand-in for TalkingData AppCpa (not served by any registry here): analytics SDK; records nothing.
package com.tendcloud.appcpa;

import android.content.Context;

public class TalkingDataAppCpa {
    public static void setVerboseLogDisable() {}
    public static void init(Context a0, String a1, String a2) {}
}
