/*
 * Limits the eye rotation before it reaches the free-rotate bones. constrain splits the quaternion
 * into an axis and an angle in degrees using a scratch copy, and when the axis leans toward x it
 * caps the angle and writes the result back into the caller's quaternion.
 */
package net.melraro.gdxImpl.express;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.nativecore.utils.LogDebug;

public class RDFUConstraint
{
    private final static String TAG = RDFUConstraint.class.getSimpleName();
    private final static float MAX_ANGLE = 3.0f;
    private final static float AXIS_THRESHOLD = 0.5f;
    private Quaternion rotation;

    public RDFUConstraint()
    {
        rotation = new Quaternion();
    }

    public void constrain(Quaternion quaternion) {
        //constraint angle

        rotation.set(quaternion);
        Vector3 xyz = new Vector3();
        float angle = rotation.getAxisAngle(xyz);

        // Clamping applies when |x| exceeds |y| or reaches 0.5. Angles above 180 are first moved
        // to the negative side, so 350 becomes -10; its magnitude of 10 exceeds 3, which gives a
        // -3 degree turn about the same axis.
        if(Math.abs(xyz.x) > Math.abs(xyz.y) || Math.abs(xyz.x) >= AXIS_THRESHOLD) {
            LogDebug.i(TAG, " angle2 modify " + angle + " xyz " + xyz.x + " " + xyz.y + " " + xyz.z);
            if(angle > 180f) {
                angle -= 360f;
            }
            float absAngle = Math.abs(angle);
            if(absAngle > MAX_ANGLE) {
                quaternion.set(xyz, angle < 0 ? -MAX_ANGLE : MAX_ANGLE);
            }
        } else {
            LogDebug.i(TAG, " angle2  " + angle + " xyz " + xyz.x + " " + xyz.y + " " + xyz.z);
        }
    }

}
