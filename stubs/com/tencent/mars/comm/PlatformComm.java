// Stand-in for Tencent Mars (not served by any registry here): long-link network core.
package com.tencent.mars.comm;

import android.content.Context;
import android.os.Handler;

public class PlatformComm {
    public static void init(Context a0, Handler a1) {}
}
