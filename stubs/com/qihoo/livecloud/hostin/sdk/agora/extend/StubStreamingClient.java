// Stand-in for the live-cloud SDK's streaming client of the Agora audio/video pre-processing plug-in (a native module that is not rebuilt): it keeps the callback the mixed audio would go to.
package com.qihoo.livecloud.hostin.sdk.agora.extend;

import com.qihoo.livecloud.hostin.sdk.event.QHHostinAudioFrameCallback;

public class StubStreamingClient {

    private QHHostinAudioFrameCallback audioFrameCallback;

    public void setudioFrameCallback(QHHostinAudioFrameCallback callback) {
        audioFrameCallback = callback;
    }
}
