/*
 * Stand-in for China Unicom's one-key login SDK (not served; the app's renamed copy of its entry
 * class): only the members ChinaUnicomAuthClient calls. There is no carrier gateway here: every
 * request answers that one-key login is not available, so the caller falls back to its other
 * sign-in ways.
 */
package unnamed;

import android.content.Context;

public class OneKeySdk {

    /** Receives the SDK's answer as JSON text (resultCode, resultMsg, resultData). */
    public interface ResultListener {
        void onResult(String response);
    }

    private static final OneKeySdk INSTANCE = new OneKeySdk();

    public static OneKeySdk getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appKey) {
    }

    public void preGetPhone(int timeoutMillis, ResultListener listener) {
        listener.onResult(UNAVAILABLE);
    }

    public void getToken(int timeoutMillis, String accessCode, ResultListener listener) {
        listener.onResult(UNAVAILABLE);
    }

    private static final String UNAVAILABLE = "{\"resultCode\":\"1\",\"resultMsg\":\"carrier login not available\"}";
}
