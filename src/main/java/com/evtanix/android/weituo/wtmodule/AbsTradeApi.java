package com.evtanix.android.weituo.wtmodule;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import unnamed.LibraryLoader;

/**
 * Java side of the futures trade SDK. Service calls go out as JSON through the SDK's native part
 * (TradeSdkNative); replies come back through onReceiveSuc or onReceiveError with the request id
 * they answer, and the server's own messages through onPush.
 */
public abstract class AbsTradeApi {

    private final TradeSdkNative sdk = new TradeSdkNative(new TradeSdkNative.Callbacks() {
        @Override
        public void onReceiveSuc(String methodName, String jsonData, int requestId) {
            AbsTradeApi.this.onReceiveSuc(methodName, jsonData, requestId);
        }

        @Override
        public void onReceiveError(String methodName, int errorCode, String errorMsg, int requestId) {
            AbsTradeApi.this.onReceiveError(methodName, errorCode, errorMsg, requestId);
        }

        @Override
        public void onPush(String methodName, String jsonData) {
            AbsTradeApi.this.onPush(methodName, jsonData);
        }
    });

    /** Loads the SDK's native part and tells the listener how it went. */
    public static void loadLibrary(Context context, LibraryLoader.LoadListener listener) {
        try {
            if (TradeSdkNative.load()) {
                listener.onLoaded();
            } else {
                listener.onError(new UnsatisfiedLinkError("trade sdk"));
            }
        } catch (LinkageError e) {
            listener.onError(e);
        }
    }

    public void initAppInfo(String appInfoJson) {
        sdk.initAppInfo(appInfoJson);
    }

    public void initProductInfo(String productInfoJson) {
        sdk.initProductInfo(productInfoJson);
    }

    /** Sends a service call; a negative result means it was not sent. */
    public int sendMsg(String serviceName, String jsonData, boolean isList, int requestId, int timeout) {
        return sdk.sendMsg(serviceName, jsonData, isList, requestId, timeout);
    }

    public void cancelMsg(int requestId) {
        sdk.cancelMsg(requestId);
    }

    public void release(String ipPort) {
        sdk.release(ipPort);
    }

    public void sendLogMsg(String logId, String qsidWtid, String msg) {
        sdk.sendLogMsg(logId, qsidWtid, msg);
    }

    public abstract void onReceiveSuc(String methodName, String jsonData, int requestId);

    public abstract void onReceiveError(String methodName, int errorCode, String errorMsg, int requestId);

    public abstract void onPush(String methodName, String jsonData);

    /** A trade log record from the SDK. */
    public void receiveLog(byte[] buffer) {
    }

    /** Tells the SDK whether the app is in the foreground. */
    public class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
        private int started;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            started++;
            sdk.setForeground(true);
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            started = Math.max(0, started - 1);
            sdk.setForeground(started > 0);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
