package unnamed;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with the 16-byte session key of the quote connection, in place and length-keeping (CTR
 * mode, zero counter), so a body padded to 8 bytes stays its length.
 */
public class AesCipher {

    private SecretKeySpec key;

    public AesCipher(byte[] key) {
        setKey(key);
    }

    public void setKey(byte[] key) {
        this.key = new SecretKeySpec(key, 0, 16, "AES");
    }

    /** Encrypts (or decrypts) buf[offset, offset+len) in place. */
    public void process(byte[] buf, int offset, int len, boolean encrypt) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[16]));
            cipher.doFinal(buf, offset, len, buf, offset);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public void encrypt(byte[] buf, int offset, int len, boolean encrypt) {
        process(buf, offset, len, encrypt);
    }

    public void crypt(byte[] buf, int len, boolean encrypt) {
        process(buf, 0, len, encrypt);
    }
}
