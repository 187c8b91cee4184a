/*
 * Describes one item attached to a named bone: an id, bone and sprite names, animation settings
 * held as int flags, a transition time, and optional scale, position and orientaion sub-objects.
 * An instance is filled through public fields or setters. serialInfo turns it into JSON and
 * deserialInfo rebuilds it from JSON, both through MTJSONUtils and both returning null on bad
 * input or failure. scale and position are EDVectorXYZInfo objects held inside this one rather
 * than stored separately.
 */
package com.welsatix.ogre.edit;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

public class EDAttachmentInfo {

    private static final String TAG = "EDAttachmentInfo";

    public int uniqueId = 0;
    public String boneName = "";
    public String spriteName = "";
    public int isAnimate = 0;
    public String animateName = "";
    /**
     * The only animation flag that defaults to 1; isAnimate and isSupportTwoAnimate start at 0.
     */
    public int isLoop = 1;
    public int isSupportTwoAnimate = 0;
    /**
     * The field name starts with a capital letter. setTwoAnimateTransTime assigns it without
     * "this." because its parameter name differs in case.
     */
    public float TwoAnimateTransTime = 0;

    /**
     * scale, position and orientaion all start null, and their getters return null until set, so
     * consumers must check before reading components.
     */
    public EDVectorXYZInfo scale = null;

    public EDVectorXYZInfo position = null;

    public EDQuaternionInfo orientaion = null;

    public int getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getBoneName() {
        return boneName;
    }

    public void setBoneName(String boneName) {
        this.boneName = boneName;
    }

    public String getSpriteName() {
        return spriteName;
    }

    public void setSpriteName(String spriteName) {
        this.spriteName = spriteName;
    }

    public int getIsAnimate() {
        return isAnimate;
    }

    public void setIsAnimate(int isAnimate) {
        this.isAnimate = isAnimate;
    }

    public String getAnimateName() {
        return animateName;
    }

    public void setAnimateName(String animateName) {
        this.animateName = animateName;
    }

    public int getIsLoop() {
        return isLoop;
    }

    public void setIsLoop(int isLoop) {
        this.isLoop = isLoop;
    }

    public int getIsSupportTwoAnimate() {
        return isSupportTwoAnimate;
    }

    public void setIsSupportTwoAnimate(int isSupportTwoAnimate) {
        this.isSupportTwoAnimate = isSupportTwoAnimate;
    }

    public float getTwoAnimateTransTime() {
        return TwoAnimateTransTime;
    }

    public void setTwoAnimateTransTime(float twoAnimateTransTime) {
        TwoAnimateTransTime = twoAnimateTransTime;
    }

    public EDVectorXYZInfo getScale() {
        return scale;
    }

    public void setScale(EDVectorXYZInfo scale) {
        this.scale = scale;
    }

    public EDVectorXYZInfo getPosition() {
        return position;
    }

    public void setPosition(EDVectorXYZInfo position) {
        this.position = position;
    }

    public EDQuaternionInfo getOrientaion() {
        return orientaion;
    }

    public void setOrientaion(EDQuaternionInfo orientaion) {
        this.orientaion = orientaion;
    }

    /**
     * A null argument returns null without calling MTJSONUtils. Any exception from toJson is
     * printed, logged under TAG and reported as a null result.
     */
    public static String serialInfo(EDAttachmentInfo nsEDAttachmentInfo) {
        if (nsEDAttachmentInfo == null) {
            return null;
        }

        String json = null;
        try {
            json = MTJSONUtils.toJson(nsEDAttachmentInfo);
        } catch (Exception e) {
            e.printStackTrace();
            json = null;
            LogDebug.e(TAG, "serialGameInfo failed");
        }

        return json;
    }

    /**
     * Returns null when MTUtils.isValidString rejects the text or when MTJSONUtils.fromJson
     * throws. Otherwise it returns the parsed instance with its nested objects.
     */
    public static EDAttachmentInfo deserialInfo(String strJson) {
        if (!MTUtils.isValidString(strJson)) {
            return null;
        }
        EDAttachmentInfo nsEDAttachmentInfo = null;

        try {
            nsEDAttachmentInfo = MTJSONUtils.fromJson(strJson, EDAttachmentInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            nsEDAttachmentInfo = null;
            LogDebug.e(TAG, "deserialGameInfo failed");
        }
        return nsEDAttachmentInfo;
    }
}
