// Stand-in for Tencent libpag (not served by any registry here): PAG animation renderer; plain stand-in.
package org.libpag;

import android.content.res.AssetManager;

public class PAGFile {
    public static PAGFile Load(String a0) { return new PAGFile(); }
    public static PAGFile Load(AssetManager a0, String a1) { return new PAGFile(); }
}
