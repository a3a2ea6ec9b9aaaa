package com.evtanix.performancemonitor.securitymode;

import android.content.Context;

/**
 * The security mode's state: the application context its strategies work on.
 */
public class SecurityMonitor {
    public static Context mContext;
}
