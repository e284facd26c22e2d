package com.welvaren.net;

/**
 * Base64解码
 */
public final class Base64 {
    private static final byte[] decodeTable = new byte[128];
    private static final char[] encodeTable = new char[64];

    /**
     * Moves non-whitespace characters to the front of the array in place and returns their count;
     * later positions keep stale characters. Null gives 0.
     */
    private static int stripWhitespace(char[] cArr) {
        if (cArr == null) {
            return 0;
        }
        int length = cArr.length;
        int i = 0;
        int i2 = 0;
        while (i < length) {
            if (!isWhitespace(cArr[i])) {
                cArr[i2] = cArr[i];
                i2++;
            }
            i++;
        }
        return i2;
    }

    private static boolean isWhitespace(char c) {
        // Space, CR, LF and tab only.
        return c == ' ' || c == 13 || c == 10 || c == 9;
    }

    /**
     * Returns null when the stripped length is not a multiple of four, on any character outside
     * the alphabet, or on misplaced padding. For example, 10 characters with 2 spaces leave 8,
     * which is two groups and a 6-byte buffer; a final "xx==" group trims it to 4.
     */
    public static byte[] decode(String str) {
        if (str == null) {
            return null;
        }
        char[] charArray = str.toCharArray();
        int stripWhitespace = stripWhitespace(charArray);
        if (stripWhitespace % 4 != 0) {
            return null;
        }
        int i = stripWhitespace / 4;
        // Empty or all-whitespace input gives an empty array.
        if (i == 0) {
            return new byte[0];
        }
        byte[] bArr = new byte[(i * 3)];
        int i2 = 0;
        int i3 = 0;
        int i4 = 0;
        // Every group but the last must be four alphabet characters. '=' is not in the table, so
        // padding fails here.
        while (i2 < i - 1) {
            int i5 = i3 + 1;
            char c = charArray[i3];
            if (!isValidChar(c)) {
                return null;
            }
            int i6 = i5 + 1;
            char c2 = charArray[i5];
            if (!isValidChar(c2)) {
                return null;
            }
            int i7 = i6 + 1;
            char c3 = charArray[i6];
            if (!isValidChar(c3)) {
                return null;
            }
            i3 = i7 + 1;
            char c4 = charArray[i7];
            if (!isValidChar(c4)) {
                return null;
            }
            byte b = decodeTable[c];
            byte b2 = decodeTable[c2];
            byte b3 = decodeTable[c3];
            byte b4 = decodeTable[c4];
            int i8 = i4 + 1;
            bArr[i4] = (byte) ((b2 >> 4) | (b << 2));
            i4 = i8 + 1;
            bArr[i8] = (byte) (((b2 & 15) << 4) | ((b3 >> 2) & 15));
            bArr[i4] = (byte) ((b3 << 6) | b4);
            i2++;
            i4++;
        }
        int i9 = i3 + 1;
        char c5 = charArray[i3];
        if (!isValidChar(c5)) {
            return null;
        }
        int i10 = i9 + 1;
        char c6 = charArray[i9];
        if (!isValidChar(c6)) {
            return null;
        }
        byte b5 = decodeTable[c5];
        byte b6 = decodeTable[c6];
        // These indices stay in range because the stripped length is a multiple of four.
        char c7 = charArray[i10];
        char c8 = charArray[i10 + 1];
        if (isValidChar(c7) && isValidChar(c8)) {
            byte b7 = decodeTable[c7];
            byte b8 = decodeTable[c8];
            int i11 = i4 + 1;
            bArr[i4] = (byte) ((b6 >> 4) | (b5 << 2));
            bArr[i11] = (byte) (((b7 >> 2) & 15) | ((b6 & 15) << 4));
            bArr[i11 + 1] = (byte) ((b7 << 6) | b8);
            return bArr;
        }
        if (isPadding(c7) && isPadding(c8)) {
            // With "==", the second character's low four bits must be zero, or the input is
            // rejected.
            if ((b6 & 15) != 0) {
                return null;
            }
            byte[] bArr2 = new byte[(i2 * 3) + 1];
            System.arraycopy(bArr, 0, bArr2, 0, i2 * 3);
            bArr2[i4] = (byte) ((b6 >> 4) | (b5 << 2));
            return bArr2;
        } else if (isPadding(c7) || !isPadding(c8) || !isValidChar(c7)) {
            return null;
        } else {
            byte b9 = decodeTable[c7];
            // With one "=", the third character's low two bits must be zero.
            if ((b9 & 3) != 0) {
                return null;
            }
            byte[] bArr3 = new byte[(i2 * 3) + 2];
            System.arraycopy(bArr, 0, bArr3, 0, i2 * 3);
            bArr3[i4] = (byte) ((b6 >> 4) | (b5 << 2));
            bArr3[i4 + 1] = (byte) (((b9 >> 2) & 15) | ((b6 & 15) << 4));
            return bArr3;
        }
    }

    private static boolean isPadding(char c) {
        return c == '=';
    }

    /**
     * The bound check keeps the index inside the 128-entry table.
     */
    private static boolean isValidChar(char c) {
        return c < 128 && decodeTable[c] != -1;
    }

    static {
        // Builds the standard alphabet: A–Z 0–25, a–z 26–51, 0–9 52–61, '+' 62, '/' 63, and -1 for
        // every other character.
        for (int i2 = 0; i2 < 128; i2++) {
            decodeTable[i2] = -1;
        }
        for (int i3 = 90; i3 >= 65; i3--) {
            decodeTable[i3] = (byte) (i3 - 65);
        }
        for (int i4 = 122; i4 >= 97; i4--) {
            decodeTable[i4] = (byte) ((i4 - 97) + 26);
        }
        for (int i5 = 57; i5 >= 48; i5--) {
            decodeTable[i5] = (byte) ((i5 - 48) + 52);
        }
        decodeTable[43] = 62;
        decodeTable[47] = 63;
        for (int i6 = 0; i6 <= 25; i6++) {
            encodeTable[i6] = (char) (65 + i6);
        }
        int i7 = 26;
        int i8 = 0;
        while (i7 <= 51) {
            encodeTable[i7] = (char) (97 + i8);
            i7++;
            i8++;
        }
        int i9 = 52;
        int i10 = 0;
        while (i9 <= 61) {
            encodeTable[i9] = (char) (48 + i10);
            i9++;
            i10++;
        }
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }
}
