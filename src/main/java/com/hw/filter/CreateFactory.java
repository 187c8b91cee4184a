package com.hw.filter;

/** Makes the hardware codecs: type 0 the stream encoder and decoder, decoder type 1 the demo clip decoder. */
public class CreateFactory {
    private CreateFactory() {
    }

    /** null for an unknown type. */
    public static BaseEncoder get_encode(int encType, int itemIdx, int encoderType) {
        return encType == 0 ? new EncodeFormal(itemIdx, encoderType) : null;
    }

    /** null for an unknown type. */
    public static BaseDecoder get_decode(int videoType, int itemIdx) {
        switch (videoType) {
            case 0:
                return new DecodeFormal(itemIdx);
            case 1:
                return new DecodeDemo(itemIdx);
            default:
                return null;
        }
    }
}
