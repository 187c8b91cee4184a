// Stand-in for the ZEGO live SDK (com.zego.zegoavkit2), which no registry serves: the members the project calls, no engine behind them.
package com.zego.zegoavkit2.entity;

/** Which audio the record callback gets (mask), and its channel count and sample rate. */
public class ZegoAudioRecordConfig {
    public int mask;
    public int channels;
    public int sampleRate;
}
