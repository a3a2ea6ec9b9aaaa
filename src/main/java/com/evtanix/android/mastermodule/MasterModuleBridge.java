/*
 * Loads the native library "weituo" from the module manager's library path when the class is first
 * initialized. It records the outcome in loadSuccess and tells the registered ModuleCallback.
 * Native methods are the entry points into that library. The static methods forward to the current
 * callback or ModuleService; when none is registered they do nothing, or return an empty string.
 */
package com.evtanix.android.mastermodule;

import android.content.Context;

import unnamed.LibraryLoader;
import unnamed.ModuleCallback;
import unnamed.ModuleManager;
import unnamed.ModuleService;

public class MasterModuleBridge {

    /**
     * volatile because the load listener may write it from another thread, and readers must see
     * that write.
     */
    public static volatile boolean loadSuccess = false;

    static {
        // A static block runs once, on first use of the class, so the library load and callbacks
        // are tried only once per class loader.
        LibraryLoader.load(ModuleManager.getLibraryPath(), "weituo", new LibraryLoader.LoadListener() {
            @Override
            public void onSuccess() {
                loadSuccess = true;

                ModuleCallback callback = ModuleManager.getCallback();
                if (callback != null) {
                    callback.onLoaded();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                loadSuccess = false;

                ModuleCallback callback = ModuleManager.getCallback();
                if (callback != null) {
                    callback.onLoadFailed();
                }
            }
        });
    }

    public native void initMasterModule(Context context, String param);

    public native void closeMasterModule();

    public native void jniRequest(Context context, byte[] param);

    public native void notifyConfigUpdated();

    public native String stringFromJNI();

    public static void saveCustomException(String filename, String content) {
        ModuleCallback callback = ModuleManager.getCallback();
        if (callback != null) {
            callback.saveException(filename, content);
        }
    }

    public static String getConfigInfo(String param) {
        ModuleService service = ModuleManager.getRuntime().getService();

        if (service != null) {
            return service.getConfig(param);
        }
        // No registered service gives an empty string, the same as an empty config value.
        return "";
    }

    public static void receive(byte[] param) {
        ModuleService service = ModuleManager.getRuntime().getService();

        if (service != null) {
            service.receive(param);
        }
    }

    public static void receiveLog(byte[] param) {
        ModuleService service = ModuleManager.getRuntime().getService();

        if (service != null) {
            service.receiveLog(param);
        }
    }
}
