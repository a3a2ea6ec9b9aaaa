/*
 * Acts as the process-wide entry point to plugin bundles: it builds a config manager and a
 * BullBundleLoader from the application context and initializes the download manager. With these
 * it loads start-up bundles, hands out plugin classes and instances, and launches plugin
 * activities. Bundle descriptions come from BullBundleConfigManager, and BullBundleLoader returns
 * a DLPluginPackage whose class loader resolves plugin classes. DLPluginManager starts the
 * activities, and a main-looper Handler carries dialogs and loader work to the UI thread.
 * getInstance(Context) must run first, because the other methods rely on the fields that init
 * fills.
 */
package com.evtanix.bull;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.evtanix.bull.config.BullBundleConfigManager;
import com.evtanix.bull.config.BullBundleEntity;
import com.evtanix.bull.inner.BullBundleLoader;
import com.evtanix.bull.module.BigDataHttpClient;
import com.evtanix.bull.module.FileDownloadManager;
import com.evtanix.bull.module.NetworkChangeObserver;
import com.evtanix.bull.module.ObjectBridge;
import com.evtanix.bull.outinterface.IBullBundleManager;
import com.evtanix.bull.outinterface.OnBundleLoaderListener;
import com.evtanix.bull.outinterface.OnDownloadFinish;
import com.evtanix.bull.outinterface.OnInitBundleLoaderListener;
import com.evtanix.bull.utils.BullUtils;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.dynamicload.internal.DLPluginPackage;

import java.io.File;
import java.util.ArrayList;

public class BullBundleManager implements IBullBundleManager {

    private static final String TAG = "BullBundleManager";

    private Context mContext;

    /**
     * Created lazily by the first getInstance(Context) call with a non-null context; contexts
     * passed in later calls are ignored.
     */
    private static BullBundleManager mInstance;

    private BullBundleConfigManager mBundleConfigManager = null;

    //import the bundles
    private BullBundleLoader mBullBundleLoader = null;

    private Handler mUIHandler = null;

    //disable the construction
    private BullBundleManager(Context context) {
        // A null context would leave every field null, but getInstance(Context) never passes one.
        if (context != null) {
            init(context);
        }
    }

    /**
     * The config manager is initialized before BullBundleLoader is constructed with it, so the
     * loader receives a ready manager; only the application context is stored, so the singleton
     * holds no activity.
     */
    private void init(Context context) {
        mContext = context.getApplicationContext();
        mBundleConfigManager = new BullBundleConfigManager(mContext);
        FileDownloadManager.getInstance().init(mContext);
        mBundleConfigManager.init();
        mBullBundleLoader = new BullBundleLoader(mContext, mBundleConfigManager);
        mUIHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns null for a null context without creating anything; synchronized, so concurrent first
     * calls build a single instance.
     */
    public static synchronized BullBundleManager getInstance(Context context) {
        if (context == null) {
            return null;
        }
        if (mInstance == null) {
            mInstance = new BullBundleManager(context);
        }
        return mInstance;
    }

    @Deprecated
    public static synchronized BullBundleManager getInstance() {
        return mInstance;
    }

    //load the bundles when app starting
    public void loadBundleWhenAppStart(OnBundleLoaderListener listener, OnInitBundleLoaderListener initListener) {

        // A null listener returns with no callbacks; a null initListener also ends in a silent
        // return, because the error branch can only report through it.
        if (listener == null) {
            return;
        }

        String errorMessage = "BundleConfigManager not init";

        if (mBundleConfigManager == null || mBullBundleLoader == null || initListener == null) {
            if (initListener != null) {
                initListener.onBundleLoaderError(errorMessage);
            }
            return;
        }

        ArrayList<BullBundleEntity> bundleEntities = mBundleConfigManager.getBundleEntities();

        // A missing or empty config list reports an error and skips onBundlesLoaderFinish, which
        // is called only after a non-empty list has been walked.
        if (bundleEntities == null || bundleEntities.isEmpty()) {
            errorMessage = "all config is empty";
            initListener.onBundleLoaderError(errorMessage);
        } else {
            // Entities with any other launch mode are skipped here; each failure is reported for
            // its entity.
            for (BullBundleEntity entity : bundleEntities) {
                //launch mode 1 means the bundle is loaded at app start
                if (entity.getLaunchMode() == 1) {
                    try {
                        // Result code 2 means init returned false, and the loop moves on to the
                        // next entity. Code 3 means it threw; the loop also moves on to the
                        // next entity.
                        if(mBullBundleLoader.initBundlesByConfig(entity)){
                            listener.onBundleLoaderSucc(entity.getPName());
                        }else {
                            listener.onBundleLoaderError(entity.getPName(), 2);
                            mBullBundleLoader.saveBehaviorPluginLoadError(entity.getPName(), entity.getScheme(), entity.getVersion(), 2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onBundleLoaderError(entity.getPName(), 3);
                        mBullBundleLoader.saveBehaviorPluginLoadError(entity.getPName(), entity.getScheme(), entity.getVersion(), 3);
                        continue;
                    }
                }
            }
            initListener.onBundlesLoaderFinish();
        }
    }

    //get all config entities
    @Override
    public ArrayList<BullBundleEntity> getBullBundleEntities() {
        if (mBundleConfigManager != null) {
            return mBundleConfigManager.getBundleEntities();
        }
        return null;
    }

    /**
     * Resolves only built-in services; plugin services go through the overload below.
     */
    @Override
    public Object peekServiceInstance(int serviceType) {
        Object service = handleInnerService(serviceType);
        if (service != null) {
            return service;
        }
        return null;
    }

    @Override
    public Object peekServiceInstance(Context ctx, String pluginId, String serviceName) {
        // Resolves the class through the plugin's class loader, then calls newInstance, which
        // needs an accessible no-argument constructor; either failure yields null.
        Class cls = peekClassInstance(ctx, pluginId, serviceName);
        if (cls == null) {
            return null;
        }
        try {
            return cls.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Class peekClassInstance(Context ctx, String pluginId, String className) {
        try {
            // The NullPointerException thrown for an empty pluginId is caught by the outer catch,
            // so callers get null rather than an exception.
            if (TextUtils.isEmpty(pluginId)) {
                throw new NullPointerException("disallow null packageName.");
            } else {
                DLPluginPackage dlPluginPackage = mBullBundleLoader.getBundle(ctx, pluginId, className);

                if (dlPluginPackage != null) {
                    Class cls = null;
                    try {
                        // Passing true runs the class's static initializers now; a missing class
                        // is printed and becomes a null result.
                        cls = Class.forName(className, true, dlPluginPackage.classLoader);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (cls == null) {
                        return null;
                    }
                    return cls;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public void peekClassInstanceWithMessage(Context ctx, String pluginId, String className, boolean isDebug, OnDownloadFinish downloadFinish) {
        // Unlike in peekClassInstance, this exception reaches the caller; the loader receives a
        // fresh main-looper Handler and downloadFinish for reporting the result.
        if (TextUtils.isEmpty(pluginId)) {
            throw new NullPointerException("disallow null packageName.");
        } else {
            mBullBundleLoader.getBundle(ctx, pluginId, className, new Handler(Looper.getMainLooper()), downloadFinish);
        }
    }

    private Object handleInnerService(int serviceType) {
        // Type 3 gives the async HTTP client, 4 the network observer and 5 the object bridge; any
        // other number returns null.
        switch (serviceType) {
            case 3:
                return BigDataHttpClient.getInstance().getAsyncHttpClient();
            case 4:
                return NetworkChangeObserver.getInstance();
            case 5:
                return ObjectBridge.getInstance();
            default:
                return null;
        }
    }

    @Override
    public void startBundleActivity(Context ctx, String pluginId, String activityName) {
        // A missing context, pluginId or activity name drops the request silently.
        if (ctx == null || TextUtils.isEmpty(pluginId) || TextUtils.isEmpty(activityName)) {
            return;
        }

        DLIntent dlIntent = new DLIntent(pluginId, activityName);
        startBundleActivity(ctx, dlIntent);
    }

    @Override
    public void startBundleActivity(Context context, DLIntent dlIntent) {
        startBundleActivity(context, dlIntent, null);
    }

    public void startBundleActivity(Context context, DLIntent dlIntent, final OnDownloadListener onDownloadListener) {
        // The launch overloads without a result end here, with request code -1 and no error
        // message or icon.
        startBundleActivityForResult(context, dlIntent, -1, null, null, onDownloadListener);
    }

    @Override
    public void startBundleActivityForResult(Context context, DLIntent dlIntent, int requestCode, String noticeErrorMsg,String noticeErrorIcon) {
        startBundleActivityForResult(context, dlIntent, requestCode, noticeErrorMsg,noticeErrorIcon, null);
    }

    public void startBundleActivityForResult(final Context context, final DLIntent dlIntent, final int requestCode, String noticeErrorMsg,
                                             String noticeErrorIcon, final OnDownloadListener onDownloadListener) {
        if (context == null || dlIntent == null) {
            return;
        }
        // The loader receives the UI handler and the listener; a null package stops the launch,
        // leaving only a log line.
        DLPluginPackage bundle = mBullBundleLoader.getBundle(mUIHandler, context, dlIntent.getPluginPackage(), dlIntent, requestCode, noticeErrorMsg, noticeErrorIcon, onDownloadListener);
        if (bundle == null) {
            Log.i(TAG, "bundle is null");
            return;
        }

        // A bundle with no config entry is not launched.
        BullBundleEntity entity = mBundleConfigManager.getBundleEntity(dlIntent.getPluginPackage());
        if (entity == null) {
            return;
        }

        boolean isLoadSuc = true;
        // When noticeErrorMsg is non-empty, it is passed to loadPluginClassToHost together with
        // the bundle file under the app's files directory; a false result cancels the launch.
        if (!TextUtils.isEmpty(noticeErrorMsg)) {
            String path = context.getFilesDir() + File.separator + entity.getBundlePath();
            isLoadSuc = mBullBundleLoader.loadPluginClassToHost(context, noticeErrorMsg, path);
        }

        if (isLoadSuc) {
            // isShowTip defaults to true when the intent lacks that extra.
            boolean isShowTip = dlIntent.getBooleanExtra("isShowTip", true);
            dlIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            final String tipMsg = entity.getTipMessageOnLaunch();
            dlIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            // The confirmation dialog appears only when a launch tip is configured and the device
            // is not on Wi-Fi; otherwise the activity starts at once with requestCode.
            if (isShowTip && !TextUtils.isEmpty(tipMsg) && !BullUtils.isNetworkWIFI(context)) {
                showLaunchDialog(mUIHandler, tipMsg, context, dlIntent);
            } else {
                DLPluginManager.getInstance(context).startPluginActivityForResult(context, dlIntent, requestCode);
            }
        }
    }

    public int getBundleDisplayState(String packageName, String className) {
        return 0;
    }

    public String getBundleDisplayIcon(String packageName, String className) {
        return null;
    }

    //inner start method
    public void startNormalActivity(Context ctx, String packageName, String activityName) {

    }

    @Override
    public boolean isSchemeHasReceiver(String scheme) {
        // True only when the config manager has an entity for the scheme.
        if (mBundleConfigManager == null) {
            return false;
        }
        BullBundleEntity bundleEntity = mBundleConfigManager.getBundleEntityByScheme(scheme);
        return bundleEntity != null;
    }

    private void showLaunchDialog(Handler handler, final String message, final Context context, final DLIntent dlIntent) {
        // Posted to the handler so the dialog is built on the main thread, using the caller's
        // context because a dialog needs a window; confirm starts the activity with
        // startPluginActivity, so requestCode is not forwarded, and cancel only dismisses.
        handler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("提示");
                builder.setMessage(message);
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int arg1) {
                        DLPluginManager.getInstance(context).startPluginActivity(context, dlIntent);
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    public void downloadConfig(String configUri, int downloadWhenNotModify, BullBundleConfigManager.PluginConfigUpdateListener updateListener) {
        // Delegates to the config manager, which exists only after getInstance(Context) has
        // created the instance.
        mBundleConfigManager.downloadConfigFromWeb(configUri, downloadWhenNotModify, updateListener);
    }

    /**
     * Error callback passed to the loader when a bundle activity launch is requested.
     */
    public interface OnDownloadListener {
        public void onError(String error);
    }
}
