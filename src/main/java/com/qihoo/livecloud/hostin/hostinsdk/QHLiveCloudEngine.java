package com.qihoo.livecloud.hostin.hostinsdk;

import android.content.Context;

import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudVideoSourceEvent;

/**
 * Stand-in of the live-cloud SDK's co-hosting engine factory. Its engines run on native RTC
 * libraries that these machines lack, so no engine can be created: createHostInEngine gives null,
 * which its callers treat as a failed creation, and there is no video source.
 */
public class QHLiveCloudEngine {
    private static final QHLiveCloudEngine sInstance = new QHLiveCloudEngine();

    public static QHLiveCloudEngine getInstance() {
        return sInstance;
    }

    public QHLiveCloudHostInEngine createHostInEngine(Context context, boolean userVideoCapture,
                                                      boolean useExternalRender,
                                                      QHLiveCloudEngineEventHandler handler) {
        return null;
    }

    public QHLiveCloudVideoSourceEvent getCurrVideoSource() {
        return null;
    }

    /** The stand-in's version, for the session logs. */
    public static String getVersion() {
        return "stand-in";
    }
}
