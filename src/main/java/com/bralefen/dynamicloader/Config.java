package com.bralefen.dynamicloader;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The list of downloadable files (a JSON array of FileInfoBean) from assets/dyload/config.json;
 * without that asset the list is empty and nothing is downloaded.
 */
class Config {
    static final String ASSET = "dyload/config.json";

    /** The asset's text, or an empty list when it can't be read. */
    static String readConfig(AssetManager assets) {
        try (InputStream in = assets.open(ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "[]";
        }
    }
}
