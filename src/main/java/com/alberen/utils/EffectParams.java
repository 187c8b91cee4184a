/*
 * Holds the effect strengths in a float array indexed by the FLAG constants, alongside a makeup
 * mode and an image rotation. Every slot starts at 0 except the ratio level, which the constructor
 * sets to 0.6.
 */
package com.alberen.utils;

public class EffectParams {

    public static final int FLAG_RATIO_LEVEL = 0;
    public static final int FLAG_SOFT_LEVEL = 1;
    public static final int FLAG_WHITE_LEVEL = 2;
    public static final int FLAG_SATURATE_LEVEL = 3;
    public static final int FLAG_CONSRAST_LEVEL = 4;
    public static final int FLAG_SL_LEVEL = 5;
    public static final int FLAG_XL_LEVEL = 6;
    public static final int FLAG_SB_LEVEL = 7;
    public static final int FLAG_EYE_LEVEL = 8;
    public static final int FLAG_CUBE_LEVEL = 9;
    public static final int FLAG_SHAPE_LEVEL = 10;
    public static final int FLAG_FLIP_X = 11;
    public static final int FLAG_FLIP_Y = 12;
    /**
     * Used as the slot count rather than as a flag: it sizes the array, so valid flags are 0 to
     * 12.
     */
    public static final int FLAG_FLIP_NUM = 13;

    public static final int FACE_POINTS = 95;

    private int makeupMode = 1;
    /**
     * The default rotation is 270.
     */
    private int imgRotate = 270;

    private float[] m_param_array = new float[FLAG_FLIP_NUM];

    public EffectParams() {
        m_param_array[FLAG_RATIO_LEVEL] = 0.6f;
    }

    public void set_makeup_mode(int mode) {
        this.makeupMode = mode;
    }

    public int get_makeup_mode() {
        return this.makeupMode;
    }

    public void set_effect_param(int flag, float param) {
        // There is no range check, so a flag outside 0..12 throws ArrayIndexOutOfBoundsException,
        // and so does the getter.
        m_param_array[flag] = param;
    }

    public float get_effect_param(int flag) {
        return m_param_array[flag];
    }

    public int getImgRotate() {
        return imgRotate;
    }

    public void setImgRotate(int imgRotate) {
        this.imgRotate = imgRotate;
    }


}
