// Stand-in for the FaceUnity native face tracker (not served by any registry here): the native library is not present, so setup fails, no model loads and no face is ever tracked.
package com.faceunity.wrapper;

public class faceunity {

    private static int rotationMode;
    private static int maxFaces = 1;

    public static int fuCreateEGLContext() {
        return 0;
    }

    public static int fuReleaseEGLContext() {
        return 0;
    }

    public static String fuGetVersion() {
        return "none";
    }

    /** 0: setup failed, the native tracker is not available. */
    public static int fuSetup(byte[] v3data, byte[] authpack) {
        return 0;
    }

    public static int fuIsLibraryInit() {
        return 0;
    }

    public static void fuDone() {
    }

    public static int fuSetMaxFaces(int value) {
        int old = maxFaces;
        maxFaces = value;
        return old;
    }

    public static int fuSetDefaultRotationMode(int value) {
        rotationMode = value;
        return 0;
    }

    public static int fuGetCurrentRotationMode() {
        return rotationMode;
    }

    public static int fuSetTongueTracking(int enable) {
        return 0;
    }

    public static int fuSetTrackFaceAIType(int type) {
        return 0;
    }

    public static int fuTrackFace(byte[] img, int flags, int w, int h) {
        return 0;
    }

    public static int fuTrackFaceWithTongue(byte[] img, int flags, int w, int h) {
        return 0;
    }

    /** Number of faces tracked: none. */
    public static int fuIsTracking() {
        return 0;
    }

    /** 0: no information, since no face is tracked. */
    public static int fuGetFaceInfo(int faceId, String name, float[] ret) {
        return 0;
    }

    public static int fuLoadAIModelFromPackage(byte[] data, int type) {
        return 0;
    }

    public static int fuLoadTongueModel(byte[] data) {
        return 0;
    }

    public static int fuIsAIModelLoaded(int type) {
        return 0;
    }

    public static int fuReleaseAIModel(int type) {
        return 0;
    }
}
