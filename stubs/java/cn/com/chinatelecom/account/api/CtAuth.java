/*
 * Stand-in for the China Telecom one-key login SDK (cn.com.chinatelecom.account.api, not served):
 * the carrier gateway is not reachable here, so the pre-login answers a failure.
 */
package cn.com.chinatelecom.account.api;

import android.content.Context;

public class CtAuth {
    private static final CtAuth INSTANCE = new CtAuth();

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appSecret, Object log) {
    }

    public void requestPreLogin(CtSetting setting, ResultListener listener) {
        if (listener != null) {
            listener.onResult("{\"result\":-8100,\"msg\":\"carrier login not available\"}");
        }
    }
}
