// Stand-in for MediaPipe's Packet (the native framework is not served by any registry here): a value and the timestamp it belongs to.
package com.google.mediapipe.framework;

public class Packet {

    private final Object value;
    private final long timestamp;

    public Packet(Object value, long timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }

    Object getValue() {
        return value;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
