package com.welsatix.utils;

/** An RGBA colour, each channel 0 to 1. */
public class MTColor {
    public float red;
    public float green;
    public float blue;
    public float alpha;

    public MTColor(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    public float[] toFloatArray() {
        return new float[]{red, green, blue, alpha};
    }
}
