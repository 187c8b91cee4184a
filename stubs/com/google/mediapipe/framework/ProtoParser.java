// Part of the MediaPipe stand-in (not served by any registry here): reads one serialized proto message, as the parser() of the stand-in proto classes.
package com.google.mediapipe.framework;

import java.io.IOException;

public interface ProtoParser<T> {
    T parseFrom(byte[] data) throws IOException;
}
