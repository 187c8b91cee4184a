// Stand-in for MediaPipe's classification protos (the framework is not served by any registry here): labelled scores, read from their protobuf encoding.
package com.google.mediapipe.formats.proto;

import com.google.mediapipe.framework.ProtoParser;
import com.google.protobuf.CodedInputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ClassificationProto {

    public static final class Classification {
        private float score;
        private String label = "";

        public float getScore() {
            return score;
        }

        public String getLabel() {
            return label;
        }

        static Classification read(CodedInputStream in) throws IOException {
            Classification classification = new Classification();
            for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
                switch (tag) {
                    case 21: classification.score = in.readFloat(); break;
                    case 26: classification.label = in.readStringRequireUtf8(); break;
                    default: in.skipField(tag); break;
                }
            }
            return classification;
        }
    }

    public static final class ClassificationList {
        private final List<Classification> classifications = new ArrayList<>();

        public List<Classification> getClassificationList() {
            return classifications;
        }

        public static ProtoParser<ClassificationList> parser() {
            return data -> {
                CodedInputStream in = CodedInputStream.newInstance(data);
                ClassificationList list = new ClassificationList();
                for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
                    if (tag == 10) {
                        list.classifications.add(Classification.read(CodedInputStream.newInstance(in.readByteArray())));
                    } else {
                        in.skipField(tag);
                    }
                }
                return list;
            };
        }
    }
}
