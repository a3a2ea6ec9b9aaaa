package unnamed;

import android.app.Activity;

/**
 * Stand-in for the QQ open SDK's user-info request: QQ cannot be reached, so every request is
 * answered with an error.
 */
public class QqUserInfoRequest {

    private final QqAuthToken token;

    public QqUserInfoRequest(Activity activity, QqAuthToken token) {
        this.token = token;
    }

    public void getUserInfo(TencentUiListener listener) {
        if (listener != null) {
            listener.onError(new QqUiError(TencentApi.ERROR_UNAVAILABLE, "QQ is not available",
                    token == null ? "no session" : "openid " + token.getOpenId()));
        }
    }
}
