package net.melraro.physical;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.welsatix.base.MTJSONUtils;
import com.nativecore.utils.LogDebug;

/**
 * The joint between two linked rigid bodies, as the native world's buildConstraint reads it: the
 * frame size and each body's frame (translation and rotation).
 */
public class PTConstraintJson {
    private static final String TAG = "PTConstraintJson";

    public PTVector3Json frameSize;
    public PTTransformJson frameA;
    public PTTransformJson frameB;

    public void setFrameSize(Vector3 size) {
        if (frameSize == null) {
            frameSize = new PTVector3Json();
        }
        frameSize.copyFrom(size);
    }

    public void setFrames(Matrix4 matrixA, Matrix4 matrixB) {
        frameA = new PTTransformJson();
        frameA.setFromMatrix(matrixA);
        frameB = new PTTransformJson();
        frameB.setFromMatrix(matrixB);
    }

    /**
     * Returns null for null input or when serialization throws.
     */
    public static String toJson(PTConstraintJson constraint) {
        if (constraint == null) {
            return null;
        }
        String json = null;
        try {
            json = MTJSONUtils.toJson(constraint);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "serial constraint failed");
        }
        return json;
    }
}
