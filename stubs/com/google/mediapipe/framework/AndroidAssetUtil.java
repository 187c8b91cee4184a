// Stand-in for MediaPipe's AndroidAssetUtil (the native framework is not served by any registry here): the native asset manager is not present, so it cannot be set up.
package com.google.mediapipe.framework;

import android.content.Context;

public class AndroidAssetUtil {

    public static boolean initializeNativeAssetManager(Context context) {
        return false;
    }

    public static void initializeNativeEnvPath(String path) {
    }
}
