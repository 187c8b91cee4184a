/*
 * Runs a MediaPipe face-effect GPU graph on an input texture and passes per-face mesh data to a
 * listener. start builds an MPFrameProcessor with a false boolean side packet and attaches two
 * stream callbacks. Packets on the send-success stream are only logged. Each geometry packet is
 * repacked into one serialized facemesh proto per face, or into a single null when no face is
 * present. stop detaches the listener and closes the processor; getFrameProcessor returns null
 * before start and after stop.
 */
package com.zalnenix;

import android.content.Context;
import android.util.Log;

import com.google.mediapipe.components.TextureFrameProcessor;
import com.google.mediapipe.formats.proto.MatrixDataProto;
import com.google.mediapipe.framework.Packet;
import com.google.mediapipe.framework.PacketGetter;
import com.google.mediapipe.modules.facegeometry.FaceGeometryProto;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.melraro.gdxImpl.SimpleFacemeshVertexInfo;
import net.melraro.proto.FacemeshProto;
import net.melraro.proto.VectorProto;

public class MPFaceEffectProcessor {
    private static final String TAG = "MPFaceEffectProcessor";

    private static final String GRAPH_FILE = "face_effect_gpu.binarypb";
    private static final String GEOMETRY_STREAM = "multi_face_geometry";
    private static final String SEND_SUCCESS_STREAM = "is_send_success";
    private static final String INPUT_SOURCE_STREAM = "use_face_detection_input_source";

    private static final boolean DEBUG = false;

    /**
     * Read on every geometry packet rather than captured at start, so it can be set or replaced at
     * any time; while it is null, geometry results are only logged.
     */
    private faceEffectCb callback;

    public void setCallback(faceEffectCb callback) {
        this.callback = callback;
    }

    private MPFrameProcessor frameProcessor;

    public TextureFrameProcessor getFrameProcessor() {
        return frameProcessor;
    }

    /**
     * Always returns 0; the processor only exists after this call, so getFrameProcessor and stop
     * depend on it having run.
     */
    public int start(Context ctx, long inputTexture) {
        int ret = 0;
        frameProcessor = new MPFrameProcessor(
                ctx,
                inputTexture, GRAPH_FILE,
                "input_video", "output_video"
        );

        // Side packet telling the graph not to use the face detection input source
        Map<String, Packet> extraInputPackets = new HashMap<>();
        Packet inputSourcePacket = frameProcessor.getPacketCreator().createBool(false);
        extraInputPackets.put(INPUT_SOURCE_STREAM, inputSourcePacket);
        frameProcessor.setInputSidePackets(extraInputPackets);

        // A static method reference is used because status logging needs no instance state, unlike
        // the geometry callback below.
        frameProcessor.addPacketCallback(SEND_SUCCESS_STREAM, MPFaceEffectProcessor::logSendStatus );

        frameProcessor.addPacketCallback(GEOMETRY_STREAM, this::onGeometryPacket);

        return ret;
    }

    /**
     * Logs the packet timestamp with a message that depends on the boolean the graph put on the
     * send-success stream.
     */
    static private void logSendStatus(Packet packet) {
        boolean sendSuccess = PacketGetter.getBool(packet);
        if (sendSuccess) {
            Log.i(TAG, "flowctrl sendSuccess !!!!!!!!!! " + packet.getTimestamp());
        } else {
            Log.i(TAG, "flowctrl sendFailed drop=====================!!!!!!!!!!" + packet.getTimestamp());
        }
    }

    private void onGeometryPacket(Packet packet) {
        List<FaceGeometryProto.FaceGeometry> faceGeometryList =
                PacketGetter.getProtoVector(packet, FaceGeometryProto.FaceGeometry.parser());
        // An empty face list still reaches the callback, as a single null, so the consumer can
        // tell "no face in this frame" apart from "no packet yet".
        if (faceGeometryList.isEmpty()) {
            LogDebug.i(TAG, "geometry no face");
            if (callback != null) {
                callback.onFaceEffect(null);
            }
        } else {
            LogDebug.i(TAG, "geometry have face");
            // The callback fires once per face, so a frame with two faces produces two calls, each
            // carrying only that face's pose matrix and vertices.
            for (FaceGeometryProto.FaceGeometry fg : faceGeometryList) {
                MatrixDataProto.MatrixData matrixData = fg.getPoseTransformMatrix();
                LogDebug.i(TAG, "20200925 get poseTransformMatrix " + -matrixData.getPackedData(14));
                if (callback != null) {
                    // Convert pose matrix and mesh vertices into a serialized facemesh proto
                    SimpleFacemeshVertexInfo vertexInfo = new SimpleFacemeshVertexInfo();
                    // The pose matrix floats are copied into the proto's matrix field in the same
                    // packed order the graph produced.
                    vertexInfo.loadFloatList(matrixData.getPackedDataList());
                    vertexInfo.loadPointList(fg.getMesh().getVertexBufferList());
                    ArrayList<Float> floatList = vertexInfo.getFloats();
                    ArrayList<SimpleFacemeshVertexInfo.VertexPoint> points = vertexInfo.getPoints();
                    FacemeshProto.facemesh.Builder builder = FacemeshProto.facemesh.newBuilder();
                    for (Float f : floatList) {
                        builder.addMatrix(f.floatValue());
                    }
                    // Each mesh vertex becomes an x/y/z Vector, appended in the same order as the
                    // vertex list.
                    for (SimpleFacemeshVertexInfo.VertexPoint vp : points) {
                        VectorProto.Vector.Builder builder1 = VectorProto.Vector.newBuilder();
                        builder1.setX(vp.getX());
                        builder1.setY(vp.getY());
                        builder1.setZ(vp.getZ());
                        builder.addVertexs(builder1);
                    }
                    FacemeshProto.facemesh facemesh = builder.build();
                    // The consumer gets serialized bytes and must parse them with the
                    // FacemeshProto.facemesh parser to read the matrix and vertices.
                    byte[] data = facemesh.toByteArray();
                    callback.onFaceEffect(data);
                }
            }
        }
    }

    /**
     * The processor listener is cleared before close. The field is then nulled, so a second stop
     * does nothing and getFrameProcessor returns null afterwards.
     */
    public void stop() {
        if (frameProcessor != null) {
            frameProcessor.setProcessorListener((MPUtils.ProcessorListener) null);
            frameProcessor.close();
            frameProcessor = null;
        }
    }

    // Receives the serialized facemesh proto, or null when no face is detected
    public interface faceEffectCb {
        void onFaceEffect(byte[] data);
    }
}
