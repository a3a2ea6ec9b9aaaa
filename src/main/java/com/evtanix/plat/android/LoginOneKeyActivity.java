package com.evtanix.plat.android;

import com.evtanix.android.component.login.LoginAndRegisterActivity;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.IntentUtils;

/**
 * The one-key login activity: the login activity's page stack, handler and tip dialogs, closed
 * by its pages without a result flag of their own.
 */
public class LoginOneKeyActivity extends LoginAndRegisterActivity {

    /** Closes the activity; the result tells whether the user is now logged in. */
    public void close() {
        close(!MiddlewareProxy.isUserInfoTemp());
    }

    /** Whether the pages animate, as the "animation" extra (default true) asks. */
    public boolean isSupportAnimation() {
        return IntentUtils.getBooleanExtra(getIntent(), "animation", true);
    }
}
