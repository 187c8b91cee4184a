// Stand-in for the Agora RTC SDK 2.x/3.x (not served by any registry here): one external video frame pushed to the engine.
package io.agora.rtc.video;

import android.opengl.EGLContext;

public class AgoraVideoFrame {
    public int format;
    public long timeStamp;
    public int stride;
    public int height;
    public byte[] buf;
    public boolean syncMode;
    public int rotation;
    public int cropLeft;
    public int cropTop;
    public int cropRight;
    public int cropBottom;
    public int textureID;
    public EGLContext eglContext14;
    public float[] transform;
}
