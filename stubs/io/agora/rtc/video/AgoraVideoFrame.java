// Stand-in for the Agora RTC SDK 2.x/3.x (not served by any registry here): RTC cloud service; plain stand-in.
package io.agora.rtc.video;

public class AgoraVideoFrame {
    public Object buf;
    public int cropBottom;
    public int cropLeft;
    public int cropRight;
    public int cropTop;
    public Object eglContext14;
    public int format;
    public int height;
    public int rotation;
    public int stride;
    public int syncMode;
    public int textureID;
    public int timeStamp;
    public int transform;
}
