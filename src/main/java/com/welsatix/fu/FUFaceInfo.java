/*
 * Container for all faces found in one frame, with a version string and an aspect ratio, converted
 * to and from a string by MTJSONUtils. getInnerFaceInfo resets it and adds one FUFaceData per
 * tracked face, and serialInfo turns it into the string the detector caches.
 */
package com.welsatix.fu;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;

import java.util.ArrayList;
import java.util.List;

public class FUFaceInfo
{
    public String                 version     = "1.0.0";
    public float                  aspect_ratio = 16.0f / 9;
    public List<FUFaceData> face_datas = new ArrayList<>();

    private static final String TAG = "FUFaceInfo";

    public float getAspect_ratio() {
        return this.aspect_ratio;
    }

    public List<FUFaceData> getFace_datas() {
        return this.face_datas;
    }

    public void setAspect_ratio(float aspectRatio) {
    }

    public void setFace_datas(List<FUFaceData> data) {
    }

    /**
     * Null entries are skipped, so the list holds only real face data.
     */
    public void addFaceData(FUFaceData faceData) {
        if(faceData != null) {
            this.face_datas.add(faceData);
        }
    }

    /**
     * Restores the 16:9 default and empties the list; the list object itself is kept.
     */
    public void reset()
    {
        this.aspect_ratio = 16.0f / 9.0f;
        this.face_datas.clear();
    }

    /**
     * Returns null for null input, an empty face list, or a failed conversion.
     */
    static public String serialInfo(FUFaceInfo info){
        String jsonStr = null;

        if(info == null || info.face_datas.size() <= 0 ){
             return jsonStr;
        }

        try {
            jsonStr = MTJSONUtils.toJson(info);
        } catch (Exception e) {
            e.printStackTrace();
            MTLog.e(TAG, "serialInfo failed");
        }

        return jsonStr;
    }

    /**
     * Returns null for an invalid string or a failed parse.
     */
    static public FUFaceInfo deserialInfo(String jsonStr){
        FUFaceInfo faceInfo = null;

        if(!MTUtils.isValidString(jsonStr)){
            return faceInfo;
        }

        try {
            faceInfo = MTJSONUtils.fromJson(jsonStr, FUFaceInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            MTLog.e(TAG, "deserialInfo failed");
        }

        return faceInfo;
    }
}
