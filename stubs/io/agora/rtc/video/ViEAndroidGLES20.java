// Stand-in for the Agora RTC SDK 2.x/3.x (not served by any registry here): RTC cloud service; plain stand-in.
package io.agora.rtc.video;

import android.content.Context;
import android.app.Activity;

public class ViEAndroidGLES20 extends android.opengl.GLSurfaceView {
    public ViEAndroidGLES20(Context context) {
        super(context);
    }

    public ViEAndroidGLES20(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    public static boolean IsSupported(Activity a0) { return false; }
}
