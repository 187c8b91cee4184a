// Stand-in for the Agora RTC SDK 2.x/3.x (not served by any registry here): RTC cloud service; plain stand-in.
package io.agora.rtc;

public interface IMetadataObserver {
    byte[] onReadyToSendMetadata(long timeStampMs);
    int getMaxMetadataSize();
    void onMetadataReceived(byte[] buffer, int uid, long timeStampMs);
}
