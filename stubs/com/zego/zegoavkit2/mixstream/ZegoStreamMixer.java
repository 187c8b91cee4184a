// Stand-in for the ZEGO live SDK (com.zego.zegoavkit2), which no registry serves: the members the project calls, no engine behind them.
package com.zego.zegoavkit2.mixstream;

/**
 * Sends mix tasks to the SDK's mixing service. With no service, a task is answered at once with
 * its outputs and error 0 when it has any, or ends (no outputs) the same way.
 */
public class ZegoStreamMixer {

    private IZegoMixStreamExCallback callback;

    public void setMixStreamExCallback(IZegoMixStreamExCallback callback) {
        this.callback = callback;
    }

    public boolean mixStreamEx(ZegoMixStreamConfig config, String mixStreamID) {
        if (config == null || mixStreamID == null) {
            return false;
        }
        if (callback != null) {
            ZegoMixStreamResultEx result = new ZegoMixStreamResultEx();
            result.outputList = config.outputList;
            callback.onMixStreamExConfigUpdate(0, mixStreamID, result);
        }
        return true;
    }
}
