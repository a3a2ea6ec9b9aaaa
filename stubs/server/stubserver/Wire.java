/*
 * Stand-in for the quote/trade server's wire format, as the client code in src/main/java writes and
 * reads it (unnamed/Session.java, MiniDataHead, CommunicationManager, HangqingAuthManager), in the
 * plain form: the 28-byte head without the native CRC or base64 body.
 *
 * Outer frame (Session constants): 4 x 0xFD, one head byte (0x00, PACKET_HEAD_OLD), then the packet
 * length as 8 ASCII decimal digits padded with '0' (PACKET_LENGTH_FLAG), 13 bytes in all, then the
 * packet: the head (headLength, id, type, pageId, dataLength, frameId, textLength, status), the text
 * (1 byte a char when type has 0x01000000, else UTF-16BE) and the data.
 *
 * A reply's data starts with one byte naming its structure (the codes of StuffJsonCodec in
 * unnamed/akl.kt), then its fields, big-endian, a string being a u16 byte count and UTF-8 bytes:
 *   1 form    i32 ctrlCount, i32 focusIndex, i32 n, n x (i32 id, str value, i32 color, i32 type)
 *   2 text    i32 id, i32 type, str caption, str content
 *   3 binary  i32 type, i32 length, bytes
 *   4 table   str caption, i32 rows, i32 cols, i32 totalRows, cols x i32 id, cols x str head,
 *             per column rows x (str value, i32 color), i32 ext, ext x (i32 id, str value)
 *   5 curve   i32 firstIndex, i32 totalPoint, i32 flags, i32 cols,
 *             per column (i32 id, i32 n, n x f64), i32 ext, ext x (i32 id, u8 kind, value)
 *             where kind 0 is a str, 1 an i32 and 2 an f64 (the client reads code, period and tech
 *             of a curve as String, Integer and String)
 *   6 dialog  i32 id, i32 type, str caption, str content, str confirm, str cancel
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Wire {
    public static final int FLAG = 0xFD;
    public static final int FRAME_HEAD = 13;
    public static final int HEAD = 28;
    public static final int TYPE_ASCII_TEXT = 0x1000000;
    public static final int TYPE_AUTH = 0x70000;

    public static final int FORM = 1, TEXT = 2, BINARY = 3, TABLE = 4, CURVE = 5, DIALOG = 6;

    private Wire() {
    }

    /** One packet: the head fields, the text and the data. */
    public static final class Packet {
        public int headLength = HEAD, id, type, pageId = 0xFF00, frameId, status;
        public String text = "";
        public byte[] textBytes = new byte[0];
        public byte[] data = new byte[0];

        /** The key=value lines of the text; a [frame] line starts no new map. */
        public Map<String, String> fields() {
            return parseText(text);
        }
    }

    public static Map<String, String> parseText(String text) {
        Map<String, String> m = new LinkedHashMap<>();
        if (text == null) {
            return m;
        }
        for (String line : text.split("\r\n|\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                m.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        return m;
    }

    /** The form fields of a request: ctrlcount, ctrlid_N and ctrlvalue_N as id -> value. */
    public static Map<Integer, String> ctrls(Map<String, String> f) {
        Map<Integer, String> m = new LinkedHashMap<>();
        int n = toInt(f.get("ctrlcount"), 0);
        for (int i = 0; i < n; i++) {
            int id = toInt(f.get("ctrlid_" + i), -1);
            if (id >= 0) {
                m.put(id, f.getOrDefault("ctrlvalue_" + i, ""));
            }
        }
        return m;
    }

    public static int toInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static double toDouble(String s, double def) {
        try {
            return s == null || s.isEmpty() ? def : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Reads one framed packet, or returns null at the end of the stream. */
    public static Packet read(InputStream in) throws IOException {
        DataInputStream din = new DataInputStream(in);
        byte[] fh = new byte[FRAME_HEAD];
        int first = din.read();
        if (first < 0) {
            return null;
        }
        fh[0] = (byte) first;
        din.readFully(fh, 1, FRAME_HEAD - 1);
        for (int i = 0; i < 4; i++) {
            if ((fh[i] & 0xFF) != FLAG) {
                throw new IOException("bad frame flag");
            }
        }
        int len = Integer.parseInt(new String(fh, 5, 8, StandardCharsets.US_ASCII).trim());
        byte[] body = new byte[len];
        din.readFully(body);
        return parse(body);
    }

    public static Packet parse(byte[] body) throws IOException {
        DataInputStream d = new DataInputStream(new java.io.ByteArrayInputStream(body));
        Packet p = new Packet();
        p.headLength = d.readUnsignedShort();
        p.id = d.readInt();
        p.type = d.readInt();
        p.pageId = d.readUnsignedShort();
        int dataLength = d.readInt();
        p.frameId = d.readInt();
        int textLength = d.readInt();
        p.status = d.readInt();
        d.skipBytes(p.headLength - HEAD);
        p.textBytes = new byte[Math.max(0, textLength)];
        d.readFully(p.textBytes);
        if ((p.type & TYPE_ASCII_TEXT) != 0) {
            p.text = new String(p.textBytes, StandardCharsets.ISO_8859_1);
        } else {
            p.text = new String(p.textBytes, StandardCharsets.UTF_16BE);
        }
        p.data = new byte[Math.max(0, Math.min(dataLength, d.available()))];
        d.readFully(p.data);
        return p;
    }

    /** Head, text and data of a packet, without the outer frame. */
    public static byte[] encode(Packet p) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(bo);
            byte[] text = (p.type & TYPE_ASCII_TEXT) != 0
                    ? p.text.getBytes(StandardCharsets.ISO_8859_1) : p.text.getBytes(StandardCharsets.UTF_16BE);
            o.writeShort(HEAD);
            o.writeInt(p.id);
            o.writeInt(p.type);
            o.writeShort(p.pageId);
            o.writeInt(p.data.length);
            o.writeInt(p.frameId);
            o.writeInt(text.length);
            o.writeInt(p.status);
            o.write(text);
            o.write(p.data);
            return bo.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] frame(byte[] packet) {
        byte[] out = new byte[FRAME_HEAD + packet.length];
        for (int i = 0; i < 4; i++) {
            out[i] = (byte) FLAG;
        }
        out[4] = 0;
        byte[] len = String.format("%08d", packet.length).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(len, 0, out, 5, 8);
        System.arraycopy(packet, 0, out, FRAME_HEAD, packet.length);
        return out;
    }

    public static void write(OutputStream out, Packet p) throws IOException {
        out.write(frame(encode(p)));
        out.flush();
    }

    /** A reply to a request: same id, frame id and page id, with the given structure as data. */
    public static Packet reply(Packet req, byte[] data) {
        Packet p = new Packet();
        p.id = req.id;
        p.frameId = req.frameId;
        p.pageId = req.pageId;
        p.data = data;
        return p;
    }

    // ---- structure encoders ----

    static final class Out {
        final ByteArrayOutputStream bo = new ByteArrayOutputStream();
        final DataOutputStream o = new DataOutputStream(bo);

        Out(int code) {
            b(code);
        }

        Out b(int v) {
            try {
                o.writeByte(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Out i(int v) {
            try {
                o.writeInt(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Out d(double v) {
            try {
                o.writeDouble(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Out s(String v) {
            byte[] b = (v == null ? "" : v).getBytes(StandardCharsets.UTF_8);
            try {
                o.writeShort(b.length);
                o.write(b);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Out raw(byte[] v) {
            try {
                o.writeInt(v.length);
                o.write(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Out ext(Map<Integer, String> ext) {
            i(ext.size());
            for (Map.Entry<Integer, String> e : ext.entrySet()) {
                i(e.getKey()).s(e.getValue());
            }
            return this;
        }

        byte[] bytes() {
            return bo.toByteArray();
        }
    }

    public static byte[] text(int id, int type, String caption, String content) {
        return new Out(TEXT).i(id).i(type).s(caption).s(content).bytes();
    }

    public static byte[] dialog(int id, int type, String caption, String content, String confirm, String cancel) {
        return new Out(DIALOG).i(id).i(type).s(caption).s(content).s(confirm).s(cancel).bytes();
    }

    public static byte[] binary(int type, byte[] buffer) {
        return new Out(BINARY).i(type).raw(buffer).bytes();
    }

    /** A form: id -> value, in the order given; the focus is the first field. */
    public static byte[] form(Map<Integer, String> values) {
        Out o = new Out(FORM).i(values.size()).i(0).i(values.size());
        for (Map.Entry<Integer, String> e : values.entrySet()) {
            o.i(e.getKey()).s(e.getValue()).i(0).i(0);
        }
        return o.bytes();
    }

    /** A table built row by row. */
    public static final class Table {
        final String caption;
        final int[] ids;
        final String[] heads;
        final List<String[]> rows = new ArrayList<>();
        final List<int[]> colors = new ArrayList<>();
        final Map<Integer, String> ext = new LinkedHashMap<>();
        int totalRows = -1;

        public Table(String caption, int[] ids, String[] heads) {
            this.caption = caption;
            this.ids = ids;
            this.heads = heads;
        }

        public Table row(String[] values, int[] rowColors) {
            rows.add(values);
            colors.add(rowColors == null ? new int[ids.length] : rowColors);
            return this;
        }

        public Table ext(int id, String value) {
            ext.put(id, value);
            return this;
        }

        public Table total(int n) {
            totalRows = n;
            return this;
        }

        public byte[] bytes() {
            Out o = new Out(TABLE).s(caption).i(rows.size()).i(ids.length)
                    .i(totalRows < 0 ? rows.size() : totalRows);
            for (int id : ids) {
                o.i(id);
            }
            for (String h : heads) {
                o.s(h);
            }
            for (int c = 0; c < ids.length; c++) {
                for (int r = 0; r < rows.size(); r++) {
                    o.s(rows.get(r)[c]).i(colors.get(r)[c]);
                }
            }
            return o.ext(ext).bytes();
        }
    }

    /** A curve: data id -> points, from firstIndex; ext values are String, Integer or Double. */
    public static byte[] curve(int firstIndex, int totalPoint, int flags, Map<Integer, double[]> cols,
                               Map<Integer, Object> ext) {
        Out o = new Out(CURVE).i(firstIndex).i(totalPoint).i(flags).i(cols.size());
        for (Map.Entry<Integer, double[]> e : cols.entrySet()) {
            o.i(e.getKey()).i(e.getValue().length);
            for (double v : e.getValue()) {
                o.d(v);
            }
        }
        o.i(ext.size());
        for (Map.Entry<Integer, Object> e : ext.entrySet()) {
            o.i(e.getKey());
            Object v = e.getValue();
            if (v instanceof Integer) {
                o.b(1).i((Integer) v);
            } else if (v instanceof Double) {
                o.b(2).d((Double) v);
            } else {
                o.b(0).s(String.valueOf(v));
            }
        }
        return o.bytes();
    }
}
