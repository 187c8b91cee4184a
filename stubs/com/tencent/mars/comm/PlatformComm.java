// Stand-in for Tencent Mars (not served by any registry here): long-link network core; plain stand-in. The native
// core that would use the context and handler for platform calls is not part of this build.
package com.tencent.mars.comm;

import android.content.Context;
import android.os.Handler;

public class PlatformComm {
    private static Context context;
    private static Handler handler;

    public static void init(Context context, Handler handler) {
        PlatformComm.context = context;
        PlatformComm.handler = handler;
    }
}
