/*
 * Base class that fixes the order of an auth run and turns its two stages into process callbacks.
 * startAuth() notifies the callback, then calls the subclass's prepareEnv() and startThirdAuth().
 * The subclass later passes a token pair to receiveToken(), which reports it and calls
 * requestThirdInfo(). That result comes back through receiveThirdUserInfo(). Every process
 * callback is tagged with mAuthType, and each call on that callback is skipped while it is unset.
 */
package com.zenvivo.android.b2c.securityauth.third.client.onekey;

import android.content.Context;
import android.content.Intent;

import com.zenvivo.android.b2c.securityauth.third.client.OneKeyAuthClient;
import com.zenvivo.android.b2c.securityauth.third.models.AuthUserInfo;

import unnamed.AuthConfig;
import unnamed.PhoneNumberCallback;
import unnamed.ProcessAuthCallback;
import unnamed.StringPair;

public abstract class AbsOneKeyAuthClient implements OneKeyAuthClient {

    protected Context mContext;
    protected AuthConfig.AppCredential mOneKeyParam;
    protected ProcessAuthCallback mThirdAuthProcessCallback;
    protected PhoneNumberCallback preFetchNumber;
    /**
     * Each subclass constructor sets this, and it is passed as the type argument of every process
     * callback; it stays 0 if a subclass never sets it.
     */
    protected int mAuthType;

    public AbsOneKeyAuthClient(Context context, AuthConfig.AppCredential param) {
        // Keeps the application context so the client does not hold a short-lived Activity
        // context.
        mContext = context.getApplicationContext();
        mOneKeyParam = param;
    }

    @Override
    public void setPreFetchPhoneNumberCallback(PhoneNumberCallback callback) {
        preFetchNumber = callback;
    }

    @Override
    public void setProcessAuthCallback(ProcessAuthCallback callback) {
        mThirdAuthProcessCallback = callback;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data, Object callback) {

    }

    public void onResponse(Object response) {

    }

    /**
     * Final, so onAuthStart2 always comes before prepareEnv() and the third-party request.
     * prepareEnv() runs again on every start, although constructors already ran it.
     */
    @Override
    public final void startAuth() {
        // 鉴权开始
        if (mThirdAuthProcessCallback != null) {
            mThirdAuthProcessCallback.onAuthStart2(mAuthType);
        }

        // 设置环境相关
        prepareEnv();
        // 启动第三方鉴权
        startThirdAuth();
    }

    /**
     * 准备环境
     */
    protected abstract void prepareEnv();

    /**
     * 第三方鉴权
     */
    protected abstract void startThirdAuth();

    /**
     * 请求第三方相关信息
     */
    protected abstract void requestThirdInfo(StringPair stringPair);

    /**
     * 接收Token信息
     */
    protected void receiveToken(StringPair stringPair) {
        // A null pair signals failure: the callback gets onTokenFailed and then onFailed with code
        // 901, and requestThirdInfo is not called.
        if (stringPair != null) {
            if (mThirdAuthProcessCallback != null) {
                mThirdAuthProcessCallback.onTokenSuccess(mAuthType, stringPair);
            }
            requestThirdInfo(stringPair);
        } else {
            if (mThirdAuthProcessCallback != null) {
                mThirdAuthProcessCallback.onTokenFailed();
                mThirdAuthProcessCallback.onFailed(mAuthType, 901, "获取token失败");
            }
        }
    }

    /**
     * 接收用户信息
     *
     * @param userInfo 用户信息包装类
     */
    protected void receiveThirdUserInfo(AuthUserInfo userInfo) {
        // Null user info maps to onFailed with code 902.
        if (userInfo != null) {
            if (mThirdAuthProcessCallback != null) {
                mThirdAuthProcessCallback.onSuccess(mAuthType, userInfo);
            }
        } else {
            if (mThirdAuthProcessCallback != null) {
                mThirdAuthProcessCallback.onFailed(mAuthType, 902, "获取授权失败");
            }
        }
    }
}
