// Stand-in for the Agora RTC SDK 2.x/3.x (not served by any registry here): the engine's GL render view, a plain GLSurfaceView.
package io.agora.rtc.video;

import android.app.ActivityManager;
import android.content.Context;

public class ViEAndroidGLES20 extends android.opengl.GLSurfaceView {
    public ViEAndroidGLES20(Context context) {
        super(context);
    }

    public ViEAndroidGLES20(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the device offers OpenGL ES 2.0, which this view renders with. */
    public static boolean IsSupported(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }
}
