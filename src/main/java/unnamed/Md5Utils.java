package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 as 32 lower-case hex digits. digest(text, rounds) hashes the text, then hashes the hex of
 * the result again until rounds hashes are done, so one source gives a different stable id per
 * round count (HardwareConfigManager derives its IMEI, IMSI and MAC stand-ins that way).
 */
public class Md5Utils {

    public static String digest(String text, int rounds) {
        String value = text == null ? "" : text;
        for (int i = 0; i < Math.max(1, rounds); i++) {
            value = md5Hex(value);
        }
        return value;
    }

    private static String md5Hex(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
