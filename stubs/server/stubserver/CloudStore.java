/*
 * Stand-in for the quote server's user file store (gateway page 1101 with Host=cloud_store, frames
 * 4214 upload and 4215 download, text "Url=reqtype=...&storepath=/name&version=..&token=..&file=<base64
 * protobuf>"),
 * which keeps the self-selected list. Files are kept in memory per token and store path; each
 * upload raises the version. Messages (protobuf): EntityFile {bytes id = 1; bytes value = 2},
 * UploadRequest {repeated EntityFile file = 1}, UploadResponse {int32 code = 1; int64 version = 2},
 * DownloadResponse {int32 code = 1; int64 version = 2; repeated EntityFile file = 3}.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class CloudStore {

    private static final class Stored {
        final List<byte[][]> files;
        final long version;

        Stored(List<byte[][]> files, long version) {
            this.files = files;
            this.version = version;
        }
    }

    private final Map<String, Stored> store = new ConcurrentHashMap<>();

    static void install(Pages pages) {
        CloudStore c = new CloudStore();
        pages.gatewayHost("cloud_store", (s, req, f) -> {
            Map<String, String> p = params(f);
            return "upload".equals(p.get("reqtype")) ? c.upload(p) : c.download(p);
        });
    }

    /** The &-separated parameters of the Url= line. */
    static Map<String, String> params(Map<String, String> f) {
        Map<String, String> p = new LinkedHashMap<>();
        for (String part : f.getOrDefault("Url", "").split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                p.put(part.substring(0, eq), part.substring(eq + 1));
            }
        }
        return p;
    }

    private static String key(Map<String, String> p) {
        return p.getOrDefault("token", "") + p.getOrDefault("storepath", "");
    }

    Wire.Body upload(Map<String, String> p) {
        List<byte[][]> files = new ArrayList<>();
        try {
            byte[] request = Base64.getDecoder().decode(p.getOrDefault("file", ""));
            for (byte[] file : fields(request, 1)) {
                List<byte[]> id = fields(file, 1);
                List<byte[]> value = fields(file, 2);
                files.add(new byte[][]{id.isEmpty() ? new byte[0] : id.get(0), value.isEmpty() ? new byte[0] : value.get(0)});
            }
        } catch (IllegalArgumentException e) {
            return Wire.binary(5, message(400, 0, null));
        }
        Stored old = store.get(key(p));
        long version = (old == null ? 0 : old.version) + 1;
        store.put(key(p), new Stored(files, version));
        return Wire.binary(5, message(200, version, null));
    }

    Wire.Body download(Map<String, String> p) {
        Stored s = store.get(key(p));
        if (s == null) {
            return Wire.binary(5, message(404, Wire.toInt(p.get("version"), 0), null));
        }
        return Wire.binary(5, message(200, s.version, s.files));
    }

    /** code = 1, version = 2 and, for a download, the files = 3. */
    private static byte[] message(int code, long version, List<byte[][]> files) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        varint(o, 1 << 3);
        varint(o, code);
        varint(o, 2 << 3);
        varint(o, version);
        if (files != null) {
            for (byte[][] file : files) {
                ByteArrayOutputStream f = new ByteArrayOutputStream();
                bytes(f, 1, file[0]);
                bytes(f, 2, file[1]);
                bytes(o, 3, f.toByteArray());
            }
        }
        return o.toByteArray();
    }

    private static void bytes(ByteArrayOutputStream o, int field, byte[] b) {
        varint(o, (field << 3) | 2);
        varint(o, b.length);
        o.write(b, 0, b.length);
    }

    private static void varint(ByteArrayOutputStream o, long v) {
        while ((v & ~0x7FL) != 0) {
            o.write((int) ((v & 0x7F) | 0x80));
            v >>>= 7;
        }
        o.write((int) v);
    }

    /** The length-delimited values of one field number in a message. */
    static List<byte[]> fields(byte[] msg, int wanted) {
        List<byte[]> out = new ArrayList<>();
        int[] pos = {0};
        while (pos[0] < msg.length) {
            long tag = readVarint(msg, pos);
            int field = (int) (tag >>> 3), type = (int) (tag & 7);
            if (type == 0) {
                readVarint(msg, pos);
            } else if (type == 2) {
                int len = (int) readVarint(msg, pos);
                if (len < 0 || pos[0] + len > msg.length) {
                    throw new IllegalArgumentException("truncated message");
                }
                if (field == wanted) {
                    byte[] b = new byte[len];
                    System.arraycopy(msg, pos[0], b, 0, len);
                    out.add(b);
                }
                pos[0] += len;
            } else if (type == 1) {
                // Fixed64 and fixed32 values are skipped without a bounds check, so a truncated
                // one just ends the loop, where a protobuf parser throws.
                pos[0] += 8;
            } else if (type == 5) {
                pos[0] += 4;
            } else {
                // Wire types 3 and 4 (groups) throw here, while protobuf parsers can skip or read
                // them.
                throw new IllegalArgumentException("wire type " + type);
            }
        }
        return out;
    }

    private static long readVarint(byte[] b, int[] pos) {
        long v = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            if (pos[0] >= b.length) {
                throw new IllegalArgumentException("truncated varint");
            }
            int x = b[pos[0]++];
            v |= (long) (x & 0x7F) << shift;
            if ((x & 0x80) == 0) {
                return v;
            }
        }
        throw new IllegalArgumentException("varint too long");
    }
}
