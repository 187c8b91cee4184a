/*
 * Static helpers for storage, paths, images and fonts. ensureDirectory creates folders on demand,
 * and getNoMediaDir builds the app media folder with a .nomedia marker file inside it.
 * getAvailableStorageMb then measures free space on that folder with StatFs. The path helpers
 * split a string at its last "/", getExifRotation turns EXIF orientation into degrees, and the
 * typeface getters load font assets once and cache them in static fields.
 */
package com.bralefen;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;

import java.io.File;
import java.lang.reflect.Field;

public class GlobalFunctionsLite {
    protected static Typeface cyrillicTypeface;
    protected static Typeface levelNumTypeface;
    protected static Typeface robotoBlackItalicTypeface;

    public static boolean isExternalStorageMounted() {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }

    /**
     * If the path exists as a regular file, that file is deleted so a directory can take its name.
     * The mkdirs result is not checked, so callers get no signal when creation fails.
     */
    public static void ensureDirectory(String directory) {
        File f = new File(directory);
        if (!f.exists()) {
            f.mkdirs();
        } else if (!f.isDirectory()) {
            FileUtilsLite.deleteFile(f);
            f.mkdirs();
        }
    }

    /**
     * Example: "/sdcard/a/b.jpg" gives "/sdcard/a", while "/b.jpg" gives an empty string because
     * the slash is at index 0.
     */
    public static String getParentPath(String filename) {
        if (TextUtils.isEmpty(filename))
            return null;

        // With no "/" the index is -1 and there is no parent, so null comes back.
        int loc = filename.lastIndexOf("/");
        if (loc < 0)
            return null;
        return filename.substring(0, loc);
    }

    /**
     * With no "/" the index is -1, so substring starts at 0 and the whole name comes back; a
     * trailing "/" gives an empty string. Example: "dir/pic.png" gives "pic.png".
     */
    public static String getFileName(String filename) {
        if (TextUtils.isEmpty(filename))
            return "";

        int loc = filename.lastIndexOf("/");
        int length = filename.length();
        return filename.substring(loc + 1, length);
    }

    public static String getNoMediaDir(Context context) {
        String fileStrPath = FileUtilsLite.getAppMediaDir();
        GlobalFunctionsLite.ensureDirectory(fileStrPath);
        // ".nomedia" is appended with no separator, so the marker lands inside the directory only
        // when the path ends with "/". Creation errors are ignored, and the path is returned
        // either way.
        String judgeStr = fileStrPath + ".nomedia";
        File nomedia = new File(judgeStr);
        if (!nomedia.isFile()) {
            try {
                nomedia.createNewFile();
            } catch (Exception e) {
            }
        }
        return fileStrPath;
    }

    /**
     * Reads the id of the framework resource status_bar_height by reflection, then resolves it
     * against this context's resources. Any failure is printed and yields 0.
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * Goes through getNoMediaDir, so it may create the media folder as a side effect. If StatFs
     * throws, 1000 MB is returned. Example: 262144 free blocks of 4096 bytes is 1073741824 bytes,
     * which is 1024 MB.
     */
    public static long getAvailableStorageMb(Context context) {
        long memMb = 1000;
        try {
            StatFs statFs = new StatFs(GlobalFunctionsLite.getNoMediaDir(context));
            long blockSize = statFs.getBlockSize();
            long available = statFs.getAvailableBlocks() * blockSize;
            memMb = available / 1024 / 1024;
        } catch (Exception e) {
        }
        return memMb;
    }

    public static int getExifRotation(String path) {
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(path);
        } catch (Throwable th) {
            LivingLog.logWarn("test", "cannot read exif");
        }
        if (exifInterface != null) {
            // ORIENTATION_ROTATE_180, _90 and _270 map to 180, 90 and 270 degrees. Any other value,
            // mirrored ones included, and unreadable files give 0.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != - 1) {
                if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    return 180;
                }
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    return 90;
                }
                if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    return 270;
                }
            }
        }
        return 0;
    }

    /**
     * The context is only used on the first call; later calls return the cached font whatever
     * context is passed.
     */
    public static Typeface getCyrillicTypeface(Context context) {
        if (cyrillicTypeface == null) {
            cyrillicTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/cyrillic.ttf");
        }
        return cyrillicTypeface;
    }

    /**
     * The font of the feed counts, the same one as getCyrillicTypeface.
     */
    public static Typeface getTypeface(Context context) {
        return getCyrillicTypeface(context);
    }

    /**
     * Takes its assets from the application context held by AppEnvLite, so that must be set before
     * the first call.
     */
    public static Typeface getLevelNumTypeface() {
        if (levelNumTypeface == null) {
            levelNumTypeface = Typeface.createFromAsset(AppEnvLite.getAppContext().getAssets(), "fonts/level_num_bold.ttf");
        }
        return levelNumTypeface;
    }

    public static Typeface getRobotoBlackItalicTypeface() {
        if (robotoBlackItalicTypeface == null) {
            robotoBlackItalicTypeface = Typeface.createFromAsset(AppEnvLite.getAppContext().getAssets(), "fonts/Roboto-BlackItalic.ttf");
        }
        return robotoBlackItalicTypeface;
    }

}
