// Stand-in for MediaPipe's landmark protos (the framework is not served by any registry here): normalised landmarks, read from their protobuf encoding.
package com.google.mediapipe.formats.proto;

import com.google.mediapipe.framework.ProtoParser;
import com.google.protobuf.CodedInputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class LandmarkProto {

    public static final class NormalizedLandmark {
        private float x;
        private float y;
        private float z;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getZ() {
            return z;
        }

        static NormalizedLandmark read(CodedInputStream in) throws IOException {
            NormalizedLandmark landmark = new NormalizedLandmark();
            for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
                switch (tag) {
                    case 13: landmark.x = in.readFloat(); break;
                    case 21: landmark.y = in.readFloat(); break;
                    case 29: landmark.z = in.readFloat(); break;
                    default: in.skipField(tag); break;
                }
            }
            return landmark;
        }
    }

    public static final class NormalizedLandmarkList {
        private final List<NormalizedLandmark> landmarks = new ArrayList<>();

        public List<NormalizedLandmark> getLandmarkList() {
            return landmarks;
        }

        public int getLandmarkCount() {
            return landmarks.size();
        }

        public static ProtoParser<NormalizedLandmarkList> parser() {
            return data -> {
                CodedInputStream in = CodedInputStream.newInstance(data);
                NormalizedLandmarkList list = new NormalizedLandmarkList();
                for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
                    if (tag == 10) {
                        list.landmarks.add(NormalizedLandmark.read(CodedInputStream.newInstance(in.readByteArray())));
                    } else {
                        in.skipField(tag);
                    }
                }
                return list;
            };
        }
    }
}
