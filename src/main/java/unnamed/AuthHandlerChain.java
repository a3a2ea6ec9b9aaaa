package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The auth SDK's one listener for every login client: passes each login start on to the
 * registered start listeners, in the order they were added, and passes each result on to the
 * handler the current request set.
 */
public class AuthHandlerChain implements AuthProgressListener, AuthResultCallback {

    private final List<AuthStartListener> listeners = new CopyOnWriteArrayList<>();

    private AuthResultCallback resultHandler;

    public void addListener(AuthStartListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void setResultHandler(AuthResultCallback resultHandler) {
        this.resultHandler = resultHandler;
    }

    /** Passes a login's result to the handler of the current request. */
    @Override
    public void onAuthResult(int authType, int code, int errorCode, String value) {
        AuthResultCallback handler = resultHandler;
        if (handler != null) {
            handler.onAuthResult(authType, code, errorCode, value);
        }
    }

    @Override
    public void onAuthStart(int loginType) {
        for (AuthStartListener listener : listeners) {
            listener.onAuthStart(loginType);
        }
    }
}
