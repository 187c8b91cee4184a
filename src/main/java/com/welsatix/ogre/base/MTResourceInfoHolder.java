/*
 * Collects MTResourceInfo entries in one list with its own version string and moves the whole
 * collection to and from JSON. Entries are appended through addResInfo(MTResourceInfo); the (id,
 * path) overload and set both route through it. checkExist searches the list by path. setResinfos
 * can replace the list with any reference, including null, after which adds return -21 and
 * checkExist returns false.
 */
package com.welsatix.ogre.base;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;

import java.util.ArrayList;
import java.util.List;

public class MTResourceInfoHolder {
    /**
     * The log tag differs from the class name, so failures from this class are logged under this
     * tag.
     */
    private static final String TAG = "MTGestureResourceInfo";

    public String version = "1.0";
    public List<MTResourceInfo> resinfos = new ArrayList<MTResourceInfo>();

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<MTResourceInfo> getResinfos() {
        return resinfos;
    }

    public void setResinfos(List<MTResourceInfo> resinfos) {
        this.resinfos = resinfos;
    }

    /**
     * Returns 0 after appending, and -21 when either the list or the entry is null. Duplicates are
     * appended as-is; checkExist is the way to test for a path before adding.
     */
    public int addResInfo(MTResourceInfo info) {
        if(resinfos != null && info != null) {
            resinfos.add(info);
            return 0;
        }
        return -21;
    }

    public int addResInfo(String id, String path){
        MTResourceInfo info = new MTResourceInfo(id, path);
        return addResInfo(info);
    }

    /**
     * Linear scan comparing path with equals. Entries whose path is null are skipped. A null
     * argument never equals a non-null path, so it returns false.
     */
    public boolean checkExist(String path){
        if (resinfos != null) {
            for (MTResourceInfo info : resinfos) {
                if (info.path != null && info.path.equals(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Appends rather than replaces: each entry of holder goes after the existing ones as the same
     * MTResourceInfo object. Returns 0 even when nothing was copied.
     */
    public int set(MTResourceInfoHolder holder) {
        if(resinfos != null && holder != null) {
            for (MTResourceInfo info : holder.resinfos) {
                addResInfo(info);
            }
        }
            return 0;
    }
    //serialize json
    public static String serialInfo(MTResourceInfoHolder info) {
        // Serializes the version and the full entry list. It has the same null-on-failure
        // behaviour as MTResourceInfo.serialInfo.
        if(info == null) return null;

        String sJson = null;
        try {
            sJson = MTJSONUtils.toJson(info);
        } catch (Exception e) {
            e.printStackTrace();
            MTLog.e(TAG, "serialInfo failed");
        }

        return sJson;
    }

    public static MTResourceInfoHolder deserialInfo(String sText) {
        if(!MTUtils.isValidString(sText)) return null;

        MTResourceInfoHolder info = null;
        try {
            info = MTJSONUtils.fromJson(sText, MTResourceInfoHolder.class);
        } catch (Exception e) {
            e.printStackTrace();
            MTLog.e(TAG, "deserialInfo failed");
        }
        return info;
    }
}
