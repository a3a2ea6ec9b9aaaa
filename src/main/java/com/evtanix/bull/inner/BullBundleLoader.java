package com.evtanix.bull.inner;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.evtanix.bull.BullBundleManager;
import com.evtanix.bull.config.BullBundleConfigManager;
import com.evtanix.bull.config.BullBundleEntity;
import com.evtanix.bull.module.ObjectBridge;
import com.evtanix.bull.outinterface.OnDownloadFinish;
import com.evtanix.bull.plugininterface.BullUserBehaviorSaveInterface;
import com.evtanix.bull.utils.BullDexLoaderUtil;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginPackage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import dalvik.system.DexClassLoader;

/**
 * Loads the configured plugin bundles: a bundle is the file at its bundlePath under the app's
 * files folder, opened with its own class loader once and kept by package name. A bundle that is
 * not configured or whose file is missing or unreadable is not loaded.
 */
public class BullBundleLoader {
    private static final String TAG = "BullBundleLoader";

    private final Context context;
    private final BullBundleConfigManager configManager;
    private final Map<String, DLPluginPackage> loaded = new HashMap<>();

    public BullBundleLoader(Context context, BullBundleConfigManager configManager) {
        this.context = context;
        this.configManager = configManager;
    }

    /** Loads the bundle of entity; false when it cannot be loaded. */
    public boolean initBundlesByConfig(BullBundleEntity entity) {
        return entity != null && load(entity) != null;
    }

    public DLPluginPackage getBundle(Context ctx, String pName, String className) {
        BullBundleEntity entity = configManager.getBundleEntity(pName);
        return entity == null ? null : load(entity);
    }

    /** Looks the bundle up and hands it (or null) to downloadFinish on handler's thread. */
    public void getBundle(Context ctx, String pName, String className, Handler handler,
                          final OnDownloadFinish downloadFinish) {
        final DLPluginPackage bundle = getBundle(ctx, pName, className);
        if (downloadFinish != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    downloadFinish.onDownloadFinish(bundle);
                }
            });
        }
    }

    /** The bundle for a launch; when it is missing the listener is told on handler's thread. */
    public DLPluginPackage getBundle(Handler handler, Context ctx, final String pName, DLIntent dlIntent, int requestCode,
                                     String noticeErrorMsg, String noticeErrorIcon,
                                     final BullBundleManager.OnDownloadListener listener) {
        DLPluginPackage bundle = getBundle(ctx, pName, dlIntent == null ? null : dlIntent.getPluginClass());
        if (bundle == null && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError("bundle not available: " + pName);
                }
            });
        }
        return bundle;
    }

    /** Puts the classes of the file at path into the app's own class loader. */
    public boolean loadPluginClassToHost(Context ctx, String appClassName, String path) {
        if (!new File(path).isFile()) {
            return false;
        }
        Boolean result = BullDexLoaderUtil.injectAboveEqualApiLevel14(path,
                ctx.getDir("bull_dex", Context.MODE_PRIVATE).getAbsolutePath(), null, appClassName);
        return result != null && result;
    }

    /** Records the load error through the app's behaviour interface, when one is registered. */
    public void saveBehaviorPluginLoadError(String pName, String scheme, String version, int reason) {
        Object action = ObjectBridge.getInstance().getObject("action_userbehavior_save");
        if (action instanceof BullUserBehaviorSaveInterface) {
            ((BullUserBehaviorSaveInterface) action).savePluginLoaderErrorToZZ(pName, scheme, version,
                    "load_error", String.valueOf(reason));
        }
    }

    private synchronized DLPluginPackage load(BullBundleEntity entity) {
        DLPluginPackage bundle = loaded.get(entity.getPName());
        if (bundle != null) {
            return bundle;
        }
        File file = new File(context.getFilesDir(), entity.getBundlePath());
        if (entity.getBundlePath().isEmpty() || !file.isFile()) {
            Log.i(TAG, "bundle file missing: " + file);
            return null;
        }
        try {
            ClassLoader loader = new DexClassLoader(file.getAbsolutePath(),
                    context.getDir("bull_dex", Context.MODE_PRIVATE).getAbsolutePath(), null, context.getClassLoader());
            bundle = new DLPluginPackage(entity.getPName(), loader);
            loaded.put(entity.getPName(), bundle);
            return bundle;
        } catch (RuntimeException e) {
            Log.e(TAG, "bundle unreadable: " + file, e);
            return null;
        }
    }
}
