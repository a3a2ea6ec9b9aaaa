/*
 * Holds the Tinker ApplicationLike in static state and installs the patch upgrader once per
 * process. setTinkerApplicationLike must run before installTinker, which throws without it, and
 * before setUpgradeRetryEnable, which dereferences it. Both install methods share the sIsInstalled
 * flag, so only the first call of either one installs.
 */
package com.zenvivo.android.b2c.hxpatch.util;

import com.zenvivo.android.b2c.hxpatch.reporter.HexinLoadReporter;
import com.zenvivo.android.b2c.hxpatch.reporter.HexinPatchListener;
import com.zenvivo.android.b2c.hxpatch.reporter.HexinPatchReporter;
import com.zenvivo.android.b2c.hxpatch.service.HexinResultService;
import com.tencent.tinker.entry.ApplicationLike;

import unnamed.DefaultUpgradeLink;
import unnamed.PatchUpgrader;
import unnamed.LogRegistry;
import unnamed.UpgradeRetryConfig;

/**
 * controller of tinker, to init and load patch
 */
public class TinkerManager {

    private static final String TAG = "HxPatch.TinkerManager";

    private static ApplicationLike sApplicationLike = null;
    private static boolean sIsInstalled = false;

    public static void setTinkerApplicationLike(ApplicationLike appLike) {
        sApplicationLike = appLike;
    }

    public static ApplicationLike getTinkerApplicationLike() {
        return sApplicationLike;
    }

    public static void setUpgradeRetryEnable(boolean enable) {
        UpgradeRetryConfig.get(sApplicationLike.getApplication())
                .setEnabled(enable);
    }

    /**
     * 开启Tinker的应用补丁加载、补丁应用.
     */
    public static void sampleInstallTinker(ApplicationLike appLike) {
        if (sIsInstalled) {
            LogRegistry.warn(TAG,
                    "install tinker, but has installed, ignore");
            return;
        }
        // Unlike installTinker, this neither stores appLike in sApplicationLike nor passes the
        // Hexin reporters, listener or HexinResultService.
        PatchUpgrader.install(appLike);
        sIsInstalled = true;
    }

    /**
     * 开启Tinker的应用补丁加载、补丁应用.
     */
    public static void installTinker() {
        if (sIsInstalled) {
            LogRegistry.warn(TAG,
                    "install tinker, but has installed, ignore");
            return;
        }
        if (sApplicationLike == null) {
            throw new RuntimeException("check applicationlike name in HexinPatchApplication");
        }
        // Passes HexinResultService.class to PatchUpgrader.install alongside the Hexin load
        // reporter, patch reporter and listener, each built from the stored Application.
        PatchUpgrader.install(sApplicationLike, new HexinLoadReporter(sApplicationLike.getApplication()),
                new HexinPatchReporter(sApplicationLike.getApplication()),
                new HexinPatchListener(sApplicationLike.getApplication()),
                HexinResultService.class,
                new DefaultUpgradeLink());
        // Set only after install returns, so an exception from install leaves the flag false and a
        // later call tries again.
        sIsInstalled = true;
    }

}
