// Stand-in for the ZEGO live SDK (com.zego.zegoavkit2), which no registry serves: the members the project calls, no engine behind them.
package com.zego.zegoavkit2.mixstream;

/** Where a mix goes: a stream id, or a publish url when isUrl. */
public class ZegoMixStreamOutput {
    public boolean isUrl;
    public String target;
}
