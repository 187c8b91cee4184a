package com.qihoo.faceapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.qihoo.faceapi.util.QhFaceInfo;

/**
 * Stand-in of the maker's native face detector, which is not rebuilt here. Its licence check
 * refuses and its model can't load, so it finds no face and draws no mask.
 */
public class QhFaceApi {
    public static final int ERROR_NO_ENGINE = -1;

    public static void setLogable(boolean logable) {
    }

    public static void qhFaceAuthorize(Context context, IQhFaceAuthorizeCallback callback, String acode, String pname,
                                       String appacode, String appname) {
        if (callback != null) {
            callback.onFaceAuthorizeCallback(ERROR_NO_ENGINE);
        }
    }

    public static boolean isAuthorizeSuccess() {
        return false;
    }

    public static int qhFaceDetectInit(String modelPath, int maxFaces) {
        return ERROR_NO_ENGINE;
    }

    public static void qhFaceDetectDestroy() {
    }

    public static QhFaceInfo[] faceDetectYUV(byte[] yuv, int width, int height, int direction) {
        return new QhFaceInfo[0];
    }

    public static QhFaceInfo[] faceDetectBitmap(Bitmap bitmap, int direction, int flags) {
        return new QhFaceInfo[0];
    }

    public static Bitmap qhGetFaceMaskBitmap(String maskPath, String landmarkPath, PointF[] landmarks, int width,
                                            int height, Bitmap out) {
        return null;
    }
}
