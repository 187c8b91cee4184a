// Stand-in for the Agora RTC SDK 2.x/3.x (not served by any registry here): RTC cloud service; plain stand-in.
package io.agora.rtc.mediaio;

public class MediaIO {

    public static class BufferType {

    }

    public static class PixelFormat {

    }
}
