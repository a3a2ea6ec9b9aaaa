/*
 * Stand-in for China Mobile's one-key login SDK helper (not served; the app's renamed copy of its
 * entry class): only the members ChinaMobileAuthClient calls. There is no operator network here:
 * every request answers that mobile data is unavailable (102103), so the caller falls back to its
 * other sign-in ways.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class OneKeyHelper {

    /** Receives the SDK's answer as JSON (resultCode, desc, token / securityphone). */
    public interface ResultListener {
        void onResult(JSONObject result);
    }

    private static OneKeyHelper instance;
    private long timeout;

    public static synchronized OneKeyHelper getInstance(Context context) {
        if (instance == null) {
            instance = new OneKeyHelper();
        }
        return instance;
    }

    public void setTimeout(long timeoutMillis) {
        this.timeout = timeoutMillis;
    }

    public void requestToken(String appId, String appKey, ResultListener listener) {
        listener.onResult(unavailable());
    }

    public void requestPhoneInfo(String appId, String appKey, ResultListener listener) {
        listener.onResult(unavailable());
    }

    private static JSONObject unavailable() {
        JSONObject result = new JSONObject();
        try {
            result.put("resultCode", "102103");
            result.put("desc", "mobile data unavailable");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }
}
