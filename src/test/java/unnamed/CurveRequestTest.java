/*
 * Sends a chart's curve request through CurveController and CurveDataManager2, plays the request
 * text to the quote server started by stubserver.Main over a raw socket, decodes the reply with
 * PacketFactory and CacheItemFactory, and hands it to the page manager's main unit request so the
 * curve reaches the test's StructDataCallback. Each test builds a CurveRequestStruct with
 * request() and starts it with ask(key, request) to get the RequestInfo whose group id the packet
 * must carry. It then sends the packet with ask(groupId, text), passes the decoded reply to
 * receive(), and waits in await() until the callback has filled updates. The server, socket and
 * updates are made anew for each test, and close() also clears the singleton RequestManager3.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evtanix.middleware.data.mobile.StuffCurveStruct;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.Main;
import stubserver.Wire;
import stubserver.Market;

/**
 * A chart's curve request (as KlineUnit and FenshiCurveUnit build it) goes through CurveController
 * and CurveDataManager; the stand-in quote server's reply, read with the client's reply decoder, comes
 * back through the page manager's receiver to the request's callback as a curve model. The quote
 * session itself is left out: the reply is handed to the receiver the request registered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.curverequest") // a sandbox of its own, as a fresh process: a start run earlier leaves its static state
public class CurveRequestTest {

    /** The packet id of the test's requests, apart from those a session of another test may still send. */
    private static final int PACKET = 900001;

    /**
     * JUnit builds a new instance for each test method, so each test gets its own servers and a
     * socket to their quoteTrade port on loopback.
     */
    private final Main servers;
    private final Socket socket;
    /**
     * Every CurveSettings the page callback is handed, in arrival order; await() polls its size.
     */
    private final List<CurveSettings> updates = new ArrayList<>();

    public CurveRequestTest() throws IOException {
        servers = new Main(0, 0, 0);
        socket = new Socket("127.0.0.1", servers.quoteTrade.port());
    }

    /**
     * The socket is closed before the servers. RequestManager3 is a singleton that keeps what
     * ask(groupId, text) recorded, so it is cleared for the next test.
     */
    @After
    public void close() throws IOException {
        socket.close();
        servers.close();
        RequestManager3.getInstance().clear();
    }

    /**
     * Field initializers run in textual order, so updates (declared above) already exists when
     * into(updates) runs; declared below it, into would get null.
     */
    private final StructDataCallback page = into(updates);

    /** A page's callback: the curves it is handed go to the list. */
    private static StructDataCallback into(List<CurveSettings> list) {
        return new StructDataCallback() {
            @Override
            public void onStructUpdate(CurveSettings result) {
                // Only curve updates are kept; the tech-data and selection callbacks do nothing.
                list.add(result);
            }

            @Override
            public void onTechDataUpdate(HashMap<Integer, HashMap<Integer, ArrayList<Integer>>> result) {
            }

            @Override
            public void onSelectionUpdate(Set<Integer> selectionIds) {
            }
        };
    }

    /**
     * rid becomes the data type (1 for the K-line tests, 2 for the time-share tests). params are
     * key/value pairs added after stockcode and marketid, and a repeated key overwrites the
     * earlier one. For example "period","5","klinecount","30" gives {stockcode, marketid=65,
     * period=5, klinecount=30}. An odd count throws ArrayIndexOutOfBoundsException at params[i +
     * 1].
     */
    private CurveRequestStruct request(int rid, int dataId, int techId, String code, String... params) {
        CurveRequestStruct request = new CurveRequestStruct();
        request.setDataId(dataId);
        request.setDataType(rid);
        request.setNeedRefresh(true);
        request.setTechId(techId);
        request.setCallback(page);
        HashMap<String, String> map = new HashMap<>();
        map.put("stockcode", code);
        map.put("marketid", "65");
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        request.setParams(map);
        return request;
    }

    /** Sends the page's request text to the stand-in as packet PACKET of the group's request, decodes the reply. */
    private StuffCurveStruct ask(int groupId, String text) throws IOException {
        // pageList and instanceid both carry the group id, and text must begin with "\r\n". Group
        // 7 with "\r\nstockcode=X" gives "...instanceid=7\r\nstockcode=X\r\n".
        String buffered = "frameid=2205\r\npageList=" + groupId + "\r\n[page]\r\nid=1271\r\ninstanceid=" + groupId
                + text + "\r\n";
        // ISO-8859-1 writes one byte per character, so textBytes.length is the text length the
        // head declares.
        byte[] textBytes = buffered.getBytes(StandardCharsets.ISO_8859_1);
        MiniDataHead head = new MiniDataHead();
        head.setId(PACKET);
        head.setType(0x10000 | 0x1000000);
        head.setFrameId(2205);
        head.setPageId(0xff00);
        // The packet is the head followed by the text alone, hence a data length of 0.
        head.setTextLength(textBytes.length);
        head.setDataLength(0);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataWriter2 out = new DataWriter2(bytes);
        head.writeHead(out);
        out.write(textBytes);
        OutputStream o = socket.getOutputStream();
        // Wire.frame wraps the head and text; next() reads replies back in the same frame layout.
        o.write(Wire.frame(bytes.toByteArray()));
        o.flush();
        // The arguments match the head just written: frame 2205, packet PACKET, and the group the
        // reply must be matched to.
        RequestManager3.getInstance().record(2205, PACKET, groupId, 0); // as the session records a packet it sends
        return next();
    }

    /** The next packet the stand-in sends on the session, decoded. */
    private StuffCurveStruct next() throws IOException {
        InputStream in = socket.getInputStream();
        byte[] frame = new byte[Wire.FRAME_HEAD];
        readFully(in, frame);
        // The body length is eight ASCII digits at offset 4 of the frame head; "00000123" gives
        // 123. Anything else throws NumberFormatException.
        byte[] body = new byte[Integer.parseInt(new String(frame, 4, 8, StandardCharsets.US_ASCII))];
        readFully(in, body);
        // The payload starts after the parsed head and runs to the end of the body. A reply of
        // another kind fails the cast with ClassCastException.
        MiniDataHead reply = PacketFactory.parseLegacy(body, 0, body.length);
        return (StuffCurveStruct) CacheItemFactory.create(body, reply.getHeadLength(),
                body.length - reply.getHeadLength(), reply, false);
    }

    /**
     * A single read may return fewer bytes than asked, so it loops until b is full; -1 means the
     * stream ended early.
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

    private void await() throws InterruptedException {
        await(1);
    }

    /**
     * Runs the main looper's pending tasks every 20 ms until updates holds count entries or 10
     * seconds pass. A timeout returns quietly, leaving the size assertion that follows to fail.
     */
    private void await(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (updates.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * setRequest must come before startRequest. The first RequestInfo of the page manager is the
     * one whose group id the reply packet carries.
     */
    private CurveDataManager.RequestInfo ask(String key, CurveRequestStruct request) {
        CurveController.getInstance().setRequest(key, request);
        CurveController.getInstance().startRequest(key);
        CurveDataManager manager = CurveDataManager2.getInstance().getPageManager(key);
        return manager.requestManager.getRequests().get(0);
    }

    @Test
    public void klineRequestFillsTheCurveWithTheServersBars() throws Exception {
        CurveDataManager2.getInstance().reloadCurveData();
        CurveDataManager.RequestInfo info = ask(Market.code("rb"), request(1, 11, 7101, Market.code("rb"), "period", "5",
                "klinecount", "30"));
        // klineperiod=5 matches the request's period of 5; the last test shows a period of 6 finds
        // no request.
        StuffCurveStruct reply = ask(info.getGroupId(), "\r\nstockcode=" + Market.code("rb") + "\r\nklinecount=-30\r\nklineperiod=5");
        CurveDataManager2.getInstance().getPageManager(Market.code("rb")).getMainUnitRequest().receive(reply);
        await();
        assertEquals(1, updates.size());
        CurveData curve = updates.get(0).getCurveDrawer();
        assertNotNull(curve);
        assertEquals(reply.getCount(), curve.getCount());
        // Column 10 of the decoded reply and of the drawn curve must match exactly (delta 0).
        assertArrayEquals(reply.getColumn(10), curve.getColumn(10).values, 0);
    }

    @Test
    public void timeShareRequestFillsTheCurveWithTheServersMinutes() throws Exception {
        CurveDataManager2.getInstance().reloadCurveData();
        CurveDataManager.RequestInfo info = ask(Market.code("cu"), request(2, 12, 7001, Market.code("cu"), "pinterval", "1"));
        StuffCurveStruct reply = ask(info.getGroupId(), "\r\nstockcode=" + Market.code("cu") + "\r\nmarketcode=65");
        CurveDataManager2.getInstance().getPageManager(Market.code("cu")).getMainUnitRequest().receive(reply);
        await();

        assertEquals(1, updates.size());
        CurveData curve = updates.get(0).getCurveDrawer();
        assertNotNull(curve);
        assertArrayEquals(reply.getColumn(10), curve.getColumn(10).values, 0);

        // tick() makes the server push an update for cu on the open session, so next() reads it
        // without a new request.
        servers.quoteTrade.market.tick();
        StuffCurveStruct push = next();
        CurveDataManager2.getInstance().getPageManager(Market.code("cu")).getMainUnitRequest().receive(push);
        await(2);

        assertEquals(2, updates.size());
        double[] prices = updates.get(1).getCurveDrawer().getColumn(10).values;
        // The newest value of column 10 must be the market's last price for cu after the tick.
        assertEquals(servers.quoteTrade.market.get(Market.code("cu")).last, prices[prices.length - 1], 0);
    }

    @Test
    public void twoPagesOfOneTimeShareEachTakeTheirOwnPush() throws Exception {
        CurveDataManager2.getInstance().reloadCurveData();
        String cu = Market.code("cu");
        List<CurveSettings> others = new ArrayList<>();
        CurveRequestStruct other = request(2, 13, 7001, cu, "pinterval", "1");
        other.setCallback(into(others));
        // setRequest and then addRequest put both pages under the one key cu, and a single
        // startRequest starts them.
        CurveController.getInstance().setRequest(cu, other); // a page of the same time-share attached first
        CurveController.getInstance().addRequest(cu, request(2, 12, 7001, cu, "pinterval", "1"));
        CurveController.getInstance().startRequest(cu);
        CurveDataManager manager = CurveDataManager2.getInstance().getPageManager(cu);
        // One reply for the first RequestInfo's group and one push reach both callbacks, so each
        // list ends with two curves.
        manager.getMainUnitRequest().receive(ask(manager.requestManager.getRequests().get(0).getGroupId(),
                "\r\nstockcode=" + cu + "\r\nmarketcode=65"));
        await();

        servers.quoteTrade.market.tick();
        manager.getMainUnitRequest().receive(next());
        await(2);

        assertEquals(2, updates.size());
        assertEquals(2, others.size());
    }

    @Test
    public void switchingThePeriodAsksAgainAndTakesTheNewPeriodsBars() throws Exception {
        CurveDataManager2.getInstance().reloadCurveData();
        ask(Market.code("rb"), request(1, 11, 7101, Market.code("rb"), "period", "5", "klinecount", "30"));
        // Changing to period 6 rewrites the page's request, so the RequestInfo read next reports
        // period 6.
        CurveController.getInstance().changePeriod(Market.code("rb"), 6);
        CurveDataManager.RequestInfo info = CurveDataManager2.getInstance().getPageManager(Market.code("rb")).requestManager
                .getRequests().get(0);
        assertEquals(6, info.getPeriod());
        // With klinecount=-5 in the reply text, the server's reply carries 5 bars, the count
        // asserted below.
        StuffCurveStruct reply = ask(info.getGroupId(), "\r\nstockcode=" + Market.code("rb") + "\r\nklinecount=-5\r\nklineperiod=6");
        CurveDataManager2.getInstance().getPageManager(Market.code("rb")).getMainUnitRequest().receive(reply);
        await();

        assertEquals(1, updates.size());
        assertEquals(5, updates.get(0).getCurveDrawer().getCount());
    }

    @Test
    public void aReplyForAnotherPeriodIsNotTakenForTheRequest() throws Exception {
        CurveDataManager2.getInstance().reloadCurveData();
        CurveDataManager.RequestInfo info = ask(Market.code("rb"), request(1, 11, 7101, Market.code("rb"), "period", "5",
                "klinecount", "30"));
        StuffCurveStruct reply = ask(info.getGroupId(), "\r\nstockcode=" + Market.code("rb") + "\r\nklinecount=-30\r\nklineperiod=6");

        // The reply says klineperiod=6 while the request asked for period 5, so no pending request
        // matches it.
        assertNull(CurveDataManager2.getInstance().getPageManager(Market.code("rb")).requestManager
                .findRequestForResponse(reply, true));
    }
}
