package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * The push session over one TCP connection to the push server. States reported to the state
 * listener: 1 connecting, 4 connected, 7 disconnected, 8 connect failed, 12 host not resolved;
 * status 9 (send failed) and 10 (receive failed) go to the data listener.
 * Each packet the server sends is a 24-byte head followed by the content (the head's checksum
 * field gives its length), 24 more bytes and the extra part (the head's index offset field), the
 * layout PushConnectionManager's decoder reads; the whole packet goes to the data listener.
 */
public class SocketSession extends PushSession {

    private static final int HEAD_SIZE = 24;
    private static final int CONNECT_TIMEOUT = 10000;

    private volatile Socket socket;
    private OutputStream out;

    @Override
    public void onConnectionChanged(boolean connected) {
        if (connected) {
            if (socket == null) {
                connect();
            }
        } else {
            close();
        }
    }

    @Override
    public void connect() {
        disableDnsCache();
        setState(1);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Socket s = new Socket();
                try {
                    s.connect(new InetSocketAddress(getHost(), getPort()), CONNECT_TIMEOUT);
                    socket = s;
                    out = s.getOutputStream();
                    SocketSession.this.connected = true;
                    setState(4);
                } catch (UnknownHostException e) {
                    setState(12);
                    return;
                } catch (IOException e) {
                    setState(8);
                    return;
                }
                readLoop(s);
            }
        }, "push_session");
        thread.setDaemon(true);
        thread.start();
    }

    private void readLoop(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] head = new byte[HEAD_SIZE];
            while (true) {
                in.readFully(head);
                PacketHeader header = PacketHeader.parse(head, 0, HEAD_SIZE);
                if (header == null || header.getChecksum() < 0 || header.getIndexOffset() < 0) {
                    throw new IOException("bad packet head");
                }
                int length = HEAD_SIZE + header.getChecksum() + HEAD_SIZE + header.getIndexOffset();
                byte[] packet = new byte[length];
                System.arraycopy(head, 0, packet, 0, HEAD_SIZE);
                in.readFully(packet, HEAD_SIZE, length - HEAD_SIZE);
                if (dataListener != null) {
                    dataListener.onData(packet, 0, length, length);
                }
            }
        } catch (IOException e) {
            if (socket == s) {
                setLastStatus(10);
                close();
            }
        }
    }

    @Override
    public void sendData(byte[] data, boolean need_ack, int seq, int mid) {
        OutputStream o = out;
        if (o == null || data == null) {
            setLastStatus(9);
            return;
        }
        try {
            o.write(data);
            o.flush();
        } catch (IOException e) {
            setLastStatus(9);
        }
    }

    private void close() {
        Socket s = socket;
        socket = null;
        out = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
            }
            if (connected) {
                connected = false;
                setState(7);
            }
        }
    }
}
