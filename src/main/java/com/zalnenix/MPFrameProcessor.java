package com.zalnenix;

import android.content.Context;

import com.google.mediapipe.components.TextureFrameProcessor;
import com.google.mediapipe.framework.AndroidPacketCreator;
import com.google.mediapipe.framework.AppTextureFrame;
import com.google.mediapipe.framework.Packet;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the MediaPipe graph runner (a native graph loaded from graphFile on the shared EGL
 * context, fed camera textures on inputStream). The native graph is not run here: each frame is
 * handed back at once, so the capture side never waits on it, and the output streams bring no
 * packets.
 */
public class MPFrameProcessor implements TextureFrameProcessor {

    /** Receives the packets of one output stream. */
    public interface PacketCallback {
        void process(Packet packet);
    }

    private final AndroidPacketCreator packetCreator = new AndroidPacketCreator();
    private final Map<String, Packet> inputSidePackets = new HashMap<>();
    private final Map<String, PacketCallback> packetCallbacks = new HashMap<>();
    private MPUtils.ProcessorListener processorListener;
    private boolean closed;

    public MPFrameProcessor(Context context, long eglContext, String graphFile, String inputStream, String outputStream) {
    }

    public AndroidPacketCreator getPacketCreator() {
        return packetCreator;
    }

    public void setInputSidePackets(Map<String, Packet> packets) {
        inputSidePackets.putAll(packets);
    }

    public void addPacketCallback(String outputStream, PacketCallback callback) {
        packetCallbacks.put(outputStream, callback);
    }

    public void setProcessorListener(MPUtils.ProcessorListener listener) {
        processorListener = listener;
    }

    @Override
    public void onNewFrame(AppTextureFrame frame) {
        frame.release();
        if (!closed && processorListener != null) {
            processorListener.onProcessed(frame.getTimestamp(), frame.getWidth(), frame.getHeight());
        }
    }

    public void close() {
        closed = true;
        packetCallbacks.clear();
        inputSidePackets.clear();
    }
}
