// Stand-in for the ZEGO live SDK (com.zego.zegoavkit2), which no registry serves: the members the project calls, no engine behind them.
package com.zego.zegoavkit2.callback;

public interface ZegoAudioRecordCallback {
    void onAudioRecordCallback(byte[] data, int sampleRate, int channels, int bits);
}
