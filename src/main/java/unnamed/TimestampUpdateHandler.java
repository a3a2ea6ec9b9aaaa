/*
 * Passes the response's "timestamp" value, or 0 when absent, to refreshAt; handle is final.
 */
package unnamed;

import org.json.JSONObject;

/**
 * 只有时间戳的Handler
 */
public abstract class TimestampUpdateHandler extends DailyExpiry implements GroupDataHandler {

    @Override
    public final void handle(JSONObject response) {
        long timestamp = response.optLong("timestamp");
        refreshAt(timestamp);
    }
}
