package com.welsatix.utils;

/** Float width and height. */
public class MTSizeF {
    public float mWidth;
    public float mHeight;

    public MTSizeF(float width, float height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }
}
