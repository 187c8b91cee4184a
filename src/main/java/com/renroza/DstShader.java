package com.renroza;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

import com.elsalix.pngDetailDec;
import com.welsatix.image.MTImageManager;

/**
 * Stand-in for the effect renderer's output shader (a GL program that draws the camera frame,
 * gift frames, single images and blended textures into the current target). The GL renderer is
 * not rebuilt here: each draw reports success once init has run, so the effect pipeline runs
 * without drawing.
 */
public class DstShader {
    private boolean initialized;

    public int init(int style) {
        initialized = true;
        return 0;
    }

    public int set_single_img_pos(int left, int top, int width, int height, int all_width, int all_height) {
        return 0;
    }

    public int proc(SurfaceTexture st, int tex, boolean mirror, int camera_type, String path, MTImageManager.MTImageInfo image) {
        return initialized ? 0 : -1;
    }

    public int proc(SurfaceTexture st, int tex, boolean mirror, pngDetailDec.img_png_info frame) {
        return initialized ? 0 : -1;
    }

    public int proc_single_img(SurfaceTexture st, int tex, boolean mirror, int camera_type, Bitmap bmp, Bitmap mask) {
        return initialized ? 0 : -1;
    }

    public void set_blend_style(int blendStyle) {
    }

    public void set_texture_id(int textureId) {
    }

    public int proc_blend_texture(SurfaceTexture st, int tex, boolean mirror, int camera_type, int textureId) {
        return initialized ? 0 : -1;
    }

    public int release() {
        initialized = false;
        return 0;
    }
}
