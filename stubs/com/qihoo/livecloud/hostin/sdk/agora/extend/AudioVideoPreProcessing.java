// Stand-in for the live-cloud SDK's Agora audio/video pre-processing plug-in (a native module that is not rebuilt): it keeps its state and processes nothing.
package com.qihoo.livecloud.hostin.sdk.agora.extend;

public class AudioVideoPreProcessing {

    private StubStreamingClient streamingClient;
    private boolean registered;
    private boolean mixedAudio;

    public void setStreamingClient(StubStreamingClient client) {
        streamingClient = client;
    }

    public void registerPreProcessing() {
        registered = true;
    }

    public void deregisterPreProcessing() {
        registered = false;
        mixedAudio = false;
    }

    public void openMixedAudio(boolean open) {
        mixedAudio = open;
    }
}
