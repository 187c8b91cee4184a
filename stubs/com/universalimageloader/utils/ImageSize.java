// Stand-in for the repackaged Universal Image Loader utils (not served by any registry here): a width and height in pixels.
package com.universalimageloader.utils;

public class ImageSize {
    final int width;
    final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
