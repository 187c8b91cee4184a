// Stand-in for the ZEGO live SDK (com.zego.zegoavkit2), which no registry serves: the members the project calls, no engine behind them.
package com.zego.zegoavkit2;

public class ZegoAVKitCommon {

    public enum ZegoVideoViewMode {
        ScaleAspectFit, ScaleAspectFill, ScaleToFill
    }
}
