package unnamed;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wraps the requests handed to the native trade module with AES under the session key that
 * LuaResourceManager derives from the config path and boot time (the module derives the same key
 * from the ConfigFilePath and SysBootTime it is given). Without a key, or when the cipher fails,
 * the bytes pass unchanged.
 */
public class PacketCipher {

    private static final PacketCipher INSTANCE = new PacketCipher();

    private volatile SecretKeySpec key;

    public static PacketCipher getInstance() {
        return INSTANCE;
    }

    public void setKey(String key) {
        this.key = key == null || key.isEmpty()
                ? null : new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
    }

    public byte[] transform(byte[] data) {
        SecretKeySpec k = key;
        if (k == null || data == null) {
            return data;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, k);
            return cipher.doFinal(data);
        } catch (Exception e) {
            android.util.Log.w("PacketCipher", e);
            return data;
        }
    }
}
