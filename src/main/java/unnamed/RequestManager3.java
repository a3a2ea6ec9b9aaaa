package unnamed;

import java.util.HashMap;
import java.util.Map;

/** Maps the packet id of each request sent to the request id its sender gave, per session. */
public class RequestManager3 {

    private static final RequestManager3 INSTANCE = new RequestManager3();

    private final Map<Long, Integer> requestIds = new HashMap<>();

    public static RequestManager3 getInstance() {
        return INSTANCE;
    }

    private static long key(int packetId, int sessionType) {
        return ((long) sessionType << 32) | (packetId & 0xFFFFFFFFL);
    }

    public synchronized void record(int frameId, int packetId, int requestId, int sessionType) {
        requestIds.put(key(packetId, sessionType), requestId);
    }

    /** The request id of the packet, or -1; remove drops the record. */
    public synchronized int getRequestId(int packetId, int sessionType, boolean remove) {
        Long k = key(packetId, sessionType);
        Integer id = remove ? requestIds.remove(k) : requestIds.get(k);
        return id == null ? -1 : id;
    }

    public synchronized void clear() {
        requestIds.clear();
    }
}
