package com.qihoo.livecloud.recorder.input;

/**
 * Turns an ARGB watermark into an NV21 image and its alpha plane.
 */
public class WaterMarker {

    public static void transformARGB2NV21(byte[] nv21, byte[] alpha, int[] argb, int width, int height) {
        int uvIndex = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int index = j * width + i;
                int pixel = argb[index];
                int a = (pixel >>> 24) & 0xff;
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;
                int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                nv21[index] = (byte) Math.max(0, Math.min(255, y));
                alpha[index] = (byte) a;
                if (j % 2 == 0 && i % 2 == 0 && uvIndex + 1 < nv21.length) {
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    nv21[uvIndex++] = (byte) Math.max(0, Math.min(255, v));
                    nv21[uvIndex++] = (byte) Math.max(0, Math.min(255, u));
                }
            }
        }
    }
}
