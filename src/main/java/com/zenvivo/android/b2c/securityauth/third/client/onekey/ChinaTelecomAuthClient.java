/*
 * Auth client built on the CtAuth SDK, using auth type 13 and a value of 7000 for all three
 * CtSetting timeouts. Both startThirdAuth() and preFetchNumber() issue requestPreLogin, and they
 * share one cached response through AuthSession. A prefetch that yields a non-empty number stores
 * the raw response, and a later auth run consumes it instead of calling the SDK again. The
 * response JSON holds result, msg and a nested data value. Auth reads accessCode and gwAuth from
 * data, while prefetch reads number. requestThirdInfo() returns accessCode as the token and gwAuth
 * as checkKey.
 */
package com.zenvivo.android.b2c.securityauth.third.client.onekey;

import android.content.Context;
import android.text.TextUtils;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.CtSetting;

import com.zenvivo.android.b2c.securityauth.third.models.AuthUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AuthServiceProvider;
import unnamed.AuthConfig;
import unnamed.AuthSession;
import unnamed.ThreadUtils;
import unnamed.PreNumberResult;
import unnamed.StringPair;

/**
 * 中国电信
 */
public class ChinaTelecomAuthClient extends AbsOneKeyAuthClient {

    private static final String TAG = "ChinaTelecomAuthClient";

    private static final String SUCCESS_CODE = "0";
    private static final int TIMEOUT_TIME = 7000;

    private static final String RESULT_CODE = "result";
    private static final String RESULT_MSG = "msg";
    private static final String RESULT_DATA = "data";
    private static final String RESULT_ACCESS_CODE = "accessCode";
    private static final String RESULT_GW_AUTH = "gwAuth";
    private static final String RESULT_NUMBER = "number";

    /**
     * Rebuilt on every prepareEnv() call; it holds the three timeouts passed to each
     * requestPreLogin call.
     */
    private CtSetting mCTSetting;

    public ChinaTelecomAuthClient(Context context, AuthConfig.AppCredential appCredential) {
        super(context, appCredential);
        // Used in auth callbacks and in preFetchNumber() results.
        mAuthType = 13;
        prepareEnv();
    }

    @Override
    protected void prepareEnv() {
        // Initialises the CtAuth singleton with the app id and key; startAuth() repeats this
        // before each run.
        CtAuth.getInstance().init(mContext, mOneKeyParam.getAppId(), mOneKeyParam.getAppKey(), null);
        mCTSetting = new CtSetting(TIMEOUT_TIME, TIMEOUT_TIME, TIMEOUT_TIME);
    }

    @Override
    protected void startThirdAuth() {
        // When isTokenExpired() is false and a response is stored, that response is used once and
        // cleared with saveToken("", false), instead of a new request.
        if (!AuthSession.isTokenExpired()) {
            String token = AuthSession.getToken();
            if (!TextUtils.isEmpty(token)) {
                AuthServiceProvider.getAuthService().debug(TAG, "startThirdAuth(): cached data is valid, we don't request and just return a cached data.");

                // The stored string is the full prefetch response, so it goes through the same
                // parser as a live response.
                handlePreLoginResult(token);

                // Clearing after use makes the cache single-shot: the next auth run goes back to
                // requestPreLogin unless a later prefetch stores a response again.
                AuthSession.saveToken("", false);
                return;
            }
        }
        CtAuth.getInstance().requestPreLogin(mCTSetting, response -> {
            AuthServiceProvider.getAuthService().debug(TAG, "startThirdAuth_onResult(): receive response data = {}", response);
            handlePreLoginResult(response);
        });
    }

    private void handlePreLoginResult(String response) {
        StringPair stringPair = null;
        // An empty response, a non-zero result, empty data or bad JSON each leave stringPair null,
        // and receiveToken() reports that as a token failure.
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject object = new JSONObject(response);
                String resultCode = object.optString(RESULT_CODE);
                String resultData = object.optString(RESULT_DATA);
                String resultMsg = object.optString(RESULT_MSG);

                // data is read with optString and parsed again, so it works whether it arrives as
                // a nested object or as JSON text; for example, result "0" with data holding
                // accessCode "a" and gwAuth "g" gives the pair (a, g).
                if (SUCCESS_CODE.equals(resultCode) && !TextUtils.isEmpty(resultData)) {
                    JSONObject object1 = new JSONObject(resultData);
                    String accessCode = object1.optString(RESULT_ACCESS_CODE);
                    String gwAuth = object1.optString(RESULT_GW_AUTH);

                    stringPair = new StringPair();
                    stringPair.setFirst(accessCode);
                    stringPair.setSecond(gwAuth);
                } else {
                    AuthServiceProvider.getAuthService().error(TAG, "handlePreLoginResult(): resultCode={}, resultMsg={}",
                            resultCode, resultMsg);
                }
            } catch (JSONException e) {
                AuthServiceProvider.getAuthService().info(TAG, "handlePreLoginResult(): exception !", e);
            }
        } else {
            AuthServiceProvider.getAuthService().warn(TAG, "handlePreLoginResult(): failed cause response is empty");
        }

        // Copied into an effectively final local because the lambda cannot capture stringPair,
        // which is reassigned above.
        StringPair finalStringPair = stringPair;
        ThreadUtils.postDelayed(() -> receiveToken(finalStringPair), 0);
    }

    @Override
    public void requestThirdInfo(StringPair stringPair) {
        if (stringPair == null || TextUtils.isEmpty(stringPair.getFirst())) {
            receiveThirdUserInfo(null);
            return;
        }

        AuthUserInfo userInfo = new AuthUserInfo();
        userInfo.accessToken = stringPair.getFirst();
        userInfo.appId = mOneKeyParam.getAppId();
        // checkKey takes the gwAuth value from the response, not the app key.
        userInfo.checkKey = stringPair.getSecond();
        userInfo.type = mAuthType;

        receiveThirdUserInfo(userInfo);
    }

    @Override
    public void preFetchNumber() {
        // A cached response is reused only if it still parses to a non-empty number; otherwise the
        // SDK is asked again.
        if (!AuthSession.isTokenExpired()) {
            String cache = AuthSession.getToken();
            PreNumberResult preNumberResult;
            if ((preNumberResult = handlePreRequestNumberResponse(cache)) != null
                    && !TextUtils.isEmpty(preNumberResult.getPreNumber())) {
                preFetchNumber.onFetchPhoneNumber(mAuthType, preNumberResult);

                AuthServiceProvider.getAuthService().debug(TAG, "preFetchNumber(): cached data is valid, we don't request and just return a cached data.");
                return;
            }
        }

        CtAuth.getInstance().requestPreLogin(mCTSetting, response -> {
            AuthServiceProvider.getAuthService().debug(TAG, "preFetchNumber(): receive response={}", response);

            PreNumberResult preNumberResult;
            if ((preNumberResult = handlePreRequestNumberResponse(response)) != null
                    && !TextUtils.isEmpty(preNumberResult.getPreNumber())) {
                // Only responses that yield a number are cached, so a failed prefetch never
                // replaces an earlier stored response.
                AuthSession.saveToken(response, true);
            }

            // Called even when parsing failed, so the listener may get null. It is not posted
            // to the main thread.
            preFetchNumber.onFetchPhoneNumber(mAuthType, preNumberResult);
        });
    }

    private PreNumberResult handlePreRequestNumberResponse(String response) {
        PreNumberResult preNumberResult = null;
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject object = new JSONObject(response);
                String result = object.optString(RESULT_CODE);
                String data = object.optString(RESULT_DATA);
                String msg = object.optString(RESULT_MSG);

                // Unlike handlePreLoginResult, this method catches and logs any exception, and it
                // returns null on every failure.
                if (SUCCESS_CODE.equals(result) && !TextUtils.isEmpty(data)) {
                    JSONObject dataObject = new JSONObject(data);
                    String number = dataObject.optString(RESULT_NUMBER);

                    preNumberResult = new PreNumberResult(number, result);
                    preNumberResult.setMessage(msg);
                } else {
                    AuthServiceProvider.getAuthService().debug(TAG, "preFetchNumber(): pre request number failed.");
                }
            } catch (Exception e) {
                AuthServiceProvider.getAuthService().warn(TAG, "preFetchNumber(): exception -> {}", e.getMessage(), null);
            }
        }
        return preNumberResult;
    }
}
