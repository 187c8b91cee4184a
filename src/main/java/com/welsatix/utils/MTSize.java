package com.welsatix.utils;

/** Integer width and height. */
public class MTSize implements Cloneable {
    public int mWidth;
    public int mHeight;

    public MTSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void set(MTSize other) {
        mWidth = other.mWidth;
        mHeight = other.mHeight;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MTSize)) {
            return false;
        }
        MTSize other = (MTSize) obj;
        return mWidth == other.mWidth && mHeight == other.mHeight;
    }

    @Override
    public int hashCode() {
        return mWidth * 31 + mHeight;
    }

    @Override
    public MTSize clone() {
        return new MTSize(mWidth, mHeight);
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }
}
