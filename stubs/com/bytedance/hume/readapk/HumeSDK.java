// Stand-in for the ByteDance Hume channel reader (not served by any registry here): this build's package carries no Hume channel, so there is none to read.
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {
    public static String getChannel(Context context) {
        return null;
    }
}
