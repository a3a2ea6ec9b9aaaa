/*
 * Gzips a byte array in memory; OkHttpLogUploader uses it for compressed upload bodies.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

public class GzipCompressor {

    public static byte[] compress(byte[] bt) {
        byte[] output = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(bt);
            // finish() writes the gzip trailer before the bytes are read. On any exception the
            // stack trace is printed and null is returned.
            gzip.finish();
            gzip.close();
            output = out.toByteArray();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }
}
