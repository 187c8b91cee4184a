// Stand-in for the Agora RTC SDK 2.x/3.x (not served by any registry here): RTC cloud service; plain stand-in.
package io.agora.rtc.video;

public class VideoEncoderConfiguration {
    public static int FRAME_RATE;
    public static int ORIENTATION_MODE;

    public static class FRAME_RATE {

    }

    public static class ORIENTATION_MODE {

    }
}
