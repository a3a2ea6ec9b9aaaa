/*
 * Stand-in for the Tencent identity-verification SDK (com.tencent.authsdk, not served; face
 * verification needs its service): verification is not available, so it answers "not verified".
 */
package com.tencent.authsdk.callback;

import android.content.Intent;

public interface IdentityCallback {
    void onIdentityResult(Intent data);
}
