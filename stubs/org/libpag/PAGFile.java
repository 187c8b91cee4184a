// Stand-in for Tencent libpag (not served by any registry here): a loaded PAG animation file; nothing decodes it here.
package org.libpag;

import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PAGFile {
    private PAGFile() {
    }

    /** The file at path, or null when there is no readable file there. */
    public static PAGFile Load(String path) {
        return path != null && new File(path).canRead() ? new PAGFile() : null;
    }

    /** The asset at fileName, or null when the app has no such asset. */
    public static PAGFile Load(AssetManager assets, String fileName) {
        try (InputStream ignored = assets.open(fileName)) {
            return new PAGFile();
        } catch (IOException e) {
            return null;
        }
    }
}
