// Stand-in for the ZEGO live SDK (com.zego.zegoavkit2), which no registry serves: the members the project calls, no engine behind them.
package com.zego.zegoavkit2.mediaside;

import java.nio.ByteBuffer;

/** Side data sent along the published stream; with no engine, nothing is sent or received. */
public class ZegoMediaSideInfo {

    private IZegoMediaSideCallback callback;
    private boolean enabled;

    public void setMediaSideFlags(boolean start, boolean onlyAudioPublish, int channelIndex) {
        enabled = start;
    }

    public void setMediaSideFlags(boolean start, boolean onlyAudioPublish, int mediaInfoType, int seiSendType, int channelIndex) {
        enabled = start;
    }

    public void setZegoMediaSideCallback(IZegoMediaSideCallback callback) {
        this.callback = callback;
    }

    public void sendMediaSideInfo(ByteBuffer data, int dataLen, boolean packet, int channelIndex) {
    }
}
