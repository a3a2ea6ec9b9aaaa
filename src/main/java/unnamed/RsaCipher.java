package unnamed;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA public-key encryption (PKCS#1 v1.5). The key is the Base64 X.509 form, with or without PEM
 * header lines; data longer than one block is encrypted block by block and the blocks joined.
 */
public class RsaCipher {

    private PublicKey publicKey;

    public void loadPublicKey(String key) throws Exception {
        String body = key.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(body, Base64.DEFAULT));
        publicKey = KeyFactory.getInstance("RSA").generatePublic(spec);
    }

    public void setPublicKey(String key) throws Exception {
        loadPublicKey(key);
    }

    public void setKey(String key) throws Exception {
        loadPublicKey(key);
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public PublicKey getKey() {
        return publicKey;
    }

    public byte[] encrypt(PublicKey key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        int block = ((RSAPublicKey) key).getModulus().bitLength() / 8 - 11;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += block) {
            out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
        }
        return out.toByteArray();
    }
}
