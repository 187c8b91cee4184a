// Stand-in for the Agora RTC SDK 2.x/3.x (not served by any registry here): buffer and pixel formats of a custom video renderer.
package io.agora.rtc.mediaio;

public class MediaIO {

    public enum BufferType {
        BYTE_ARRAY
    }

    public enum PixelFormat {
        I420
    }
}
