package com.utils.array;

/**
 * One frame buffer of a {@link ByteInfoArray}: the bytes, when the frame was taken, how it is
 * rotated and, when there is one, its texture matrix.
 */
public class ByteInfo {
    public byte[] data;
    public long start_time;
    public int nImgRotate;
    public boolean hasMatrix;
    public float[] matrix = new float[16];

    public ByteInfo(int size) {
        data = new byte[size];
    }
}
