/*
 * Runs one-key phone-number login through OneKeySdk in two stages: a pre-fetch of the number
 * yields an access code, and exchanging that code yields an access token. preFetchNumber caches
 * the access code and the raw reply in AuthSession, so a later startThirdAuth can skip a second
 * pre-fetch; startThirdAuth uses that cache once and then clears it. handGetTokenResponse parses
 * pre-fetch replies on both paths. requestToken parses token replies and hands the result to
 * receiveToken on the UI thread, and requestThirdInfo wraps the token into an AuthUserInfo without
 * any further SDK call.
 */
package com.zenvivo.android.b2c.securityauth.third.client.onekey;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zenvivo.android.b2c.securityauth.third.models.AuthUserInfo;

import org.json.JSONObject;

import unnamed.AuthConfig;
import unnamed.AuthSession;
import unnamed.AuthServiceProvider;
import unnamed.ThreadUtils;
import unnamed.OneKeySdk;
import unnamed.PreNumberResult;
import unnamed.StringPair;

/**
 * 中国联通一键登录
 */
public class ChinaUnicomAuthClient extends AbsOneKeyAuthClient {

    private static final String TAG = "ChinaUnicomAuthClient";

    // 预取号超时时间
    private static final int TIMEOUT_PRE_GET_PHONE = 8000;

    /**
     * These are keys of the outer JSON reply, where resultData holds a second JSON document
     * encoded as a string; a reply counts as success only when resultCode equals SUCCESS_CODE.
     */
    private static final String RESULT_CODE = "resultCode";
    private static final String RESULT_DATA = "resultData";
    private static final String RESULT_ACCESS_CODE = "accessCode";
    private static final String RESULT_MSG = "resultMsg";
    private static final String RESULT_MOBILE = "mobile";
    private static final String SUCCESS_CODE = "0";

    public ChinaUnicomAuthClient(Context context, AuthConfig.AppCredential appCredential) {
        super(context, appCredential);

        // 12 tags this client in every callback and is copied into AuthUserInfo.type.
        mAuthType = 12;
        prepareEnv();
    }

    @Override
    protected void prepareEnv() {
        // KITKAT is API level 19, so only devices on API level 20 or later initialise OneKeySdk
        // with the app id and check key.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            OneKeySdk.getInstance().init(mContext, mOneKeyParam.getAppId(), mOneKeyParam.getCheckKey());
        }
    }

    @Override
    protected void startThirdAuth() {
        // The session id holds the access code that preFetchNumber stored, so an unexpired cache
        // lets login skip a second pre-fetch.
        String accessCode = AuthSession.getSessionId();

        if (!AuthSession.isSessionExpired() && !TextUtils.isEmpty(accessCode)) {
            // The cache is cleared as soon as the asynchronous getToken call is issued, so a
            // cached access code serves at most one login attempt.
            requestToken(accessCode);

            // 清除缓存数据
            AuthSession.saveSession(null, null);

        } else {
            // With no usable cache, login pre-fetches again and continues with the returned access
            // code; a null result or empty code ends the attempt with receiveToken(null), posted
            // to the UI thread.
            OneKeySdk.getInstance().preGetPhone(TIMEOUT_PRE_GET_PHONE, response -> {
                AuthServiceProvider.getAuthService().debug(TAG, "preGetToken.onResult(): response = {}", response);

                final PreNumberResult result = handGetTokenResponse(response);
                if (result == null || TextUtils.isEmpty(result.getDetail())) {
                    ThreadUtils.runOnUiThread(() -> receiveToken(null));
                    return;
                }

                AuthServiceProvider.getAuthService().debug(TAG, "preGetToken.onResult(): number != null");
                requestToken(result.getDetail());
            });
        }
    }

    /**
     * Exchanges an access code for a token; each callback ends by posting receiveToken to the UI
     * thread with either a pair whose first value is access_token, or null.
     */
    private void requestToken(String accessCode) {
        // 获取 token
        OneKeySdk.getInstance().getToken(TIMEOUT_PRE_GET_PHONE, accessCode, response -> {
            AuthServiceProvider.getAuthService().debug(TAG, "startThirdAuth(): response received");

            StringPair token = null;
            try {
                /**
                 * 返回结果为： {"resultCode":"", "resultData":"", "resultMsg":""}
                 * "resultData"为有效数据，再进行一次json解析后，得到access_token值
                 */
                JSONObject result = new JSONObject(response);
                String respCode = result.optString(RESULT_CODE);
                String resultMsg = result.optString(RESULT_MSG);
                String data = result.optString(RESULT_DATA);

                // For {"resultCode":"0","resultData":"{\"access_token\":\"t1\"}"} the pair's first
                // value becomes t1; a success reply whose inner JSON lacks access_token still
                // gives a non-null pair holding "", which requestThirdInfo then reports as a
                // user-info failure.
                if (SUCCESS_CODE.equals(respCode)) {
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject dataJson = new JSONObject(data);
                        String accessToken = dataJson.optString("access_token");
                        token = new StringPair();
                        token.setFirst(accessToken);

                    } else {
                        AuthServiceProvider.getAuthService().warn(TAG, "startThirdAuth(): failed " +
                                "with resultData is empty, message = {}", resultMsg, null);
                    }
                } else {
                    AuthServiceProvider.getAuthService().error(TAG, "startThirdAuth(): failed " +
                            "with code = {}, message = {}", respCode, resultMsg);
                }
            } catch (Exception e) {
                // Malformed JSON in either layer lands here and leaves token null.
                AuthServiceProvider.getAuthService().error(TAG, "startThirdAuth(): exception.", e, null);
            }
            // A final copy is needed because token is reassigned above, and the lambda can only
            // capture effectively final variables.
            final StringPair finalToken = token;
            ThreadUtils.runOnUiThread(() -> receiveToken(finalToken));
        });
    }

    @Override
    public void preFetchNumber() {
        // A valid cache is answered synchronously by re-parsing the raw reply stored as the
        // session key, so the listener gets the same result as the original fetch.
        if (!AuthSession.isSessionExpired() && !TextUtils.isEmpty(AuthSession.getSessionKey())) {
            final PreNumberResult result = handGetTokenResponse(AuthSession.getSessionKey());
            preFetchNumber.onFetchPhoneNumber(mAuthType, result);

            AuthServiceProvider.getAuthService().debug(TAG, "preFetchNumber(): cached data is valid, we don't request" +
                    " and just return a cached data.");
            return;
        }
        // The listener is notified on every reply, even when result is null; only results with a
        // non-empty pre-number are cached, with the access code as session id and the whole raw
        // reply as session key.
        OneKeySdk.getInstance().preGetPhone(TIMEOUT_PRE_GET_PHONE, response -> {
            AuthServiceProvider.getAuthService().debug(TAG, "preFetchNumber.onResult(): response = {}", response);

            final PreNumberResult result = handGetTokenResponse(response);
            preFetchNumber.onFetchPhoneNumber(mAuthType, result);
            if (result != null && !TextUtils.isEmpty(result.getPreNumber())) {
                AuthSession.saveSession(result.getDetail(), response);

                AuthServiceProvider.getAuthService().debug(TAG, "preFetchNumber.onResult(): save response to cache");
            }
        });
    }

    /**
     * Builds a PreNumberResult from mobile and resultCode, with resultMsg as the message and
     * accessCode as the detail; it returns null on a non-success code, on empty resultData or on
     * any parse exception.
     */
    private PreNumberResult handGetTokenResponse(String response) {
        PreNumberResult result = null;
        try {
            JSONObject resultJson = new JSONObject(response);
            String respCode = resultJson.optString(RESULT_CODE);
            String data = resultJson.optString(RESULT_DATA);
            String resultMsg = resultJson.optString(RESULT_MSG);

            if (SUCCESS_CODE.equals(respCode)) {
                if (!TextUtils.isEmpty(data)) {
                    JSONObject dataJson = new JSONObject(data);
                    String accessCode = dataJson.optString(RESULT_ACCESS_CODE);
                    String mobile = dataJson.optString(RESULT_MOBILE);
                    result = new PreNumberResult(mobile, respCode);
                    result.setMessage(resultMsg);
                    result.setDetail(accessCode);
                } else {
                    AuthServiceProvider.getAuthService().warn(TAG, "handGetTokenResponse(): " +
                            "failed cause data item is empty");
                }

            } else {
                AuthServiceProvider.getAuthService().error(TAG, "handGetTokenResponse(): " +
                        "failed resultCode={}, resultMsg={}", respCode, resultMsg);
            }
        } catch (Exception e) {
            AuthServiceProvider.getAuthService().error(TAG, "handGetTokenResponse(): exception.", e, null);
        }
        return result;
    }

    @Override
    public void requestThirdInfo(StringPair token) {
        // A null pair or an empty first value, for example from a success reply without
        // access_token, is reported as a user-info failure.
        if (token == null || TextUtils.isEmpty(token.getFirst())) {
            receiveThirdUserInfo(null);
            return;
        }

        // Nothing is fetched here: the token is passed on together with the app id, check key and
        // auth type.
        AuthUserInfo thirdInfo = new AuthUserInfo();
        thirdInfo.accessToken = token.getFirst();
        thirdInfo.appId = mOneKeyParam.getAppId();
        thirdInfo.checkKey = mOneKeyParam.getCheckKey();
        thirdInfo.type = mAuthType;
        receiveThirdUserInfo(thirdInfo);
    }

}
