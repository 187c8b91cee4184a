// Stand-in for the Agora RTC SDK 2.x/3.x (not served by any registry here): RTC cloud service; plain stand-in.
package io.agora.rtc.live;

public class LiveTranscoding {
    public int audioBitrate;
    public int audioChannels;
    public int audioSampleRate;
    public int backgroundColor;
    public int height;
    public int videoBitrate;
    public int videoFramerate;
    public int videoGop;
    public int width;

    public static class AudioSampleRateType {

    }

    public static class TranscodingUser {

    }
}
