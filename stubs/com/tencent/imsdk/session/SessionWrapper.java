// Stand-in for the Tencent IM SDK (classic TIM API) (not served by any registry here): tells the app's main process from its others.
package com.tencent.imsdk.session;

import android.app.Application;
import android.content.Context;

public class SessionWrapper {
    /** Whether this process is the one named after the package (an unknown name counts as main). */
    public static boolean isMainProcess(Context context) {
        String processName = Application.getProcessName();
        return processName == null || context.getPackageName().equals(processName);
    }
}
