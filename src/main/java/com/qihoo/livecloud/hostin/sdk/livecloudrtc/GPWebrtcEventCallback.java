package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

/**
 * What the native WebRTC engine reports about the server connection and the channels (rooms).
 */
public interface GPWebrtcEventCallback {
    void onConnect();

    void onConnectFailed();

    void onStreamConnect();

    void onStreamConnectFail();

    void onDisconnected();

    void onReconnectingStart();

    void onChannelStart(int gid);

    void onChannelStop(int gid);

    void onChannelStartFailed();

    void onChannelAdd(String name, int gid);

    void onChannelDelete(int gid);

    void onChannelKick(int gid);

    void onNeedRescheduling();
}
