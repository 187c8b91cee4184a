package com.bralefen.lashou.ninepatch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes a stretchable drawable from a downloaded nine-patch PNG. A bitmap that already carries a
 * compiled chunk uses it; a raw .9.png keeps its 1-pixel black border, which is read here (top and
 * left: stretch areas, bottom and right: content padding) and cut off. Any other bitmap is drawn as
 * it is.
 */
public class NinePatchChunk {
    private static final int NO_COLOR = 0x00000001;
    private static final int BLACK = 0xFF000000;

    public static Drawable createDrawable(Context context, Bitmap bitmap, String srcName) {
        byte[] compiled = bitmap.getNinePatchChunk();
        if (compiled != null && NinePatch.isNinePatchChunk(compiled)) {
            return new NinePatchDrawable(context.getResources(), bitmap, compiled, new Rect(), srcName);
        }
        if (!isRawNinePatch(bitmap)) {
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        int width = bitmap.getWidth() - 2;
        int height = bitmap.getHeight() - 2;
        int[] top = new int[width];
        int[] bottom = new int[width];
        int[] left = new int[height];
        int[] right = new int[height];
        bitmap.getPixels(top, 0, width, 1, 0, width, 1);
        bitmap.getPixels(bottom, 0, width, 1, bitmap.getHeight() - 1, width, 1);
        bitmap.getPixels(left, 0, 1, 0, 1, 1, height);
        bitmap.getPixels(right, 0, 1, bitmap.getWidth() - 1, 1, 1, height);
        List<Integer> xDivs = blackRuns(top);
        List<Integer> yDivs = blackRuns(left);
        Rect padding = padding(blackRuns(bottom), width, blackRuns(right), height);
        Bitmap content = Bitmap.createBitmap(bitmap, 1, 1, width, height);
        byte[] chunk = serialize(xDivs, yDivs, padding);
        return new NinePatchDrawable(context.getResources(), content, chunk, padding, srcName);
    }

    /** True when the corners are clear and the border holds only clear or black pixels. */
    private static boolean isRawNinePatch(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w < 3 || h < 3) {
            return false;
        }
        int[] edge = new int[Math.max(w, h)];
        boolean sawBlack = false;
        for (int side = 0; side < 4; side++) {
            int count = side < 2 ? w : h;
            if (side == 0) bitmap.getPixels(edge, 0, w, 0, 0, w, 1);
            if (side == 1) bitmap.getPixels(edge, 0, w, 0, h - 1, w, 1);
            if (side == 2) bitmap.getPixels(edge, 0, 1, 0, 0, 1, h);
            if (side == 3) bitmap.getPixels(edge, 0, 1, w - 1, 0, 1, h);
            if (edge[0] != 0 || edge[count - 1] != 0) {
                return false;
            }
            for (int i = 0; i < count; i++) {
                if (edge[i] == BLACK) {
                    sawBlack = true;
                } else if (edge[i] != 0) {
                    return false;
                }
            }
        }
        return sawBlack;
    }

    /** Start and end (exclusive) of each run of black pixels. */
    private static List<Integer> blackRuns(int[] pixels) {
        List<Integer> divs = new ArrayList<>();
        boolean inRun = false;
        for (int i = 0; i < pixels.length; i++) {
            boolean black = pixels[i] == BLACK;
            if (black != inRun) {
                divs.add(i);
                inRun = black;
            }
        }
        if (inRun) {
            divs.add(pixels.length);
        }
        return divs;
    }

    private static Rect padding(List<Integer> xRuns, int width, List<Integer> yRuns, int height) {
        Rect rect = new Rect();
        if (!xRuns.isEmpty()) {
            rect.left = xRuns.get(0);
            rect.right = width - xRuns.get(xRuns.size() - 1);
        }
        if (!yRuns.isEmpty()) {
            rect.top = yRuns.get(0);
            rect.bottom = height - yRuns.get(yRuns.size() - 1);
        }
        return rect;
    }

    /** The chunk in the layout NinePatch reads (Res_png_9patch, serialized form). */
    private static byte[] serialize(List<Integer> xDivs, List<Integer> yDivs, Rect padding) {
        int numColors = (xDivs.size() + 1) * (yDivs.size() + 1);
        ByteBuffer buffer = ByteBuffer.allocate(32 + 4 * (xDivs.size() + yDivs.size() + numColors))
                .order(ByteOrder.nativeOrder());
        buffer.put((byte) 1);
        buffer.put((byte) xDivs.size());
        buffer.put((byte) yDivs.size());
        buffer.put((byte) numColors);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(padding.left);
        buffer.putInt(padding.right);
        buffer.putInt(padding.top);
        buffer.putInt(padding.bottom);
        buffer.putInt(0);
        for (int x : xDivs) {
            buffer.putInt(x);
        }
        for (int y : yDivs) {
            buffer.putInt(y);
        }
        for (int i = 0; i < numColors; i++) {
            buffer.putInt(NO_COLOR);
        }
        return buffer.array();
    }
}
