/*
 * Names one mesh choice: a style, a sub name, a mesh and a material, plus an int isDefault flag.
 * serialInfo and deserialInfo convert an instance to and from JSON through MTJSONUtils. They
 * return null on null or rejected input and on any exception.
 */
package com.welsatix.ogre.edit;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

public class EDMeshInfo {

    private static final String TAG = "EDMeshInfo";

    /**
     * All four names start as empty strings, not null.
     */
    public String styleName = "";
    public String subName = "";
    public String meshName = "";
    public String materialName = "";
    /**
     * Defaults to 1, so a new entry is flagged as default until set otherwise.
     */
    public int isDefault = 1;

    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getMeshName() {
        return meshName;
    }

    public void setMeshName(String meshName) {
        this.meshName = meshName;
    }

    public String getMaterialName() {
        return materialName;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * Exceptions from toJson are printed and logged, then reported as a null result.
     */
    public static String serialInfo(EDMeshInfo nsEDMeshInfo) {
        if (nsEDMeshInfo == null) {
            return null;
        }

        String json = null;
        try {
            json = MTJSONUtils.toJson(nsEDMeshInfo);
        } catch (Exception e) {
            e.printStackTrace();
            json = null;
            LogDebug.e(TAG, "serialGameInfo failed");
        }

        return json;
    }

    /**
     * A null result means either MTUtils.isValidString rejected the text or fromJson threw.
     */
    public static EDMeshInfo deserialInfo(String strJson) {
        if (!MTUtils.isValidString(strJson)) {
            return null;
        }
        EDMeshInfo nsEDMeshInfo = null;

        try {
            nsEDMeshInfo = MTJSONUtils.fromJson(strJson, EDMeshInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            nsEDMeshInfo = null;
            LogDebug.e(TAG, "deserialGameInfo failed");
        }
        return nsEDMeshInfo;
    }
}
