/*
 * Describes a linked scene node: a scene style, an optional transform, a unique name, an id list
 * and a list of EDSceneItemInfo items, plus three private boolean flags. It is filled through
 * setters and converted to and from JSON by the static serialInfo/deserialInfo pair. Both methods
 * return null instead of throwing.
 */
package com.welsatix.ogre.edit;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

public class EDLinkNodeInfo {
    private static final String TAG = "EDLinkNodeInfo";
    public String SceneStyle = "";
    /**
     * Has no default, so it stays null until setTransform or deserialization supplies one. Callers
     * of getTransform must handle null.
     */
    public EDTransformInfo transform;
    public String UniqueName = "";
    public List<String> IdArray = new ArrayList<String>();

    /**
     * Starts empty. setSceneItemSet swaps in the caller's list rather than copying it, unlike
     * EDSceneItemInfo.setIdArray, which appends.
     */
    public List<EDSceneItemInfo> SceneItemSet = new ArrayList<EDSceneItemInfo>();

    /**
     * The three flags are private, default to false, and are reached only through their is/set
     * accessors.
     */
    private boolean animoji = false;
    private boolean ges_animo = false;
    private boolean poseTransDrive = false;

    public String getSceneStyle() {
        return SceneStyle;
    }

    public void setSceneStyle(String SceneStyle) {
        this.SceneStyle = SceneStyle;
    }

    public EDTransformInfo getTransform() {
        return transform;
    }

    public void setTransform(EDTransformInfo transform) {
        this.transform = transform;
    }

    public String getUniqueName() {
        return UniqueName;
    }

    public void setUniqueName(String UniqueName) {
        this. UniqueName =  UniqueName;
    }

    public List<String> getIdArray() {
        return IdArray;
    }

    public void setIdArray(List<String> IdArray) {
        this.IdArray = IdArray;
    }


    public List<EDSceneItemInfo> getSceneItemSet() {
        return SceneItemSet;
    }

    public void setSceneItemSet(List<EDSceneItemInfo> SceneItemSet) {
        this.SceneItemSet = SceneItemSet;
    }

    public boolean isGes_animo() {
        return ges_animo;
    }

    public void setGes_animo(boolean ges_animo) {
        this.ges_animo = ges_animo;
    }

    public boolean isPoseTransDrive() {
        return poseTransDrive;
    }

    public void setPoseTransDrive(boolean poseTransDrive) {
        this.poseTransDrive = poseTransDrive;
    }

    public boolean isAnimoji() {
        return animoji;
    }

    public void setAnimoji(boolean animoji) {
        this.animoji = animoji;
    }

    //serialize json
    public static String serialInfo(EDLinkNodeInfo info) {
        // Null input gives null output. A serializer exception is printed, logged and also turned
        // into null.
        if(info == null) return null;

        String sJson = null;
        try {
            sJson = MTJSONUtils.toJson(info);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "serialGameInfo failed");
        }

        return sJson;
    }

    public static EDLinkNodeInfo deserialInfo(String sText) {
        // Rejects text that fails MTUtils.isValidString before parsing. On a parse exception the
        // error is logged and null is returned.
        if(!MTUtils.isValidString(sText)) return null;

        EDLinkNodeInfo info = null;
        try {
            info = MTJSONUtils.fromJson(sText, EDLinkNodeInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "deserialGameInfo failed");
        }
        return info;
    }
}
