// Stand-in for the ZEGO live SDK (com.zego.zegoavkit2), which no registry serves: the members the project calls, no engine behind them.
package com.zego.zegoavkit2.mixstream;

/** Outcome of a mix task: the streams that went out. */
public class ZegoMixStreamResultEx {
    public ZegoMixStreamOutput[] outputList;

    @Override
    public String toString() {
        return "ZegoMixStreamResultEx{outputs=" + (outputList == null ? 0 : outputList.length) + "}";
    }
}
