package unnamed;

import com.evtanix.middleware.MiddlewareProxy;

/**
 * Basic state the passport SDK reads from the app: the hangqing config string it was built with
 * and the session id of the current hangqing session.
 */
public class AuthStateData {

    private String config;

    public void setConfig(String config) {
        this.config = config;
    }

    /** The current session's id; null before the hangqing session has one. */
    public String getSessionId() {
        UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
        return userInfo == null ? null : userInfo.getSid();
    }
}
