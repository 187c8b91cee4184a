// Stand-in for the ZEGO live SDK (com.zego.zegoavkit2), which no registry serves: the members the project calls, no engine behind them.
package com.zego.zegoavkit2.entities;

/** One publish quality report: frame rates, kbps, loss (0-255), round trip (ms), sizes and usage. */
public class ZegoPublishStreamQuality {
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
    public double vencFps;
    public double acapFps;
    public boolean isHardwareVenc;
}
