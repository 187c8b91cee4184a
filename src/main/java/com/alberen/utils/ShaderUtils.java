package com.alberen.utils;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The render library's GL helpers. An instance holds a full-screen quad (x, y, z, s, t per vertex,
 * a triangle strip) for a coordinate style: style 2 is for bitmaps, whose first row is the top, so
 * t runs downwards; every other style has t upwards like GL. Shader style 0 means an external (OES)
 * texture, any other a 2D texture.
 */
public class ShaderUtils {
    private static final String TAG = "ShaderUtils";
    private static final int FLOAT_SIZE_BYTES = 4;
    private static final int STRIDE_BYTES = 5 * FLOAT_SIZE_BYTES;

    private FloatBuffer m_buffer;

    public ShaderUtils(int coord_style) {
        float top = coord_style == 2 ? 0.0f : 1.0f;
        float bottom = 1.0f - top;
        float[] quad = {
                -1.0f, -1.0f, 0.0f, 0.0f, bottom,
                1.0f, -1.0f, 0.0f, 1.0f, bottom,
                -1.0f, 1.0f, 0.0f, 0.0f, top,
                1.0f, 1.0f, 0.0f, 1.0f, top,
        };
        m_buffer = ByteBuffer.allocateDirect(quad.length * FLOAT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        m_buffer.put(quad).position(0);
    }

    public FloatBuffer get_buffer() {
        return m_buffer;
    }

    /** Points the position and texture attributes at the quad; 0, or -1 on a GL error. */
    public int setPointer(FloatBuffer buf, int positionHandle, int textureHandle) {
        if (buf == null) {
            return -1;
        }
        buf.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, STRIDE_BYTES, buf);
        GLES20.glEnableVertexAttribArray(positionHandle);
        buf.position(3);
        GLES20.glVertexAttribPointer(textureHandle, 2, GLES20.GL_FLOAT, false, STRIDE_BYTES, buf);
        GLES20.glEnableVertexAttribArray(textureHandle);
        buf.position(0);
        return GLES20.glGetError() == GLES20.GL_NO_ERROR ? 0 : -1;
    }

    public int release() {
        m_buffer = null;
        return 0;
    }

    private static int target(int shader_style) {
        return shader_style == 0 ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
    }

    /** Makes a texture into ids[0], bound, with linear filtering and edge clamping; its id. */
    public static int s_genTexId(int shader_style, int[] ids) {
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(target(shader_style), ids[0]);
        s_setTexParam(shader_style);
        return ids[0];
    }

    /** Linear filtering and edge clamping for the bound texture; 0, or -1 on a GL error. */
    public static int s_setTexParam(int shader_style) {
        int target = target(shader_style);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return GLES20.glGetError() == GLES20.GL_NO_ERROR ? 0 : -1;
    }

    public static int s_texImage2D(int shader_style, int texId, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return -1;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return GLES20.glGetError() == GLES20.GL_NO_ERROR ? 0 : -1;
    }

    /** RGBA pixels, width * height of them. */
    public static int s_texImage2D(int shader_style, int texId, int width, int height, Buffer pixels) {
        if (pixels == null) {
            return -1;
        }
        pixels.position(0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        return GLES20.glGetError() == GLES20.GL_NO_ERROR ? 0 : -1;
    }

    /**
     * The x and y scale of the full-screen quad that shows a src_w x src_h image on a dst_w x
     * dst_h window keeping its shape: mode 0 shows all of it (bands at the sides), mode 1 fills
     * the window (the rest cut off).
     */
    public static void s_get_window_scale(int mode, int dst_w, int dst_h, int src_w, int src_h, PointF out) {
        if (src_h <= 0) {
            out.set(1.0f, 1.0f);
            return;
        }
        s_get_window_scale(mode, dst_w, dst_h, (float) src_w / src_h, out);
    }

    /** The same for an image of the aspect ratio src_ratio (width / height). */
    public static void s_get_window_scale(int mode, int dst_w, int dst_h, float src_ratio, PointF out) {
        if (dst_w <= 0 || dst_h <= 0 || src_ratio <= 0) {
            out.set(1.0f, 1.0f);
            return;
        }
        float ratio = src_ratio / ((float) dst_w / dst_h);
        // fit keeps the longer side at the window's edge, fill the shorter one
        boolean fit = mode == 0;
        if ((ratio > 1.0f) == fit) {
            out.set(1.0f, 1.0f / ratio);
        } else {
            out.set(ratio, 1.0f);
        }
    }

    /** The direction of (dx, dy) in degrees, 0 to 360, counter-clockwise from +x. */
    public static float s_getRotation(float dx, float dy) {
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        return angle < 0 ? angle + 360.0f : angle;
    }

    /** Turns each point of in by angle degrees about center into out (pot: scratch point). */
    public static void s_rotate_point(PointF[] in, PointF center, float angle, PointF pot, PointF[] out) {
        double rad = Math.toRadians(angle);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        float cx = center.x;
        float cy = center.y;
        for (int i = 0; i < in.length && i < out.length; i++) {
            if (in[i] == null) {
                continue;
            }
            pot.x = in[i].x - cx;
            pot.y = in[i].y - cy;
            if (out[i] == null) {
                out[i] = new PointF();
            }
            out[i].x = cx + pot.x * cos - pot.y * sin;
            out[i].y = cy + pot.x * sin + pot.y * cos;
        }
    }

    /** Saves the bound framebuffer's width x height pixels as a PNG, rows as GL reads them; 0 or -1. */
    public static int s_savebitmapNoFlip(String path, int width, int height) {
        if (width <= 0 || height <= 0) {
            return -1;
        }
        ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        buf.position(0);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buf);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            bitmap.recycle();
        }
    }
}
