// Stand-in for MediaPipe's face geometry protos (the framework is not served by any registry here): the face mesh and its pose matrix, read from their protobuf encoding.
package com.google.mediapipe.modules.facegeometry;

import com.google.mediapipe.formats.proto.MatrixDataProto;
import com.google.mediapipe.framework.ProtoParser;
import com.google.protobuf.CodedInputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class FaceGeometryProto {

    public static final class Mesh3d {
        private final List<Float> vertexBuffer = new ArrayList<>();

        public List<Float> getVertexBufferList() {
            return vertexBuffer;
        }

        static Mesh3d read(CodedInputStream in) throws IOException {
            Mesh3d mesh = new Mesh3d();
            for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
                if (!MatrixDataProto.readFloats(in, tag, 3, mesh.vertexBuffer)) {
                    in.skipField(tag);
                }
            }
            return mesh;
        }
    }

    public static final class FaceGeometry {
        private Mesh3d mesh = new Mesh3d();
        private MatrixDataProto.MatrixData poseTransformMatrix = new MatrixDataProto.MatrixData();

        public Mesh3d getMesh() {
            return mesh;
        }

        public MatrixDataProto.MatrixData getPoseTransformMatrix() {
            return poseTransformMatrix;
        }

        public static ProtoParser<FaceGeometry> parser() {
            return data -> {
                CodedInputStream in = CodedInputStream.newInstance(data);
                FaceGeometry geometry = new FaceGeometry();
                for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
                    if (tag == 10) {
                        geometry.mesh = Mesh3d.read(CodedInputStream.newInstance(in.readByteArray()));
                    } else if (tag == 18) {
                        geometry.poseTransformMatrix = MatrixDataProto.MatrixData.read(CodedInputStream.newInstance(in.readByteArray()));
                    } else {
                        in.skipField(tag);
                    }
                }
                return geometry;
            };
        }
    }
}
