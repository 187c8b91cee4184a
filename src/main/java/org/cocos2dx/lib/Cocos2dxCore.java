/*
 * Declares the static native entry points through which Java drives the native engine. They cover
 * start-up and surface size, pause, resume and stop, per-frame rendering, touch, key, text and
 * sensor input, and running or stopping games and scripts from a JSON string or file name.
 */
package org.cocos2dx.lib;

/**
 * Interface class of JNI functions for native life cycles.
 * */
public class Cocos2dxCore {
    private static final String LOG_TAG = "Cocos2dxCore";

    public static native void nativeInit(final int pWidth, final int pHeight);
    
    public static native void nativeOnPause();
    public static native void nativeOnResume();

    public static native int nativeRender(int accFd, long ksTimestamp);

    public static native int nativeCommonProc(String name, int p);
    public static native void nativeOnSurfaceChanged(final int pWidth, final int pHeight);

    public static native void nativeInsertText(final String pText);

    public static native void nativeDeleteBackward();

    public static native String nativeGetContentText();

    public static native void nativeTouchesBegin(final int pID, final float pX, final float pY);

    public static native void nativeTouchesEnd(final int pID, final float pX, final float pY);

    /**
     * Moves and cancels pass parallel arrays with one entry per pointer at the same index, while
     * begin and end carry a single pointer id and position.
     */
    public static native void nativeTouchesMove(final int[] pIDs, final float[] pXs, final float[] pYs);

    public static native void nativeTouchesCancel(final int[] pIDs, final float[] pXs, final float[] pYs);

    public static native void nativeStop();
    
    public static native boolean nativeKeyEvent(final int pKeyCode, boolean isPressed);

    public static native int[] getGLContextAttrs();

    public static native void onSensorChanged(final float pX, final float pY, final float pZ, final long pTimestamp);
    public static native void nativeRunGames(String jsonData);
    public static native void nativeStopGames();
    public static native int nativeDoRunScript(String filename);
}
