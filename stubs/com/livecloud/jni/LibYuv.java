// Stand-in for the live-cloud native libyuv binding (not served by any registry here): a plain stand-in with no native core; nothing is converted.
package com.livecloud.jni;

public class LibYuv {
    private static final int NOT_CONVERTED = -1;

    /** Scales, rotates and mirrors a YUV frame into dst; returns 0 when done, here NOT_CONVERTED. */
    public static int turnAndRotation(byte[] src, int srcWidth, int srcHeight, byte[] dst, int dstWidth, int dstHeight,
                                      int rotation, int mirror, int format) {
        return NOT_CONVERTED;
    }
}
