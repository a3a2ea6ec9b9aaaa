package unnamed;

import android.util.Base64;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Block cipher with a text key and a text IV (AES/CBC/PKCS5Padding, 16-character key and IV):
 * encrypt gives Base64 text, decrypt takes the raw cipher bytes and gives UTF-8 text.
 */
public class DesCipher2 {

    private final byte[] key;
    private byte[] iv = new byte[16];

    public DesCipher2(String key) {
        this.key = key.getBytes(StandardCharsets.UTF_8);
    }

    public DesCipher2 setIv(String iv) {
        this.iv = iv.getBytes(StandardCharsets.UTF_8);
        return this;
    }

    public DesCipher2 withIv(String iv) {
        return setIv(iv);
    }

    public String encrypt(byte[] data) {
        return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, data), Base64.DEFAULT);
    }

    public String decrypt(byte[] data) {
        return new String(run(Cipher.DECRYPT_MODE, data), StandardCharsets.UTF_8);
    }

    private byte[] run(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
