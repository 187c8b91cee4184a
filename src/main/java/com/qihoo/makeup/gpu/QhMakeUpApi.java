package com.qihoo.makeup.gpu;

import android.content.Context;
import android.graphics.Bitmap;

import java.nio.FloatBuffer;

/**
 * Stand-in of the maker's native GPU beauty filter, which is not rebuilt here. Its licence check
 * refuses and init gives no handle (-1), so callers draw without it.
 */
public class QhMakeUpApi {
    public static final int NO_HANDLE = -1;

    public static void setLogable(boolean logable) {
    }

    public static void authorize(Context context, IQhMakeUpAuthorizeCallback callback, String acode, String pname,
                                 String appacode, String appname) {
        if (callback != null) {
            callback.onMakeUpAuthorizeCallback(NO_HANDLE);
        }
    }

    public static boolean isAuthorizeSuccess() {
        return false;
    }

    public static int init(Bitmap filter, int width, int height) {
        return NO_HANDLE;
    }

    public static void release(int handle) {
    }

    public static int setFrameBuffer(int handle, int frameBuffer) {
        return NO_HANDLE;
    }

    public static int setUseOES(int handle, int useOes) {
        return NO_HANDLE;
    }

    /** Draws nothing and gives back no texture. */
    public static int drawFrame(int handle, int texIn, int isOES, int rotType, int scaleX, int scaleY, int offsetX,
                                int offsetY, int bufFlag, FloatBuffer cubeBuffer, FloatBuffer textureBuffer,
                                float[] mvpMatrix, float[] texMatrix, int useOES, float redSens, float greenSens,
                                float blueSens, float redOffset, float greenOffset, float blueOffset, float redRatio,
                                float greenRatio, float blueRatio, float opacity) {
        return NO_HANDLE;
    }

    public static void drawFrame(int handle, int width, int height, int faceCount, int left, int top, int right,
                                 int bottom, int mode, int textureId, int outputWidth, int outputHeight,
                                 float[] transform, float[] facePoints, float smooth1, float smooth2, float whitening,
                                 float ruddiness, float sharpen) {
    }
}
