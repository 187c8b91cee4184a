// Stand-in for the protobuf "micro" runtime (not served by any registry here): reads the protobuf wire format from a byte array.
package com.google.protobuf.micro;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class CodedInputStreamMicro {

    private final byte[] buffer;
    private int position;
    private int limit;
    private int lastTag;

    private CodedInputStreamMicro(byte[] buffer, int offset, int length) {
        this.buffer = buffer;
        this.position = offset;
        this.limit = offset + length;
    }

    public static CodedInputStreamMicro newInstance(byte[] buf) {
        return newInstance(buf, 0, buf.length);
    }

    public static CodedInputStreamMicro newInstance(byte[] buf, int offset, int length) {
        return new CodedInputStreamMicro(buf, offset, length);
    }

    /** The next field's tag, or 0 at the end of the input. */
    public int readTag() throws IOException {
        if (position >= limit) {
            lastTag = 0;
            return 0;
        }
        lastTag = readRawVarint32();
        if (lastTag >>> 3 == 0) {
            throw new InvalidProtocolBufferMicroException("message contained an invalid tag (zero)");
        }
        return lastTag;
    }

    public void checkLastTagWas(int value) throws InvalidProtocolBufferMicroException {
        if (lastTag != value) {
            throw new InvalidProtocolBufferMicroException("message end-group tag did not match expected tag");
        }
    }

    /** Skips the field with this tag; false when the tag is an end-group. */
    public boolean skipField(int tag) throws IOException {
        switch (tag & 7) {
            case 0:
                readRawVarint64();
                return true;
            case 1:
                skip(8);
                return true;
            case 2:
                skip(readRawVarint32());
                return true;
            case 3:
                int end;
                do {
                    end = readTag();
                } while (end != 0 && skipField(end));
                checkLastTagWas((tag >>> 3) << 3 | 4);
                return true;
            case 4:
                return false;
            case 5:
                skip(4);
                return true;
            default:
                throw new InvalidProtocolBufferMicroException("message contained an invalid wire type");
        }
    }

    public boolean readBool() throws IOException {
        return readRawVarint32() != 0;
    }

    public int readInt32() throws IOException {
        return readRawVarint32();
    }

    public long readInt64() throws IOException {
        return readRawVarint64();
    }

    public int readUInt32() throws IOException {
        return readRawVarint32();
    }

    public long readUInt64() throws IOException {
        return readRawVarint64();
    }

    public String readString() throws IOException {
        int size = readRawVarint32();
        checkAvailable(size);
        String value = new String(buffer, position, size, StandardCharsets.UTF_8);
        position += size;
        return value;
    }

    public ByteStringMicro readBytes() throws IOException {
        int size = readRawVarint32();
        checkAvailable(size);
        ByteStringMicro value = ByteStringMicro.copyFrom(buffer, position, size);
        position += size;
        return value;
    }

    public void readMessage(MessageMicro message) throws IOException {
        int size = readRawVarint32();
        checkAvailable(size);
        int oldLimit = limit;
        limit = position + size;
        message.mergeFrom(this);
        checkLastTagWas(0);
        position = limit;
        limit = oldLimit;
    }

    public int readRawVarint32() throws IOException {
        return (int) readRawVarint64();
    }

    public long readRawVarint64() throws IOException {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            checkAvailable(1);
            byte b = buffer[position++];
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
        throw new InvalidProtocolBufferMicroException("message contained a malformed varint");
    }

    private void skip(int size) throws IOException {
        checkAvailable(size);
        position += size;
    }

    private void checkAvailable(int size) throws InvalidProtocolBufferMicroException {
        if (size < 0) {
            throw new InvalidProtocolBufferMicroException("message contained a field with a negative size");
        }
        if (size > limit - position) {
            throw new InvalidProtocolBufferMicroException("message ended in the middle of a field");
        }
    }
}
