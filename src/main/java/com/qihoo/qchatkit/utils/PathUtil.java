package com.qihoo.qchatkit.utils;

import android.content.Context;

import com.qihoo.qchatkit.PepperGroupChatApplication;

import java.io.File;

/** Where the chat kit keeps its files: the images it takes go in its image folder. */
public class PathUtil {
    private static final PathUtil sInstance = new PathUtil();

    public static PathUtil getInstance() {
        return sInstance;
    }

    public File getImagePath() {
        Context context = PepperGroupChatApplication.getContext();
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), "qchatkit/image");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
