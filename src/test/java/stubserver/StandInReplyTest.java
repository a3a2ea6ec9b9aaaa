/*
 * Sends requests over one socket to the quote-trade server that Main starts, and reads every reply
 * back with the client's own head parser and reply factory. Both tests go through ask, which
 * writes a MiniDataHead, the request text and the data with DataWriter2, wraps them with
 * Wire.frame, then reads a frame head and the body whose length it names. Each reply must carry
 * package id 42 and instance id INSTANCE before a test looks at its content. The trade test relies
 * on its requests going out in order on the same connection: login, order, confirmation, then
 * positions.
 */
package stubserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;

import unnamed.CacheItemFactory;
import unnamed.DataWriter2;
import unnamed.MessageStruct;
import unnamed.MiniDataHead;
import unnamed.PacketFactory;
import unnamed.ResponseData;

/**
 * Requests written with the client's head, answered by the stand-in server and read back with the
 * client's head parser and reply decoder, as AMConnectionManager reads them.
 */
public class StandInReplyTest {

    private static final int INSTANCE = 10003;

    private final Main servers;
    private final Socket socket;

    /**
     * JUnit builds a new instance for each test, so each test gets its own servers and its own
     * connection.
     */
    public StandInReplyTest() throws IOException {
        servers = new Main(0, 0, 0);
        socket = new Socket("127.0.0.1", servers.quoteTrade.port());
    }

    @After
    public void close() throws IOException {
        socket.close();
        servers.close();
    }

    private ResponseData ask(int page, String text, byte[] data) throws IOException {
        return ask(page, INSTANCE, text, data);
    }

    private ResponseData ask(int frameId, int pageField, String text, byte[] data) throws IOException {
        // ISO-8859-1 maps each char to one byte, so the text length set below counts exactly the
        // bytes written for the text.
        byte[] textBytes = text.getBytes(StandardCharsets.ISO_8859_1);
        MiniDataHead head = new MiniDataHead();
        head.setId(42);
        head.setType(0x10000 | 0x1000000);
        head.setFrameId(frameId);
        head.setPageId(pageField);
        head.setTextLength(textBytes.length);
        head.setDataLength(data.length);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataWriter2 out = new DataWriter2(bytes);
        head.writeHead(out);
        out.write(textBytes);
        out.write(data);
        OutputStream o = socket.getOutputStream();
        o.write(Wire.frame(bytes.toByteArray()));
        o.flush();

        InputStream in = socket.getInputStream();
        byte[] frame = new byte[Wire.FRAME_HEAD];
        readFully(in, frame);
        // Bytes 4 to 11 of the frame head hold the body length as ASCII decimal; "00000123" would
        // give a 123-byte body.
        byte[] body = new byte[Integer.parseInt(new String(frame, 4, 8, StandardCharsets.US_ASCII))];
        readFully(in, body);
        MiniDataHead reply = PacketFactory.parseLegacy(body, 0, body.length);
        assertNotNull(reply);
        assertTrue(reply.isComplete(body.length));
        // The reply data starts right after the head, so its length is the body length minus the
        // head length.
        ResponseData r = CacheItemFactory.create(body, reply.getHeadLength(), body.length - reply.getHeadLength(),
                reply, false);
        assertNotNull(r);
        assertEquals(INSTANCE, r.getInstanceId());
        assertEquals(42, r.getPackageId());
        return r;
    }

    /**
     * read may return fewer bytes than asked, so this loops until the array is full; a -1 means
     * the server closed the connection mid-reply.
     */
    private static void readFully(InputStream in, byte[] b) throws IOException {
        int n = 0;
        while (n < b.length) {
            int k = in.read(b, n, b.length - n);
            if (k < 0) {
                throw new IOException("closed");
            }
            n += k;
        }
    }

    @Test
    public void bufferedQuoteRequestIsAnsweredToItsReceiverWithTheMarketsPrices() throws IOException {
        // Expected prices are formatted with Pages.price from the server's own market, so the test
        // follows whatever prices that market holds.
        Market.Contract c = servers.quoteTrade.market.get(Market.code("rb"));
        // the buffered form of RequestTextBuilder: frame, receivers, one [page] block a page
        String text = "frameid=2205\r\npageList=" + INSTANCE + "\r\n[page]\r\nid=1260\r\ninstanceid=" + INSTANCE
                + "\r\nstockcode=" + Market.code("rb") + "\r\n";
        // The head's page field is 0xff00, yet ask still requires INSTANCE as the reply's instance
        // id, which then comes from pageList and instanceid in the text. The reply's frame id is
        // the [page] block's 1260, not the request's 2205.
        StuffTableStruct t = (StuffTableStruct) ask(2205, 0xff00, text, new byte[0]);
        assertEquals(1260, t.getFrameId());
        assertEquals(1, t.getRowCount());
        assertArrayEquals(new String[]{Market.code("rb")}, t.getData(4));
        assertArrayEquals(new String[]{Pages.price(c, c.last)}, t.getData(10));
        assertArrayEquals(new String[]{Pages.price(c, c.ask(0))}, t.getData(30));
        assertArrayEquals(new String[]{Pages.price(c, c.bid(0))}, t.getData(24));
    }

    @Test
    public void orderAfterTradeLoginChangesThePositionTable() throws IOException {
        ByteArrayOutputStream login = new ByteArrayOutputStream();
        DataWriter2 w = new DataWriter2(login);
        w.writeByte(18);
        w.writeByte(2);
        w.writeByte(2);
        w.writeShort(8);
        w.write("80001234".getBytes(StandardCharsets.US_ASCII));
        w.writeByte(3);
        w.writeShort(6);
        w.write("123456".getBytes(StandardCharsets.US_ASCII));
        // The login bytes go as data with empty text; the reply must be a BinaryMessage of type 1
        // before any order is sent.
        assertEquals(1, ((unnamed.BinaryMessage) ask(11701, "", login.toByteArray())).getType());

        Market.Contract c = servers.quoteTrade.market.get(Market.code("m"));
        // The order goes as ctrlid/ctrlvalue pairs, ctrlcount giving their number (4); the last
        // value, 3, is what column 2117 of the position table shows afterwards.
        MessageStruct confirm = (MessageStruct) ask(22801, "ctrlcount=4\nctrlid_0=34563\nctrlvalue_0=" + Market.code("m") + "\nctrlid_1=34564"
                + "\nctrlvalue_1=4042\nctrlid_2=34565\nctrlvalue_2=" + Pages.price(c, c.downLimit())
                + "\nctrlid_3=34566\nctrlvalue_3=3", new byte[0]);
        assertEquals(3202, confirm.getId());
        // 22802 answers the confirmation that 22801 asked for; its text must contain 已成交.
        MessageStruct done = (MessageStruct) ask(22802, "", new byte[0]);
        assertTrue(done.getContent(), done.getContent().contains("已成交"));

        StuffTableStruct positions = (StuffTableStruct) ask(22811, "", new byte[0]);
        assertArrayEquals(new String[]{Market.code("m")}, positions.getData(2102));
        assertArrayEquals(new String[]{"空"}, positions.getData(2109));
        assertArrayEquals(new String[]{"3"}, positions.getData(2117));
    }
}
