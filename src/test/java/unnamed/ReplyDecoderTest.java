package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evtanix.middleware.data.mobile.StuffCurveStruct;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;

/** A reply packet as the server sends it, read the way AMConnectionManager reads it. */
public class ReplyDecoderTest {

    private static final int INSTANCE = 10002;
    private static final int PAGE = 1260;

    /** head (MiniDataHead.writeHead) + text + data. */
    private static byte[] packet(int type, byte[] text, byte[] data) throws IOException {
        MiniDataHead head = new MiniDataHead();
        head.setId(7);
        head.setType(type);
        head.setPageId(INSTANCE);
        head.setFrameId(PAGE);
        head.setTextLength(text.length);
        head.setDataLength(data.length);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataWriter2 out = new DataWriter2(bytes);
        head.writeHead(out);
        out.write(text);
        out.write(data);
        return bytes.toByteArray();
    }

    private static ResponseData decode(byte[] packet) {
        MiniDataHead head = MiniDataHead.parseHead(packet, 0, packet.length);
        if (head == null) {
            return null;
        }
        return CacheItemFactory.create(packet, head.getHeadLength(), packet.length - head.getHeadLength(),
                head, (Object) null);
    }

    private static void str(DataWriter2 out, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.writeShort(b.length);
        out.write(b);
    }

    private static byte[] table(int rows) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataWriter2 out = new DataWriter2(bytes);
        str(out, "行情");
        out.writeInt(rows);
        out.writeInt(2);
        out.writeInt(55);
        str(out, "名称");
        out.writeInt(0);
        out.writeInt(10);
        str(out, "最新");
        out.writeInt(1);
        String[][] cells = {{"沪铜", "沪铝"}, {"68120", "19850"}};
        int[] colours = {0xFF0000, 0x00FF00};
        for (String[] column : cells) {
            for (int r = 0; r < rows; r++) {
                str(out, column[r]);
            }
            for (int r = 0; r < rows; r++) {
                out.writeInt(colours[r]);
            }
        }
        out.writeShort(1);
        out.writeInt(34056);
        str(out, "1");
        return bytes.toByteArray();
    }

    @After
    public void dropKey() {
        CacheItemFactory.clear();
    }

    @Test
    public void tableReplyGoesToItsReceiverAsColumns() throws IOException {
        ResponseData data = decode(packet(CacheItemFactory.KIND_TABLE, new byte[0], table(2)));

        StuffTableStruct table = (StuffTableStruct) data;
        assertEquals(INSTANCE, table.getInstanceId());
        assertEquals(PAGE, table.getFrameId());
        assertEquals(7, table.getPackageId());
        assertEquals(2, table.getRowCount());
        assertArrayEquals(new int[]{55, 10}, table.getDataIds());
        assertArrayEquals(new String[]{"68120", "19850"}, table.getData(10));
        assertArrayEquals(new int[]{0xFF0000, 0x00FF00}, table.getDataColor(55));
        assertEquals("1", table.getExtData(34056));
    }

    @Test
    public void curveReplyHoldsEachSeries() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataWriter2 out = new DataWriter2(bytes);
        out.writeInt(0);
        out.writeInt(240);
        out.writeInt(1);
        out.writeInt(68);
        out.writeInt(3);
        out.writeDouble(1.5);
        out.writeDouble(-2.0);
        out.writeDouble(3.25);
        out.writeShort(0);

        StuffCurveStruct curve = (StuffCurveStruct) decode(packet(CacheItemFactory.KIND_CURVE, new byte[0],
                bytes.toByteArray()));

        assertEquals(INSTANCE, curve.getInstanceId());
        assertEquals(240, curve.totalPoint);
        assertTrue(curve.hasData(68));
        assertArrayEquals(new double[]{1.5, -2.0, 3.25}, curve.getData(68), 0);
    }

    @Test
    public void textReplyIsUtf16OrOneByteACharWhenTheTypeSaysSo() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataWriter2 out = new DataWriter2(bytes);
        out.writeInt(1000);
        str(out, "提示");
        byte[] data = bytes.toByteArray();

        MessageStruct wide = (MessageStruct) decode(packet(CacheItemFactory.KIND_TEXT,
                "已添加".getBytes(StandardCharsets.UTF_16BE), data));
        MessageStruct narrow = (MessageStruct) decode(packet(CacheItemFactory.KIND_TEXT | 0x01000000,
                "ok=1".getBytes(StandardCharsets.US_ASCII), data));

        assertEquals("已添加", wide.getContent());
        assertEquals(1000, wide.getTextId());
        assertEquals("提示", wide.getCaption());
        assertEquals("ok=1", narrow.getContent());
    }

    @Test
    public void binaryReplyKeepsItsBytesAndTakesItsFlagFromTheType() throws IOException {
        BinaryMessage message = (BinaryMessage) decode(packet(CacheItemFactory.KIND_EVENTS | 0x500, new byte[0],
                "t=1".getBytes(StandardCharsets.US_ASCII)));

        assertEquals(5, message.getFlag());
        assertArrayEquals("t=1".getBytes(StandardCharsets.US_ASCII), message.getBuffer());
    }

    @Test
    public void encryptedBodyNeedsTheStoredSessionKey() throws IOException {
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        byte[] body = table(1);
        new AesCipher(key).process(body, 0, body.length, true);
        byte[] packet = packet(CacheItemFactory.KIND_TABLE | 0x10000000, new byte[0], body);

        assertNull(decode(packet));
        CacheItemFactory.store(key);
        assertEquals(1, ((StuffTableStruct) decode(packet)).getRowCount());
    }

    @Test
    public void aRegisteredParserReadsTheRepliesItMatches() throws IOException {
        new ServiceLifecycle().onCreate();
        byte[] table = table(1);
        byte[] toSid = packet(CacheItemFactory.KIND_TABLE, new byte[0], table);
        toSid[10] = 0;
        toSid[11] = 13;

        BinaryMessage sid = (BinaryMessage) decode(toSid);

        assertEquals(13, sid.getInstanceId());
        assertArrayEquals(table, sid.getBuffer());
        assertTrue(decode(packet(CacheItemFactory.KIND_TABLE, new byte[0], table)) instanceof StuffTableStruct);
    }

    @Test
    public void brokenRepliesGiveNothing() throws IOException {
        byte[] good = packet(CacheItemFactory.KIND_TABLE, new byte[0], table(2));
        byte[] shortPacket = java.util.Arrays.copyOf(good, good.length - 5);
        byte[] rowsMissing = packet(CacheItemFactory.KIND_TABLE, new byte[0],
                java.util.Arrays.copyOf(table(2), 40));
        byte[] unknownKind = packet(0x7, new byte[0], table(2));
        byte[] badHead = java.util.Arrays.copyOf(good, 20);

        assertNull("body shorter than the head announces", decode(shortPacket));
        assertNull("data that ends before the rows do", decode(rowsMissing));
        assertNull("unknown kind", decode(unknownKind));
        assertNull("head under 24 bytes", decode(badHead));
    }
}
