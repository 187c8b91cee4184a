package com.bralefen.yuewan.level;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes a nine-patch drawable of a plain bitmap downloaded at run time: the stretchable columns and rows are given
 * as regions centred in the bitmap, the rest keeps its size.
 */
public class NinePatchBuilder {

    private static final int NO_COLOR = 0x00000001;
    private final Resources resources;
    private final Bitmap bitmap;
    private final List<Integer> xDivs = new ArrayList<>();
    private final List<Integer> yDivs = new ArrayList<>();

    public NinePatchBuilder(Resources resources, Bitmap bitmap) {
        this.resources = resources;
        this.bitmap = bitmap;
    }

    /** A stretchable column of the given width in the middle of the bitmap. */
    public NinePatchBuilder addXCenteredRegion(int width) {
        int start = (bitmap.getWidth() - width) / 2;
        xDivs.add(start);
        xDivs.add(start + width);
        return this;
    }

    /** A stretchable row of the given height in the middle of the bitmap. */
    public NinePatchBuilder addYCenteredRegion(int height) {
        int start = (bitmap.getHeight() - height) / 2;
        yDivs.add(start);
        yDivs.add(start + height);
        return this;
    }

    public NinePatchDrawable build() {
        int colors = (xDivs.size() + 1) * (yDivs.size() + 1);
        // The chunk layout Android reads: a header, padding, the divs and the colour of each patch.
        ByteBuffer chunk = ByteBuffer.allocate(32 + 4 * (4 + xDivs.size() + yDivs.size() + colors)).order(ByteOrder.nativeOrder());
        chunk.put((byte) 1);
        chunk.put((byte) xDivs.size());
        chunk.put((byte) yDivs.size());
        chunk.put((byte) colors);
        chunk.putInt(0);
        chunk.putInt(0);
        for (int i = 0; i < 4; i++) {
            chunk.putInt(0);
        }
        chunk.putInt(0);
        for (int x : xDivs) {
            chunk.putInt(x);
        }
        for (int y : yDivs) {
            chunk.putInt(y);
        }
        for (int i = 0; i < colors; i++) {
            chunk.putInt(NO_COLOR);
        }
        return new NinePatchDrawable(resources, bitmap, chunk.array(), new Rect(), null);
    }
}
