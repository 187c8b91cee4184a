/*
 * Interpolates linearly between two PointF values for Android property animation, writing into one
 * reused PointF, so each call returns the same object and the next call overwrites it.
 */
package com.bralefen.draft.evaluator;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class PointEvaluator implements TypeEvaluator {
    /**
     * Shared result object; callers that keep a result must copy it before the next evaluate.
     */
    private PointF resultPoint = new PointF();
    private float fraction;

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return interpolate(fraction,(PointF) startValue,(PointF) endValue);
    }

    public PointF interpolate(float fraction, PointF start, PointF end) {
        float x = start.x + (end.x - start.x) * fraction;
        float y = start.y + (end.y - start.y) * fraction;

        resultPoint.set(x,y);
        return resultPoint;
    }
}
