// Stand-in for MediaPipe's matrix data proto (the framework is not served by any registry here): a matrix's packed values, read from their protobuf encoding.
package com.google.mediapipe.formats.proto;

import com.google.protobuf.CodedInputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MatrixDataProto {

    public static final class MatrixData {
        private final List<Float> packedData = new ArrayList<>();

        public List<Float> getPackedDataList() {
            return packedData;
        }

        public float getPackedData(int index) {
            return packedData.get(index);
        }

        public static MatrixData read(CodedInputStream in) throws IOException {
            MatrixData matrix = new MatrixData();
            for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
                if (!readFloats(in, tag, 3, matrix.packedData)) {
                    in.skipField(tag);
                }
            }
            return matrix;
        }
    }

    /** Reads repeated float field number into out, packed or not; false when tag is another field. */
    public static boolean readFloats(CodedInputStream in, int tag, int number, List<Float> out) throws IOException {
        if (tag == (number << 3 | 5)) {
            out.add(in.readFloat());
            return true;
        }
        if (tag == (number << 3 | 2)) {
            int limit = in.pushLimit(in.readRawVarint32());
            while (in.getBytesUntilLimit() > 0) {
                out.add(in.readFloat());
            }
            in.popLimit(limit);
            return true;
        }
        return false;
    }
}
