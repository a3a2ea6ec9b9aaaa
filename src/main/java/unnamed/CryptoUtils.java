package unnamed;

import com.evtanix.util.HexinUtils;

/**
 * Encryption of values that go into uploaded logs: RSA with the server's public key, as Base64.
 */
public final class CryptoUtils {

    private CryptoUtils() {
    }

    /** text encrypted with the server's public key; null without a key or when it fails. */
    public static String encrypt(String text) {
        return HexinUtils.encryptAndFormatBase64(text);
    }
}
