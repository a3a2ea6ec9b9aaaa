package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The MD5 digest that Md5Digest wraps: each call digests its input afresh.
 */
public class MD5 {

    /** The 16-byte MD5 of data; a null input is digested as no bytes. */
    public byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data == null ? Codec.EMPTY_BYTES : data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
