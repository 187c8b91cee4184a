// Stand-in for MediaPipe's PacketGetter (the native framework is not served by any registry here): reads the values that packets carry; a proto vector is carried as its serialized messages.
package com.google.mediapipe.framework;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PacketGetter {

    public static boolean getBool(Packet packet) {
        return (Boolean) packet.getValue();
    }

    public static <T> List<T> getProtoVector(Packet packet, ProtoParser<T> parser) {
        List<T> messages = new ArrayList<>();
        Object value = packet.getValue();
        if (value instanceof List) {
            for (Object serialized : (List<?>) value) {
                try {
                    messages.add(parser.parseFrom((byte[]) serialized));
                } catch (IOException e) {
                    throw new IllegalArgumentException("packet holds a malformed message", e);
                }
            }
        }
        return messages;
    }
}
