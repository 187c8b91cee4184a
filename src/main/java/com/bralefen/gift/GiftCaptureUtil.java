/*
 * Locates and deletes capture images whose file names begin with "capture_<id>_". The _fu_ or _gi_
 * marker that follows the id tells the kind of capture, and the name ends in a numeric timestamp.
 * getCaptureFiles reads either the public album directory or the app's private capture directory,
 * depending on a preference. The two delete methods work only on the private directory and run on
 * AsyncTask's shared pool, so they return before any file is removed. RoomFileFilter supplies the
 * id-prefix match used for listing and deletion.
 */
package com.bralefen.gift;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bralefen.manager.PreferenceManager;
import com.bralefen.utils.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class GiftCaptureUtil {
    public static final String FU_SUFFIX = "_fu_";
    public static final String GI_SUFFIX = "_gi_";
    private static final String[] SUPPORTED_MODELS = new String[]{
            "8692-m02", "8692-A00", "8681-M02"
    };

    public static boolean isCaptureMatch(String captureId, String fileName) {
        return false;
    }

    public static boolean isFuCapture(String captureId, String fileName) {
        if (TextUtils.isEmpty(captureId) || TextUtils.isEmpty(fileName)) {
            return false;
        }
        // Uses contains, so the marker can sit anywhere in the name, unlike the startsWith check
        // in RoomFileFilter.
        return fileName.contains("capture_" + captureId + FU_SUFFIX);
    }

    public static boolean isGiftCapture(String captureId, String fileName) {
        if (TextUtils.isEmpty(captureId) || TextUtils.isEmpty(fileName)) {
            return false;
        }
        return fileName.contains("capture_" + captureId + GI_SUFFIX);
    }

    public static long parseCaptureTime(String fileName) {
        try {
            // Takes the text from the last underscore on, then strips ".jpg" and underscores. For
            // example, "capture_7_gi_12345.jpg" gives "_12345.jpg" and then 12345. A name with no
            // underscore, a null name or a non-numeric tail throws, and the method falls back to
            // the current time.
            String time = fileName.substring(fileName.lastIndexOf("_"));
            return Long.parseLong(time.replace(".jpg", "").replace("_", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return System.currentTimeMillis();
    }

    public static List<String> getCaptureFiles(Context context, String captureId) {
        List<String> result = new ArrayList<>();
        // Captures are read from the public album directory by default, or from the private
        // directory when saving to the album is off.
        String path = FileUtils.getPublicCaptureDir();
        if (!PreferenceManager.isSaveCaptureToAlbum()) {
            path = FileUtils.getCaptureDir(context);
        }
        File file = new File(path);
        if (file == null || !file.exists()) {
            // A missing directory yields an empty list, not null.
            return result;
        }
        File[] files = file.listFiles(new RoomFileFilter(captureId));
        // listFiles returns null when the path is not a readable directory, so callers still get
        // an empty list.
        if (files == null) {
            return result;
        }
        for (File tempfile : files) {
            result.add(tempfile.getAbsolutePath());
        }

        return result;
    }

    public static void deleteCaptures(Context context, final String captureKey) {
        // Only the private capture directory is scanned, whatever the album preference is.
        final String path = FileUtils.getCaptureDir(context);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(path);
                    if (file == null || !file.exists()) {
                        return;
                    }
                    File[] files = file.listFiles(new RoomFileFilter(captureKey));
                    // If listing fails, the loop throws, and the catch below logs it instead of
                    // letting the pool thread die.
                    for (File tempfile : files) {
                        FileUtils.deleteFile(tempfile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public static void deleteAllCaptures(Context context) {
        final String path = FileUtils.getCaptureDir(context);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(path);
                    if (file == null || !file.exists()) {
                        return;
                    }
                    // No filter is applied, so every entry in the private capture directory is
                    // deleted.
                    File[] files = file.listFiles();
                    for (File tempfile : files) {
                        FileUtils.deleteFile(tempfile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    static class RoomFileFilter implements FilenameFilter {
        private String prefix = "prefix_";

        public RoomFileFilter(String captureId) {
            // The trailing underscore keeps ids distinct. For example, id "7" matches
            // "capture_7_fu_1.jpg" but not "capture_71_fu_1.jpg". A null id produces the prefix
            // "capture_null_".
            prefix = "capture_" + captureId + "_";
        }

        @Override
        public boolean accept(File dir, String name) {
            if (TextUtils.isEmpty(name)) {
                return false;
            }
            return name.startsWith(prefix);
        }
    }
}
