// Stand-in for the ZEGO live SDK (com.zego.zegoavkit2), which no registry serves: the members the project calls, no engine behind them.
package com.zego.zegoavkit2.callback;

import java.util.HashMap;

public interface ZegoLiveEventCallback {
    void onLiveEvent(int event, HashMap<String, String> info);
}
