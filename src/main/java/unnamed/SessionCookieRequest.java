package unnamed;

import android.text.TextUtils;

import com.evtanix.middleware.MiddlewareProxy;

/**
 * Loads the session for the cookie URL: the logged-in user's session id, saved in SessionStorage
 * and handed to the listener. The answer is posted to the main thread, so a listener set right
 * after request() still receives it.
 */
public class SessionCookieRequest implements DataRequester {

    public interface SessionCookieCallback {
        void sessionIdLoad(String sessionId);
    }

    private volatile SessionCookieCallback listener;

    public void setListener(SessionCookieCallback listener) {
        this.listener = listener;
    }

    @Override
    public void request() {
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
                String sessionId = userInfo != null ? userInfo.getSessionId() : null;
                if (TextUtils.isEmpty(sessionId)) {
                    return;
                }
                SessionStorage.saveSession(sessionId, "");
                SessionCookieCallback callback = listener;
                if (callback != null) {
                    callback.sessionIdLoad(sessionId);
                }
            }
        }, 0);
    }

    @Override
    public void receive(ResponseData baseStruct) {
    }
}
