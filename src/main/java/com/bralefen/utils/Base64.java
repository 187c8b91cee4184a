/*
 * Encodes bytes to standard Base64 text with '=' padding and decodes such text back. It uses a
 * 64-entry alphabet and a 128-entry reverse table, both built once in the static block. encode
 * walks whole 3-byte groups and then pads a 1- or 2-byte tail. decode strips whitespace, checks
 * the length and characters, decodes every group but the last, then handles the last group's
 * padding, and returns null on malformed input instead of throwing. encodeUrl maps the encoded
 * text onto another set of characters and returns its bytes.
 */
package com.bralefen.utils;

public final class Base64 {

    private static final int BITS_PER_GROUP = 3 * 8;
    private static final int BITS_PER_BYTE = 8;
    private static final int BITS_PER_PAIR = 2 * 8;
    private static final int CHARS_PER_GROUP = 4;

    private static char PAD_CHAR = '=';
    /**
     * As an int, -128 has bit 7 and every higher bit set, so raw & NEGATIVE_MASK is non-zero
     * exactly when the byte is negative.
     */
    private static final int NEGATIVE_MASK = -128; // & ~0x7f
    private static final int DECODE_SIZE = 128;
    /**
     * Indexed by character code below 128; -1 marks a character outside the alphabet, which
     * includes '=' and whitespace.
     */
    private static byte[] DECODE_TABLE = new byte[DECODE_SIZE];

    private static final int ENCODE_SIZE = 64;
    private static char[] ENCODE_TABLE = new char[ENCODE_SIZE];

    static {
        // Everything is filled with -1 first, so only the 64 alphabet characters get a value: A-Z
        // map to 0-25, a-z to 26-51 and 0-9 to 52-61.
        for (int i = 0; i < DECODE_SIZE; i++) {
            DECODE_TABLE[i] = (byte) -1;
        }
        for (int i = 'Z'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }
        for (int i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }
        for (int i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte) (i - '0' + 26 + 26);
        }
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;

        for (int i = 0; i <= 25; i++) ENCODE_TABLE[i] = (char) ('A' + i);
        for (int i = 0, j = 26; i <= 25; i++, j++) ENCODE_TABLE[j] = (char) ('a' + i);
        for (int i = 0, j = 52; i <= 9; i++, j++) ENCODE_TABLE[j] = (char) ('0' + i);
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    private static boolean isPadding(char ch) {
        return ch == PAD_CHAR;
    }

    private static boolean isValidChar(char ch) {
        // The range check comes first, so a character at or above 128 never indexes past the
        // table.
        return ch < DECODE_SIZE && DECODE_TABLE[ch] != (byte) -1;
    }

    /**
     * base64编码
     */
    public static String encode(byte[] raw) {

        if (raw == null) {
            return null;
        }
        int rawBits = raw.length * BITS_PER_BYTE;

        if (rawBits == 0) {
            return "";
        }

        // The leftover bits can only be 0, 8 or 16; for example, 4 bytes give 32 bits, one whole
        // group and 8 leftover bits, so 8 output characters.
        int iCharCount = (rawBits / BITS_PER_GROUP);
        int fCharCount = (rawBits % BITS_PER_GROUP);

        int size = (fCharCount == 0 ? iCharCount : (iCharCount + 1)) * CHARS_PER_GROUP;
        char[] encode = new char[size];

        int dataIndex = 0;
        int encodeIndex = 0;
        byte val0;
        byte val1;
        byte val2;
        byte raw0;
        byte raw1;
        byte raw2;
        byte low0;
        byte low1;

        for (int i = 0; i < iCharCount; i++) {

            // 取3个字节作为一组
            raw0 = raw[dataIndex++];
            raw1 = raw[dataIndex++];
            raw2 = raw[dataIndex++];

            // low1 keeps the 4 bits of raw1 that go into the third character, and low0 the 2 bits
            // of raw0 that go into the second.
            low1 = (byte) (raw1 & 0xf);
            low0 = (byte) (raw0 & 0x3);

            // 右移后清除负数符号扩展出的高位
            val0 = (byte) ((raw0 & NEGATIVE_MASK) == 0 ? raw0 >> 2 : (raw0 >> 2 ^ 0xc0));
            // With raw1 = -1, -1 >> 4 is still -1, and XOR with 0xf0 leaves 0x0F after the byte
            // cast, the value that 0xFF >> 4 gives.
            val1 = (byte) ((raw1 & NEGATIVE_MASK) == 0 ? raw1 >> 4 : (raw1 >> 4 ^ 0xf0));
            val2 = (byte) ((raw2 & NEGATIVE_MASK) == 0 ? raw2 >> 6 : (raw2 >> 6 ^ 0xfc));

            // 3个字节拆成4个6位的值
            encode[encodeIndex++] = ENCODE_TABLE[val0];
            // Tracing "Man" (77, 97, 110): 19 gives 'T', 6 | (1 << 4) = 22 gives 'W', (1 << 2) | 1
            // = 5 gives 'F' and 110 & 0x3f = 46 gives 'u', so "TWFu".
            encode[encodeIndex++] = ENCODE_TABLE[val1 | (low0 << 4)];
            encode[encodeIndex++] = ENCODE_TABLE[(low1 << 2) | val2];
            encode[encodeIndex++] = ENCODE_TABLE[raw2 & 0x3f];
        }

        // 最后结尾补'='
        if (fCharCount == BITS_PER_BYTE) {

            // One leftover byte gives two characters and "==": for 77 alone, 19 gives 'T' and 1 <<
            // 4 = 16 gives 'Q', so "TQ==".
            raw0 = raw[dataIndex];
            low0 = (byte) (raw0 & 0x3);
            val0 = (byte) ((raw0 & NEGATIVE_MASK) == 0 ? raw0 >> 2 : (raw0 >> 2 ^ 0xc0));

            encode[encodeIndex++] = ENCODE_TABLE[val0];
            encode[encodeIndex++] = ENCODE_TABLE[low0 << 4];
            encode[encodeIndex++] = PAD_CHAR;
            encode[encodeIndex] = PAD_CHAR;

        } else if (fCharCount == BITS_PER_PAIR) {

            // Two leftover bytes give three characters and one '=': for 77, 97 the third index is
            // 1 << 2 = 4, which is 'E', so "TWE=".
            raw0 = raw[dataIndex++];
            raw1 = raw[dataIndex];

            low1 = (byte) (raw1 & 0xf);
            low0 = (byte) (raw0 & 0x3);

            val0 = (byte) ((raw0 & NEGATIVE_MASK) == 0 ? raw0 >> 2 : (raw0 >> 2 ^ 0xc0));

            val1 = (byte) ((raw1 & NEGATIVE_MASK) == 0 ? raw1 >> 4 : (raw1 >> 4 ^ 0xf0));

            encode[encodeIndex++] = ENCODE_TABLE[val0];
            encode[encodeIndex++] = ENCODE_TABLE[val1 | (low0 << 4)];
            encode[encodeIndex++] = ENCODE_TABLE[low1 << 2];
            encode[encodeIndex] = PAD_CHAR;
        }

        return new String(encode);
    }

    /**
     * base64解码
     */
    public static byte[] decode(String str) {

        if (str == null) {
            return null;
        }

        // stripWhitespace compacts this copy in place; afterwards only its first len characters
        // are read.
        char[] base64 = str.toCharArray();
        // remove any whitespace
        int len = stripWhitespace(base64);
        // The length must be a multiple of 4 once whitespace is removed; empty or whitespace-only
        // input yields an empty array.
        if (len % CHARS_PER_GROUP != 0) {
            return null;
        }
        int iCharCount = len / CHARS_PER_GROUP;
        if (iCharCount == 0) {
            return new byte[0];
        }
        int decodedLength = iCharCount * 3;
        byte[] decoded = new byte[decodedLength];
        // the last group is handled separately
        int iCharsToProcess = iCharCount - 1;

        int group;
        int i = 0;
        int decodeIndex = 0;
        char char0;
        char char1;
        char char2;
        char char3;
        byte val0;
        byte val1;
        byte val2;
        byte val3;
        // go through the triplets
        for (group = 0; group < iCharsToProcess; group++, decodeIndex += 3) {
            // get the first 4 characters
            char0 = base64[i++];
            char1 = base64[i++];
            char2 = base64[i++];
            char3 = base64[i++];

            // '=' is not in the table, so padding in any group but the last is rejected.
            if (!isValidChar(char0) || !isValidChar(char1) || !isValidChar(char2) || !isValidChar(char3)) {
                return null;
            }

            // Four 6-bit values rebuild three bytes: val0's 6 bits with val1's top 2, then val1's
            // low 4 with val2's top 4, then val2's low 2 with val3.
            val0 = DECODE_TABLE[char0];
            val1 = DECODE_TABLE[char1];
            val2 = DECODE_TABLE[char2];
            val3 = DECODE_TABLE[char3];
            // decoded[] array below will hold the result of processing
            // this base64 section
            decoded[decodeIndex] = (byte) ((val0 << 2) | (val1 >> 4));
            decoded[decodeIndex + 1] = (byte) (((val1) & 0xf) << 4 | ((val2 >> 2) & 0xf));
            // & 0xf是为了情况去除符号位
            decoded[decodeIndex + 2] = (byte) (val3 | (val2 << 6));
        }

        // processing of the last 4 characters
        char0 = base64[i++];
        char1 = base64[i++];
        if (!isValidChar(char0) || !isValidChar(char1)) {
            return null;
        }

        val0 = DECODE_TABLE[char0];
        val1 = DECODE_TABLE[char1];
        char2 = base64[i++];
        char3 = base64[i++];
        // The last group has three valid forms: four alphabet characters, two plus "==", or three
        // plus '='; anything else returns null.
        if (isValidChar(char2) && isValidChar(char3)) {

            val2 = DECODE_TABLE[char2];
            val3 = DECODE_TABLE[char3];
            // decoded[] array below will hold the result of processing
            // this base64 section
            decoded[decodeIndex++] = (byte) ((val0 << 2) | (val1 >> 4));
            decoded[decodeIndex++] = (byte) (((val1) & 0xf) << 4 | ((val2 >> 2) & 0xf));
            // & 0xf是为了情况去除符号位
            decoded[decodeIndex++] = (byte) (val3 | (val2 << 6));

            return decoded;

        } else if (isPadding(char2) && isPadding(char3)) {
            // The unused bits must be zero, so "TR==" is rejected while "TQ==" decodes to the
            // single byte 77.
            if ((val1 & 0xf) != 0) { // Last 4 bits should be zero
                return null;
            }
            // After the loop, group equals iCharCount - 1, so the group * 3 full bytes are kept
            // and one more is written at decodeIndex.
            byte[] tmp = new byte[group * 3 + 1];
            System.arraycopy(decoded, 0, tmp, 0, group * 3);
            decoded = tmp;
            // decode final character at the end
            decoded[decodeIndex] = (byte) ((val0 << 2) | (val1 >> 4));
            return decoded;
        } else if (isValidChar(char2) && isPadding(char3)) {
            val2 = DECODE_TABLE[char2];
            if ((val2 & 0x3) != 0) { // last 2 bits should be zero
                return null;
            }
            byte[] tmp = new byte[group * 3 + 2];
            System.arraycopy(decoded, 0, tmp, 0, group * 3);
            decoded = tmp;
            decoded[decodeIndex++] = (byte) ((val0 << 2) | (val1 >> 4));
            decoded[decodeIndex] = (byte) (((val1 & 0xf) << 4) | ((val2 >> 2) & 0xf));
            return decoded;
        }
        return null;
    }

    private static int stripWhitespace(char[] data) {
        if (data == null) {
            return 0;
        }
        int newSize = 0;
        int len = data.length;
        for (int i = 0; i < len; i++) {
            // Only space, CR, LF and tab are dropped; other characters are kept and rejected later
            // if they are outside the alphabet.
            if (!isWhitespace(data[i])) {
                data[newSize++] = data[i];
            }
        }
        return newSize;
    }

    private static boolean isWhitespace(char ch) {
        return ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t';
    }

    /**
     * The URL-safe form that the IM signature takes: '+', '/' and '=' of the encoding become '*',
     * '-' and '_'.
     */
    public static byte[] encodeUrl(byte[] raw) {
        String encoded = encode(raw);
        if (encoded == null) {
            return null;
        }
        // getBytes uses the platform default charset; the text is ASCII, so in ASCII-compatible
        // charsets each character becomes one byte, and null input stays null.
        return encoded.replace('+', '*').replace('/', '-').replace('=', '_').getBytes();
    }

}
