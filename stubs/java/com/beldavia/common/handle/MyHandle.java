/* Stand-in for the account-opening SDK (com.beldavia.common, not served): only the members the app calls. */
package com.beldavia.common.handle;

import android.os.Handler;
import android.os.Looper;

/**
 * The account-opening pages' shared main-thread handler: the web client posts -101 when the first
 * page has loaded, ManagerUtil.reloadPage posts -103. No page of this program handles them yet.
 */
public class MyHandle extends Handler {

    private static MyHandle myHandle;

    private MyHandle() {
        super(Looper.getMainLooper());
    }

    public static synchronized MyHandle getMyHandle() {
        if (myHandle == null) {
            myHandle = new MyHandle();
        }
        return myHandle;
    }
}
