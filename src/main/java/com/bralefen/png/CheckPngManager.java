/*
 * Makes sure an unpacked PNG sequence pack exists under a root directory and matches its config.
 * updatePngPack normalises the paths first. When the pack folder exists and checking is enabled,
 * it asks verifyPngFiles to compare each texture folder against the frame counts in the config
 * JSON, and getConfigFolderName picks which config name to use. If the pack is not confirmed
 * valid, the folder is deleted and the zipped asset is copied, unzipped into the root and removed.
 * All methods synchronize on the class, so they run one at a time across threads.
 */
package com.bralefen.png;

import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.env.AppEnvLite;
import com.bralefen.live.hd.FaceuObject;
import com.bralefen.utils.FileUtilsLite;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

public class CheckPngManager {
    public static synchronized boolean hasPngFiles(String dir) {
        if (!TextUtils.isEmpty(dir)) {
            File pngDir = new File(dir);
            if (pngDir.exists() && pngDir.isDirectory()) {
                File[] pngs = pngDir.listFiles();
                // Needs at least two entries, so a directory holding a single file counts as
                // having no PNGs. An unreadable directory, where listFiles gives null, also counts
                // as having none.
                return pngs != null && pngs.length > 1;
            }
        }

        return false;
    }

    public static synchronized boolean verifyPngFiles(String dir, String configFile) {
        if (TextUtils.isEmpty(dir)) {
            return false;
        }
        if (TextUtils.isEmpty(configFile)) {
            return false;
        }
        File file = new File(configFile);
        if (!file.isFile()) {
            return false;
        }
        StringBuffer contents = new StringBuffer("");
        try {
            FileInputStream fileInputStream = new FileInputStream(configFile);
            InputStreamReader inputStreamReader = null;
            inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader in = new BufferedReader(inputStreamReader);
            String str = "";
            while ((str = in.readLine()) != null) {
                contents.append(str);
            }
            in.close();
            inputStreamReader.close();
            FaceuObject faceuObject = null;
            // configFile holds a JSON object whose textures list names each frame folder under dir
            // and the number of frames that folder must hold.
            faceuObject = JSONUtils.fromJson(FaceuObject.class, contents.toString());
            if (faceuObject == null || faceuObject.getTextures() == null) {
                return false;
            }
            List<FaceuObject.Texture> textures = faceuObject.getTextures();
            for (int i = 0; i < textures.size(); i ++) {
                FaceuObject.Texture texture = textures.get(i);
                if (texture == null) {
                    return false;
                }
                String folder = texture.getImageName();
                // dir is joined without a separator, so it must already end with one, as
                // updatePngPack ensures. A texture with frameCount 12 passes only if its folder
                // has 12 or more entries. A missing folder makes listFiles return null, and the
                // resulting exception lands in the catch, giving false.
                File folderFile = new File(dir + folder);
                File[] fs = folderFile.listFiles();
                if (fs.length < texture.getFrameCount()) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static synchronized boolean isSyncing() {
        return false;
    }

    /**
     * Example: rootPath "/data/pack" checks "/data/pack/configland". If that path exists the name
     * "configland" is returned; otherwise, and for an empty rootPath, the result is "config".
     */
    public static synchronized String getConfigFolderName(String rootPath) {
        if (!TextUtils.isEmpty(rootPath)) {
            String configPath = null;
            if (rootPath.endsWith(File.separator)) {
                configPath = rootPath + "configland";
            } else {
                configPath = rootPath + File.separator + "configland";
            }
            if (new File(configPath).exists()) {
                return "configland";
            }
        }

        return "config";
    }

    /**
     * 更新png，如果config文件不存在，则用assets中的压缩包重新导
     * @return false表示config文件不存在，需要重新更新，true表示不需要更新
     */
    public static synchronized boolean updatePngPack(String assetFileName, String rootPath, String folderName, boolean enable) {
        if (TextUtils.isEmpty(assetFileName)) {
            return false;
        }
        if (TextUtils.isEmpty(rootPath)) {
            return false;
        }
        if (TextUtils.isEmpty(folderName)) {
            return false;
        }
        if (!rootPath.endsWith(File.separator)) {
            rootPath = rootPath + File.separator;
        }

        File rootDir = new File(rootPath);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }

        // Stays true, forcing a re-extract, when the folder is missing, when enable is false, or
        // when verification fails.
        boolean needSync = true;
        if (!folderName.endsWith(File.separator)) {
            folderName = folderName + File.separator;
        }
        String dir = rootPath + folderName;
        File pngDir = new File(dir);
        if (pngDir.exists() && enable) {
            needSync = !verifyPngFiles(dir, dir + CheckPngManager.getConfigFolderName(dir));
        }

        if (needSync) {
            // The old folder is removed first so stale frames do not survive. The zip is deleted
            // only after a successful unzip, so a failed unzip leaves it in rootPath.
            FileUtilsLite.deleteFile(dir);
            boolean copied = FileUtilsLite.copyAssetToFile(AppEnvLite.getAppContext(), assetFileName, rootPath + assetFileName);
            if (copied) {
                boolean unzip = FileUtilsLite.unzip(rootPath + assetFileName, rootPath);
                if (unzip) {
                    FileUtilsLite.deleteFile(rootPath + assetFileName);
                }
            }
        }
        // Returns false even when re-extraction succeeded, so callers only learn whether the
        // existing pack was already valid.
        return !needSync;
    }
}
