// Stand-in for the ZEGO live SDK (com.zego.zegoavkit2), which no registry serves: the members the project calls, no engine behind them.
package com.zego.zegoavkit2;

/** Holds the external capture factory for each publish channel. */
public class ZegoExternalVideoCapture {

    private static final ZegoVideoCaptureFactory[] factories = new ZegoVideoCaptureFactory[4];

    public static void setVideoCaptureFactory(ZegoVideoCaptureFactory factory, int channelIndex) {
        factories[channelIndex] = factory;
    }

    static ZegoVideoCaptureFactory getVideoCaptureFactory(int channelIndex) {
        return factories[channelIndex];
    }
}
