/*
 * Turns an ARGB bitmap into a watermark and alpha-blends it into raw video frames in place.
 * updateSettings supplies the rotation and frame size. enableWaterMark then rotates the bitmap
 * against that rotation, works out its top-left corner in frame pixels and checks that it fits. It
 * converts the bitmap once into a Y plane followed by interleaved V/U bytes, plus a separate alpha
 * plane. applyWaterMark reuses those arrays and the stored corner for every frame, and does
 * nothing until an enableWaterMark call has succeeded; later settings changes do not move an
 * enabled marker.
 */
package com.bralefen.live.tools;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.qihoo.livecloud.recorder.setting.MediaSettings;
import com.qihoo.livecloud.tools.Logger;

public class LiveWaterMarker {
    private static final String TAG = "WaterMark";
    /**
     * Watermark pixels as width*height luma bytes followed by width*height/2 chroma bytes, with V
     * before U for each 2x2 block; filled by encodeYUV420SP.
     */
    private byte[] yuvData;
    /**
     * One alpha byte per watermark pixel in row order, indexed like the luma part of yuvData.
     */
    private byte[] alphaData;

    /**
     * Top-left corner and size in frame pixels after rotation; a rejected enableWaterMark call may
     * overwrite them, but applyWaterMark ignores them while enabled is false.
     */
    private int waterMarkX = 0;
    private int waterMarkY = 0;
    private int waterMarkWidth = 0;
    private int waterMarkHeight = 0;

    private float alpha = 0.0f;
    /**
     * Gate for applyWaterMark; it is set true only at the end of a fully successful
     * enableWaterMark.
     */
    private boolean enabled = false;

    /**
     * Rotation in degrees; only 0, 90, 180 and 270 let enableWaterMark succeed, and these defaults
     * hold until updateSettings is called.
     */
    private int rotate = 90;
    private int sourceWidth = 1280;
    private int sourceHeight = 720;

    /**
     * Must run before enableWaterMark, because the placement math and the bounds test read these
     * three values at that moment.
     */
    public void updateSettings(MediaSettings mediaSettings) {
        rotate = mediaSettings.getRotate();
        sourceWidth = mediaSettings.getSourceWidth();
        sourceHeight = mediaSettings.getSourceHeight();
    }

    /**
     * Places the bitmap in frame coordinates for the current rotation. It leaves the marker
     * disabled if the bitmap has no alpha, has an odd side, falls outside the frame, or the
     * rotate value is unsupported.
     */
    public void enableWaterMark(boolean enable, Bitmap bitmap, int x, int y, float alpha) {
        // Cleared up front so that every early return below, including the out-of-memory ones,
        // leaves any previous watermark disabled.
        enabled = false;
        if (!enable) {
            enabled = false;
            return;
        }
        if (bitmap.hasAlpha() == false) {
            enabled = false;
            return;
        }
        // The bitmap is rejected when its width or height is odd.
        if (bitmap.getWidth() % 2 != 0 || bitmap.getHeight() % 2 != 0) {
            enabled = false;
            return;
        }

        // Each case turns the bitmap the opposite way to rotate (0, 270, 180 or 90 degrees) and
        // maps x and y onto a corner in the unrotated frame.
        switch (rotate) {
            case 0:
                waterMarkWidth = bitmap.getWidth();
                waterMarkHeight = bitmap.getHeight();
                waterMarkX = x;
                waterMarkY = y;
                // The test uses >=, so a watermark whose right or bottom edge lands exactly on the
                // frame edge is also rejected.
                if (waterMarkX + waterMarkWidth >= sourceWidth ||
                        waterMarkY + waterMarkHeight >= sourceHeight ||
                        waterMarkX < 0 || waterMarkY <0) {
                    enabled = false;
                    if (Logger.LOG_ENABLE) {
                        Logger.e(TAG, "enableWaterMark _x:" + waterMarkX
                                + "_w:" + waterMarkWidth
                                + "_y:" + waterMarkY
                                + "_h:" + waterMarkHeight
                                + "_bgw:" + sourceWidth
                                + "_bgh:" + sourceHeight);
                    }
                    return;
                }
                break;
            case 90:
                Matrix matrix90 = new Matrix();
                // A 270-degree turn about the centre swaps width and height; with sourceHeight
                // 720, x 20, y 30 and a 100x40 bitmap, the result is 40x100 placed at (30, 720 -
                // 20 - 100 = 600).
                matrix90.setRotate(270f, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                try {
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix90, true);
                } catch (OutOfMemoryError E) {
                    return;
                }
                waterMarkWidth = bitmap.getWidth();
                waterMarkHeight = bitmap.getHeight();
                waterMarkX = y;
                waterMarkY = sourceHeight - x - waterMarkHeight;

                if (waterMarkX + waterMarkWidth >= sourceWidth ||
                        waterMarkY + waterMarkHeight >= sourceHeight ||
                        waterMarkX < 0 || waterMarkY <0) {
                    enabled = false;
                    if (Logger.LOG_ENABLE) {
                        Logger.e(TAG, "enableWaterMark _x:" + waterMarkX
                                + "_w:" + waterMarkWidth
                                + "_y:" + waterMarkY
                                + "_h:" + waterMarkHeight
                                + "_bgw:" + sourceWidth
                                + "_bgh:" + sourceHeight);
                    }
                    return;
                }
                break;
            case 180:
                Matrix matrix180 = new Matrix();
                matrix180.setRotate(180f, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                try {
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix180, true);
                } catch (OutOfMemoryError E) {
                    return;
                }
                waterMarkWidth = bitmap.getWidth();
                waterMarkHeight = bitmap.getHeight();
                // The corner is mirrored across both axes: for a 1280x720 frame, x 20, y 30 and a
                // 100x40 bitmap, it becomes (1160, 650).
                waterMarkX = sourceWidth - x - waterMarkWidth;
                waterMarkY = sourceHeight - y - waterMarkHeight;

                if (waterMarkX + waterMarkWidth >= sourceWidth ||
                        waterMarkY + waterMarkHeight >= sourceHeight ||
                        waterMarkX < 0 || waterMarkY < 0) {
                    enabled = false;
                    if (Logger.LOG_ENABLE) {
                        Logger.e(TAG, "enableWaterMark _x:" + waterMarkX
                                + "_w:" + waterMarkWidth
                                + "_y:" + waterMarkY
                                + "_h:" + waterMarkHeight
                                + "_bgw:" + sourceWidth
                                + "_bgh:" + sourceHeight);
                    }
                    return;
                }
                break;
            case 270:
                Matrix matrix270 = new Matrix();
                matrix270.setRotate(90f, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                try {
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix270, true);
                } catch (OutOfMemoryError E) {
                    return;
                }
                waterMarkWidth = bitmap.getWidth();
                waterMarkHeight = bitmap.getHeight();
                // A 100x40 bitmap turned into 40x100, with x 20 and y 30 in a 1280x720 frame, gets
                // the corner (1280 - 30 - 40 = 1210, 20).
                waterMarkX = sourceWidth - y -waterMarkWidth;
                waterMarkY = x;
                if (waterMarkX + waterMarkWidth >= sourceWidth ||
                        waterMarkY + waterMarkHeight >= sourceHeight ||
                        waterMarkX < 0 || waterMarkY <0) {
                    enabled = false;
                    if (Logger.LOG_ENABLE) {
                        Logger.e(TAG, "enableWaterMark _x:" + waterMarkX
                                + "_w:" + waterMarkWidth
                                + "_y:" + waterMarkY
                                + "_h:" + waterMarkHeight
                                + "_bgw:" + sourceWidth
                                + "_bgh:" + sourceHeight);
                    }
                    return;
                }
                break;
            // Any other rotate value leaves the marker off.
            default:
                enabled = false;
                return;
        }

        enabled = true;
        this.alpha = alpha;
        // prepareWaterMark recycles the bitmap it is given; when rotate is 0 that is the caller's
        // own bitmap, so the caller must not draw it afterwards.
        prepareWaterMark(waterMarkWidth, waterMarkHeight, bitmap);
    }

    /**
     * bgData must be a semi-planar YUV 4:2:0 frame of bgWidth*bgHeight*3/2 bytes. The bounds were
     * checked against sourceWidth and sourceHeight, so this frame needs those same sizes, because
     * the loops index bgData without checks of their own.
     */
    public void applyWaterMark(byte[] bgData, int bgWidth, int bgHeight) {
        if (!enabled) {
            return;
        }

        int _x = waterMarkX;
        int _y = waterMarkY;
        int _width = waterMarkWidth;
        int _height = waterMarkHeight;

        byte[] y_file_array = yuvData;
        byte[] a_file_array = alphaData;

        // Offset of the watermark's top-left luma byte; bgWidth 1280 and corner (30, 600) give
        // 1280*600 + 30 = 768030.
        int yStart=bgWidth*_y+_x;
        // Start of the chroma bytes inside yuvData, just past its luma plane.
        int uv=_width*_height;
        // Each chroma row covers two luma rows and holds bgWidth interleaved bytes, so the start
        // is the luma-plane size plus _y/2 rows plus _x bytes; the same corner gives 921600 +
        // 384000 + 30 = 1305630.
        int uvStart=bgWidth*bgHeight+_y/2*bgWidth+_x;
        int index=0;
        int rowOffset=0;

        // blend the luma plane
        for(int y=0; y<_height; y++) {
            for(int x=0; x<_width; x++) {
                int a1 = (y_file_array[index] & 0xff) - 16;
                int a2 = a_file_array[index] & 0xff;
                int a3 = (bgData[yStart+x+y*bgWidth] & 0xff) - 16;
                // Luma is blended around the 16 offset, roughly (alpha*(wm-16) +
                // (255-alpha)*(bg-16))/256 + 16; with alpha 255 and white 235 on top, (255*219)>>8
                // = 218, so the pixel becomes 234.
                int total = ((a2 * a1 ) >> 8) + (a3 * (255 - (a_file_array[index] & 0xff)) >> 8) + 16;

                // Clamping to 0..255 keeps the byte cast from wrapping.
                if (total < 0) {
                    total = 0;
                } else if (total > 255) {
                    total = 255;
                }

                bgData[yStart + x + y * bgWidth] = (byte) total;
                index++;
            }
        }


        // blend the interleaved chroma plane
        index=0;
        rowOffset=0;
        // There is one chroma row per two watermark rows, and each row has _width bytes because
        // every V/U pair covers two columns.
        for(int y=0; y<_height/2; y++) {
            for(int x=0; x<_width; x++) {
                int a1 = (y_file_array[uv+index] & 0xff);
                // index+rowOffset equals 2*y*_width + x, so each chroma byte takes the alpha of
                // the pixel in the same column on the even luma row; y 1 and x 3 with _width 40
                // read alpha 83.
                int a2 = (a_file_array[index+rowOffset] & 0xff) ;
                int a3 = (bgData[uvStart+x+y*bgWidth] & 0xff);
                // Chroma is blended without the 16 offset; with alpha 0 the background keeps
                // roughly its value, since 128*255 >>> 8 = 127.
                int total = (a1 * a2 + a3 * (255 - (a_file_array[index + rowOffset] & 0xff)) >>> 8);
                if (total < 0) {
                    total = 0;
                } else if (total > 255) {
                    total = 255;
                }

                bgData[uvStart+x+y*bgWidth] = (byte)total;
                index++;
            }
            rowOffset+=_width;
        }
    }

    /**
     * Reads the pixels row by row (the stride equals width), allocates new yuv and alpha arrays
     * for these sizes, converts the pixels, then recycles the bitmap.
     */
    private void prepareWaterMark(int width, int height, Bitmap bitmap) {
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        yuvData = new byte[width * height * 3 / 2];
        alphaData = new byte[width * height ];
        encodeYUV420SP(yuvData, alphaData, argb, width, height);
        bitmap.recycle();
    }

    /**
     * Integer BT.601 RGB-to-YUV with studio range, so Y lands in 16..235 and U and V centre on
     * 128; white gives Y = ((220*255 + 128)>>>8) + 16 = 235.
     */
    private void encodeYUV420SP(byte[] yuv420sp, byte[] alpha, int[] argb, int width, int height) {
        final int frameSize = width * height;
        int yIndex = 0;
        // Chroma bytes follow the width*height luma bytes, so a 4x2 watermark writes them at
        // 8..11.
        int uvIndex = frameSize;
        int R, G, B, Y, U, V;
        int index = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                // The & 0xff undoes the sign extension that >> gives opaque pixels.
                int a = (argb[index] >> 24) & 0xff;
                R = (argb[index] >> 16) & 0xff;
                G = (argb[index] >> 8) & 0xff;
                B = argb[index] & 0xff;

                Y = ((66 * R + 129 * G + 25 * B + 128) >>> 8) + 16;
                U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                yuv420sp[yIndex++] = (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255 : Y));
                // Chroma is sampled once per 2x2 block from its top-left pixel; because width is
                // even, the parity of index matches the column i.
                if (j % 2 == 0 && index % 2 == 0) {
                    // V is written before U in each pair, and applyWaterMark blends the pairs in
                    // that same order.
                    yuv420sp[uvIndex++] = (byte) ((V < 0) ? 0 : ((V > 255) ? 255 : V));
                    yuv420sp[uvIndex++] = (byte) ((U < 0) ? 0 : ((U > 255) ? 255 : U));
                }

                alpha[j * width + i] = (byte) a;

                index++;
            }
        }
    }
}
