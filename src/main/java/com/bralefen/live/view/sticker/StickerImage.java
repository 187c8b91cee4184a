/*
 * Image sticker with type code 0, built by StickerImp.create for non-text items; its capture
 * returns null.
 */
package com.bralefen.live.view.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class StickerImage extends StickerImp {
    public StickerImage() {
        super(0);
    }

    @Override
    public void onDraw(Canvas canvas) {

    }

    @Override
    public Bitmap capture() {
        return null;
    }
}
