/*
 * Stand-in for the dynamic-load-apk plug-in framework (com.ryg.dynamicload, not served): it loads no
 * plug-in APK on this host, so starting a plug-in activity answers "no such package".
 */
package com.ryg.dynamicload.internal;

import android.content.Intent;

public class DLIntent extends Intent {
    private String pluginPackage;
    private String pluginClass;

    public DLIntent(String pluginPackage, String pluginClass) {
        this.pluginPackage = pluginPackage;
        this.pluginClass = pluginClass;
    }

    public String getPluginPackage() {
        return pluginPackage;
    }

    public String getPluginClass() {
        return pluginClass;
    }
}
