// Stand-in for MediaPipe's AndroidPacketCreator (the native framework is not served by any registry here): wraps Java values in packets.
package com.google.mediapipe.framework;

public class AndroidPacketCreator {

    public Packet createInt32(int value) {
        return new Packet(value, 0);
    }

    public Packet createBool(boolean value) {
        return new Packet(value, 0);
    }
}
