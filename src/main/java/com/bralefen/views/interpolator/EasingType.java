/*
 * Names the three easing directions: in, out and in-out.
 */
package com.bralefen.views.interpolator;

public class EasingType {

    public enum Type {
        IN,
        OUT,
        INOUT
    }

}
