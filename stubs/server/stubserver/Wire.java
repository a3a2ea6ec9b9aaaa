/*
 * Stand-in for the quote/trade server's wire format, as the client code in src/main/java writes and
 * reads it (unnamed/Session.java, MiniDataHead, CommunicationManager, HangqingAuthManager, and the
 * client's Socket and CacheItemFactory), in the plain form: the 28-byte head without the native CRC
 * or base64 body.
 *
 * Outer frame (Session constants): 4 x 0xFD, the body length as 8 ASCII decimal digits, one head
 * byte 0x00 (PACKET_HEAD_OLD), 13 bytes in all, then the body: the head (u16 headLength, i32 id,
 * i32 type, u16 pageId, i32 dataLength, i32 frameId, i32 textLength, i32 status), the text (1 byte a
 * char when type has 0x01000000, else UTF-16BE) and the data.
 *
 * A request's text is key=value lines; a reply carries the request's id, the page answered as its
 * frame id and the receiver (the client's instance id) in its page field (see Pages.asks); the low four
 * bits of its type name the structure of its data, big-endian, a str being a u16 byte count and
 * UTF-8 bytes:
 *   0 table   str caption, i32 rows, i32 cols, cols x (i32 id, str head, i32 type),
 *             per column rows x str then rows x i32 colour, u16 n, n x (i32 id, str value)
 *   1 form    u16 count, u16 focusIndex, count x (i32 id, str value, i32 colour, i32 type)
 *   2 text    i32 id, str caption; the content is the text part
 *   3 binary  the bytes as they are; bits 8-11 of the type are its flag (BinaryMessage type)
 *   4 dialog  i32 id, i32 type, str caption, str confirm, str cancel; the content is the text part
 *   9 curve   i32 firstIndex, i32 totalPoint, i32 n, n x (i32 id, i32 count, count x f64),
 *             u16 m, m x (i32 id, str value)
 * A page answered again after a market tick (a push) has type bit 0x00200000 (TYPE_PUSH).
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
    /** Head type bit of a page answered again after a market tick (a push, not the answer to a request). */
    public static final int TYPE_PUSH = 0x00200000;
    public static final int TYPE_AUTH = 0x70000;
    /** A JSON service call of the trade SDK stand-in (TradeServices); the client never sends it. */
    public static final int TYPE_SDK_JSON = 0x0E000000;

    public static final int TABLE = 0, FORM = 1, TEXT = 2, BINARY = 3, DIALOG = 4, CURVE = 9;

    private Wire() {
    }

    /** One packet: the head fields, the text and the data. */
    public static final class Packet {
        public int headLength = HEAD, id, type, pageId = 0xFF00, frameId, status;
        public String text = "";
        public byte[] textBytes = new byte[0];
        public byte[] data = new byte[0];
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
        int len = Integer.parseInt(new String(fh, 4, 8, StandardCharsets.US_ASCII).trim());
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
        byte[] len = String.format("%08d", packet.length).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(len, 0, out, 4, 8);
        out[12] = 0;
        System.arraycopy(packet, 0, out, FRAME_HEAD, packet.length);
        return out;
    }

    public static void write(OutputStream out, Packet p) throws IOException {
        out.write(frame(encode(p)));
        out.flush();
    }

    /** A reply to a request: same id, frame id and page field, carrying the given structure. */
    public static Packet reply(Packet req, Body body) {
        Packet p = new Packet();
        p.id = req.id;
        p.frameId = req.frameId;
        p.pageId = req.pageId;
        p.type = body.type;
        p.text = body.text;
        if (!body.text.isEmpty() && body.text.chars().allMatch(ch -> ch < 0x80)) {
            p.type |= TYPE_ASCII_TEXT;
        }
        p.data = body.data;
        return p;
    }

    /** A reply's structure: the head type, the text part and the data. */
    public static final class Body {
        public final int type;
        public final String text;
        public final byte[] data;

        Body(int type, String text, byte[] data) {
            this.type = type;
            this.text = text == null ? "" : text;
            this.data = data;
        }
    }

    // ---- structure encoders ----

    static final class Out {
        final ByteArrayOutputStream bo = new ByteArrayOutputStream();
        final DataOutputStream o = new DataOutputStream(bo);

        Out h(int v) {
            try {
                o.writeShort(v);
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
            return h(b.length).raw(b);
        }

        Out raw(byte[] v) {
            try {
                o.write(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Out ext(Map<Integer, String> ext) {
            h(ext.size());
            for (Map.Entry<Integer, String> e : ext.entrySet()) {
                i(e.getKey()).s(e.getValue());
            }
            return this;
        }

        byte[] bytes() {
            return bo.toByteArray();
        }
    }

    public static Body text(int id, String caption, String content) {
        return new Body(TEXT, content, new Out().i(id).s(caption).bytes());
    }

    public static Body dialog(int id, int type, String caption, String content, String confirm, String cancel) {
        return new Body(DIALOG, content, new Out().i(id).i(type).s(caption).s(confirm).s(cancel).bytes());
    }

    /** Binary data with its flag (0-15), which the client reads as the message's type. */
    public static Body binary(int flag, byte[] buffer) {
        return new Body(BINARY | (flag & 0xF) << 8, "", buffer);
    }

    /** A form: id -> value, in the order given; the focus is the first field. */
    public static Body form(Map<Integer, String> values) {
        Out o = new Out().h(values.size()).h(0);
        for (Map.Entry<Integer, String> e : values.entrySet()) {
            o.i(e.getKey()).s(e.getValue()).i(0).i(0);
        }
        return new Body(FORM, "", o.bytes());
    }

    /** A table built row by row. */
    public static final class Table {
        final String caption;
        final int[] ids;
        final String[] heads;
        final List<String[]> rows = new ArrayList<>();
        final List<int[]> colors = new ArrayList<>();
        final Map<Integer, String> ext = new LinkedHashMap<>();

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

        public Body body() {
            Out o = new Out().s(caption).i(rows.size()).i(ids.length);
            for (int c = 0; c < ids.length; c++) {
                o.i(ids[c]).s(heads[c]).i(0);
            }
            for (int c = 0; c < ids.length; c++) {
                for (String[] row : rows) {
                    o.s(row[c]);
                }
                for (int[] rowColors : colors) {
                    o.i(rowColors[c]);
                }
            }
            return new Body(TABLE, "", o.ext(ext).bytes());
        }
    }

    /** A curve: data id -> points, from firstIndex. */
    public static Body curve(int firstIndex, int totalPoint, Map<Integer, double[]> cols, Map<Integer, String> ext) {
        Out o = new Out().i(firstIndex).i(totalPoint).i(cols.size());
        for (Map.Entry<Integer, double[]> e : cols.entrySet()) {
            o.i(e.getKey()).i(e.getValue().length);
            for (double v : e.getValue()) {
                o.d(v);
            }
        }
        return new Body(CURVE, "", o.ext(ext).bytes());
    }
}
