/*
 * Reads the file in 8192-byte chunks into one digest, then writes each of the 16 digest bytes as
 * two hex digits; the builder is returned without converting it to a String.
 */
package unnamed;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a file as 32 lower-case hex digits; null when the file cannot be read.
 */
public class Md5Util {

    public static StringBuilder fileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                // Only the n bytes just read are hashed, because the end of the buffer can still
                // hold bytes from an earlier, longer read.
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff makes a negative byte 0 to 255, so a byte of -1 prints as
                // "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb;
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
