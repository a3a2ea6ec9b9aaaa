package com.evtanix.performancemonitor.securitymode;

import android.content.Context;

/**
 * A repair step of the security mode (run after repeated start-up crashes).
 */
public interface IStrategy {
    void beforeFix(Context context);

    void doFix();
}
