/*
 * Sends a one-key bind request over HTTP and reports the outcome to a ResultCallback3 of
 * BindResult. Callers set params, config and callback, then call start(). start() checks the
 * config, formats the URL for the auth type and enqueues the call with this object as the OkHttp
 * callback. onResponse or onFailure then turns the reply into a result code, a message and an
 * optional BindResult.
 */
package unnamed;

import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.Call;
import android.text.TextUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一键登录账号绑定手机
 */
public class OneKeyBindClient implements Callback {

    /**
     * 一键绑定参数
     */
    private AuthParams params;
    private OneKeyBindConfig config;
    /**
     * 回调
     */
    private ResultCallback3<BindResult> callback;

    public void setParams(AuthParams params) {
        this.params = params;
    }

    public void setCallback(ResultCallback3<BindResult> callback) {
        this.callback = callback;
    }
    public void setConfig(OneKeyBindConfig config) {
        this.config = config;
    }

    /**
     * 发起一键绑定请求
     */
    public void start( ) {
        // These checks and buildUrl throw IllegalArgumentException on the calling thread before
        // anything is queued; params must also be set, or buildUrl throws NullPointerException.
        if (config == null || TextUtils.isEmpty(config.getAppId())){
            throw new IllegalArgumentException("init should set oneKeyBindConfig ");
        }
        String requestUrl = buildUrl();
        // No extra parameters and 10000 ms connect and read timeouts; the reply comes back through
        // onResponse or onFailure.
        HttpClientHolder.getRequestBuilder().url(requestUrl).params((java.util.Map<String, String>) null).connectTimeout(10000L).readTimeout(10000L).enqueue(this);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Code 0 means HTTP 200 with a body that parsed as JSON; the server's own status code
        // stays inside the BindResult and is not checked here. An empty body or bad JSON gives -3.
        if (response.code() == 200) {
            BindResult result = null;
            if (response.body() != null) {
                // string() reads the whole body and closes it.
                result = parseResult(response.body().string());
            }

            if (result != null) {
                notifyResult(0, "成功", result);
            } else {
                notifyResult(-3, "数据解析错误", null);
            }
        } else {
            AuthLogger.warn("HttpsOneKeyBindClient.onResponse() error code={}", response.code());
            if (response.body() != null) {
                // The body is closed here because this path does not read it.
                response.body().close();
            }
            notifyResult(-1, "失败", null);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        AuthLogger.debug("HttpsOneKeyBindClient.onFailure()", e);
        // A network failure reports -1 like a non-200 status, but with a null message.
        notifyResult(-1, null, null);
    }

    private void notifyResult(int code, String message, BindResult data) {
        AuthLogger.info("HttpsOneKeyBindClient.onCompleted() code={},message={},data={}", code, message, data);
        // With no callback set, the result is only logged.
        if (callback != null) {
            callback.onResult(code, message, data);
        }
    }

    /**
     * Missing keys do not fail, since optInt gives 0 and optString gives an empty string:
     * {"status_code":1} yields status 1 and empty strings elsewhere. Only empty input or malformed
     * JSON returns null.
     */
    protected BindResult parseResult(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject object = new JSONObject(response);
                int statusCode = object.optInt("status_code");
                String statusMsg = object.optString("status_msg");
                String mobile = object.optString("mobile");
                String middleMobile = object.optString("middle_mobile");
                String userid = object.optString("userid");
                String account = object.optString("account");
                String bindMobile = object.optString("bind_mobile");
                String rsaVersion = object.optString("rsa_version");

                return new BindResult.Builder()
                        .setStatusCode(statusCode)
                        .setStatusMsg(statusMsg)
                        .setMobile(mobile)
                        .setMiddleMobile(middleMobile)
                        .setUserId(userid)
                        .setAccount(account)
                        .setBindMobile(bindMobile)
                        .setRsaVersion(rsaVersion)
                        .build();
            } catch (JSONException e) {
                AuthLogger.debug("HttpsOneKeyBindClient.parseResult() catch. ", e);
                return null;
            }
        } else {
            AuthLogger.info("HttpsOneKeyBindClient.parseResult() response is null");
            return null;
        }
    }


    /**
     * Auth type 11 uses the bind-mobile template, 12 the unicom one and 13 the telecom one, and
     * any other type throws. Values fill placeholders %1$s onward in a fixed order, and only type
     * 13 adds the channel's gwAuth as a ninth argument.
     */
    private String buildUrl() {
        int authType = params.getAuthType();
        String url;
        if (authType == 11) {
            url =
                    String.format(config.getBindMobileUrl(), params.getChannel().getAppId(),
                            params.getRedirectUrl(), params.getScope(),
                            params.getChannel().getToken(), params.getPolicy(),
                            params.getLevel(), params.getAppKey(), params.getAppId());
        } else if (authType == 13) {
            url =
                    String.format(config.getBindTelecomUrl(), params.getChannel().getAppId(),
                            params.getRedirectUrl(), params.getScope(),
                            params.getChannel().getToken(), params.getPolicy(),
                            params.getLevel(), params.getAppKey(), params.getAppId(),
                            params.getChannel().getGwAuth());
        } else if (authType == 12) {
            url =
                    String.format(config.getBindUnicomUrl(), params.getChannel().getAppId(),
                            params.getRedirectUrl(), params.getScope(),
                            params.getChannel().getToken(), params.getPolicy(),
                            params.getLevel(), params.getAppKey(), params.getAppId());
        } else {
            throw new IllegalArgumentException("authType is error");
        }
        return url;
    }
}
