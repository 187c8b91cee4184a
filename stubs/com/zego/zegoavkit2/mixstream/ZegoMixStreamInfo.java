// Stand-in for the ZEGO live SDK (com.zego.zegoavkit2), which no registry serves: the members the project calls, no engine behind them.
package com.zego.zegoavkit2.mixstream;

/** One input stream of a mix and the rectangle it fills. */
public class ZegoMixStreamInfo {
    public String streamID;
    public int left;
    public int top;
    public int right;
    public int bottom;
}
