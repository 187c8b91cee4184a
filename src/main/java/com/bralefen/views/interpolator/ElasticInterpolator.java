/*
 * Maps an animation fraction to an elastic easing curve whose swings grow or decay exponentially.
 * The type given at construction picks the in, out or in-out form, and getInterpolation passes the
 * input to one of three private formulas. Each formula pins its endpoints to exactly 0 and 1, and
 * fills in a default period and amplitude when they are zero or too small.
 */
package com.bralefen.views.interpolator;

import android.view.animation.Interpolator;

/**
 * Elastic 弹力变换插值器
 *
 */
public class ElasticInterpolator implements Interpolator {

    private EasingType.Type type;

    private float amplitude = 0;//振幅
    private float period = 0;//周期

    /**
     * A period of 0 and an amplitude below 1 are stored as given; each formula swaps in its
     * defaults on its own local copies.
     */
    public ElasticInterpolator(EasingType.Type type, float amplitude, float period) {
        this.type = type;
        this.amplitude = amplitude;
        this.period = period;
    }

    @Override
    public float getInterpolation(float input) {
        if (type == EasingType.Type.IN) {
            return in(input, amplitude, period);
        } else if (type == EasingType.Type.OUT) {
            return out(input, amplitude, period);
        } else if (type == EasingType.Type.INOUT) {
            return inout(input, amplitude, period);
        }
        // Reached only when type is null, so the animation stays at its start value.
        return 0;
    }

    private float in(float t, float amplitude, float period) {
        // The endpoints are returned directly because the formula gives a tiny nonzero value at t
        // = 0; any input of 1 or more clamps to 1.
        if (t == 0) {
            return 0;
        }
        if (t >= 1) {
            return 1;
        }
        float s;
        if (period == 0) {
            period = 0.3f;
        }
        // Amplitudes under 1 are raised to 1, where asin(1/1) = π/2 would also give s = period /
        // 4. For larger amplitudes, s is the phase shift that makes sin(-asin(1/a)) times -a land
        // on exactly 1 at t = 1.
        if (amplitude == 0 || amplitude < 1) {
            amplitude = 1;
            s = period / 4;
        } else {
            s = (float) (period / (2 * Math.PI) * Math.asin(1 / amplitude));
        }
        // Example with amplitude 1, period 0.3 and t = 0.5: s = 0.075, t becomes -0.5 and 2^-5 =
        // 0.03125. sin(-12.04) is about 0.50, which gives about -0.016, a small dip below 0.
        return (float) -(amplitude * Math.pow(2, 10 * (t -= 1)) *
                        Math.sin((t - s) * (2 * Math.PI) / period)
        );
    }

    private float out(float t, float amplitude, float period) {
        if (t == 0) {
            return 0;
        }
        if (t >= 1) {
            return 1;
        }
        float s;
        if (period == 0) {
            period = 0.3f;
        }
        if (amplitude == 0 || amplitude < 1) {
            amplitude = 1;
            s = period / 4;
        } else {
            //asin：计算单位圆内的反正弦
            s = (float) (period / (2 * Math.PI) * Math.asin(1 / amplitude));
        }
        // This mirrors the in curve: the swing decays from t = 0, where a·sin(-asin(1/a)) = -1
        // cancels the +1, so the value starts at 0.
        return (float) (amplitude * Math.pow(2, -10 * t) *
                Math.sin((t - s) * (2 * Math.PI) / period) +1);
    }

    private float inout(float t, float amplitude, float period) {

        if (t == 0) {
            return 0;
        }
        if (t >= 1) {
            return 1;
        }
        float s;
        if (period == 0) {
            // The in-out default period is 1.5 times the single-direction default, giving 0.45.
            period = (float) (0.3F * 1.5);
        }
        if (amplitude == 0 || amplitude < 1) {
            amplitude = 1;
            s = period / 4;
        } else {
            //asin：计算单位圆内的反正弦
            s = (float) (period / (2 * Math.PI) * Math.asin(1 / amplitude));
        }
        // t is doubled, so the first half runs the in curve scaled to 0..0.5 and the second half
        // runs the out curve scaled to 0.5..1.
        if ((t *= 2) < 1) {
            return (float) (-0.5 * (amplitude * Math.pow(2, 10 * (t -= 1)) *
                    Math.sin((t - s) * (2 * Math.PI) / period)));
        }
        return (float) (amplitude * Math.pow(2, -10 * (t -= 1)) *
                Math.sin((t - s) * (2 * Math.PI) / period) * 0.5 + 1);
    }
}
