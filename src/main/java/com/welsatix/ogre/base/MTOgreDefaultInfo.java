/*
 * Holds a layer's default setup and converts it to and from JSON through MTJSONUtils: version,
 * sensor-quaternion flag, thumbnail sequence, PBR profile, frame gap, scene items, story unit,
 * position, colour fade, duration, scene text and base resource path. Only the scalar fields,
 * version and SceneItemSet have initial values. thumbnail, StoryUnit, position, colorFade, mtscene
 * and BaseRes start null and stay so until assigned. serialInfo and deserialInfo turn every
 * failure into null, so callers check for null.
 */
package com.welsatix.ogre.base;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.ogre.edit.EDSceneItemInfo;
import com.welsatix.ogre.edit.SEStoryUnitInfo;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

public class MTOgreDefaultInfo {

    /**
     * Same fields and zero defaults as the colour fade type in the skeletal gift info, but a
     * separate class, so values move between the two only by copying fields.
     */
    public static class MTColorFadeInfo {
        public float getDuration() {
            return duration;
        }

        public void setDuration(float duration) {
            this.duration = duration;
        }

        public float getFadeIn() {
            return fadeIn;
        }


        public void setFadeIn(float fadeIn) {
            this.fadeIn = fadeIn;
        }

        public float getFadeOut() {
            return fadeOut;
        }

        public void setFadeOut(float fadeOut) {
            this.fadeOut = fadeOut;
        }

        public float duration = 0.0f;
        public float fadeIn = 0.0f;
        public float fadeOut = 0.0f;
    }

    /**
     * Placement rectangle defaulting to x=0, y=0, width=1, height=1, with no range checks.
     */
    public static class MTPosition {
        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        public float getWidth() {
            return width;
        }

        public void setWidth(float width) {
            this.width = width;
        }

        public float getHeight() {
            return height;
        }

        public void setHeight(float height) {
            this.height = height;
        }

        public float x = 0.0f;
        public float y = 0.0f;
        public float width = 1.0f;
        public float height = 1.0f;
    }
    public static class MTBaseResInfo {
        public String getResPath() {
            return ResPath;
        }

        public void setResPath(String resPath) {
            ResPath = resPath;
        }

        public String ResPath = "";
    }

    /**
     * Thumbnail sequence settings made of a path, a prefix and a start index; the strings start
     * empty and the index at 0, and nothing here builds file names from them.
     */
    public static class MTThumbnailSeq {
        public String getThumbnailPath() {
            return thumbnailPath;
        }

        public void setThumbnailPath(String thumbnailPath) {
            this.thumbnailPath = thumbnailPath;
        }

        public String thumbnailPath = "";

        public String getThumbnailPrefix() {
            return thumbnailPrefix;
        }

        public void setThumbnailPrefix(String thumbnailPrefix) {
            this.thumbnailPrefix = thumbnailPrefix;
        }

        public String thumbnailPrefix = "";

        public int getThumbnailStartIdx() {
            return thumbnailStartIdx;
        }

        public void setThumbnailStartIdx(int thumbnailStartIdx) {
            this.thumbnailStartIdx = thumbnailStartIdx;
        }

        public int thumbnailStartIdx = 0;
    }



    private static final String TAG = "MTOgreDefaultInfo";

    public String version = "1.0";

    /**
     * Stored as an int rather than a boolean; IsSensorQuaternion reads true only for exactly 1, so
     * any other value, such as 2, reads as false.
     */
    public int bSensorQuaternion = 0;

    public boolean IsSensorQuaternion() {
        return this.bSensorQuaternion == 1;
    }

    /**
     * Writes only 1 or 0, so a value set through this method reads back unchanged through
     * IsSensorQuaternion.
     */
    public void setSensorQuaternion(boolean sensorQuaternion) {
        if( sensorQuaternion ) {
            this.bSensorQuaternion = 1;
        }else {
            this.bSensorQuaternion = 0;
        }
    }

    public MTThumbnailSeq getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(MTThumbnailSeq thumbnail) {
        this.thumbnail = thumbnail;
    }

    public MTThumbnailSeq thumbnail;

    public int getPBRProfile() {
        return PBRProfile;
    }

    public void setPBRProfile(int PBRProfile) {
        this.PBRProfile = PBRProfile;
    }

    /**
     * Default profile number 6, stored without a range check.
     */
    public int PBRProfile = 6;

    public float getFrameGap() {
        return frameGap;
    }

    public void setFrameGap(float frameGap) {
        this.frameGap = frameGap;
    }

    public float frameGap = 0.0F;

    public List<EDSceneItemInfo> getSceneItemSet() {
        return SceneItemSet;
    }

    public void setSceneItemSet(List<EDSceneItemInfo> sceneItemSet) {
        SceneItemSet = sceneItemSet;
    }

    /**
     * Starts as an empty list; the setter keeps the caller's reference, so passing null makes
     * getSceneItemSet return null.
     */
    public List<EDSceneItemInfo> SceneItemSet = new ArrayList<>();

    public SEStoryUnitInfo getStoryUnit() {
        return StoryUnit;
    }

    public void setStoryUnit(SEStoryUnitInfo storyUnit) {
        StoryUnit = storyUnit;
    }

    public SEStoryUnitInfo StoryUnit;

    public MTPosition getPosition() {
        return position;
    }

    public void setPosition(MTPosition position) {
        this.position = position;
    }

    public MTPosition position;

    public MTColorFadeInfo getColorFade() {
        return colorFade;
    }

    public void setColorFade(MTColorFadeInfo colorFade) {
        this.colorFade = colorFade;
    }

    public MTColorFadeInfo colorFade;

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public float duration = 0.0f;

    /**
     * Scene text with no accessors and no initializer, so it stays null until assigned directly.
     */
    public String mtscene;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public MTBaseResInfo getBaseRes() {
        return BaseRes;
    }

    public void setBaseRes(MTBaseResInfo baseRes) {
        BaseRes = baseRes;
    }

    public MTBaseResInfo BaseRes;


    /**
     * Null input and a toJson exception both give null; only the exception is logged.
     */
    public static String serialInfo(MTOgreDefaultInfo middle) {
        if (middle == null) {
            return null;
        }

        String json = null;
        try {
            json = MTJSONUtils.toJson(middle);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "serialGameInfo failed");
        }
        return json;
    }

    /**
     * Text that MTUtils.isValidString rejects returns null without logging, while a parse
     * exception is logged and also returns null.
     */
    public static MTOgreDefaultInfo deserialInfo(String json) {
        if (!MTUtils.isValidString(json)) {
            return null;
        }

        MTOgreDefaultInfo middle = null;
        try {
            middle = MTJSONUtils.fromJson(json, MTOgreDefaultInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "deserialGameInfo failed");
            return null;
        }
        return middle;
    }

}
