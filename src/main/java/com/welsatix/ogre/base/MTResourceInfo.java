/*
 * Holds one resource entry and converts it to and from JSON through MTJSONUtils. An entry is
 * either an id with a file path, or an id with an animation type, animation file and animation
 * list, and it also carries a quota and a start/end time. The fields are public and also have
 * getter/setter pairs, so both reach the same values. Both static converters catch exceptions, log
 * them and return null, so callers check for null instead of catching.
 */
package com.welsatix.ogre.base;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;

public class MTResourceInfo {
    private static final String TAG = "MTResourceInfo";

    /**
     * Values for type. The path-based constructor leaves type at MT_RES_TYPE_NONE (0).
     */
    public static final int MT_RES_TYPE_NONE 	= 0;
    public static final int MT_RES_TYPE_PIC 	= 1;
    public static final int MT_RES_TYPE_ANIMAP	= 2;
    public static final int MT_RES_TYPE_ANIM 	= 3;

    /**
     * Starts as "1.1" on every instance; neither constructor changes it.
     */
    public String version = "1.1";

    public String id = "";
    public String path = "";
    public int type = MT_RES_TYPE_NONE;
    public String animfile = "";
    public String animlist = "";
    public int quota = 0;

    public float startTime = 0.0f;
    public float endTime = 0.0f;

    /**
     * Builds an animation-style entry. path stays "", and quota, startTime and endTime stay 0.
     */
    public MTResourceInfo(String id, int type, String animfile, String animlist){
        this.id = id;
        this.type = type;
        this.animfile = animfile;
        this.animlist = animlist;
    }
    /**
     * Builds a path-only entry, as MTResourceInfoHolder.addResInfo(id, path) does. type stays
     * MT_RES_TYPE_NONE and the animation fields stay "".
     */
    public MTResourceInfo(String id, String path){
        this.id = id;
        this.path = path;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAnimfile() {
        return animfile;
    }

    public void setAnimfile(String animfile) {
        this.animfile = animfile;
    }

    public String getAnimlist() {
        return animlist;
    }

    public void setAnimlist(String animlist) {
        this.animlist = animlist;
    }

    public int getQuota() {
        return quota;
    }

    public void setQuota(int quota) {
        this.quota = quota;
    }

    public float getStartTime() {
        return startTime;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }

    //serialize json
    public static String serialInfo(MTResourceInfo info) {
        // Returns null both for null input and when MTJSONUtils.toJson throws, so the caller
        // cannot tell the two cases apart.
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

    public static MTResourceInfo deserialInfo(String sText) {
        // Text rejected by MTUtils.isValidString returns null without parsing. A parse exception
        // is printed and logged, and also yields null.
        if(!MTUtils.isValidString(sText)) return null;

        MTResourceInfo info = null;
        try {
            info = MTJSONUtils.fromJson(sText, MTResourceInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            MTLog.e(TAG, "deserialInfo failed");
        }
        return info;
    }


}
