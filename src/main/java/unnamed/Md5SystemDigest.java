/*
 * Computes MD5 hashes with the platform MessageDigest and renders them as hex text.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest through the platform's MessageDigest; digest(..) gives 32 lower-case hex digits.
 */
public class Md5SystemDigest {

    private static final Md5SystemDigest INSTANCE = new Md5SystemDigest();

    /**
     * Returns the one shared instance, although the digest methods are static.
     */
    public static Md5SystemDigest getInstance() {
        return INSTANCE;
    }

    public static String digest(String text) {
        return Md5Utils.digest(text, 1);
    }

    public static String digest(byte[] data) {
        byte[] hash = md5(data);
        StringBuilder sb = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Each byte is split into a high nibble and a low nibble, each written as one
            // lower-case digit. So 0x0a becomes "0a" with its leading zero, and 16 bytes give 32
            // characters.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    private static byte[] md5(byte[] data) {
        try {
            // A null input is hashed as zero bytes, and a fresh MessageDigest is taken for each
            // call.
            return MessageDigest.getInstance("MD5").digest(data == null ? new byte[0] : data);
        } catch (NoSuchAlgorithmException e) {
            // A missing MD5 algorithm is turned into an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
