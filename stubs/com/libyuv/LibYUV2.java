// Stand-in for the LibYUV2 native YUV converter (not served by any registry here): a plain stand-in with no native core; nothing is converted.
package com.libyuv;

public class LibYUV2 {
    private static final int NOT_CONVERTED = -1;

    /** Scales and rotates a YUV frame into dst; returns 0 when done, here NOT_CONVERTED. */
    public int a(byte[] src, int srcWidth, int srcHeight, byte[] dst, int dstWidth, int dstHeight, int rotation) {
        return NOT_CONVERTED;
    }

    /** Releases the converter. */
    public void a() {
    }
}
