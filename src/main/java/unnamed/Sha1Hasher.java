/*
 * Computes SHA-1 digests as a singleton Codec with id 1: encodeString hashes the UTF-8 bytes of
 * the text and returns lowercase hex, while encodeBytes returns the raw digest. Only
 * NoSuchAlgorithmException is caught, giving an empty string or the inherited EMPTY_BYTES.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1算法实现类
 */
public class Sha1Hasher extends Codec {

    private Sha1Hasher() {
    }

    public static Sha1Hasher getInstance() {
        // The holder class is loaded on the first call, so the instance is created lazily and
        // exactly once.
        return InstanceHolder.INSTANCE;
    }

    @Override
    public String encodeString(String input) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            // input must not be null; only NoSuchAlgorithmException is caught below.
            messageDigest.update(input.getBytes(StandardCharsets.UTF_8));
            return toHex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 转换成 Hex 字符
     */
    private static String toHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder();
        for (byte b : buffer) {
            // Masking with 0xFF turns the signed byte into 0..255, so -1 becomes "ff" instead of a
            // negative number.
            String hexText = Integer.toHexString(b & 0xFF);
            if (hexText.length() == 1) {
                // Pads single-digit values so each byte takes two characters, e.g. 0x0a gives
                // "0a".
                sb.append("0");
            }
            sb.append(hexText);
        }
        return sb.toString();
    }

    @Override
    public byte[] encodeBytes(byte[] input) {
        if (input == null) {
            return EMPTY_BYTES;
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            messageDigest.update(input);
            return messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return EMPTY_BYTES;
    }

    @Override
    public int getId() {
        return 1;
    }

    static class InstanceHolder {
        private static final Sha1Hasher INSTANCE = new Sha1Hasher();
    }
}
