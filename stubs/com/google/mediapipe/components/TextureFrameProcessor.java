// Stand-in for MediaPipe's TextureFrameProcessor (the native framework is not served by any registry here): what takes camera frames in.
package com.google.mediapipe.components;

import com.google.mediapipe.framework.AppTextureFrame;

public interface TextureFrameProcessor {
    void onNewFrame(AppTextureFrame frame);
}
