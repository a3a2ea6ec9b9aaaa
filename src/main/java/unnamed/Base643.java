/*
 * Converts bytes to and from Base64 text. The hand-written encode and decode walk the data in
 * groups of three bytes per four symbols, while the flag-taking overloads hand the work to
 * android.util.Base64. The hand-written decode skips whitespace, and the hand-written encode never
 * breaks lines.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Base64 encoding and decoding with the standard alphabet and '=' padding.
 */
public final class Base643 {

    /**
     * Shared result for inputs too short to hold one four-symbol group.
     */
    private static final byte[] EMPTY = new byte[0];

    private static final byte[] ALPHABET = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
            'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
            'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd',
            'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
            'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x',
            'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', '+', '/'};

    public static String encode(byte[] raw) {
        // Sized with room to spare: 4 bytes give (4+2)*4/3 = 8, exactly the 8 symbols needed, and
        // 5 bytes give 9 for 8 needed; only the first index symbols become the string.
        byte[] encoded = new byte[(raw.length + 2) * 4 / 3];
        // End of the whole-group loop; the switch handles the one or two leftover bytes with '='
        // padding.
        int end = raw.length - raw.length % 3;
        int index = 0;
        for (int i = 0; i < end; i += 3) {
            encoded[index++] = ALPHABET[(raw[i] & 0xFF) >> 2];
            encoded[index++] = ALPHABET[((raw[i] & 0x03) << 4) | ((raw[i + 1] & 0xFF) >> 4)];
            encoded[index++] = ALPHABET[((raw[i + 1] & 0x0F) << 2) | ((raw[i + 2] & 0xFF) >> 6)];
            encoded[index++] = ALPHABET[raw[i + 2] & 0x3F];
        }
        switch (raw.length % 3) {
            case 1:
                // One leftover byte, e.g. 0x41: 0x41>>2 = 16 gives 'Q', and (0x41&3)<<4 = 16 gives
                // 'Q', so the output ends "QQ==".
                encoded[index++] = ALPHABET[(raw[end] & 0xFF) >> 2];
                encoded[index++] = ALPHABET[(raw[end] & 0x03) << 4];
                encoded[index++] = '=';
                encoded[index++] = '=';
                break;
            case 2:
                encoded[index++] = ALPHABET[(raw[end] & 0xFF) >> 2];
                encoded[index++] = ALPHABET[((raw[end] & 0x03) << 4) | ((raw[end + 1] & 0xFF) >> 4)];
                encoded[index++] = ALPHABET[(raw[end + 1] & 0x0F) << 2];
                encoded[index++] = '=';
                break;
        }
        try {
            // Every Java platform must support US-ASCII, so the catch branch is not reached in
            // practice.
            return new String(encoded, 0, index, "US-ASCII");
        } catch (UnsupportedEncodingException shouldNotHappen) {
            throw new IllegalArgumentException(shouldNotHappen);
        }
    }

    public static byte[] decode(byte[] encoded) {
        return decode(encoded, encoded.length);
    }


    public static byte[] decode(byte[] encoded, int inLength) {
        // Upper bound taken from the length before padding and whitespace are stripped; the array
        // is trimmed at the end.
        int outLength = inLength / 4 * 3;
        if (outLength == 0) {
            return EMPTY;
        }
        byte[] raw = new byte[outLength];
        int equalsCount = 0;
        // Strips trailing whitespace and '=' from the end, counting each '=' to learn how many
        // bytes the last group lacks.
        while (true) {
            byte b = encoded[inLength - 1];
            if (b == '\n' || b == '\r' || b == ' ' || b == '\t') {
                --inLength;
            } else if (b != '=') {
                break;
            } else {
                ++equalsCount;
                --inLength;
            }
        }
        int buffer = 0;
        int rawIndex = 0;
        int step = 0;
        for (int encodedIndex = 0; encodedIndex < inLength; ++encodedIndex) {
            int b = encoded[encodedIndex];
            if (b == '\n' || b == '\r' || b == ' ' || b == '\t') {
                continue;
            } else if (b >= 'A' && b <= 'Z') {
                b -= 'A';
            } else if (b >= 'a' && b <= 'z') {
                // Lowercase maps to 26–51 because 'a' - 'G' = 26.
                b -= 'G';
            } else if (b >= '0' && b <= '9') {
                // Digits map to 52–61: subtracting '0' - 52 adds 4, so '0' becomes 52.
                b -= '0' - 52;
            } else if (b == '+') {
                b = 62;
            } else if (b == '/') {
                b = 63;
            } else {
                // Any other character, including an '=' in the middle, makes the whole decode
                // return null.
                return null;
            }
            buffer = (buffer << 6) | (byte) b;
            // step counts only alphabet symbols, so every fourth one completes 24 bits and emits
            // three bytes.
            if (step % 4 == 3) {
                raw[rawIndex++] = (byte) (buffer >> 16);
                raw[rawIndex++] = (byte) (buffer >> 8);
                raw[rawIndex++] = (byte) buffer;
            }
            ++step;
        }
        if (equalsCount > 0) {
            // Shifting in zero bits for each '=' aligns the partial group, so two '=' give one
            // byte and one '=' gives two. For "QQ==", 16<<6|16 is shifted by 12, and the top byte
            // is 0x41.
            buffer = buffer << (6 * equalsCount);
            raw[rawIndex++] = (byte) (buffer >> 16);
            if (equalsCount == 1) {
                raw[rawIndex++] = (byte) (buffer >> 8);
            }
        }
        byte[] result = new byte[rawIndex];
        System.arraycopy(raw, 0, result, 0, rawIndex);
        return result;
    }

    // Flag-taking forms: the flags are those of android.util.Base64 (0 wraps lines, 2 NO_WRAP).

    public static String encode(byte[] raw, int flags) {
        return android.util.Base64.encodeToString(raw, flags);
    }

    public static String encodeToString(byte[] raw, int flags) {
        return android.util.Base64.encodeToString(raw, flags);
    }

    public static String encodeToString(String text, int flags) {
        // The text is taken as UTF-8 bytes before encoding.
        return android.util.Base64.encodeToString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8), flags);
    }

    public static String encodeBytes(byte[] raw, int flags) {
        return android.util.Base64.encodeToString(raw, flags);
    }

    public static byte[] decode(String encoded, int flags) {
        return android.util.Base64.decode(encoded, flags);
    }
}
