/*
 * Decodes standard Base64 text (A–Z, a–z, 0–9, '+', '/', with '=' padding) into bytes and returns
 * null for malformed input instead of throwing. decode first strips whitespace out of a character
 * array with stripWhitespace and requires a multiple of four characters. It then decodes every
 * group except the last with no padding allowed, and handles the last group's zero, one or two '='
 * signs separately. The static block fills the lookup tables once, before any decode runs.
 */
package com.welvaren.net;

/**
 * Base64解码
 */
public final class Base64 {
    /**
     * Maps an ASCII code to its 6-bit value, or to -1 for characters outside the alphabet. '='
     * stays -1, so padding fails isValidChar.
     */
    private static final byte[] decodeTable = new byte[128];
    private static final char[] encodeTable = new char[64];

    /**
     * Compacts the array in place by moving kept characters forward, and returns how many remain.
     * Characters past that count are leftovers and must be ignored. For "TW E=\n" it returns 4,
     * with "TWE=" at the front.
     */
    private static int stripWhitespace(char[] chars) {
        if (chars == null) {
            return 0;
        }
        int length = chars.length;
        int read = 0;
        int kept = 0;
        while (read < length) {
            if (!isWhitespace(chars[read])) {
                chars[kept] = chars[read];
                kept++;
            }
            read++;
        }
        return kept;
    }

    private static boolean isWhitespace(char c) {
        return c == ' ' || c == '\r' || c == '\n' || c == '\t';
    }

    public static byte[] decode(String str) {
        if (str == null) {
            return null;
        }
        // Works on a copy, so stripping never changes the caller's string.
        char[] chars = str.toCharArray();
        int length = stripWhitespace(chars);
        if (length % 4 != 0) {
            return null;
        }
        // Empty or all-whitespace input gives zero groups, and the result is an empty array rather
        // than null.
        int groups = length / 4;
        if (groups == 0) {
            return new byte[0];
        }
        // Sized for a full last group; the padded branches copy into a shorter array.
        byte[] bytes = new byte[(groups * 3)];
        int group = 0;
        int read = 0;
        int write = 0;
        // Covers all groups except the last. Any '=' here fails isValidChar and returns null.
        while (group < groups - 1) {
            char c1 = chars[read++];
            if (!isValidChar(c1)) {
                return null;
            }
            char c2 = chars[read++];
            if (!isValidChar(c2)) {
                return null;
            }
            char c3 = chars[read++];
            if (!isValidChar(c3)) {
                return null;
            }
            char c4 = chars[read++];
            if (!isValidChar(c4)) {
                return null;
            }
            byte b1 = decodeTable[c1];
            byte b2 = decodeTable[c2];
            byte b3 = decodeTable[c3];
            byte b4 = decodeTable[c4];
            // Each group packs four 6-bit values into three bytes. For "TWFu" the values 19, 22, 5
            // and 46 give 77, 97 and 110, which is "Man".
            bytes[write++] = (byte) ((b2 >> 4) | (b1 << 2));
            bytes[write++] = (byte) (((b2 & 15) << 4) | ((b3 >> 2) & 15));
            bytes[write++] = (byte) ((b3 << 6) | b4);
            group++;
        }
        char c1 = chars[read++];
        if (!isValidChar(c1)) {
            return null;
        }
        char c2 = chars[read++];
        if (!isValidChar(c2)) {
            return null;
        }
        byte b1 = decodeTable[c1];
        byte b2 = decodeTable[c2];
        // These two are not checked yet, because they may be data or padding; the branches below
        // decide which.
        char c3 = chars[read];
        char c4 = chars[read + 1];
        if (isValidChar(c3) && isValidChar(c4)) {
            byte b3 = decodeTable[c3];
            byte b4 = decodeTable[c4];
            bytes[write] = (byte) ((b2 >> 4) | (b1 << 2));
            bytes[write + 1] = (byte) (((b3 >> 2) & 15) | ((b2 & 15) << 4));
            bytes[write + 2] = (byte) ((b3 << 6) | b4);
            return bytes;
        }
        // Two '=' leave one byte, built from the first two values: for "TQ==" (19, 16) that byte
        // is 77. The low four bits of the second value carry nothing and must be zero, otherwise
        // the result is null.
        if (isPadding(c3) && isPadding(c4)) {
            if ((b2 & 15) != 0) {
                return null;
            }
            // After the loop, group equals groups - 1 and write equals group * 3, so the earlier
            // bytes are copied and the final byte goes at write.
            byte[] trimmed = new byte[(group * 3) + 1];
            System.arraycopy(bytes, 0, trimmed, 0, group * 3);
            trimmed[write] = (byte) ((b2 >> 4) | (b1 << 2));
            return trimmed;
        } else if (isPadding(c3) || !isPadding(c4) || !isValidChar(c3)) {
            return null;
        } else {
            // One '=' leaves two bytes: for "TWE=" (19, 22, 4) they are 77 and 97, which is "Ma".
            // The low two bits of the third value must be zero.
            byte b3 = decodeTable[c3];
            if ((b3 & 3) != 0) {
                return null;
            }
            byte[] trimmed = new byte[(group * 3) + 2];
            System.arraycopy(bytes, 0, trimmed, 0, group * 3);
            trimmed[write] = (byte) ((b2 >> 4) | (b1 << 2));
            trimmed[write + 1] = (byte) (((b3 >> 2) & 15) | ((b2 & 15) << 4));
            return trimmed;
        }
    }

    private static boolean isPadding(char c) {
        return c == '=';
    }

    private static boolean isValidChar(char c) {
        // The c < 128 test stops non-ASCII characters from indexing past the table.
        return c < 128 && decodeTable[c] != -1;
    }

    static {
        // Every entry starts as -1, so only the 64 alphabet characters set below decode.
        for (int i = 0; i < 128; i++) {
            decodeTable[i] = -1;
        }
        for (int c = 'Z'; c >= 'A'; c--) {
            decodeTable[c] = (byte) (c - 'A');
        }
        for (int c = 'z'; c >= 'a'; c--) {
            decodeTable[c] = (byte) ((c - 'a') + 26);
        }
        for (int c = '9'; c >= '0'; c--) {
            decodeTable[c] = (byte) ((c - '0') + 52);
        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;
        for (int i = 0; i <= 25; i++) {
            encodeTable[i] = (char) ('A' + i);
        }
        for (int i = 26; i <= 51; i++) {
            encodeTable[i] = (char) ('a' + i - 26);
        }
        for (int i = 52; i <= 61; i++) {
            encodeTable[i] = (char) ('0' + i - 52);
        }
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }
}
