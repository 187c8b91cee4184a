// Stand-in for the uCrop image cropping library (not served by any registry here): there is no crop screen, so start() fails the way a missing activity does.
package com.yalantis.ucrop;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.net.Uri;

public class UCrop {
    public static final int REQUEST_CROP = 69;

    private final Uri source;
    private final Uri destination;
    private float aspectX;
    private float aspectY;
    private int maxWidth;
    private int maxHeight;

    private UCrop(Uri source, Uri destination) {
        this.source = source;
        this.destination = destination;
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        aspectX = x;
        aspectY = y;
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        maxWidth = width;
        maxHeight = height;
        return this;
    }

    /** Opens the crop screen; there is none here. */
    public void start(Context context) {
        throw new ActivityNotFoundException("no crop screen for " + source + " -> " + destination);
    }
}
