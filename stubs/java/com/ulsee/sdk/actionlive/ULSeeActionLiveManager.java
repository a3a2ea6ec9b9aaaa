/*
 * Stand-in for the ULSee live-action detection SDK (com.ulsee.sdk.actionlive, not served; native
 * face tracking): it cannot be activated here, so a(key, secret) answers false.
 */
package com.ulsee.sdk.actionlive;

import android.app.Activity;

public class ULSeeActionLiveManager {
    public ULSeeActionLiveManager(Activity activity) {
    }

    /** Activates the SDK with a key and secret. */
    public boolean a(String keyId, String secret) {
        return false;
    }
}
