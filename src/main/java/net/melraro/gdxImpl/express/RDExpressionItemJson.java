/*
 * A plain data record for one animated bone inside an expression description, converted to and
 * from JSON through MTJSONUtils. Each record carries the bone name, the start and end transforms
 * with their times, a position multiplier, and the style index that RDExpressionProcess uses to
 * group records into one expression object.
 */
package net.melraro.gdxImpl.express;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.ogre.edit.EDTransformInfo;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

public class RDExpressionItemJson
{
    private final static String TAG = RDExpressionItemJson.class.getSimpleName();
    public EDTransformInfo startTransform;
    public EDTransformInfo endTransform;
    /**
     * Records that share this index end up in the same RDExpressionObject and are driven by the
     * weight at this position in the incoming expression message.
     */
    public int styleIdx = 0;
    /**
     * These default key-frame times, 0 and 1, are set at construction and are passed to the bone
     * interpolators unless they are replaced.
     */
    public float startTime = 0.0f;
    public float endTime = 1.0f;
    public String boneName;
    /**
     * Multiplies only the start and end positions in RDExpressionBone.addBone; a value of 1 leaves
     * them as given.
     */
    public float scale = 1.0f;

    public RDExpressionItemJson()
    {

    }

    public EDTransformInfo getStartTransform() {
        return startTransform;
    }

    public void setStartTransform(EDTransformInfo startTransform) {
        this.startTransform = startTransform;
    }

    public EDTransformInfo getEndTransform() {
        return endTransform;
    }

    public void setEndTransform(EDTransformInfo endTransform) {
        this.endTransform = endTransform;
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

    public int getStyleIdx() {
        return styleIdx;
    }

    public void setStyleIdx(int styleIdx) {
        this.styleIdx = styleIdx;
    }

    public String getBoneName() {
        return boneName;
    }

    public void setBoneName(String boneName) {
        this.boneName = boneName;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Returns null both for a null argument and when serialization throws; the exception is
     * printed and logged, never rethrown.
     */
    public static String toJsonString(RDExpressionItemJson emojiSprite) {
        if(emojiSprite == null) {
            return null;
        }
        String string = null;
        try {
            string = MTJSONUtils.toJson(emojiSprite);
        }
        catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "serialGameInfo failed");
        }
        return string;
    }

    /**
     * Returns null when MTUtils.isValidString rejects the input or when parsing throws, so callers
     * only need to test for null.
     */
    public static RDExpressionItemJson fromJsonString(String jsonstr) {
        if(!MTUtils.isValidString(jsonstr)) {
            return null;
        }
        RDExpressionItemJson cpgameInfo = null;
        try {
            cpgameInfo = MTJSONUtils.fromJson(jsonstr, RDExpressionItemJson.class);
        }
        catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "deserialGameInfo failed");
        }
        return  cpgameInfo;
    }
}
