/*
 * Stand-in for the dynamic-load-apk plug-in framework (com.ryg.dynamicload, not served): it loads no
 * plug-in APK on this host, so starting a plug-in activity answers "no such package".
 */
package com.ryg.dynamicload.proxy;

import android.app.Activity;

/** The activity a plug-in's page runs in; none runs here. */
public class DLActivityProxy extends Activity {
    private String pluginPackageName;

    public String getPluginPackageName() {
        return pluginPackageName;
    }
}
