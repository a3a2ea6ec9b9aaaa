/*
 * Keeps one process-wide list of sent requests as "packetId:frameId:askText" strings, added only
 * after setEnabled(true); every method locks the single instance, and getRecords returns a copy
 * that later records do not change.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Records the requests sent with their packet ids while switched on (off unless set). */
public class RequestRecorder {

    private static final RequestRecorder INSTANCE = new RequestRecorder();

    private boolean enabled;
    private final List<String> records = new ArrayList<>();

    public static RequestRecorder getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized void record(RequestInfo request, int packetId) {
        if (enabled) {
            // Packet 7 with frame 2205 gives "7:2205:" followed by the ask text.
            records.add(packetId + ":" + request.getFrameId() + ":" + request.getAskText());
        }
    }

    public synchronized List<String> getRecords() {
        return new ArrayList<>(records);
    }
}
