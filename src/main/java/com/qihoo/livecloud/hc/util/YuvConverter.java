package com.qihoo.livecloud.hc.util;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Plain stand-in for the live-cloud SDK's GL texture-to-YUV reader (a renderer part, not
 * rebuilt): there is no GL frame to read, so the buffer is left as it is.
 */
public class YuvConverter {

    public void convert(ByteBuffer buf, int width, int height, int stride, int textureId, float[] transformMatrix) {
    }
}
