// Stand-in for the Alibaba WebRTC fork (not served by any registry here): the application context that the capture core saves.
package org.webrtc.ali;

import android.content.Context;

public class ContextUtils {
    /** The capture core that would save a context is not part of this build, so there is none. */
    public static Context getApplicationContext() {
        return null;
    }
}
