// Stand-in for MediaPipe's GlSyncToken (the native framework is not served by any registry here): marks when GPU work on a frame is done; frames here carry none.
package com.google.mediapipe.framework;

public interface GlSyncToken {
}
