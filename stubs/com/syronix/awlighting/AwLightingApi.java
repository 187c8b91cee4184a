// Stand-in for the fill-light image library (native, not served by any registry here): it can't be
// set up (init answers ERR_NO_LIBRARY), so the fill light stays off and drawFrame draws nothing.
package com.syronix.awlighting;

public class AwLightingApi {
    public static final int ERR_NO_LIBRARY = -1;

    public int init() {
        return ERR_NO_LIBRARY;
    }

    public void setLevel(float level) {
    }

    public void setMask(byte[] mask, int width, int height) {
    }

    public void drawFrame(int textureId, float[] texMatrix, int width, int height,
                          int outWidth, int outHeight, int framebuffer, boolean isTextureOES) {
    }

    public void destroy() {
    }
}
