package com.evtanix.bull.outinterface;

import com.ryg.dynamicload.internal.DLPluginPackage;

/**
 * Told on the given handler's thread when a requested bundle is ready (null when it is not).
 */
public interface OnDownloadFinish {
    void onDownloadFinish(DLPluginPackage pluginPackage);
}
