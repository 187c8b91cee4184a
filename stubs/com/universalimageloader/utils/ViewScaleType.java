// Stand-in for the repackaged Universal Image Loader utils (not served by any registry here): image size helpers.
package com.universalimageloader.utils;

public enum ViewScaleType {
    FIT_INSIDE;
}
