package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 加密参数：encrypts login text with the server's RSA public key (RsaKeyManager).
 */
public class RsaEncryptor2 implements UrlBuilder {

    private final ServiceMessageRegistry messageRegistry;

    public RsaEncryptor2(ServiceMessageRegistry messageRegistry) {
        this.messageRegistry = messageRegistry;
    }

    /**
     * text in the given charset, RSA/ECB/PKCS1Padding; Base64 (no wrap) when base64 is set, else
     * the cipher bytes read as ISO-8859-1. Null without a key or when encryption fails.
     */
    @Override
    public String buildUrl(String text, boolean base64, boolean unused, String charset) {
        String key = RsaKeyManager.getInstance().getPublicKey();
        if (text == null || TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encrypted = cipher.doFinal(TextUtils.isEmpty(charset) ? text.getBytes() : text.getBytes(charset));
            return base64 ? Base64.encodeToString(encrypted, Base64.NO_WRAP) : new String(encrypted, "ISO-8859-1");
        } catch (Exception e) {
            AuthLogger.warn("RsaEncryptor2.buildUrl() encrypt failed", e);
            return null;
        }
    }
}
