package com.evtanix.plat.android.net;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import unnamed.ServerEntry;
import unnamed.Session;

/**
 * The TCP session to the quote/trade server (session type 0) or the CBAS server (type 1).
 *
 * Outer frame of every packet, both ways (constants in unnamed.Session):
 * <pre>
 *   bytes 0-3   0xFD 0xFD 0xFD 0xFD              PACKET_FLAG x PACKET_FLAG_NUM
 *   bytes 4-11  body length, 8 ASCII decimal digits ('0' = PACKET_LENGTH_FLAG 0x30), zero-padded
 *   byte  12    0x00 (PACKET_HEAD_OLD: the plain head follows)
 *   then the body: the packet head (MiniDataHead, 28 bytes, or 34 extended), text, data
 * </pre>
 * (PACKET_HEAD_LENGTH = 13; a body is at least DATA_HEAD_LENGTH = 24 bytes.) A frame with another
 * flag, a non-digit in the length, another head byte or a body under 24 bytes ends the session.
 * Requests (ConnectionManager): head as MiniDataHead, pageId field 0xFF00, id = packet counter,
 * frameId = page asked, type 0x10000 text (| 0x1000000 when one byte a char, 0x60000 pageList),
 * then the text of RequestTextBuilder ("frameid=..", "instanceid=..", "[page]" blocks). Without
 * libhxsecurity the extended 34-byte head falls back to this plain 28-byte one (PayloadCodec).
 * Handshake (HangqingAuthManager): frame 0, id 0, type | 0x70000, data = u16 chars + UTF-16BE id +
 * u16 n + champions token; its reply is a binary reply (kind 3) to instance 8890.
 * Replies: see unnamed.CacheItemFactory.
 * Each body received goes to the data listener's onRawData(body, 0, length, sessionType, 0);
 * a send reports data status 11 (sent) or 9 (send failed), a broken receive 10.
 */
public class Socket extends Session {

    /** The longest body accepted (the 8 digits allow more; a larger one is taken as garbage). */
    static final int MAX_BODY_LENGTH = 16 * 1024 * 1024;

    private final ServerEntry server;
    private volatile java.net.Socket socket;
    /** Cleared by closeSession without this socket's lock, which a sender holds while it reports its status. */
    private volatile OutputStream out;
    private Thread receiver;

    public Socket(int sessionType, ServerEntry server) {
        super(sessionType);
        this.server = server;
    }

    @Override
    public void openSession() {
        forceClose = false;
        setSessionStatus(SESSION_STATUS_CONNECTING_OPEN_SOCKET);
        receiver = new Thread(this::run, "thread_Socket_" + getSessionType());
        receiver.setDaemon(true);
        receiver.start();
    }

    private void run() {
        java.net.Socket s = new java.net.Socket();
        InputStream in;
        try {
            socket = s;
            s.connect(new InetSocketAddress(server.getIp(), server.getPort()), SESSION_CONNTIME);
            s.setTcpNoDelay(true);
            synchronized (this) {
                out = s.getOutputStream();
            }
            in = new BufferedInputStream(s.getInputStream());
            setConnectedIP(server.getIp());
        } catch (IOException | RuntimeException e) {
            closeQuietly(s);
            if (!forceClose) {
                setSessionStatus(SESSION_STATUS_CONNECT_FAIL);
            }
            return;
        }
        setSessionStatus(SOCKET_STATUS_CONNECTED);
        try {
            DataInputStream din = new DataInputStream(in);
            while (!forceClose) {
                byte[] body = readFrame(din);
                recordSocketReceiveDataTime();
                receiveTotalDataUsage += body.length + PACKET_HEAD_LENGTH;
                lastPackage = body;
                if (sessionDataListener != null) {
                    sessionDataListener.onRawData(body, 0, body.length, getSessionType(), 0);
                }
            }
        } catch (IOException e) {
            if (!forceClose) {
                setDataStatus(10, this);
            }
        } finally {
            closeQuietly(s);
            if (!forceClose) {
                setSessionStatus(SESSION_STATUS_DISCONNECTED);
            }
        }
    }

    /** Reads one frame and returns its body; throws on end of stream or a bad frame. */
    static byte[] readFrame(DataInputStream in) throws IOException {
        byte[] head = new byte[PACKET_HEAD_LENGTH];
        in.readFully(head);
        for (int i = 0; i < PACKET_FLAG_NUM; i++) {
            if ((head[i] & 0xFF) != PACKET_FLAG) {
                throw new IOException("bad packet flag at " + i);
            }
        }
        int length = 0;
        for (int i = PACKET_FLAG_NUM; i < PACKET_FLAG_NUM + PACKET_LENGTH_NUM; i++) {
            int digit = (head[i] & 0xFF) - PACKET_LENGTH_FLAG;
            if (digit < 0 || digit > 9) {
                throw new IOException("bad packet length digit at " + i);
            }
            length = length * 10 + digit;
        }
        if (head[DATA_HEAD_LENGTH_POS] != PACKET_HEAD_OLD) {
            throw new IOException("unknown packet head " + head[DATA_HEAD_LENGTH_POS]);
        }
        if (length < DATA_HEAD_LENGTH || length > MAX_BODY_LENGTH) {
            throw new IOException("bad packet length " + length);
        }
        byte[] body = new byte[length];
        try {
            in.readFully(body);
        } catch (EOFException e) {
            throw new IOException("short packet: " + length + " bytes announced", e);
        }
        return body;
    }

    /** Puts the outer frame around a body. */
    static byte[] frame(byte[] body) {
        byte[] packet = new byte[PACKET_HEAD_LENGTH + body.length];
        for (int i = 0; i < PACKET_FLAG_NUM; i++) {
            packet[i] = (byte) PACKET_FLAG;
        }
        int length = body.length;
        for (int i = PACKET_FLAG_NUM + PACKET_LENGTH_NUM - 1; i >= PACKET_FLAG_NUM; i--) {
            packet[i] = (byte) (PACKET_LENGTH_FLAG + length % 10);
            length /= 10;
        }
        packet[DATA_HEAD_LENGTH_POS] = (byte) PACKET_HEAD_OLD;
        System.arraycopy(body, 0, packet, PACKET_HEAD_LENGTH, body.length);
        return packet;
    }

    private boolean write(byte[] body) {
        if (body == null) {
            return false;
        }
        try {
            synchronized (this) {
                OutputStream o = out;
                if (o == null) {
                    return false;
                }
                o.write(frame(body));
                o.flush();
            }
            sendTotalDataUsage += body.length + PACKET_HEAD_LENGTH;
            allSendTrafficKB = sendTotalDataUsage / 1024;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void send(byte[] b, boolean waitAck, int frameId, int packageId) {
        setDataStatus(write(b) ? 11 : 9, this);
    }

    @Override
    public void backgroundSend(byte[] b) {
        write(b);
    }

    @Override
    public void closeSession() {
        forceClose = true;
        stopConnTimer();
        setSessionStatus(SESSION_STATUS_DISCONNECTING);
        closeQuietly(socket);
        out = null;
        setSessionStatus(SESSION_STATUS_DISCONNECTED);
    }

    public ServerEntry getServerInfo() {
        return server;
    }

    private static void closeQuietly(java.net.Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
