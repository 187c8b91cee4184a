package com.bralefen.dynamicloader;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Puts a folder first on the app class loader's native-library path, so System.loadLibrary finds
 * the libraries downloaded there (API 23 and up; the loader's path list is rebuilt by reflection).
 */
class PluginNativeHelper {

    @SuppressWarnings("unchecked")
    static void addNativeDirectory(Context context, String directory) throws Exception {
        File dir = new File(directory);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        ClassLoader loader = context.getClassLoader();
        Object pathList = ShareReflectUtil.findField(loader, "pathList").get(loader);
        Field dirsField = ShareReflectUtil.findField(pathList, "nativeLibraryDirectories");
        List<File> dirs = (List<File>) dirsField.get(pathList);
        if (dirs.contains(dir)) {
            return;
        }
        List<File> newDirs = new ArrayList<>(dirs);
        newDirs.add(0, dir);
        dirsField.set(pathList, newDirs);
        List<File> all = new ArrayList<>(newDirs);
        all.addAll((List<File>) ShareReflectUtil.findField(pathList, "systemNativeLibraryDirectories").get(pathList));
        Object elements;
        try {
            Method make = ShareReflectUtil.findMethod(pathList, "makePathElements", List.class);
            elements = make.invoke(pathList, all);
        } catch (NoSuchMethodException e) {
            Method make = ShareReflectUtil.findMethod(pathList, "makePathElements", List.class, File.class, List.class);
            elements = make.invoke(pathList, all, null, new ArrayList<IOException>());
        }
        ShareReflectUtil.findField(pathList, "nativeLibraryPathElements").set(pathList, elements);
    }
}
