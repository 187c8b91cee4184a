package com.qihoo.livecloud.faceu;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Plain stand-in for the live-cloud SDK's face-effect resource manager (part of its effect
 * renderer, not rebuilt): a resource folder is taken when it holds PNG frames, and their count
 * is the cache size.
 */
public class QHVCEffectManager {
    private String mResourcePath;
    private int mPngTotalNum;

    public void setResourcePath(String path) {
        mResourcePath = path;
    }

    public int parseLocalConfig(String path) {
        mResourcePath = path;
        File[] pngs = new File(path).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".png");
            }
        });
        mPngTotalNum = pngs == null ? 0 : pngs.length;
        return mPngTotalNum > 0 ? 0 : -1;
    }

    public int parseLocalConfigByResourcePath(String path) {
        return parseLocalConfig(path);
    }

    public int GetPngTotalNum() {
        return mPngTotalNum;
    }

    public void clear() {
        mResourcePath = null;
        mPngTotalNum = 0;
    }
}
