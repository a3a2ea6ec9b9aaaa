package unnamed;

import com.evtanix.middleware.data.mobile.StuffCurveStruct;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * Turns the body of a reply packet into its ResponseData.
 *
 * Wire format of a reply (after the 13-byte outer frame of com.evtanix.plat.android.net.Socket),
 * all numbers big-endian:
 * <pre>
 * head, 28 bytes (MiniDataHead; 34 with the extended head):
 *   u16 headLength  i32 id (packet id of the request answered)  i32 type
 *   u16 pageId (the receiver's instance id)  i32 dataLength  i32 frameId (the page id answered)
 *   i32 textLength  i32 status
 * text, textLength bytes: UTF-16BE, or one byte a char when type & 0x01000000
 * data, dataLength bytes, by kind = type & 0xF:
 *   0x0 table:  str caption, i32 row, i32 col,
 *               col x {i32 columnId, str title, i32 columnType},
 *               then for each column in that order: row x str cell, row x i32 colour,
 *               u16 n, n x {i32 id, str value}   (extra values, e.g. 34056 frozen rows)
 *   0x1 form:   u16 ctrlCount, u16 focusIndex, ctrlCount x {i32 id, str value, i32 colour, i32 type}
 *   0x2 text:   i32 id, str caption; the content is the text part
 *   0x3 binary: the data bytes as they are; flag (BinaryMessage.getType) = (type >> 8) & 0xF
 *   0x4 dialog: i32 id, i32 dialogType, str caption, str confirmText, str cancelText; content = text
 *   0x9 curve:  i32 firstIndex, i32 totalPoint, i32 n, n x {i32 seriesId, i32 count, count x f64},
 *               u16 m, m x {i32 id, str value}
 *   0xA text (replies the client marks so, page 8888), 0xB binary (server events)
 * type & 0x00200000: a push (the page answered again after a market tick): isRealData.
 *   other kinds are unknown and give null.
 * A parser registered with ParserRegistry for the head (e.g. kind 0 to instance 13, the sid
 * reply) reads the body instead.
 * str = u16 byte length + UTF-8 bytes.
 * type & 0x10000000: text and data were AES-encrypted (AesCipher) with the session key stored here.
 * </pre>
 * A body shorter than textLength + dataLength, or data that ends early, gives null.
 */
public class CacheItemFactory {

    public static final int KIND_TABLE = 0x0;
    public static final int KIND_FORM = 0x1;
    public static final int KIND_TEXT = 0x2;
    public static final int KIND_BINARY = 0x3;
    public static final int KIND_DIALOG = 0x4;
    public static final int KIND_CURVE = 0x9;
    public static final int KIND_MARKED_TEXT = 0xA;
    public static final int KIND_EVENTS = 0xB;

    private static volatile AesCipher sessionCipher;

    /** Keeps the AES session key that encrypted bodies (type bit 0x10000000) are read with. */
    public static void store(byte[] key) {
        sessionCipher = key == null ? null : new AesCipher(key);
    }

    /** Drops the session key. */
    public static void clear() {
        sessionCipher = null;
    }

    /** A reply just received; the deliverer that will hand it on is not needed to decode it. */
    public static ResponseData create(byte[] buf, int offset, int length, MiniDataHead head,
                                      Object deliverer) {
        return decode(buf, offset, length, head, false);
    }

    public static ResponseData create(byte[] buf, int offset, int length, MiniDataHead head,
                                      boolean fromCache) {
        return decode(buf, offset, length, head, fromCache);
    }

    /** A reply read back from the local cache. */
    public static ResponseData createWithExtra(byte[] buf, int offset, int length, MiniDataHead head,
                                               Object extra) {
        return decode(buf, offset, length, head, true);
    }

    static ResponseData decode(byte[] buf, int offset, int length, MiniDataHead head, boolean fromCache) {
        if (buf == null || head == null || offset < 0 || length < 0 || offset + length > buf.length) {
            return null;
        }
        int textLength = head.getTextLength();
        int dataLength = head.getDataLength();
        if (textLength < 0 || dataLength < 0 || textLength + dataLength > length) {
            return null;
        }
        int type = head.getType();
        if ((type & 0x10000000) != 0) {
            AesCipher cipher = sessionCipher;
            if (cipher == null) {
                return null;
            }
            byte[] plain = new byte[textLength + dataLength];
            System.arraycopy(buf, offset, plain, 0, plain.length);
            cipher.process(plain, 0, plain.length, false);
            buf = plain;
            offset = 0;
        }
        String text = null;
        if (textLength > 0) {
            text = (type & 0x01000000) != 0
                    ? new String(buf, offset, textLength, StandardCharsets.ISO_8859_1)
                    : new String(buf, offset, textLength, StandardCharsets.UTF_16BE);
        }
        ResponseData result = ParserRegistry.parse(head, buf, offset, textLength + dataLength);
        try {
            if (result == null) {
                result = decodeData(type, text, buf, offset + textLength, dataLength);
            }
        } catch (IOException e) {
            return null;
        }
        if (result != null) {
            result.setInstanceId(head.getPageIdField());
            result.setFrameId(head.getFrameId());
            result.setPackageId(head.getId());
            // the request id the sender gave the packet (recorded at send), else the packet id
            int requestId = RequestManager3.getInstance().getRequestId(head.getId(), 0, false);
            result.setRequestId(requestId != -1 ? requestId : head.getId());
            result.setFromCache(fromCache);
            // real data: a page pushed again after a tick (type & 0x00200000), not the answer to a request
            result.setRealData(!fromCache && (type & 0x00200000) != 0);
            result.setTimestamp(System.currentTimeMillis());
        }
        return result;
    }

    private static ResponseData decodeData(int type, String text, byte[] buf, int offset, int length)
            throws IOException {
        ReadStream in = new ReadStream(new ByteArrayInputStream(buf, offset, length));
        try {
            switch (type & 0xF) {
                case KIND_TABLE:
                    return readTable(in);
                case KIND_FORM:
                    return readForm(in);
                case KIND_TEXT:
                case KIND_MARKED_TEXT: {
                    MessageStruct message = new MessageStruct(type & 0xF);
                    message.id = in.readInt();
                    message.caption = readStr(in);
                    message.content = text;
                    return message;
                }
                case KIND_BINARY:
                case KIND_EVENTS: {
                    byte[] data = new byte[length];
                    in.readFully(data);
                    return new BinaryMessage((type >> 8) & 0xF, data, null);
                }
                case KIND_DIALOG: {
                    DialogStruct dialog = new DialogStruct();
                    dialog.id = in.readInt();
                    dialog.type = in.readInt();
                    dialog.caption = readStr(in);
                    dialog.confirmText = readStr(in);
                    dialog.cancelText = readStr(in);
                    dialog.content = text;
                    return dialog;
                }
                case KIND_CURVE:
                    return readCurve(in);
                default:
                    return null;
            }
        } finally {
            in.close();
        }
    }

    private static StuffTableStruct readTable(ReadStream in) throws IOException {
        StuffTableStruct table = new StuffTableStruct(true);
        table.caption = readStr(in);
        int row = in.readInt();
        int col = in.readInt();
        // each cell takes at least 6 bytes (an empty str and a colour)
        if (row < 0 || col < 0 || (long) row * col * 6 > in.available()) {
            throw new IOException("bad table size " + row + "x" + col);
        }
        table.row = row;
        table.col = col;
        table.tableId = new int[col];
        table.tableHead = new String[col];
        for (int c = 0; c < col; c++) {
            table.tableId[c] = in.readInt();
            table.tableHead[c] = readStr(in);
            table.typeTable.put(table.tableId[c], in.readInt());
        }
        for (int c = 0; c < col; c++) {
            String[] cells = new String[row];
            int[] colours = new int[row];
            for (int r = 0; r < row; r++) {
                cells[r] = readStr(in);
            }
            for (int r = 0; r < row; r++) {
                colours[r] = in.readInt();
            }
            table.dataTable.put(table.tableId[c], cells);
            table.colorTable.put(table.tableId[c], colours);
        }
        readExtra(in, table.extDataTable);
        return table;
    }

    private static DataPacket readForm(ReadStream in) throws IOException {
        DataPacket form = new DataPacket();
        int count = in.readUnsignedShort();
        form.focusIndex = in.readUnsignedShort();
        form.contentTable = new Hashtable<>();
        form.colorTable = new Hashtable<>();
        form.typeTable = new Hashtable<>();
        for (int i = 0; i < count; i++) {
            int id = in.readInt();
            form.contentTable.put(id, readStr(in));
            form.colorTable.put(id, in.readInt());
            form.typeTable.put(id, in.readInt());
        }
        form.ctrlCount = count;
        return form;
    }

    private static StuffCurveStruct readCurve(ReadStream in) throws IOException {
        StuffCurveStruct curve = new StuffCurveStruct();
        curve.firstIndex = in.readInt();
        curve.totalPoint = in.readInt();
        int series = in.readInt();
        if (series < 0) {
            throw new IOException("bad series count " + series);
        }
        for (int s = 0; s < series; s++) {
            int id = in.readInt();
            int count = in.readInt();
            if (count < 0 || count > in.available() / 8) {
                throw new IOException("bad point count " + count);
            }
            double[] values = new double[count];
            for (int i = 0; i < count; i++) {
                values[i] = in.readDouble();
            }
            curve.dataTable.put(id, values);
        }
        readExtra(in, curve.extDataTable);
        // The curve engine reads the code (4) and tech (33282) as text, the day's trading sessions
        // (32770, minute-of-day pairs joined by ',') as int[], and the other extra values as
        // numbers: a whole number as Integer (e.g. 32769 the period), else Double (7 pre-close).
        for (java.util.Map.Entry<Integer, Object> e : curve.extDataTable.entrySet()) {
            if (e.getKey() != 4 && e.getKey() != 33282) {
                String value = (String) e.getValue();
                try {
                    if (e.getKey() == CurveData.ID_DAY_RANGES) {
                        e.setValue(java.util.Arrays.stream(value.split(",")).mapToInt(Integer::parseInt).toArray());
                        continue;
                    }
                    e.setValue(Integer.valueOf(value));
                } catch (NumberFormatException notWhole) {
                    try {
                        e.setValue(Double.valueOf(value));
                    } catch (NumberFormatException notNumber) {
                        // kept as text
                    }
                }
            }
        }
        return curve;
    }

    private static void readExtra(ReadStream in, Hashtable<Integer, Object> extra) throws IOException {
        int n = in.readUnsignedShort();
        for (int i = 0; i < n; i++) {
            int id = in.readInt();
            extra.put(id, readStr(in));
        }
    }

    private static String readStr(ReadStream in) throws IOException {
        int len = in.readUnsignedShort();
        byte[] bytes = new byte[len];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
