/*
 * Stand-in for the Tencent identity-verification SDK (com.tencent.authsdk, not served; face
 * verification needs its service): verification is not available, so it answers "not verified".
 */
package com.tencent.authsdk.activity;

/** The SDK's live-detection page: it finishes at once, nothing is detected. */
public class LiveDetectActivity extends BaseActivity {
    @Override
    protected void onResume() {
        super.onResume();
        finish();
    }
}
