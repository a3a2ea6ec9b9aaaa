/*
 * Stand-in for the dynamic-load-apk plug-in framework (com.ryg.dynamicload, not served): it loads no
 * plug-in APK on this host, so starting a plug-in activity answers "no such package".
 */
package com.ryg.dynamicload.internal;

public class DLPluginPackage {
    public String packageName;
    public ClassLoader classLoader;

    public DLPluginPackage(String packageName, ClassLoader classLoader) {
        this.packageName = packageName;
        this.classLoader = classLoader;
    }
}
