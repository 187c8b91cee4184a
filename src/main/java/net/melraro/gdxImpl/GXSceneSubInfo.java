/*
 * Holds one model's config.json settings: picker and physics switches, the transform, the display
 * and debug modes, the scene type and the face feature switches. fromJson and toJson return null
 * on empty input or on failure. GLTFContext parses one per model folder, hands it to the
 * entity-update callback and then to RDEntity.loadSceneConfig, and reads sceneType and transform
 * itself.
 */
package net.melraro.gdxImpl;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.ogre.edit.EDTransformInfo;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

public class GXSceneSubInfo{

    private static final String TAG="GXSceneSubInfo";

    /**
     * GLTFContext checks only for the camera type, so this value and any other value are handled
     * as plain models.
     */
    public static final String SCENE_MODEL_TYPE="SCENE_MODEL";

    /**
     * When sceneType equals this value (the comparison is case-sensitive), GLTFContext takes a
     * camera from the model's node map as the scene camera.
     */
    public static final String SCENE_CAMERA_TYPE="SCENE_CAMERA";

    //scene picker enabled
    public boolean pickerEnabled= false;
    //scene cast physical enabled
    public boolean castPhysical=false;
    //scene element transform
    public EDTransformInfo transform;
    //using color friendly mode
    public boolean colorFriendly=false;
    //using physical debug mode in Gltf scene
    public boolean physicalDebug=false;
    //scene type in SCENE_MODEL_TYPE SCENE_CAMERA_TYPE
    public String sceneType= "";



    public void setColorFriendly(boolean colorFriendly) {
        this.colorFriendly = colorFriendly;
    }
    public boolean isColorFriendly() {
        return colorFriendly;
    }

    public boolean isPhysicalDebug() {
        return physicalDebug;
    }
    public void setPhysicalDebug(boolean physicalDebug) {
        this.physicalDebug =physicalDebug;
    }
    public String getSceneType() {
        return sceneType;
    }

    public void setSceneType(String scenType) {
        this.sceneType = scenType;
    }
    public boolean isPickerEnabled() {
        return pickerEnabled;
    }

    public void setPickerEnabled(boolean pickerEnabled) {
        this.pickerEnabled = pickerEnabled;
    }

    public boolean isCastPhysical() {
        return castPhysical;
    }

    public void setCastPhysical(boolean castPhysical) {
        this.castPhysical = castPhysical;
    }

    /**
     * GLTFContext reads all ten components of this for every model it loads.
     */
    public EDTransformInfo getTransform() {
        return transform;
    }

    public void setTransform(EDTransformInfo transform) {
        this.transform = transform;
    }
    /**
     * Returns null for null input, and also when serialization throws.
     */
    public static String toJson(GXSceneSubInfo gameIfno) {
        if (gameIfno==null) {
            return null;
        }
        String  tem=null;
        try {

            tem = MTJSONUtils.toJson(gameIfno);
        } catch (Exception e) {

            e.printStackTrace();
            LogDebug.e(TAG, "serialGameInfo failed");
        }
        return tem;
    }

    /**
     * Returns null both for empty input and for a parse error.
     */
    public static GXSceneSubInfo fromJson(String i_sValue) {
        if (!MTUtils.isValidString(i_sValue)) {
            return null;
        }
        GXSceneSubInfo deSerialGameInfo=null;
        try{
            deSerialGameInfo = MTJSONUtils.fromJson(i_sValue,GXSceneSubInfo.class);
        }catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "deserialGameInfo failed");
        }
        return deSerialGameInfo;
    }

    //face switches read by RDEntity.loadSceneConfig
    public boolean enableIdentityFix = false;
    public boolean enableFacemesh = false;
    public boolean enableMorph = false;
    public boolean enableTextureAnim = false;

    public boolean isEnableIdentityFix() {
        return enableIdentityFix;
    }
    public boolean isEnableFacemesh() {
        return enableFacemesh;
    }
    public boolean isEnableMorph() {
        return enableMorph;
    }
    public boolean isEnableTextureAnim() {
        return enableTextureAnim;
    }
}
