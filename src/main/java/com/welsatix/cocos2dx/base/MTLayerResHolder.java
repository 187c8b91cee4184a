/*
 * Holds a list of layer resource infos together with version, start and end times, a display ratio
 * and a draft file name. It supports merging from another holder (add), replacing from one (set),
 * a deep copy (clone) and JSON conversion through MTJSONUtils. Log lines from this class use the
 * tag "MTMagicPropBean".
 */
package com.welsatix.cocos2dx.base;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;

import java.util.ArrayList;
import java.util.List;

public class MTLayerResHolder {
    private static final String TAG = "MTMagicPropBean";
    
    public String version = "1.1";
    public long startTime = 0;
    public long endTime = 0;
    public float displayRatio = 1.0f;
    public String draftfile = "";

    public List<MTLayerResourceInfo> resbeans = new ArrayList<>();



    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDraftfile() {
        return draftfile;
    }

    public void setDraftfile(String draftfile) {
        this.draftfile = draftfile;
    }

    public List<MTLayerResourceInfo> getResbeans() {
        return resbeans;
    }

    public void setResbeans(List<MTLayerResourceInfo> resbeans) {
        this.resbeans = resbeans;
    }

    /**
     * Clears the list and then reuses add, so afterwards the list holds only inst's entries,
     * shared by reference. A null inst throws inside add after the list has already been cleared.
     */
    public int set(MTLayerResHolder inst) {
        resbeans.clear();
        return add(inst);
    }

    /**
     * Overwrites every scalar field with inst's values and appends inst's entries by reference,
     * with duplicates allowed. For example, a holder with 2 entries given an inst with 3 ends with
     * 5 entries and inst's version and times.
     */
    public int add(MTLayerResHolder inst) {
        this.version = inst.version;
        this.startTime = inst.startTime;
        this.endTime = inst.endTime;
        this.displayRatio = inst.displayRatio;
        this.draftfile = inst.draftfile;
        for (int i=0;i<inst.resbeans.size();i++)
            this.resbeans.add(inst.resbeans.get(i));
        return 0;
    }


    /**
     * Unlike add, this copies each list entry through MTLayerResourceInfo.clone, so the copy's
     * list does not share entry objects with this holder.
     */
    public MTLayerResHolder clone() {
        MTLayerResHolder result = new MTLayerResHolder();
        result.version = version;
        result.startTime = startTime;
        result.endTime = endTime;
        result.displayRatio = displayRatio;
        result.draftfile = draftfile;
        for (MTLayerResourceInfo task : resbeans) {
            result.resbeans.add(task.clone());
        }
        return result;
    }

    /**
     * A null input returns null. A serialisation exception is caught and logged, and also returns
     * null.
     */
    public static String serialInfo(MTLayerResHolder info) {
        if (info == null)
            return null;

        String jsonFile = null;
        try {
            jsonFile = MTJSONUtils.toJson(info);
        } catch (Exception e) {
            e.printStackTrace();
            MTLog.e(TAG,"serialInfo failed");
        }
        return jsonFile;
    }

    /**
     * An invalid string returns null before any parsing. A parse exception is caught and logged,
     * and also returns null.
     */
    public static MTLayerResHolder deserialInfo(String info) {
        if (!MTUtils.isValidString(info))
            return null;

        MTLayerResHolder outObj = null;
        try {
            outObj = MTJSONUtils.fromJson(info,MTLayerResHolder.class);
        } catch (Exception e) {
            e.printStackTrace();
            MTLog.e(TAG,"deserialInfo failed");
        }
        return outObj;
    }
}
