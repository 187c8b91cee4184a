/*
 * Holds the data for one resource bundle: base path, version, checksum, a compressed flag and a
 * file list. toJson and fromJson convert it through MTJSONUtils; both catch any exception, log it,
 * and return null instead of throwing.
 */
package net.melraro.gdxImpl;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

public class RDResourceInfo {
    private static final String TAG = "RDResourceInfo";

    public String basePath = "";
    public String version = "";
    public String checksum = "";
    public boolean compressed = false;
    /**
     * setFiles stores the given list itself, and getFiles returns the live list, so callers share
     * one instance.
     */
    public List<String> files = new ArrayList<>();

    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public boolean isCompressed() {
        return compressed;
    }
    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public List<String> getFiles() {
        return files;
    }

    public void setFiles(List<String> files) {
        this.files = files;
    }

    public static String toJson(RDResourceInfo item) {
        // A null item returns null without logging.
        if (item == null)
            return null;
        String outStr = null;
        try {
            outStr = MTJSONUtils.toJson(item);
        } catch (Exception e) {
            // A serialization error also yields null, so a caller cannot tell it apart from a null
            // item.
            e.printStackTrace();
            LogDebug.e(TAG, "serialGameInfo failed");
        }
        return outStr;
    }

    /**
     * 反序列化JSON到RDResourceInfo
     *
     * @return RDResourceInfo 如果反序列化失败返回null
     */
    public static RDResourceInfo fromJson(String json) {
        // Strings that MTUtils.isValidString rejects return null before any parsing is tried.
        if (!MTUtils.isValidString(json))
            return null;

        RDResourceInfo outInfo = null;
        try {
            outInfo = MTJSONUtils.fromJson(json, RDResourceInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "deserialGameInfo failed");
        }
        return outInfo;
    }
}
