// Stand-in for the ZEGO live SDK (com.zego.zegoavkit2), which no registry serves: the members the project calls, no engine behind them.
package com.zego.zegoavkit2.entities;

/** One play quality report: frame rates, kbps, loss (0-255), round trip (ms), sizes and usage. */
public class ZegoPlayStreamQuality {
    public int quality;
    public double vcapFps;
    public double vnetFps;
    public double vkbps;
    public double anetFps;
    public double arndFps;
    public double adjFps;
    public double akbps;
    public int rtt;
    public int pktLostRate;
    public int width;
    public int height;
    public double totalBytes;
    public double audioBytes;
    public double videoBytes;
    public double cpuAppUsage;
    public double cpuTotalUsage;
    public double memoryAppUsage;
    public double memoryTotalUsage;
    public double memoryAppUsed;
    public double vdecFps;
    public double adecFps;
    public boolean isHardwareVdec;
    public int delay;
    public int peerToPeerDelay;
    public int peerToPeerPktLostRate;
    public double audioBreakRate;
    public double videoBreakRate;
}
