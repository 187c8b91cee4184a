/*
 * Holds a translation and a rotation in a form that can be stored as JSON, and moves them to and
 * from libGDX Vector3, Quaternion and Matrix4 objects. setFromMatrix fills both parts from a
 * matrix, creating either holder on first use. copyTranslation and copyRotation write into objects
 * the caller owns. toJson and fromJson wrap MTJSONUtils and turn any failure into a logged null.
 */
package net.melraro.physical;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

public class PTTransformJson{
    private static final String TAG = "PTTransformJson";

    public PTVector3Json translation;
    public PTQuaternionJson rotation;

    public PTVector3Json getTranslation() {
        return translation;
    }

    /**
     * Writes into the caller's vector instead of allocating one; if translation is null the vector
     * keeps whatever values it already had.
     */
    public void copyTranslation(Vector3 vector) {
        if (translation != null) {
            vector.x = translation.x;
            vector.y = translation.y;
            vector.z = translation.z;
        }
    }

    /**
     * Maps rotX, rotY, rotZ and rotW onto x, y, z and w; if rotation is null the caller's
     * quaternion is left unchanged.
     */
    public void copyRotation(Quaternion quaternion) {
        if (rotation != null) {
            quaternion.x = rotation.rotX;
            quaternion.y = rotation.rotY;
            quaternion.z = rotation.rotZ;
            quaternion.w = rotation.rotW;
        }
    }

    public void setTranslation(PTVector3Json translation) {
        this.translation = translation;
    }

    public PTQuaternionJson getRotation() {
        return rotation;
    }

    public void setRotation(PTQuaternionJson rotation) {
        this.rotation = rotation;
    }

    /**
     * A null matrix is ignored. Existing translation and rotation holders are reused and
     * overwritten, and missing ones are created.
     */
    public void setFromMatrix(Matrix4 matrix) {
        if (matrix != null) {
            Vector3 pos = new Vector3();
            matrix.getTranslation(pos);
            if (translation == null) {
                translation = new PTVector3Json();
            }
            this.translation.copyFrom(pos);

            Quaternion quaternion = new Quaternion();
            // Passing true normalizes the matrix axes first, so a matrix scaled by 2 still yields
            // a unit quaternion.
            matrix.getRotation(quaternion, true);
            if (rotation == null) {
                rotation = new PTQuaternionJson();
            }
            rotation.copyFrom(quaternion);
        }
    }


    /**
     * A null argument and a failed serialization both return null, so callers cannot tell the two
     * cases apart.
     */
    public static String toJson(PTTransformJson gameInfo) {
        if (gameInfo == null) {
            return null;
        }
        String json = null;
        try {
            json = MTJSONUtils.toJson(gameInfo);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "serialGameInfo failed");
        }
        return json;
    }



    /**
     * Input that MTUtils.isValidString rejects returns null without parsing, and so does a parse
     * that throws.
     */
    public static PTTransformJson fromJson(String json) {
        if (!MTUtils.isValidString(json)) {
            return null;
        }
        PTTransformJson gameInfo;
        try {
            gameInfo = MTJSONUtils.fromJson(json, PTTransformJson.class);
        } catch (Exception e) {
            e.printStackTrace();
            gameInfo = null;
            LogDebug.e(TAG, "deserialGameInfo failed");
        }
        return gameInfo;
    }
}
