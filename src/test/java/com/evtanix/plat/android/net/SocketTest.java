package com.evtanix.plat.android.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evtanix.middleware.data.mobile.StuffCurveStruct;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import unnamed.CacheItemFactory;
import unnamed.DataWriter2;
import unnamed.MiniDataHead;
import unnamed.ResponseData;
import unnamed.ServerEntry;
import unnamed.Session;
import unnamed.SessionDataListener2;

/**
 * The quote session against a server the test opens on 127.0.0.1. Staged in src/test/pending until
 * Session (which logs through AppLog) is in the build; checked against the code outside the build.
 */
public class SocketTest {

    /**
     * Bound in the constructor to port 0, so each test instance (JUnit makes a new one per test)
     * listens on a free port of its own, with a backlog of one pending connection.
     */
    private final ServerSocket server;
    /**
     * Filled by onRawData and polled with a timeout, so a missing reply fails the test instead of
     * hanging it.
     */
    private final BlockingQueue<ResponseData> replies = new LinkedBlockingQueue<>();
    private final List<Integer> dataStatus = new CopyOnWriteArrayList<>();
    private final BlockingQueue<Integer> status = new LinkedBlockingQueue<>();
    /**
     * Stays null until open() runs; close() checks it because a test may fail before connecting.
     */
    private Socket session;

    public SocketTest() throws IOException {
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    }

    @After
    public void close() throws IOException {
        if (session != null) {
            session.closeSession();
        }
        server.close();
    }

    private void open() throws InterruptedException {
        session = new Socket(Session.SESSION_TYPE_HANGQING,
                new ServerEntry("local", "127.0.0.1", server.getLocalPort(), false, 0, 0));
        session.setSessionStatusListener((s, st) -> status.add(st));
        session.setSessionDataListener(new SessionDataListener2() {
            @Override
            public void onRawData(byte[] body, int pos, int len, int sessionType, int id) {
                // The head is parsed from the start of the raw body, and the bytes after its
                // length go to CacheItemFactory as the payload.
                MiniDataHead head = MiniDataHead.parseHead(body, 0, len);
                replies.add(CacheItemFactory.create(body, head.getHeadLength(), len - head.getHeadLength(), head,
                        (Object) null));
            }

            @Override
            public void onSessionData(int sessionType, int st, Session s) {
                dataStatus.add(st);
            }
        });
        session.openSession();
        // Connecting is reported in two steps, in this order. A poll that times out returns null,
        // and unboxing it to int throws, which fails the test.
        assertEquals(Session.SESSION_STATUS_CONNECTING_OPEN_SOCKET, (int) status.poll(5, TimeUnit.SECONDS));
        assertEquals(Session.SOCKET_STATUS_CONNECTED, (int) status.poll(5, TimeUnit.SECONDS));
    }

    /**
     * Lays out a frame as the peer reads one: four 0xFD flag bytes, the length as eight ASCII
     * characters, one zero byte, then the body, so the header is 13 bytes. The length is taken as
     * text so a test can send a malformed one.
     */
    private static byte[] frame(byte[] body, String length) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xFD);
        out.write(0xFD);
        out.write(0xFD);
        out.write(0xFD);
        out.writeBytes(length.getBytes(StandardCharsets.US_ASCII));
        out.write(0);
        out.writeBytes(body);
        return out.toByteArray();
    }

    /**
     * The data is written first so its size can go into the head, then head and data are joined.
     * The first test reads 1.5 and 2.5 back through getData(68), page id 10002 as the instance id,
     * and packetId as the package id.
     */
    private static byte[] curveReply(int packetId) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        DataWriter2 d = new DataWriter2(data);
        d.writeInt(0);
        d.writeInt(240);
        d.writeInt(1);
        d.writeInt(68);
        d.writeInt(2);
        d.writeDouble(1.5);
        d.writeDouble(2.5);
        d.writeShort(0);
        MiniDataHead head = new MiniDataHead();
        head.setId(packetId);
        head.setType(CacheItemFactory.KIND_CURVE);
        head.setPageId(10002);
        head.setFrameId(1260);
        head.setDataLength(data.size());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataWriter2 w = new DataWriter2(body);
        head.writeHead(w);
        w.write(data.toByteArray());
        return body.toByteArray();
    }

    @Test
    public void aRequestReachesTheServerAndItsCurveReplyComesBack() throws Exception {
        Thread peer = new Thread(() -> {
            try (java.net.Socket c = server.accept()) {
                DataInputStream in = new DataInputStream(c.getInputStream());
                byte[] head = new byte[13];
                in.readFully(head);
                // Bytes 4 to 11 of the 13-byte header are the body length in decimal digits, as
                // frame() writes them.
                byte[] body = new byte[Integer.parseInt(new String(head, 4, 8, StandardCharsets.US_ASCII))];
                in.readFully(body);
                MiniDataHead request = MiniDataHead.parseHead(body, 0, body.length);
                OutputStream out = c.getOutputStream();
                // The reply carries the request's id, which comes back as the curve's package id,
                // 5 here.
                byte[] reply = curveReply(request.getId());
                out.write(frame(reply, String.format("%08d", reply.length)));
                out.flush();
                // Holds the connection open after writing, so the peer's close does not follow the
                // reply at once.
                Thread.sleep(2000);
            } catch (Exception ignored) {
                // the test fails on the client side
            }
        });
        peer.start();
        open();
        MiniDataHead head = new MiniDataHead();
        String text = "frameid=2205\r\n[page]\r\nid=1260\r\ninstanceid=10002\r\nstockcode=CU\r\n";
        head.setId(5);
        head.setType(0x1010000);
        head.setFrameId(2205);
        // The text is plain ASCII, so its character count equals its byte count.
        head.setTextLength(text.length());
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        DataWriter2 w = new DataWriter2(request);
        head.writeHead(w);
        w.writeBytes(text);

        session.send(request.toByteArray(), true, 2205, 5);

        StuffCurveStruct curve = (StuffCurveStruct) replies.poll(5, TimeUnit.SECONDS);
        assertEquals(10002, curve.getInstanceId());
        assertEquals(5, curve.getPackageId());
        assertArrayEquals(new double[]{1.5, 2.5}, curve.getData(68), 0);
        // Data status 11 appears once a reply has arrived, while the failing cases below expect
        // exactly [10].
        assertTrue(dataStatus.contains(11));
    }

    private void serverSends(byte[] bytes) {
        new Thread(() -> {
            try (java.net.Socket c = server.accept()) {
                c.getOutputStream().write(bytes);
                c.getOutputStream().flush();
                Thread.sleep(2000);
            } catch (Exception ignored) {
                // the session reports it
            }
        }).start();
    }

    @Test
    public void aBadFlagOrLengthEndsTheSession() throws Exception {
        byte[] reply = curveReply(1);
        byte[] badFlag = frame(reply, String.format("%08d", reply.length));
        // Zeroes the third flag byte, so the header no longer starts with four 0xFD bytes.
        badFlag[2] = 0x00;
        serverSends(badFlag);
        open();
        assertEquals(Session.SESSION_STATUS_DISCONNECTED, (int) status.poll(5, TimeUnit.SECONDS));
        assertEquals(List.of(10), dataStatus);
        assertTrue(replies.isEmpty());

        // Closing the session and clearing both queues lets the second open() see fresh statuses.
        // The same server socket accepts the new connection on a new peer thread.
        session.closeSession();
        status.clear();
        dataStatus.clear();
        // A non-digit in the length field, still eight characters long, so the header keeps its 13
        // bytes.
        serverSends(frame(reply, "00000x12"));
        open();
        assertEquals(Session.SESSION_STATUS_DISCONNECTED, (int) status.poll(5, TimeUnit.SECONDS));
        assertTrue(replies.isEmpty());
    }

    @Test
    public void aShortPacketGivesNoReply() throws Exception {
        byte[] reply = curveReply(1);
        // Announces ten bytes more than the body holds. This peer closes at once, without the
        // others' wait, so the stream ends in the middle of the body.
        byte[] announced = frame(reply, String.format("%08d", reply.length + 10));
        new Thread(() -> {
            try (java.net.Socket c = server.accept()) {
                c.getOutputStream().write(announced);
                c.getOutputStream().flush();
            } catch (Exception ignored) {
                // the session reports it
            }
        }).start();
        open();
        assertEquals(Session.SESSION_STATUS_DISCONNECTED, (int) status.poll(5, TimeUnit.SECONDS));
        assertEquals(List.of(10), dataStatus);
        assertTrue(replies.isEmpty());
    }
}
