// Stand-in for the protobuf "micro" runtime (not served by any registry here): writes the protobuf wire format into a byte array, and computes encoded sizes.
package com.google.protobuf.micro;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class CodedOutputStreamMicro {

    private final byte[] buffer;
    private int position;
    private final int limit;

    private CodedOutputStreamMicro(byte[] buffer, int offset, int length) {
        this.buffer = buffer;
        this.position = offset;
        this.limit = offset + length;
    }

    public static CodedOutputStreamMicro newInstance(byte[] flatArray) {
        return newInstance(flatArray, 0, flatArray.length);
    }

    public static CodedOutputStreamMicro newInstance(byte[] flatArray, int offset, int length) {
        return new CodedOutputStreamMicro(flatArray, offset, length);
    }

    public void checkNoSpaceLeft() {
        if (position != limit) {
            throw new IllegalStateException("did not write as much data as expected");
        }
    }

    // ---- writing ----

    public void writeBool(int field, boolean value) throws IOException {
        writeTag(field, 0);
        writeRawVarint64(value ? 1 : 0);
    }

    public void writeInt32(int field, int value) throws IOException {
        writeTag(field, 0);
        writeRawVarint64(value);
    }

    public void writeInt64(int field, long value) throws IOException {
        writeTag(field, 0);
        writeRawVarint64(value);
    }

    public void writeUInt32(int field, int value) throws IOException {
        writeTag(field, 0);
        writeRawVarint64(value & 0xFFFFFFFFL);
    }

    public void writeUInt64(int field, long value) throws IOException {
        writeTag(field, 0);
        writeRawVarint64(value);
    }

    public void writeString(int field, String value) throws IOException {
        writeTag(field, 2);
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeRawVarint64(bytes.length);
        writeRawBytes(bytes);
    }

    public void writeBytes(int field, ByteStringMicro value) throws IOException {
        writeTag(field, 2);
        writeRawVarint64(value.size());
        writeRawBytes(value.rawBytes());
    }

    public void writeMessage(int field, MessageMicro value) throws IOException {
        writeTag(field, 2);
        writeRawVarint64(value.getCachedSize());
        value.writeTo(this);
    }

    private void writeTag(int field, int wireType) throws IOException {
        writeRawVarint64(field << 3 | wireType);
    }

    private void writeRawBytes(byte[] bytes) throws IOException {
        if (bytes.length > limit - position) {
            throw new IOException("out of space writing the message");
        }
        System.arraycopy(bytes, 0, buffer, position, bytes.length);
        position += bytes.length;
    }

    private void writeRawVarint64(long value) throws IOException {
        while (true) {
            if (position >= limit) {
                throw new IOException("out of space writing the message");
            }
            if ((value & ~0x7FL) == 0) {
                buffer[position++] = (byte) value;
                return;
            }
            buffer[position++] = (byte) ((value & 0x7F) | 0x80);
            value >>>= 7;
        }
    }

    // ---- sizes ----

    private static int computeTagSize(int field) {
        return computeRawVarint64Size(field << 3);
    }

    static int computeRawVarint64Size(long value) {
        int size = 1;
        while ((value & ~0x7FL) != 0) {
            size++;
            value >>>= 7;
        }
        return size;
    }

    public static int computeBoolSize(int field, boolean value) {
        return computeTagSize(field) + 1;
    }

    public static int computeInt32Size(int field, int value) {
        return computeTagSize(field) + computeRawVarint64Size(value);
    }

    public static int computeInt64Size(int field, long value) {
        return computeTagSize(field) + computeInt64SizeNoTag(value);
    }

    public static int computeInt64SizeNoTag(long value) {
        return computeRawVarint64Size(value);
    }

    public static int computeUInt32Size(int field, int value) {
        return computeTagSize(field) + computeRawVarint64Size(value & 0xFFFFFFFFL);
    }

    public static int computeUInt64Size(int field, long value) {
        return computeTagSize(field) + computeRawVarint64Size(value);
    }

    public static int computeStringSize(int field, String value) {
        return computeTagSize(field) + computeStringSizeNoTag(value);
    }

    public static int computeStringSizeNoTag(String value) {
        int length = value.getBytes(StandardCharsets.UTF_8).length;
        return computeRawVarint64Size(length) + length;
    }

    public static int computeBytesSize(int field, ByteStringMicro value) {
        return computeTagSize(field) + computeBytesSizeNoTag(value);
    }

    public static int computeBytesSizeNoTag(ByteStringMicro value) {
        return computeRawVarint64Size(value.size()) + value.size();
    }

    public static int computeMessageSize(int field, MessageMicro value) {
        int size = value.getSerializedSize();
        return computeTagSize(field) + computeRawVarint64Size(size) + size;
    }
}
