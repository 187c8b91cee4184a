/*
 * Runs two MediaPipe graphs, one for hand tracking and one for face geometry, and keeps each
 * graph's per-frame results in a small queue keyed by timestamp that callers can poll. A texture
 * frame reaches a graph through the matching TextureFrameInterface. That interface first registers
 * an empty packet for the frame's timestamp in the detector, then hands the frame to the
 * MPFrameProcessor. Graph output callbacks find that packet by timestamp and fill in handedness,
 * landmarks, the pose matrix or a status, recording progress in its flags. getLandmarks on a
 * detector returns data only from a completed packet. A detector exists only if its flag was
 * passed to the constructor, and its open method must succeed before frames are processed.
 */
package com.zalnenix;

import android.content.Context;
import android.opengl.Matrix;

import com.google.mediapipe.formats.proto.ClassificationProto;
import com.google.mediapipe.formats.proto.LandmarkProto;
import com.google.mediapipe.framework.AndroidPacketCreator;
import com.google.mediapipe.framework.AppTextureFrame;
import com.google.mediapipe.framework.Packet;
import com.google.mediapipe.framework.PacketGetter;
import com.google.mediapipe.modules.facegeometry.FaceGeometryProto;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Detectors are created once in the constructor, while the frame processors exist only between the
 * matching open and close calls.
 */
public class MPDetectors implements MPUtils.MediaPipeInterface {

    /**
     * Bit flags for the constructor; for example, FLAG_HANDS | FLAG_FACE_MESH is 3 and enables
     * both detectors.
     */
    public static final int FLAG_HANDS = 1;
    public static final int FLAG_FACE_MESH = 1 << 1;


    private static final String LOG_TAG = "MediaPipe.MPDetectors";

    private static final String handsGraphFile = "hand_tracking_mobile_gpu.binarypb";
    private static final String numHandsKey = "num_hands";
    /**
     * Sent to the hand graph as the num_hands side packet. The callbacks still loop over whole
     * result lists, and when several entries arrive for one timestamp the last one written wins.
     */
    private static final int maxHands = 1;
    private static final String handednessStream = "handedness";
    private static final String handLandmarksStream = "hand_landmarks";

    private static final String faceGraphFile = "face_effect_gpu.binarypb";
    private static final String useFaceDetectionKey = "use_face_detection_input_source";
    /**
     * Sent as a boolean side packet under useFaceDetectionKey when the face graph is opened.
     */
    private static final boolean useFaceDetection = false;
    private static final String faceGeometryStream = "multi_face_geometry";
    private static final String sendSuccessStream = "is_send_success";

    /**
     * Tests each bit on its own, so a detector left null here makes the matching open method
     * return -1.
     */
    public MPDetectors(int flags) {
        if ((flags & FLAG_HANDS) != 0) {
            this.handsDetector = new HandsDetector();
        }
        if ((flags & FLAG_FACE_MESH) != 0) {
            this.faceMeshDetector = new FaceMeshDetector();
        }
    }

    /**
     * Returns the hands detector, which is null unless FLAG_HANDS was passed to the constructor.
     */
    @Override
    public MPUtils.LandmarksInterface getFaceLandmarks() {
        return this.handsDetector;
    }

    /**
     * Returns the face mesh detector, which is null unless FLAG_FACE_MESH was passed to the
     * constructor.
     */
    @Override
    public MPUtils.LandmarksInterface getPoseLandmarks() {
        return this.faceMeshDetector;
    }

    public MPUtils.TextureFrameInterface getHandsTextureFrame() {
        return this.handsTextureFrame;
    }

    /**
     * Blocks until the frame's previous user releases it, then marks it in use before it goes to a
     * graph. On interrupt the thread's interrupt status is set again before the unchecked
     * exception, so code further up can still see it.
     */
    private void acquireFrame(AppTextureFrame frame) {
        try {
            frame.waitUntilReleased();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
        frame.setInUse();
    }

    public MPUtils.TextureFrameInterface getFaceMeshTextureFrame() {
        return this.faceMeshTextureFrame;
    }

    /**
     * Returns 1 if the hand graph is already open, -1 if the hands detector or an argument is
     * missing, and 0 once the processor is built. An eglContext of 0 counts as missing.
     */
    public int openHands(Context context, long eglContext) {
        if (this.handsProcessor != null) {
            LogDebug.w(LOG_TAG, "openMPHands() warning! (mHandsProcessor != null)");
            return 1;
        }
        if (this.handsDetector == null || context == null || eglContext == 0) {
            LogDebug.e(LOG_TAG, "openMPHands() error! " +
                    "mHandsDetector = " + this.handsDetector +
                    ", context = " + context +
                    ", nativeContext = " + eglContext);
            return -1;
        }
        this.handsProcessor = new MPFrameProcessor(context, eglContext,
                handsGraphFile, "input_video", "output_video");

        AndroidPacketCreator packetCreator = this.handsProcessor.getPacketCreator();
        Map<String, Packet> inputSidePackets = new HashMap<>();
        // Side packets are set before any frame is sent, so the graph starts with its hand limit
        // in place.
        inputSidePackets.put(numHandsKey, packetCreator.createInt32(maxHands));
        this.handsProcessor.setInputSidePackets(inputSidePackets);

        // Both result streams for a frame are matched to the same queued packet by the packet
        // timestamp. That timestamp is the one the texture frame carried into onProcessed.
        this.handsProcessor.addPacketCallback(handednessStream, packet -> MPDetectors.this.handleHandedness(packet));
        this.handsProcessor.addPacketCallback(handLandmarksStream, packet -> MPDetectors.this.handleHandLandmarks(packet));
        return 0;
    }

    /**
     * Turns each classification into a hand code and stores it on the packet for this timestamp.
     * With several entries, each call overwrites the previous handedness.
     */
    private void handleHandedness(Packet packet) {
        List<ClassificationProto.ClassificationList> packedHandedness =
                PacketGetter.getProtoVector(packet, ClassificationProto.ClassificationList.parser());

        for (ClassificationProto.ClassificationList handedness : packedHandedness) {
            for (ClassificationProto.Classification loopClassification : handedness.getClassificationList()) {
                String label = loopClassification.getLabel(); // Left / Right
                float score = loopClassification.getScore(); // Confidence probability
                // 2 = right hand, 1 = left hand
                int hand = label.startsWith("Right")? 2 : 1;
                LogDebug.d(LOG_TAG, "handedness label " + label + " score " + score + " handedness " + hand);
                this.handsDetector.onHandHandedness2(packet.getTimestamp(), hand);
            }
        }
    }

    private void handleHandLandmarks(Packet packet) {
        List<LandmarkProto.NormalizedLandmarkList> packedLandmarks =
                PacketGetter.getProtoVector(packet, LandmarkProto.NormalizedLandmarkList.parser());

        // An empty list leaves the packet without FLAG_LANDMARKS, so that frame never becomes
        // complete and getLandmarks skips it.
        if (packedLandmarks.isEmpty()) {
            LogDebug.d(LOG_TAG, "[MediaPipe landmarks TS: " + packet.getTimestamp() + "] No hand landmarks.");
        } else {
            for (LandmarkProto.NormalizedLandmarkList landmark : packedLandmarks) {
                LogDebug.d(LOG_TAG, "[MediaPipe landmarks TS:" + packet.getTimestamp() +
                        "] #Landmarks for hand: " + landmark.getLandmarkCount());

                // Each list overwrites the same packet's landmark array, so with more than one
                // hand only the last list is kept.
                this.handsDetector.onHandLandmarks2(packet.getTimestamp(), landmark);
            }
        }
    }

    /**
     * Safe to call when nothing is open. Resetting the detector also resets its warm-up count, so
     * after reopening, the first two frames again yield no landmarks.
     */
    public void closeHands() {
        if (this.handsProcessor != null) {
            // Clears the listener before close so no processed callback reaches the detector
            // during shutdown.
            this.handsProcessor.setProcessorListener((MPUtils.ProcessorListener) null);
            this.handsProcessor.close();
            this.handsProcessor = null;
        }
        if (this.handsDetector != null) {
            this.handsDetector.reset();
        }
    }

    /**
     * Same return codes as openHands: 1 if the face graph is already open, -1 for a missing
     * detector, context or eglContext, and 0 on success.
     */
    public int openFaceMesh(Context context, long eglContext) {
        if (this.faceMeshProcessor != null) {
            LogDebug.w(LOG_TAG, "openMPFaceMesh() warning! (mFaceMeshProcessor != null)");
            return 1;
        }
        if (this.faceMeshDetector == null || context == null || eglContext == 0) {
            LogDebug.e(LOG_TAG, "openMPFaceMesh() error! " +
                    "mFaceMeshDetector = " + this.faceMeshDetector +
                    ", context = " + context +
                    ", nativeContext = " + eglContext);
            return -1;
        }
        this.faceMeshProcessor = new MPFrameProcessor(context, eglContext,
                faceGraphFile, "input_video", "output_video");

        AndroidPacketCreator packetCreator = this.faceMeshProcessor.getPacketCreator();
        Map<String, Packet> inputSidePackets = new HashMap<>();
        inputSidePackets.put(useFaceDetectionKey, packetCreator.createBool(useFaceDetection));
        this.faceMeshProcessor.setInputSidePackets(inputSidePackets);

        // Two callbacks feed one packet per timestamp: the send status can mark the frame as
        // dropped, and the geometry callback can mark it as having no face or fill it with mesh
        // data.
        this.faceMeshProcessor.addPacketCallback(sendSuccessStream, packet -> MPDetectors.this.handleFaceSendStatus(packet));
        this.faceMeshProcessor.addPacketCallback(faceGeometryStream, packet -> MPDetectors.this.handleFaceGeometry(packet));
        return 0;
    }

    /**
     * Only a failed send changes the packet state; a success is just logged.
     */
    private void handleFaceSendStatus(Packet packet) {
        boolean sendSuccess = PacketGetter.getBool(packet);
        this.faceMeshDetector.onFaceFlowControl2(packet.getTimestamp(), sendSuccess);
        if (sendSuccess) {
            LogDebug.d(LOG_TAG, "flowctrl sendSuccess !!!!!!!!!! " + packet.getTimestamp());
        } else {
            LogDebug.d(LOG_TAG, "flowctrl sendFailed drop=====================!!!!!!!!!!" + packet.getTimestamp());
        }
    }

    /**
     * Reports face presence first, then writes matrix and vertices for each geometry. With several
     * faces, the last geometry's data stays on the packet.
     */
    private void handleFaceGeometry(Packet packet) {
        List<FaceGeometryProto.FaceGeometry> geometries =
                PacketGetter.getProtoVector(packet, FaceGeometryProto.FaceGeometry.parser());

        // A true value leaves the packet state unchanged. A false value marks the packet as having
        // no face, so neither getLandmarks search returns it.
        this.faceMeshDetector.onFaceShow2(packet.getTimestamp(), ! geometries.isEmpty());
        if (geometries.isEmpty()) {
            LogDebug.d(LOG_TAG, "geometry no face");
        } else {
            LogDebug.d(LOG_TAG, "geometry have face");
            for (FaceGeometryProto.FaceGeometry g : geometries) {
                LogDebug.d(LOG_TAG, "20200925 get poseTransformMatrix " + -g.getPoseTransformMatrix().getPackedData(14));
                // The pose matrix is passed as its packed float list, and the mesh as its raw
                // interleaved vertex buffer.
                this.faceMeshDetector.onFaceMatrixAndLandmarks2(packet.getTimestamp(),
                        g.getPoseTransformMatrix().getPackedDataList(),
                        g.getMesh().getVertexBufferList());
            }
        }
    }

    /**
     * Mirrors closeHands for the face graph: detach the listener, close, drop the processor, then
     * empty the queue.
     */
    public void closeFaceMesh() {
        if (this.faceMeshProcessor != null) {
            this.faceMeshProcessor.setProcessorListener((MPUtils.ProcessorListener) null);
            this.faceMeshProcessor.close();
            this.faceMeshProcessor = null;
        }
        if (this.faceMeshDetector != null) {
            this.faceMeshDetector.reset();
        }
    }

    /**
     * Collects handedness and landmarks per frame timestamp and exposes them through getLandmarks.
     * All queue access goes through lock, because graph callbacks and readers may run on different
     * threads.
     */
    static class HandsDetector implements MPUtils.LandmarksInterface, MPUtils.ProcessorListener {
        private static final String logTag = "MediaPipe.MPDetectors.HandsDetector";

        private static final int queueSize = 4;
        private static final int FLAG_HANDEDNESS = 1;
        private static final int FLAG_LANDMARKS = 1 << 1;
        /**
         * A hand packet is complete only when both callbacks have set their bit; flags equal to 3
         * means done.
         */
        private static final int FLAG_DONE = FLAG_HANDEDNESS | FLAG_LANDMARKS;

        /**
         * Frames pushed before readyTimes passes this value are not served. With a value of 1, the
         * first two onProcessed calls raise readyTimes to 1 and then 2, and only then does
         * getLandmarks look at the queue.
         */
        private static final int maxReadyTimes = 1;
        /**
         * Timestamp of the last frame given to onProcessed, including one that push rejected.
         * isCurrentFrameDone reads it.
         */
        private long currentTimestamp;
        private final Object lock = new Object();
        private int readyTimes = 0;

        // 21 hand landmarks per frame
        private final FramePacketList packets = new FramePacketList(queueSize, 21);

        // 21 landmarks, x/y/z each
        private final float[] normalizedLandmarks = new float[63];
        /**
         * Loads its templates in the detector constructor, so classification is ready before any
         * frame arrives.
         */
        private final MPHandsClassifier gestureClassifier = new MPHandsClassifier();

        HandsDetector() {
            this.gestureClassifier.loadTemplates();
        }

        /**
         * Drops every queued packet and restarts the warm-up count. The classifier templates stay
         * loaded.
         */
        public void reset() {
            synchronized (this.lock) {
                this.readyTimes = 0;
                this.packets.clear();
            }
        }

        /**
         * Returns true when the queue is empty, or when the packet for the latest frame has both
         * handedness and landmarks. Otherwise returns false while results are still pending.
         */
        public boolean isCurrentFrameDone() {
            synchronized (this.lock) {
                if (this.packets.size() > 0) {
                    LogDebug.i(logTag, "getFramePacket(" + this.currentTimestamp + ").mFlags: " + this.packets.findByTimestamp(this.currentTimestamp).flags);
                    if (this.packets.findByTimestamp(this.currentTimestamp).flags == FLAG_DONE) {
                        return true;
                    }
                    return false;
                } else {
                    return true;
                }
            }
        }

        /**
         * Flag bit 1 asks for gesture classification, and bit 0 asks for an exact timestamp match.
         * Returns 0 when nothing is served, otherwise the hand code OR'ed with the classifier
         * result.
         */
        @Override
        public int getLandmarks(long timestamp, float[] landmarks, float[] matrix, int flags) {
            // bit 1: gesture requested
            boolean gesture = ((flags & 2) != 0);
            // Without gesture, the caller must supply room for all 63 floats. With gesture,
            // landmarks may be null, because the normalized copy uses the internal buffer.
            if (!gesture &&
                    (landmarks == null || landmarks.length < 63)) {
                LogDebug.e(logTag, "getLandmarks() error! (!gesture && (landmarks == null || landmarks.length < 21 * 3))");
                return 0;
            }

            synchronized (this.lock) {
                // Still warming up, so the queue is not searched.
                if (this.readyTimes <= HandsDetector.maxReadyTimes) {
                    LogDebug.i(logTag, "getLandmarks(" + timestamp + "), (mReadyTimes <= MAX_READY_TIMES)");
                    return 0;
                }
                // A negative timestamp or a cleared bit 0 picks the newest complete packet at or
                // before the timestamp; a negative timestamp accepts any. Otherwise only the
                // packet with exactly this timestamp, and only if complete, is used.
                FramePacket packet;
                // bit 0: exact timestamp match requested
                if (timestamp < 0 || (flags & 1) == 0) {
                    packet = this.packets.findByTimestampAndFlags(timestamp, FLAG_DONE);
                    if (packet == null) {
                        LogDebug.i(logTag, "getLandmarks(" + timestamp + "), (packet == null)");
                        return 0;
                    }
                } else {
                    packet = this.packets.findByTimestamp(timestamp);
                    if (packet == null || packet.flags != FLAG_DONE) {
                        LogDebug.i(logTag, "getLandmarks(" + timestamp + "), (packet == null || packet.mFlags != HANDS_FLAG_DONE)");
                        return 0;
                    }
                }
                if (landmarks != null) {
                    System.arraycopy(packet.landmarks, 0, landmarks, 0, 3 * 21);
                }
                // Hands carry no pose transform, so callers receive the identity matrix in place
                // of one.
                if (matrix != null) {
                    Matrix.setIdentityM(matrix, 0);
                }
                // A complete packet always has handedness 1 or 2 set by onHandHandedness2, so ret
                // is non-zero here.
                int ret = packet.handedness;
                if (ret != 0 && gesture) {
                    // Maps normalized image coordinates to a centred range with y pointing up. For
                    // example, x 0.75 becomes 0.5, y 0.25 becomes 0.5, and z 0.1 becomes 0.2.
                    for (int i = 0; i < 21; i++) {
                        int offset = i * 3;
                        this.normalizedLandmarks[offset] = 2 * packet.landmarks[offset] - 1;
                        ++offset;
                        this.normalizedLandmarks[offset] = 1 - 2 * packet.landmarks[offset];
                        ++offset;
                        this.normalizedLandmarks[offset] = 2 * packet.landmarks[offset];
                    }

                    // Normalization uses the hand code and the frame size stored by onProcessed,
                    // so the packet must keep the frame's real width and height.
                    MPLandmarksNormalization.normalizePose(
                            packet.handedness,
                            this.normalizedLandmarks,
                            packet.width,
                            packet.height);
                    // The classifier result is OR'ed into the bits above the hand code, so callers
                    // can read both from one int.
                    ret |= this.gestureClassifier.classify(this.normalizedLandmarks);
                }
                LogDebug.i(logTag, "getLandmarks(" + timestamp + "), ret = " + ret);
                // Logs when a non-exact search returned an older packet than the one asked for.
                if (timestamp != packet.timestamp) {
                    LogDebug.i(logTag, "getLandmarks(" + timestamp + ").timestamp = " + packet.timestamp);
                }
                return ret;
            }
        }

        /**
         * Called for each frame before it is sent to the graph, so the packet exists when the
         * result callbacks look it up.
         */
        @Override
        public void onProcessed(long timestamp, int width, int height) {
            synchronized (this.lock) {
                LogDebug.i(logTag, "onProcessingTextureFrame(" + timestamp + ")");
                // Counts up only until it passes maxReadyTimes, so it stops at 2 and cannot
                // overflow.
                if (this.readyTimes <= HandsDetector.maxReadyTimes) {
                    ++this.readyTimes;
                }
                // Push fails for a timestamp not newer than the last queued one. Callbacks for
                // that timestamp then find no packet and only log an error.
                if (! this.packets.push(timestamp, width, height)) {
                    LogDebug.e(logTag, "onProcessingTextureFrame(" + timestamp + ") error!");
                }
                this.currentTimestamp = timestamp;
            }
        }

        /**
         * Marks handedness received without clearing the landmark bit, so the two callbacks may
         * arrive in either order.
         */
        public void onHandHandedness2(long timestamp, int handedness) {
            synchronized (this.lock) {
                LogDebug.i(logTag, "onHandHandedness(" + timestamp + ", " + handedness + ")");
                FramePacket packet = this.packets.findByTimestamp(timestamp);
                if (packet == null) {
                    LogDebug.e(logTag, "onHandHandedness(" + timestamp + ") error!");
                    return;
                }
                packet.flags |= FLAG_HANDEDNESS;
                packet.handedness = handedness;

                if ((packet.flags & FLAG_DONE) == FLAG_DONE) {
                    LogDebug.i(logTag, "HANDS_FLAG_DONE");
                }
            }
        }

        /**
         * Copies landmarks as interleaved x, y, z. Landmark k lands at indices 3k to 3k+2, filling
         * the 63-float array sized for 21 points.
         */
        public void onHandLandmarks2(long timestamp, LandmarkProto.NormalizedLandmarkList landmarks) {
            synchronized (this.lock) {
                LogDebug.i(logTag, "onHandLandmarks(" + timestamp + ")");
                FramePacket packet = this.packets.findByTimestamp(timestamp);
                if (packet == null) {
                    LogDebug.e(logTag, "onHandLandmarks(" + timestamp + ") error!");
                    return;
                }
                packet.flags |= FLAG_LANDMARKS;
                int i = 0;
                for (LandmarkProto.NormalizedLandmark point : landmarks.getLandmarkList()) {
                    packet.landmarks[i] = point.getX();
                    packet.landmarks[i + 1] = point.getY();
                    packet.landmarks[i + 2] = point.getZ();
                    i += 3;
                }

                if ((packet.flags & FLAG_DONE) == FLAG_DONE) {
                    LogDebug.i(logTag, "HANDS_FLAG_DONE");
                }
            }
        }

        /**
         * Must match the per-packet landmark count, because callers size their arrays from it.
         */
        @Override
        public int getLandmarksSize() {
            return 21;
        }
    }

    /**
     * Tracks face mesh results per frame timestamp. Here flags holds a single state value that
     * callbacks overwrite, not a set of bits.
     */
    static class FaceMeshDetector implements MPUtils.LandmarksInterface, MPUtils.ProcessorListener {
        private static final String logTag = "MediaPipe.MPDetectors.FaceMeshDetector";

        private static final int queueSize = 4;
        /**
         * State values: 0 means waiting, 1 means the frame send failed, 2 means no face was found,
         * and 3 means matrix and landmarks are stored. Only 3 is served.
         */
        private static final int FLAG_FLOW_CONTROL = 1;
        private static final int FLAG_FACE_SHOW = 2;
        private static final int FLAG_LANDMARKS = 3;

        /**
         * Same warm-up rule as the hands detector: nothing is served until two frames have been
         * pushed.
         */
        private static final int maxReadyTimes = 1;

        private final Object lock = new Object();
        private int readyTimes = 0;
        // 468 face mesh landmarks per frame
        private final FramePacketList packets = new FramePacketList(
                queueSize, 468);

        public void reset() {
            synchronized (this.lock) {
                this.readyTimes = 0;
                this.packets.clear();
            }
        }

        /**
         * Ignores every flag bit except bit 0. Returns 1 after copying 468 x, y, z triples and the
         * 16-float pose matrix, or 0 when no packet is in state 3.
         */
        @Override
        public int getLandmarks(long timestamp, float[] landmarks, float[] matrix, int flags) {
            synchronized (this.lock) {
                if (this.readyTimes <= FaceMeshDetector.maxReadyTimes) {
                    LogDebug.i(logTag, "getLandmarks(" + timestamp + "), (mReadyTimes <= MAX_READY_TIMES)");
                    return 0;
                }
                FramePacket packet;
                // bit 0: exact timestamp match requested
                if (timestamp < 0 || (flags & 1) == 0) {
                    // Same search as for hands: the newest packet in state 3 at or before the
                    // timestamp, or any timestamp when it is negative.
                    packet = this.packets.findByTimestampAndFlags(timestamp, FLAG_LANDMARKS);
                    if (packet == null) {
                        LogDebug.i(logTag, "getLandmarks(" + timestamp + "), (packet == null)");
                        return 0;
                    }
                } else {
                    packet = this.packets.findByTimestamp(timestamp);
                    if (packet == null || packet.flags != FLAG_LANDMARKS) {
                        LogDebug.i(logTag, "getLandmarks(" + timestamp + "), (packet == null || packet.mFlags != FACE_MESH_FLAG_LANDMARKS)");
                        return 0;
                    }
                }
                if (landmarks != null) {
                    System.arraycopy(packet.landmarks, 0, landmarks, 0, 3 * 468);
                }
                if (matrix != null) {
                    // Copies the pose matrix in the order the graph packed it, 16 floats.
                    System.arraycopy(packet.matrix, 0, matrix, 0, packet.matrix.length);
                }
                return 1;
            }
        }

        @Override
        public int getLandmarksSize() {
            return 468;
        }

        /**
         * Same queueing as the hands detector, but it does not record a current timestamp, because
         * face mesh frames are not held back.
         */
        @Override
        public void onProcessed(long timestamp, int width, int height) {
            synchronized (this.lock) {
                LogDebug.i(logTag, "onProcessingTextureFrame(" + timestamp + ")");
                if (this.readyTimes <= FaceMeshDetector.maxReadyTimes) {
                    ++this.readyTimes;
                }
                if (! this.packets.push(timestamp, width, height)) {
                    LogDebug.e(logTag, "onProcessingTextureFrame(" + timestamp + ") error!");
                }
            }
        }

        /**
         * A failed send sets the state to 1; a later geometry callback for the same timestamp can
         * still set it to 3.
         */
        public void onFaceFlowControl2(long timestamp, boolean sendSuccess) {
            synchronized (this.lock) {
                LogDebug.i(logTag, "onFaceFlowControl(" + timestamp + ", " + sendSuccess + ")");
                FramePacket packet = this.packets.findByTimestamp(timestamp);
                if (packet == null) {
                    LogDebug.e(logTag, "onFaceFlowControl(" + timestamp + ") error!");
                    return;
                }
                if (! sendSuccess) {
                    packet.flags = FLAG_FLOW_CONTROL;
                }
            }
        }

        /**
         * Only absence of a face changes the state.
         */
        public void onFaceShow2(long timestamp, boolean show) {
            synchronized (this.lock) {
                LogDebug.i(logTag, "onFaceShow(" + timestamp + ", " + show + ")");
                FramePacket packet = this.packets.findByTimestamp(timestamp);
                if (packet == null) {
                    LogDebug.e(logTag, "onFaceShow(" + timestamp + ") error!");
                    return;
                }
                if (! show) {
                    packet.flags = FLAG_FACE_SHOW;
                }
            }
        }

        /**
         * Assumes the matrix list has at least 16 entries and the vertex buffer at least 5 × 468
         * floats. Setting the state last means the packet is marked servable only after every
         * value has been written.
         */
        public void onFaceMatrixAndLandmarks2(long timestamp,
                                       List<Float> matrix,
                                       List<Float> vertexBuffer) {
            synchronized (this.lock) {
                LogDebug.i(logTag, "onFaceMatrixAndLandmarks(" + timestamp + ")");
                FramePacket packet = this.packets.findByTimestamp(timestamp);
                if (packet == null) {
                    LogDebug.e(logTag, "onFaceMatrixAndLandmarks(" + timestamp + ") error!");
                    return;
                }

                for (int i = 0; i < packet.matrix.length; ++i) {
                    packet.matrix[i] = matrix.get(i);
                }

                // vertex buffer holds 5 floats per vertex; keep x/y/z
                for (int i = 0; i < 468; ++i) {
                    // Vertex i starts at float 5i. For example, vertex 2 reads buffer indices 10,
                    // 11 and 12 into landmark indices 6, 7 and 8.
                    packet.landmarks[3 * i] = vertexBuffer.get(5 * i);
                    packet.landmarks[3 * i + 1] = vertexBuffer.get(5 * i + 1);
                    packet.landmarks[3 * i + 2] = vertexBuffer.get(5 * i + 2);
                }
                packet.flags = FLAG_LANDMARKS;
            }
        }
    }

    /**
     * Bounded queue of frame packets in ascending timestamp order. Its users call it only while
     * holding their detector's lock.
     */
    static class FramePacketList {
        ArrayList<FramePacket> packets;
        int capacity;
        int landmarkCount;

        FramePacketList(int capacity, int landmarkCount) {
            this.packets = new ArrayList<>();
            this.capacity = capacity;
            this.landmarkCount = landmarkCount;
        }

        /**
         * Empties the list, releasing each packet's landmark array.
         */
        void clear() {
            while (this.packets.size() > 0) {
                FramePacket packet = this.packets.remove(0);
                packet.landmarks = null;
            }
        }

        /**
         * Rejects a timestamp not strictly newer than the last, and a negative one on an empty
         * queue. When full, it reuses the oldest packet and its arrays. For example, with
         * timestamps 10, 20, 30 and 40, pushing 50 leaves 20 to 50, while pushing 40 again returns
         * false.
         */
        boolean push(long timestamp, int width, int height) {
            int size = this.packets.size();
            if (size > 0) {
                if (timestamp <= this.packets.get(size - 1).timestamp) {
                    return false;
                }
            } else if (timestamp < 0) {
                return false;
            }
            FramePacket packet;
            // Reusing the removed packet keeps its landmark and matrix arrays, so a full queue
            // allocates nothing.
            if (size >= this.capacity) {
                packet = this.packets.remove(0);
                packet.reuse(timestamp, width, height);
            } else {
                packet = new FramePacket(timestamp, width, height, this.landmarkCount);
            }
            this.packets.add(packet);
            return true;
        }

        /**
         * Linear scan over at most capacity packets; returns null if the frame was never pushed or
         * has been evicted.
         */
        FramePacket findByTimestamp(long timestamp) {
            for (FramePacket packet:this.packets) {
                if (packet.timestamp == timestamp) {
                    return packet;
                }
            }
            return null;
        }

        /**
         * Scans newest to oldest and requires an exact flags match. For example, with packet 10
         * complete, packet 20 complete and packet 30 pending, timestamp 25 returns packet 20, and
         * -1 also returns packet 20.
         */
        FramePacket findByTimestampAndFlags(long timestamp, int flags) {
            for (int i = this.packets.size(); i > 0; --i) {
                FramePacket packet = this.packets.get(i - 1);
                if (timestamp < 0 || packet.timestamp <= timestamp) {
                    if (packet.flags == flags) {
                        return packet;
                    }
                }
            }
            return null;
        }

        int size() {
            return this.packets.size();
        }
    }

    /**
     * One frame's results: the size from onProcessed, a flags value, the hand code, and the
     * landmark and matrix buffers.
     */
    static class FramePacket {
        long timestamp;
        int width;
        int height;
        int flags;
        int handedness;

        float[] landmarks;
        /**
         * 16 floats for a 4x4 pose matrix; only face mesh data writes it.
         */
        float[] matrix = new float[16];

        FramePacket(long timestamp, int width, int height, int landmarkCount) {
            this.timestamp = timestamp;
            this.width = width;
            this.height = height;
            this.flags = 0;
            this.handedness = 0;
            this.landmarks = new float[3 * landmarkCount];
        }

        /**
         * Resets the state but keeps the old landmark and matrix values. Readers are protected
         * because only a packet whose flags show new data is served.
         */
        void reuse(long timestamp, int width, int height) {
            this.timestamp = timestamp;
            this.width = width;
            this.height = height;
            this.flags = 0;
            this.handedness = 0;
        }
    }

    /**
     * The anonymous frame interfaces below read these fields at call time, so frames arriving
     * before open or after close are skipped.
     */
    private HandsDetector handsDetector;
    private MPFrameProcessor handsProcessor;
    /**
     * Frame entry point for the hand graph; callers reach it through getHandsTextureFrame.
     */
    private final MPUtils.TextureFrameInterface handsTextureFrame = new MPUtils.TextureFrameInterface() {
        @Override
        public boolean isFrameAvailable() {
            // Reports whether the last frame's hand results are complete, or true when no hands
            // detector exists, so a new frame can be sent without overlapping the previous one.
            if (handsDetector != null) {
                return handsDetector.isCurrentFrameDone();
            }
            return true;
        }

        @Override
        public void onTextureFrame(AppTextureFrame frame) {

            if (frame == null || handsDetector == null || handsProcessor == null) {
                return;
            }

            // Queues the packet before the frame enters the graph; reversing these steps could let
            // a result callback run before its packet exists.
            handsDetector.onProcessed(frame.getTimestamp(), frame.getWidth(), frame.getHeight());

            // Waits for and claims the frame before the processor takes it.
            MPDetectors.this.acquireFrame(frame);
            handsProcessor.onNewFrame(frame);
        }

    };

    private FaceMeshDetector faceMeshDetector;
    private MPFrameProcessor faceMeshProcessor;
    /**
     * Frame entry point for the face graph, following the same register, acquire and send order as
     * the hands path.
     */
    private final MPUtils.TextureFrameInterface faceMeshTextureFrame = new MPUtils.TextureFrameInterface() {
        @Override
        public void onTextureFrame(AppTextureFrame frame) {
            if (frame == null || faceMeshDetector == null || faceMeshProcessor == null) {
                return;
            }
            faceMeshDetector.onProcessed(frame.getTimestamp(), frame.getWidth(), frame.getHeight());

            MPDetectors.this.acquireFrame(frame);
            faceMeshProcessor.onNewFrame(frame);
        }

        // Face frames are never held back.
        @Override
        public boolean isFrameAvailable() {
            return true;
        }
    };
}
