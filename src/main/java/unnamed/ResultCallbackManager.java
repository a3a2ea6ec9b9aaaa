package unnamed;

/**
 * Holds the callback that a page of the stop-profit/stop-loss risk flow leaves for the result of
 * the step the user takes next (ZhiYingZhiSunRiskInterface sets it, ZhiYingZhiSunRiskStatus
 * reports to it). The result is handed on once.
 */
public class ResultCallbackManager {
    public interface Callback {
        void onResult(boolean status);
    }

    private static final ResultCallbackManager instance = new ResultCallbackManager();
    private Callback callback;

    public static ResultCallbackManager getInstance() {
        return instance;
    }

    public synchronized void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void onResult(boolean status) {
        Callback pending;
        synchronized (this) {
            pending = callback;
            callback = null;
        }
        if (pending != null) {
            pending.onResult(status);
        }
    }
}
