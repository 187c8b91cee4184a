// Stand-in for the ZEGO live SDK (com.zego.zegoavkit2), which no registry serves: the members the project calls, no engine behind them.
package com.zego.zegoavkit2.utils;

import android.content.Context;

import java.io.File;

/** Loads the SDK's native library from a given path, or from the app's native library folder. */
public class SoLoadUtil {

    public static boolean loadSpecialLibrary(String fullLibPath, Context context) {
        if (!new File(fullLibPath).exists()) {
            return false;
        }
        System.load(fullLibPath);
        return true;
    }

    public static boolean loadSoFile(String soName, Context context) {
        File file = new File(context.getApplicationInfo().nativeLibraryDir, soName);
        return loadSpecialLibrary(file.getAbsolutePath(), context);
    }
}
