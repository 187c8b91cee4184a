// Stand-in for the live-cloud SDK's hardware video encoder core (MediaCodec into a muxer), an encoder that is not rebuilt: it keeps its settings and encodes nothing.
package com.qihoo.livecloud.hostin.sdk.agora.elgcore;

import java.io.IOException;

public class VideoEncoderCore {

    private final int width;
    private final int height;
    private boolean released;

    public VideoEncoderCore(int width, int height, int bitRate, int frameRate, int iFrameInterval) throws IOException {
        if (width <= 0 || height <= 0) {
            throw new IOException("bad size " + width + "x" + height);
        }
        this.width = width;
        this.height = height;
    }

    public void release() {
        released = true;
    }
}
