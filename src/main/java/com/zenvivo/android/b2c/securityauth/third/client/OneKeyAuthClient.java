/*
 * Extends AuthClient2 with setters for a phone-number callback and a process callback, plus a call
 * that starts a number prefetch. The shown implementations report the prefetch result through the
 * registered phone-number callback.
 */
package com.zenvivo.android.b2c.securityauth.third.client;

import unnamed.PhoneNumberCallback;
import unnamed.ProcessAuthCallback;
import unnamed.AuthClient2;

public interface OneKeyAuthClient extends AuthClient2 {

    void setPreFetchPhoneNumberCallback(PhoneNumberCallback callback);

    void setProcessAuthCallback(ProcessAuthCallback mThirdAuthProcessCallback);

    /**
     * 预获取号码
     */
    void preFetchNumber();

}
