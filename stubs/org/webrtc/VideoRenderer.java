// Stand-in for the live-cloud WebRTC fork (not served by any registry here): video frames and the sink that takes them.
package org.webrtc;

import java.nio.ByteBuffer;

public class VideoRenderer {

    /** Hands a frame back to the core that made it; frames made here hold no native memory. */
    public static void renderFrameDone(I420Frame frame) {
    }

    /**
     * Writes the frame as ARGB into the buffer. Frames here carry an OES texture, not YUV planes, and
     * reading a texture back needs the GL context of the core that is not part of this build, so nothing is written.
     */
    public static void convertToArgb(I420Frame frame, ByteBuffer argbBuffer, int bytesPerPixel) {
    }

    public interface Callbacks {
        void renderFrame(I420Frame frame);
    }

    public static class I420Frame {
        public final int width;
        public final int height;
        public final int rotationDegree;
        public final int textureId;
        public final float[] samplingMatrix;

        public I420Frame(int width, int height, int rotationDegree, int textureId, float[] samplingMatrix, long nativeFramePointer) {
            this.width = width;
            this.height = height;
            this.rotationDegree = rotationDegree;
            this.textureId = textureId;
            this.samplingMatrix = samplingMatrix;
        }
    }
}
