/*
 * Drives a third-party login in a fixed order and reports each stage to an optional
 * ProcessAuthCallback. The final startAuth announces the start and prepares the environment. It
 * stops with code 201 when the app is missing or 202 when its version is not supported; otherwise
 * it delegates to startThirdAuth. Subclasses hand their token to receiveToken, which asks for user
 * info through requestThirdInfo, and that result goes on to receiveThirdUserInfo. Every callback
 * call is skipped when the callback is null.
 */
package com.zenvivo.android.b2c.securityauth.third.client.third;

import android.content.Context;
import android.content.Intent;

import com.zenvivo.android.b2c.securityauth.third.models.AuthUserInfo;

import unnamed.AuthClient2;
import unnamed.AuthServiceProvider;
import unnamed.ProcessAuthCallback;
import unnamed.StringPair;

public abstract class AbsThirdAuthClient implements AuthClient2 {
    private static final String TAG = "AbsThirdAuthClient";

    protected ProcessAuthCallback mThirdAuthProcessCallback;

    /**
     * Never set in this class, so it stays 0 unless a subclass assigns it; every callback carries
     * it.
     */
    protected int mAuthType;

    protected Context mContext;

    public AbsThirdAuthClient(Context context, ProcessAuthCallback processAuthCallback) {
        mThirdAuthProcessCallback = processAuthCallback;
        mContext = context;
    }

    @Override
    public final void startAuth() {

        if (mThirdAuthProcessCallback != null) {
            mThirdAuthProcessCallback.onAuthStart2(mAuthType);
        }

        // It runs after onAuthStart2 and before both checks, so it is called even when the login
        // then fails with 201 or 202.
        prepareEnv();

        if (!isInstalled()) {
            if (mThirdAuthProcessCallback != null) {
                mThirdAuthProcessCallback.onFailed(mAuthType, 201, "\u672a\u5b89\u88c5\u5e94\u7528");
            }
            return;
        }

        if (!isAppVersionAvailable()) {
            if (mThirdAuthProcessCallback != null) {
                mThirdAuthProcessCallback.onFailed(mAuthType, 202, "\u7248\u672c\u4e0d\u652f\u6301");
            }
            return;
        }

        startThirdAuth();
    }

    protected abstract void prepareEnv();

    protected abstract boolean isInstalled();

    protected abstract boolean isAppVersionAvailable();

    protected abstract void startThirdAuth();

    protected abstract void requestThirdInfo(StringPair token);

    /**
     * Empty hook, called only for a non-null token, after onTokenSuccess and before
     * requestThirdInfo.
     */
    protected void saveTokenIfNeed(StringPair token) {

    }

    /**
     * A null token reports onTokenFailed followed by onFailed with code 901, and nothing further
     * runs.
     */
    protected void receiveToken(StringPair token) {
        AuthServiceProvider.getAuthService().debug(TAG, TAG + ".receiveToken() hasToken={}", token != null);
        if (token != null) {
            if (mThirdAuthProcessCallback != null) {
                mThirdAuthProcessCallback.onTokenSuccess(mAuthType, token);
            }

            saveTokenIfNeed(token);

            requestThirdInfo(token);
        } else {
            if (mThirdAuthProcessCallback != null) {
                mThirdAuthProcessCallback.onTokenFailed();
                mThirdAuthProcessCallback.onFailed(mAuthType, 901, "\u83b7\u53d6token\u5931\u8d25");
            }
        }
    }

    /**
     * This is the last stage: non-null info ends in onSuccess and null ends in onFailed with code
     * 902.
     */
    protected void receiveThirdUserInfo(AuthUserInfo thirdUserInfo) {
        AuthServiceProvider.getAuthService().debug(TAG, TAG + ".receiveThirdUserInfo() hasThirdUserInfo={}",
                thirdUserInfo != null);
        if (thirdUserInfo != null) {
            if (mThirdAuthProcessCallback != null) {
                mThirdAuthProcessCallback.onSuccess(mAuthType, thirdUserInfo);
            }
        } else {
            if (mThirdAuthProcessCallback != null) {
                mThirdAuthProcessCallback.onFailed(mAuthType, 902, "\u7528\u6237\u4fe1\u606f\u83b7\u53d6\u5931\u8d25");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Object obj) {

    }

    public void onResponse(Object obj) {

    }


}
