package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks the requests that wait for replies: packet id -> the frame id asked and how many replies
 * (pages) are due. When the last reply of a request is parsed, its counter (frame id and elapsed
 * time) is kept for the status word of the next request head.
 */
public class FrameIdResolver {

    private static final FrameIdResolver INSTANCE = new FrameIdResolver();

    private final Map<Integer, TimeoutCounter> pending = new HashMap<>();
    private TimeoutCounter finished;

    public static FrameIdResolver getInstance() {
        return INSTANCE;
    }

    public synchronized void track(int frameId, int packetId, int pageCount) {
        pending.put(packetId, new TimeoutCounter(frameId, Math.max(1, pageCount)));
    }

    /** The frame id the packet asked for (as text, for the logs), or the packet id when unknown. */
    public synchronized String resolve(int packetId) {
        TimeoutCounter counter = pending.get(packetId);
        return String.valueOf(counter == null ? packetId : counter.getCode());
    }

    /** Counts one reply of the packet; the last one finishes the request. */
    public synchronized void clear(int packetId) {
        TimeoutCounter counter = pending.get(packetId);
        if (counter == null) {
            return;
        }
        counter.increment();
        if (counter.isTargetReached()) {
            pending.remove(packetId);
            finished = counter;
        }
    }

    public synchronized void reset() {
        pending.clear();
        finished = null;
    }

    /** The counter of the request finished last, taken once (null when none is new). */
    public synchronized TimeoutCounter getTimeoutCounter() {
        TimeoutCounter counter = finished;
        finished = null;
        return counter;
    }
}
