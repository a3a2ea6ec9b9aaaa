package unnamed;

import java.util.HashMap;
import java.util.Map;

/** The packets sent that wait for the server's answer (ack or reply), by packet id. */
public class PackageStateManager {

    private static final PackageStateManager INSTANCE = new PackageStateManager();

    private final Map<Integer, RequestInfo> sent = new HashMap<>();
    private final Map<Integer, byte[]> buffers = new HashMap<>();

    public static PackageStateManager getInstance() {
        return INSTANCE;
    }

    public synchronized void add(int frameId, int packetId, byte[] buffer, RequestInfo request) {
        sent.put(packetId, request);
        buffers.put(packetId, buffer);
    }

    /** The server acknowledged the packet. */
    public synchronized void markReceived(int packetId) {
        buffers.remove(packetId);
    }

    /** The reply to the packet was parsed. */
    public synchronized void markParsed(int packetId) {
        sent.remove(packetId);
        buffers.remove(packetId);
    }

    public synchronized boolean isPending(int packetId) {
        return sent.containsKey(packetId);
    }

    public synchronized void reset() {
        sent.clear();
        buffers.clear();
    }
}
