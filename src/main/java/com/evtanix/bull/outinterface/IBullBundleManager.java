/*
 * Lists what callers can ask of the plugin bundle manager: the configured bundles, services looked
 * up by number or by plugin and name, classes from a plugin, launching a plugin's activities, and
 * scheme checks.
 */
package com.evtanix.bull.outinterface;

import android.content.Context;

import com.evtanix.bull.config.BullBundleEntity;
import com.ryg.dynamicload.internal.DLIntent;

import java.util.ArrayList;

/**
 * The plugin bundle manager as the app and plugins see it.
 */
public interface IBullBundleManager {
    /**
     * Entries as BullBundleConfigManager parsed them.
     */
    ArrayList<BullBundleEntity> getBullBundleEntities();

    Object peekServiceInstance(int serviceType);

    Object peekServiceInstance(Context ctx, String pluginId, String serviceName);

    Class peekClassInstance(Context ctx, String pluginId, String className);

    /**
     * Gives its result through downloadFinish rather than returning it.
     */
    void peekClassInstanceWithMessage(Context ctx, String pluginId, String className, boolean isDebug,
                                      OnDownloadFinish downloadFinish);

    void startBundleActivity(Context ctx, String pluginId, String activityName);

    void startBundleActivity(Context context, DLIntent dlIntent);

    void startBundleActivityForResult(Context context, DLIntent dlIntent, int requestCode, String noticeErrorMsg,
                                      String noticeErrorIcon);

    /**
     * Whether some configured bundle answers this scheme.
     */
    boolean isSchemeHasReceiver(String scheme);
}
