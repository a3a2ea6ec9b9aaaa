/*
 * Auth client that gets tokens and prefetches numbers through the shared OneKeyHelper, using auth
 * type 11. prepareEnv() fetches the helper and sets its timeout. It runs once in the constructor
 * and again in each startAuth(). A success code turns the returned token into a StringPair posted
 * to receiveToken(), and requestThirdInfo() then wraps it with the app id and key into an
 * AuthUserInfo. The cancel code ends in onCancel, and any other code posts a null pair.
 */
package com.zenvivo.android.b2c.securityauth.third.client.onekey;

import android.content.Context;
import android.text.TextUtils;

import com.zenvivo.android.b2c.securityauth.third.models.AuthUserInfo;

import unnamed.AuthServiceProvider;
import unnamed.AuthConfig;
import unnamed.ThreadUtils;
import unnamed.PreNumberResult;
import unnamed.StringPair;
import unnamed.OneKeyHelper;

/**
 * 中国移动
 */
public class ChinaMobileAuthClient extends AbsOneKeyAuthClient {

    private static final String TAG = "ChinaMobileAuthClient";

    private static final String SUCCESS_CODE = "103000";
    private static final String NET_EXCEPTION_CODE = "102102";
    private static final String RESULT_CODE = "resultCode";
    private static final String USER_CANCEL_CODE = "102121";
    // 免数据网络
    private static final String MOBILE_DATA_OFF_CODE = "102103";
    // 授权超时
    private static final String AUTH_TIMEOUT_CODE = "102507";

    // 预取号超时时间 10s
    private static final long TIMEOUT_PRE_GET_PHONE = 10 * 1000L;

    /**
     * Obtained through OneKeyHelper.getInstance and reassigned on every prepareEnv() call;
     * startThirdAuth() and preFetchNumber() both need it set.
     */
    private OneKeyHelper helper;

    public ChinaMobileAuthClient(Context context, AuthConfig.AppCredential appCredential) {
        super(context, appCredential);
        // Every process callback gets this value; preFetchNumber() passes the literal 11 instead
        // of reading this field.
        mAuthType = 11;
        prepareEnv();
    }

    @Override
    protected void prepareEnv() {
        helper = OneKeyHelper.getInstance(mContext);
        helper.setTimeout(TIMEOUT_PRE_GET_PHONE);
    }

    @Override
    public void startThirdAuth() {
        helper.requestToken(mOneKeyParam.getAppId(), mOneKeyParam.getAppKey(), jsonObject -> {
            if (null == jsonObject) {
                AuthServiceProvider.getAuthService().debug(TAG, "startThirdAuth(): jsonObject=null");

                return;
            }
            AuthServiceProvider.getAuthService().debug(TAG, "startThirdAuth(): jsonObject={}", jsonObject);

            // optString yields an empty string for a missing key, so a response without resultCode
            // falls to the final else branch and posts a null pair.
            String resultCode = jsonObject.optString(RESULT_CODE);
            String accessCode = jsonObject.optString("token");
            if (TextUtils.equals(resultCode, SUCCESS_CODE)) {
                StringPair stringPair = new StringPair();
                stringPair.setFirst(accessCode);

                // Hands receiveToken to ThreadUtils to run later, instead of running it inline
                // inside the helper's callback.
                ThreadUtils.postDelayed(() -> receiveToken(stringPair), 0);
            } else if (TextUtils.equals(resultCode, USER_CANCEL_CODE)) {
                if (mThirdAuthProcessCallback != null) {
                    mThirdAuthProcessCallback.onCancel(mAuthType);
                }
            } else {
                ThreadUtils.postDelayed(() -> receiveToken(null), 0);
            }
        });
    }

    @Override
    public void requestThirdInfo(StringPair stringPair) {
        // Only a non-empty token yields user info, so a success response with an empty token still
        // ends in onFailed with 902.
        if (stringPair == null || TextUtils.isEmpty(stringPair.getFirst())) {
            receiveThirdUserInfo(null);
            return;
        }

        AuthUserInfo userInfo = new AuthUserInfo();
        userInfo.accessToken = stringPair.getFirst();
        userInfo.appId = mOneKeyParam.getAppId();
        // The app key serves as checkKey here, whereas ChinaTelecomAuthClient takes checkKey from
        // the response.
        userInfo.checkKey = mOneKeyParam.getAppKey();
        userInfo.type = mAuthType;

        receiveThirdUserInfo(userInfo);
    }

    @Override
    public void preFetchNumber() {
        // The result is not posted to the main thread, and the callback must already be set.
        helper.requestPhoneInfo(mOneKeyParam.getAppId(), mOneKeyParam.getAppKey(), jsonObject -> {
            if (null == jsonObject) {
                AuthServiceProvider.getAuthService().debug(TAG, "preFetchNumber(): jsonObject=null");
                preFetchNumber.onFetchPhoneNumber(11, null);
                return;
            }

            String resultCode = jsonObject.optString(RESULT_CODE);
            String desc = jsonObject.optString("desc");
            String preNumber = jsonObject.optString("securityphone");
            // The result is built even on failure and carries the raw code and the desc message,
            // so the listener has to check the result code itself.
            PreNumberResult preNumberResult = new PreNumberResult(preNumber, resultCode);
            preNumberResult.setMessage(desc);

            if (!TextUtils.isEmpty(resultCode)
                    && SUCCESS_CODE.equals(resultCode.trim())) {
                preFetchNumber.onFetchPhoneNumber(11, preNumberResult);
            } else {
                preFetchNumber.onFetchPhoneNumber(11, preNumberResult);
            }
            AuthServiceProvider.getAuthService().info(TAG, "preFetchNumber result : result code = {}, desc = {}", resultCode, desc);
        });
    }
}
