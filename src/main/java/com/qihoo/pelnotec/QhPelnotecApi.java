/*
 * Binds a native library and declares its init, YUV frame detection, destroy and logging entry
 * points, plus int constants named for the resize and face arguments.
 */
package com.qihoo.pelnotec;

public class QhPelnotecApi {
    public static final int RESIZE_320 = 0;
    public static final int RESIZE_640 = 1;
    public static final int RESIZE_1280 = 2;

    public static final int FACE_UP = 0;
    public static final int FACE_RIGHT = 1;
    public static final int FACE_DOWN = 2;
    public static final int FACE_LEFT = 3;

    static {
        // Runs once when the class is first initialized; if the library cannot be found, class
        // initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("qhfabbysdk");
    }
    public static native int PelnotecInit(String mid);
    public static native int PelnotecDetectYUV(byte[] data, int w, int h, int face, int resize, int[] rects);
    public static native void PelnotecDestroy();
    public static native void PelnotecSetLogable(boolean log);
}
