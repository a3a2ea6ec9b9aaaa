/*
 * Stand-in for the Tencent identity-verification SDK (com.tencent.authsdk, not served; face
 * verification needs its service): verification is not available, so it answers "not verified".
 */
package com.tencent.authsdk.activity;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {
    protected String packageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageName = getPackageName();
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setImmersive(boolean immersive) {
        super.setImmersive(immersive);
    }
}
