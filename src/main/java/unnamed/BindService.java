/*
 * Binds and unbinds accounts in two stages: first a one-key authorization, then a bind request
 * sent with the channel it returns. bind and unbind both write level 1 and differ only in the
 * policy they write, 0 or 1. OneKeyBindCallback reads these values back to choose between the bind
 * and unbind result handlers. Those handlers map the server's status codes to the three
 * BindCallback methods, and for already-bound results they decode the Base64 JSON payload to fill
 * extra and userId.
 */
package unnamed;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号绑定服务
 */
public class BindService implements BindClient {

    private OneKeyAuthController quickLoginService;

    private CombinedAuthListener requestClient;

    public BindService(OneKeyAuthController quickLoginService, CombinedAuthListener requestClient) {
        this.quickLoginService = quickLoginService;
        this.requestClient = requestClient;
    }


    @Override
    public void bind(AuthParams authParams, BindCallback callback) {
        // Null parameters throw immediately. Level and policy are written into the caller's own
        // object, and the callback reads them from there after authorization.
        if (authParams == null) {
            throw new IllegalArgumentException("oneKeyBindParams is null");
        }
        authParams.setLevel(1);
        authParams.setPolicy(0);
        quickLoginService.startAuth2(authParams.getAuthType(), new OneKeyBindCallback(authParams, callback));
    }

    @Override
    public void unbind(AuthParams authParams, BindCallback callback) {
        // Same as bind except for policy 1, which makes OneKeyBindCallback choose
        // UnbindResultHandler.
        if (authParams == null) {
            throw new IllegalArgumentException("oneKeyBindParams is null");
        }
        authParams.setLevel(1);
        authParams.setPolicy(1);
        quickLoginService.startAuth2(authParams.getAuthType(), new OneKeyBindCallback(authParams, callback));
    }





    /**
     * 一键登录绑定授权回调
     */
    class OneKeyBindCallback implements AuthCallback<AuthChannel> {

        private AuthParams authParams;
        private BindCallback callback;

        public OneKeyBindCallback(AuthParams authParams, BindCallback callback) {
            this.authParams = authParams;
            this.callback = callback;
        }

        /**
         * The channel is stored in the same params object before sending, so the bind request
         * carries both the policy and the authorization result.
         */
        @Override
        public void onSuccess(int loginType, AuthChannel authChannel) {
            AuthLogger.info("LoginOneKeyAuthCallback.onThirdAuthSuccess() authType={},authParams={}",loginType,  authChannel);
            BindListener bindCallback;
            // Level 1 with policy 1 selects unbind handling. Every other level and policy pair
            // uses bind handling.
            if (authParams.getLevel() == 1 && authParams.getPolicy() == 1) {
                bindCallback = new UnbindResultHandler(authParams, callback);
            } else {
                bindCallback = new BindResultHandler(authParams, callback);
            }
            authParams.setChannel(authChannel);
            requestClient.requestBind(authParams, bindCallback);
        }

        /**
         * An authorization failure reaches the caller as -1 with the provider's message; the
         * provider's errorCode is only logged.
         */
        @Override
        public void onFailed(int loginType, int errorCode, String message) {
            AuthLogger.info("LoginOneKeyAuthCallback.onThirdAuthFailed() authType={},errorCode={},message={}", loginType, errorCode, message);
            if (callback != null) {
                callback.onBindFailed(-1, message);
            }
        }

        @Override
        public void onCancel(int loginType) {
            // Cancellation is also reported through onBindFailed with -1; only the message 授权取消
            // tells it apart from a failure.
            AuthLogger.info("LoginOneKeyAuthCallback.onUserCancel() authType={}", loginType);
            // 触发取消回调
            if (callback != null) {
                callback.onBindFailed(-1, "授权取消");
            }
        }
    }

    /**
     * 绑定结果回调基类。错误码 -10027、-10028 时，状态信息为Base64编码的JSON，
     * 解码后包含userid字段
     */
    abstract class BindListener implements ResultCallback3<BindResult> {

        protected BindCallback callback;

        protected AuthParams authParams;


        public BindListener(AuthParams oneKeyBindParams, BindCallback callback) {
            this.authParams = oneKeyBindParams;
            this.callback = callback;
        }

        /**
         * 通知绑定成功
         */
        protected void notifyBindSuccess(BindResult bindResult) {
            // Each notify method drops the result when no callback was given.
            if (callback != null) {
                callback.onBindSuccess(bindResult);
            }
        }

        /**
         * 通知解绑成功
         */
        protected void notifyUnbindSuccess(BindResult bindResult) {
            if (callback != null) {
                callback.onUnbindSuccess(bindResult);
            }
        }

        /**
         * 通知绑定失败
         *
         * @param errorCode 错误码
         * @param message   提示信息
         */
        protected void notifyBindFailed(int errorCode, String message) {
            if (callback != null) {
                callback.onBindFailed(errorCode, message);
            }
        }

        /**
         * 解析用户id
         *
         * @param base64Data 解码后的JSON数据
         * @return 解析的userId
         */
        protected String parseUserId(String base64Data) {
            // Returns null for empty input or text that is not JSON. For valid JSON without a
            // userid key, optString yields an empty string.
            if (!TextUtils.isEmpty(base64Data)) {
                try {
                    JSONObject jsonObject = new JSONObject(base64Data);
                    return jsonObject.optString("userid");
                } catch (JSONException e) {
                    AuthLogger.debug("QueryBindCallback.parseUserId() catch ", e);
                }
            }
            return null;
        }

        /**
         * Base64解码数据
         *
         * @param data 编码的数据
         * @return 解码后的数据
         */
        protected String decodeBase64(String data) {
            // Decodes with flags 0 and reads the resulting bytes as UTF-8.
            return new String(Base643.decode(data, 0), StandardCharsets.UTF_8);
        }
    }


    /**
     * 绑定回调
     */
    class BindResultHandler extends BindListener {

        public BindResultHandler(AuthParams authParams, BindCallback callback) {
            super(authParams, callback);
        }

        @Override
        public void onResult(int errorCode, String errorMessage, BindResult bindResult) {
            // A transport error or a missing result becomes -1 with errorMessage. Otherwise the
            // server status decides: 0 is a bind success, -10027 or -10028 with a payload goes to
            // onUnbindSuccess, and anything else fails with the status code and message.
            if ((errorCode == 0) && (bindResult != null)) {
                // 绑定成功,直接返回
                if (bindResult.getStatusCode() == 0) {
                    notifyBindSuccess(bindResult);
                } else if (bindResult.getStatusCode() == -10027 || bindResult.getStatusCode() == -10028) {
                    // 已被绑定，附带Base64编码的用户信息
                    if (!TextUtils.isEmpty(bindResult.getStatusMsg())) {
                        // The decoded JSON is kept as extra and its userid as userId, which is
                        // null if parsing fails. For example, a payload that decodes to
                        // {"userid":"42"} sets userId to 42.
                        String extra = decodeBase64(bindResult.getStatusMsg());
                        String userId = parseUserId(extra);

                        bindResult.setExtra(extra);
                        bindResult.setUserId(userId);

                        notifyUnbindSuccess(bindResult);
                    } else {
                        // Already-bound codes that come without a payload fail with the status
                        // code itself.
                        notifyBindFailed(bindResult.getStatusCode(), bindResult.getStatusMsg());
                    }
                } else {
                    // 其它错误信息，直接报错
                    notifyBindFailed(bindResult.getStatusCode(), bindResult.getStatusMsg());
                }
            } else {
                notifyBindFailed(-1, errorMessage);
            }
        }
    }


    /**
     * 解绑回调
     */
    class UnbindResultHandler extends BindListener {

        public UnbindResultHandler(AuthParams authParams, BindCallback callback) {
            super(authParams, callback);
        }

        @Override
        public void onResult(int errorCode, String errorMessage, BindResult bindResult) {
            // For unbind, 10001 is the success code and only -10028 carries a payload. -10027,
            // which bind accepts, goes to the failure branch here.
            if ((errorCode == 0) && (bindResult != null)) {
                if (bindResult.getStatusCode() == 10001) {
                    notifyUnbindSuccess(bindResult);
                } else if (bindResult.getStatusCode() == -10028) {
                    // 附带Base64编码的用户信息
                    if (!TextUtils.isEmpty(bindResult.getStatusMsg())) {
                        String extra = decodeBase64(bindResult.getStatusMsg());
                        String userId = parseUserId(extra);
                        bindResult.setExtra(extra);
                        bindResult.setUserId(userId);
                        notifyUnbindSuccess(bindResult);
                    } else {
                        notifyBindFailed(bindResult.getStatusCode(), bindResult.getStatusMsg());
                    }
                } else {
                    // 其它错误信息，直接报错
                    notifyBindFailed(bindResult.getStatusCode(), bindResult.getStatusMsg());
                }
            } else {
                notifyBindFailed(-1, errorMessage);
            }
        }
    }

}
