// Stand-in for the ZEGO live SDK (com.zego.zegoavkit2), which no registry serves: the members the project calls, no engine behind them.
package com.zego.zegoavkit2;

/** Extra parameters of a play request. */
public class ZegoStreamExtraPlayInfo {
    public String params;
    public String[] rtmpUrls;
    public String[] flvUrls;
}
