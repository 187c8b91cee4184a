// Stand-in for the ZEGO live SDK (com.zego.zegoavkit2), which no registry serves: the members the project calls, no engine behind them.
package com.zego.zegoavkit2.callback;

import com.zego.zegoavkit2.entity.ZegoAudioFrame;

public interface IZegoAudioPrepCallback2 {
    ZegoAudioFrame onAudioPrep(ZegoAudioFrame audioFrame);
}
