// Stand-in for the protobuf "micro" runtime (not served by any registry here): an immutable byte string.
package com.google.protobuf.micro;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class ByteStringMicro {

    public static final ByteStringMicro EMPTY = new ByteStringMicro(new byte[0]);

    private final byte[] bytes;

    private ByteStringMicro(byte[] bytes) {
        this.bytes = bytes;
    }

    public static ByteStringMicro copyFrom(byte[] bytes) {
        return new ByteStringMicro(bytes.clone());
    }

    public static ByteStringMicro copyFrom(byte[] bytes, int offset, int size) {
        return new ByteStringMicro(Arrays.copyOfRange(bytes, offset, offset + size));
    }

    public static ByteStringMicro copyFromUtf8(String text) {
        return new ByteStringMicro(text.getBytes(StandardCharsets.UTF_8));
    }

    public int size() {
        return bytes.length;
    }

    public boolean isEmpty() {
        return bytes.length == 0;
    }

    public byte[] toByteArray() {
        return bytes.clone();
    }

    public String toStringUtf8() {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    byte[] rawBytes() {
        return bytes;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteStringMicro && Arrays.equals(bytes, ((ByteStringMicro) o).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
