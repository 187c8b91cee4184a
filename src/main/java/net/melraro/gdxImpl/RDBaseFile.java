/*
 * Static helpers built on java.io.File for scene loading: checking that a path exists, joining
 * paths, reading a text file, listing a folder's files by extension, and splitting out extensions
 * and file names.
 */
package net.melraro.gdxImpl;

import com.welsatix.utils.MTFileUtils;

import java.io.File;
import java.util.ArrayList;

public class RDBaseFile {
    private static final String TAG = "RDBaseFile";

    public static boolean fileExists(String path) {
        File f = new File(path);
        return f.exists();
    }

    public static String joinPath(String fold, String file) {
        // Adds a separator only when fold lacks a trailing one, so /a plus b and /a/ plus b both
        // give /a/b.
        return fold.endsWith(File.separator) || fold.endsWith("/") ? fold + file : fold + File.separator + file;
    }

    public static String readTextFile(String i_sDir, String i_sFilename) {
        String sFilePath = joinPath(i_sDir, i_sFilename);
        return hasText(sFilePath) ? MTFileUtils.readFile(sFilePath) : "";
    }

    /**
     * Returns an empty list when the directory is missing or unreadable, since listFiles returns
     * null then. Extensions match case-insensitively, and the order follows listFiles, which is
     * unsorted.
     */
    public static ArrayList<String> listFilesByExtension(String dirPath, String ext) {
        ArrayList<String> files = new ArrayList<>();
        File dirFile = new File(dirPath);
        File[] subFiles = dirFile.listFiles();
        if (subFiles != null && subFiles.length > 0){
            for (int i = 0; i < subFiles.length; i++){
                String subFileName = subFiles[i].getName();
                String subFileExt = getExtension(subFileName);
                if (subFileExt.equalsIgnoreCase(ext)){
                    files.add(joinPath(dirPath, subFileName));
                }
            }
        }
        return files;
    }

    public static String getExtension(String path) {
        int i = path.lastIndexOf('.');
        // Takes the text after the last dot, so archive.tar.gz gives gz and a name without a dot
        // gives "".
        return i == -1 ? "" : path.substring(i + 1);
    }

    public static String getFileName(String path) {
        // Tries the platform separator first, then '/'. A bare name such as model.gltf yields ""
        // instead of itself.
        int i = path.lastIndexOf(File.separator);
        if (i == -1) {
            i = path.lastIndexOf('/');
            if (i == -1) {
                return "";
            }
        }
        return path.substring(i + 1);
    }

    public static boolean hasText(String str) {
        return str != null && !str.isEmpty();
    }
}
