/*
 * Stand-in for the Tencent identity-verification SDK (com.tencent.authsdk, not served; face
 * verification needs its service): verification is not available, so it answers "not verified".
 */
package com.tencent.authsdk;

import android.app.Activity;
import android.content.Intent;

import com.tencent.authsdk.callback.IdentityCallback;

public class AuthSDKApi {
    public static final String EXTRA_IDENTITY_STATUS = "extra_identity_status";

    /** Answers at once: not verified. */
    public static void startMainPage(Activity activity, AuthConfig config, IdentityCallback callback) {
        if (callback != null) {
            Intent data = new Intent();
            data.putExtra(EXTRA_IDENTITY_STATUS, false);
            callback.onIdentityResult(data);
        }
    }
}
