/*
 * A pooled log record of type, qsId and content that converts to and from JSON. obtain pops an
 * entry off a shared stack linked through nextInPool, or creates a new one. recycle clears the
 * entry and pushes it back while the pool holds fewer than 500 entries. POOL_LOCK guards both the
 * stack and its count.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class TradeLogEntry {
    private static final Object POOL_LOCK = new Object();
    private static TradeLogEntry pool = null;
    private static int poolSize = 0;

    public int type = 0;
    public int qsId;
    public String content;

    /**
     * Bit 1 marks a recycled entry, and obtain clears it.
     */
    private int state;
    private TradeLogEntry nextInPool;

    public static TradeLogEntry fromJson(JSONObject json) {
        // A null object gives null rather than an entry.
        TradeLogEntry entry = null;
        if (json != null) {
            entry = TradeLogEntry.obtain();
            entry.type = json.optInt("type");
            entry.qsId = json.optInt("qsId");
            entry.content = json.optString("content");
        }
        return entry;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("qsId", qsId);
            json.put("content", content);
        } catch (JSONException e) {
            AppLog.logThrowable(e);
        }
        return json;
    }

    public static TradeLogEntry obtain() {
        synchronized (POOL_LOCK) {
            if (pool != null) {
                TradeLogEntry top = pool;
                pool = top.nextInPool;
                top.nextInPool = null;
                top.state = 0;
                poolSize--;
                return top;
            }
        }
        return new TradeLogEntry();
    }

    public void recycle() {
        // Skipping an already recycled entry keeps it from being pushed onto the stack twice.
        if (isRecycled()) return;
        reset();
    }

    // Clears the entry and returns it to the shared pool, which holds at most 500 entries.
    private void reset() {
        state = 1;
        type = 0;
        qsId = 0;
        content = "";
        synchronized (POOL_LOCK) {
            if (poolSize < 500) {
                nextInPool = pool;
                pool = this;
                poolSize++;
            }
        }
    }

    private boolean isRecycled() {
        return (state & 1) == 1;
    }
}
