package net.melraro.gdxImpl.utils;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

/**
 * Interpolation between two keyframes of a bone: a Vector3 is blended linearly and a Quaternion
 * spherically, by where the time lies between the start and end times (clamped to the two ends).
 */
public class RDBaseInterp<T> {
    private float startTime;
    private float endTime;
    private T startValue;
    private T endValue;

    public void setStart(float time, T value) {
        startTime = time;
        startValue = value;
    }

    public void setEnd(float time, T value) {
        endTime = time;
        endValue = value;
    }

    /**
     * Writes the value at time into out. Returns -1 while a keyframe is missing or the type is
     * neither Vector3 nor Quaternion, otherwise 0.
     */
    public int interpolate(float time, T out) {
        if (startValue == null || endValue == null || out == null) {
            return -1;
        }
        float alpha = endTime > startTime ? (time - startTime) / (endTime - startTime) : 1f;
        alpha = Math.max(0f, Math.min(1f, alpha));
        if (out instanceof Vector3) {
            ((Vector3) out).set((Vector3) startValue).lerp((Vector3) endValue, alpha);
        } else if (out instanceof Quaternion) {
            ((Quaternion) out).set((Quaternion) startValue).slerp((Quaternion) endValue, alpha);
        } else {
            return -1;
        }
        return 0;
    }
}
