/* Stand-in for the account-opening SDK (com.beldavia.common, not served): its certificate store is not rebuilt here. */
package com.beldavia.common.handle;

import android.content.Context;

/** The SDK's certificate handler, made once per process before the fifth-generation page opens. */
public class CertHandle {

    private static CertHandle certHandle;

    private final Context context;

    private CertHandle(Context context) {
        this.context = context;
    }

    public static synchronized CertHandle getCertInstance(Context context) {
        if (certHandle == null) {
            certHandle = new CertHandle(context.getApplicationContext());
        }
        return certHandle;
    }
}
