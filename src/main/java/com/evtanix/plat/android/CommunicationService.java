/*
 * Android service that holds the app's network connection state: onCreate builds one
 * ConnectionManager and connects it to an AMConnectionManager controller, a PackageDeliverer2 data
 * listener and a HangqingAuthManager, and most public methods pass their calls on to it. A static
 * instance, set in onCreate and cleared in onDestroy, lets other code such as
 * ConnectionChangeReceiver reach the running service. Network changes go to ConnectionManager
 * first and then to the registered NetworkStateListeners. onStartCommand reads intent extras to
 * start either the hangqing connection or the push connection. communicationMode, mayReconnect and
 * the lifecycle callback are static, so all service objects share them and onDestroy leaves them
 * in place.
 */
package com.evtanix.plat.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import unnamed.AMConnectionManager;
import unnamed.HangqingAuthManager;
import unnamed.AuthListener2;
import unnamed.ActivityContext;
import unnamed.AppLog;
import unnamed.AuthClientTask;
import unnamed.ClientInstanceRegistry;
import unnamed.ConnectionManager;
import unnamed.ConnectionCallback;
import unnamed.IntentUtils;
import unnamed.NetworkStateListener;
import unnamed.NetworkUtils;
import unnamed.PackageDeliverer;
import unnamed.PackageDeliverer2;
import unnamed.PushConnectManager;
import unnamed.PushManager3;
import unnamed.ServerManager;
import unnamed.ServiceCallbacks;
import unnamed.UserBehaviorAnalysis;
import unnamed.UserInfoManager2;
import unnamed.ZxLikeManager;

/**
 * 网络通讯服务类。
 */
public class CommunicationService extends Service {

    /**
     * Binder returned by onBind, so a client bound in the same process can call getService and use
     * the running service object directly. Each bind creates a new LocalBinder, but every one
     * returns the same outer service.
     */
    public class LocalBinder extends Binder {
        public CommunicationService getService() {
            return CommunicationService.this;
        }
    }

    /**
     * Built in onCreate around connectionManager, used by onActivityAttached, and released and
     * nulled in onDestroy.
     */
    private AMConnectionManager serviceController;
    /**
     * Created in onCreate only while still null and set to null in onDestroy. Methods that check
     * it for null do nothing after destroy; the others assume the service is between onCreate and
     * onDestroy.
     */
    private ConnectionManager connectionManager;
    private UserBehaviorAnalysis dataManager;
    /**
     * Set true only when onStartCommand handles the hangqing connect flag; reset to false on
     * create and on destroy.
     */
    private boolean hangqingMode;
    private long startTime = 0;
    /**
     * Created in onCreate after dispatchCreate and attached to connectionManager by
     * startComponents. Methods that use it without a null check need onCreate to have run.
     */
    private HangqingAuthManager componentManager;

    /**
     * Ignored before onCreate and after onDestroy, because serviceController is null then.
     */
    public void onActivityAttached(final Activity host) {
        if (serviceController != null) {
            serviceController.setActivity(host);
        }
    }

    public void addNetworkStateListener(ConnectionCallback listener) {
        if (connectionManager != null) {
            connectionManager.addStatusListener(listener);
        }

    }

    public void removeNetworkStateListener(ConnectionCallback listener) {
        if (connectionManager != null) {
            connectionManager.removeStatusListener(listener);
        }
    }

    /**
     * Created by the first addNetworkListener call and null until then, so the notify methods skip
     * listeners when none was ever added.
     */
    private List<NetworkStateListener> networkListeners = null;

    /**
     * The list is created under the service's own monitor, so two first callers cannot create two
     * lists. After that, changes lock the list itself, and the notify loops hold the same lock
     * while they iterate. Adding the same listener twice keeps one entry.
     */
    public void addNetworkListener(NetworkStateListener listener) {
        synchronized (this) {
            if (networkListeners == null) {
                networkListeners = new ArrayList<NetworkStateListener>();
            }
        }
        synchronized (networkListeners) {
            if (!networkListeners.contains(listener)) {
                networkListeners.add(listener);
            }
        }
    }

    /**
     * Does nothing when no listener was ever added, and leaves the list unchanged if the listener
     * is not in it.
     */
    public void removeNetworkListener(NetworkStateListener listener) {
        if (networkListeners != null) {
            synchronized (networkListeners) {
                networkListeners.remove(listener);
            }
        }
    }

    /**
     * 通知网络连接
     */
    public void notifyNetworkConnected(int lastNetType, int curNetType) {
        // The manager gets the current type and each listener gets lastNetType; for example,
        // notifyNetworkConnected(1, 3) gives 3 to the manager and 1 to the listeners.
        connectionManager.onNetworkConnected(curNetType);
        if (networkListeners != null) {
            synchronized (networkListeners) {
                for (NetworkStateListener listener : networkListeners) {
                    listener.onNetworkConnected(lastNetType);
                }
            }
        }
    }

    /**
     * 通知网络断开
     * @param lastNetType
     *            上次的网络
     */
    public void notifyNetworkDisconnected(int lastNetType) {
        // The manager is told first, then each listener, all with the same previous network type.
        connectionManager.onNetworkDisconnected(lastNetType);
        if (networkListeners != null) {
            synchronized (networkListeners) {
                for (NetworkStateListener listener : networkListeners) {
                    listener.onNetWorkDisConnedted(lastNetType);
                }
            }
        }
    }

    /**
     * 检测网络情况
     */
    public int checkNetworkInfo(int uiType, NetworkInfo network) {
        // The result comes from the manager's network helper. ConnectionChangeReceiver uses it to
        // turn its coarse 0/1/2 classification into the type it stores.
        return connectionManager.getNetworkHelper()
                .checkNetworkInfo(uiType, network);
    }

    /**
     * Asks for at most 10 running tasks and logs the class name of each task's base activity, one
     * per line, at error level under the "widget" tag.
     */
    public void logTopActivities() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(10);
        StringBuilder sb = new StringBuilder();
        for (ActivityManager.RunningTaskInfo info : runningTaskInfos) {
            sb.append(info.baseActivity.getClassName()).append("\n");
        }
        AppLog.logError("widget", sb.toString());
    }

    public void removeSentRequest(final int head, final int pageId, final int instanceId) {
        connectionManager.removeSentRequest(head, pageId, instanceId);
    }

    public void clearBufferedRequests() {
        connectionManager.clearBufferedRequests();
    }

    public void clearPendingIds() {
        connectionManager.clearPendingIds();
    }

    public void addUniqueRequest(final int head, final int pageId, final int instanceId,
                                 final String paramString) {
        connectionManager.addUniqueRequest(head, pageId, instanceId, paramString);
    }

    public void addRequestToBuffer(final int head, final int pageId, final int instanceId,
                                   final String paramString) {
        connectionManager.addRequestToBuffer(head, pageId, instanceId, paramString);
    }

    public void sendUnsentRequests(boolean waitDialog) {
        connectionManager.sendUnsentRequests(waitDialog);
    }

    public void sendBufferedRequestsEx(boolean waitDialog, int type, boolean byInstanceId) {
        connectionManager.sendBufferedRequestsEx(waitDialog, type, byInstanceId);
    }

    public void sendPacket(final int head, final int pageId, final int instanceId,
                           final int type, final String paramString, final boolean paramopcode,
                           final boolean usePushServer, final boolean paramBoolean) {
        connectionManager.sendRequest(head, pageId, instanceId, type, paramString, paramopcode,
                usePushServer, paramBoolean);
    }

    public void sendBytes(final int head, final int pageId, final int instanceId,
                          final byte[] bytesBuffer, final int index, final int len,
                          final boolean paramopcode, final boolean usePushServer,
                          final boolean paramBoolean) {
        // Passes 0 as the fourth argument, where sendBytesWithTimeout passes its timeout; both
        // pass 0 as the last argument.
        connectionManager.sendBinaryRequestForPage(head, pageId, instanceId, 0, bytesBuffer, index, len,
                paramopcode, usePushServer, paramBoolean, 0);
    }

    public void sendBytesWithTimeout(final int head, final int pageId, final int instanceId,
                                     final byte[] bytesBuffer, final int index, final int len,
                                     final boolean paramopcode, final boolean usePushServer,
                                     final boolean paramBoolean, int timeout) {
        connectionManager.sendBinaryRequestForPage(head, pageId, instanceId, timeout, bytesBuffer, index, len,
                paramopcode, usePushServer, paramBoolean, 0);
    }

    public void sendBytesWithSubId(final int head, final int pageId, final int instanceId,
                                   final int type, final byte[] bytesBuffer, final int index,
                                   final int len, final boolean paramopcode,
                                   final boolean usePushServer, final boolean paramBoolean, int timeout) {
        connectionManager.sendBinaryRequestForPage(head, pageId, instanceId, type, bytesBuffer, index, len,
                paramopcode, usePushServer, paramBoolean, 0);
    }

    public void sendCurrentPageRequest() {
        connectionManager.sendCurrentPageRequest();
    }

    public void onPageNodeChanged(final ActivityContext newNode) {
        connectionManager.onPageNodeChanged(newNode);
    }

    public void sendPageListRequest(int frameId) {
        connectionManager.sendPageListRequest(frameId);
    }

    public void sendTextPacket(final int head, final int pageId, final int instanceId,
                               final int type, final String text, final boolean paramopcode) {
        connectionManager.sendPageText(head, pageId, instanceId, type, text, paramopcode);
    }

    public void clearPendingRequests() {
        if (connectionManager != null) {
            connectionManager.clearPendingRequests();
        }
    }

    public void removeBufferedRequest(int pageId) {
        if (connectionManager != null) {
            // Only pageId comes from the caller; the second argument is always -1.
            connectionManager.removeBufferedRequest(pageId, -1);
        }
    }

    public void removePendingRequest(int frameId, int instanceId) {
        connectionManager.removePendingRequest(frameId, instanceId);
    }

    /**
     * False before onCreate and after onDestroy; otherwise it is whether the manager reports
     * hangqing authentication.
     */
    public boolean isConnected() {
        return connectionManager != null ? connectionManager.isHangqingAuthed() : false;
    }

    public boolean isSessionActive() {
        // False when there is no manager; otherwise it asks for session authentication with
        // argument 0.
        return connectionManager != null ? connectionManager.isSessionAuthed(0) : false;
    }

    public ConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public static class CommunicationMode {

        /**
         * updateCommunicationMode calls this to decide whether starting must move the mode to 3;
         * for example, 2 gives false and 4 gives true.
         */
        public static boolean isActiveCommunicationMode(int i) {
            // 模式3、4、5视为激活状态
            if (i == 3 || i == 4 || i == 5) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 记录启动时间
        startTime = System.currentTimeMillis();
        // instance is set before the components start, because startComponents is called through
        // it and registerPushService passes it to the push manager.
        instance = this;

        // Cancels the alarm registered with the start action that
        // Hexin.getCommunicationServiceStartAction returns for this context.
        cancelCommunicationAlarm(this);
        ClientInstanceRegistry.resetAll();
        // Keeps a manager that is already set on this object; a new service object always has null
        // here.
        if (connectionManager == null) {
            connectionManager = new ConnectionManager();
        }

        hangqingMode = false;
        serviceController = new AMConnectionManager(this, connectionManager);
        // The deliverer is started and set as the manager's data listener before
        // connectionManager.init runs.
        PackageDeliverer theDataDeliverer2 = new PackageDeliverer2(serviceController);
        theDataDeliverer2.start2();

        connectionManager.setDataListener(theDataDeliverer2);

        // The onCreate callback runs after the connection wiring but before the components,
        // network init and managers are set up; onStart runs only at the end.
        dispatchCreate();
        // componentManager must exist before startComponents attaches it to connectionManager two
        // lines below.
        componentManager = new HangqingAuthManager(this);
        NetworkUtils networkUtils = new NetworkUtils(this);
        instance.startComponents();
        // The startup network type (0, 1 or a converted mobile type) goes to init together with
        // the loaded server configuration.
        int networkType = resolveNetworkType(networkUtils);
        connectionManager.init(createBundle(), networkType, networkUtils);

        initManagers();
        ZxLikeManager.getInstance();
        dispatchStart();
    }

    /**
     * Uses the service's own AlarmManager; context is only used to build the alarm's target.
     */
    private void cancelCommunicationAlarm(Context context) {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(Hexin.getCommunicationServiceStartAction(context));
    }

    /**
     * Works from the active network's type name. "wifi" in any case gives 1. A name containing
     * "mobile" is converted by helper from its mobile subtype. A missing ConnectivityManager, no
     * active network, a null name or any other name gives 0.
     */
    public int resolveNetworkType(NetworkUtils helper) {
        int type = 0;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo;
        if (cm != null && (activeInfo = cm.getActiveNetworkInfo()) != null) {
            String name = activeInfo.getTypeName();
            if (name != null) {
                if (name.equalsIgnoreCase("wifi")) {
                    return 1;
                } else if (name.toLowerCase().contains("mobile")) {
                    int networkType = helper.getMobileType(activeInfo);
                    return helper.convertType(networkType);
                }
            }
        }
        return type;
    }

    private void initManagers() {
        // The data manager is set up before push registration.
        initDataManager();
        registerPushService();
    }

    private void registerPushService() {
        PushConnectManager pushConnectManager = PushConnectManager.getInstance();
        pushConnectManager.setupPushConnect(instance);
    }

    private void initDataManager() {
        dataManager = new UserBehaviorAnalysis();
        dataManager.setContext(this.getApplicationContext());
    }

    /**
     * Creates the data manager if it is called before onCreate has set one. onDestroy resets it
     * but does not clear it, so the same object is returned afterwards.
     */
    public UserBehaviorAnalysis getDataManager() {
        if (dataManager == null) {
            initDataManager();
        }
        return dataManager;
    }

    public void startComponents() {
        componentManager.attachConnection(connectionManager);
    }

    /**
     * Only clears the auth listeners; componentManager itself stays attached to the connection.
     */
    public void stopComponents() {
        if (componentManager != null) {
            componentManager.clearAuthListeners();
        }
    }

    /**
     * Zero-length array used only as the monitor that guards mCallbacks; it is static, so every
     * service object shares it.
     */
    private final static byte lock[] = new byte[0];

    public void unregisterComponentListener(final AuthListener2 listener) {
        if (componentManager != null) {
            componentManager.removeAuthListener(listener);
        }
    }

    @Override
    public IBinder onBind(Intent paramIntent) {
        return new LocalBinder();
    }

    /**
     * Calls disconnectSession on the manager and needs onCreate to have run.
     */
    public void enableConnection() {
        connectionManager.disconnectSession();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AppLog.logDebug("CommunicationService", "onDestroy()");

        // The onDestroy callback runs first, while the connection objects are still set.
        dispatchDestroy();

        PushConnectManager.getInstance().destroy();
        PushManager3.releaseInstance();

        if (serviceController != null) {
            serviceController.release();
            serviceController = null;
        }
        if (connectionManager != null) {
            // Once the reference is dropped, the null-checking methods do nothing and
            // getNetworkState returns 0.
            connectionManager = null;
        }
        if (dataManager != null) {
            // Reset with true but kept, so getDataManager still returns this object.
            dataManager.reset(true);
        }
        hangqingMode = false;
        // With instance cleared, getInstance returns null and ConnectionChangeReceiver stops
        // passing network changes on.
        instance = null;

        hangqingMode = false;
    }

    public boolean isHangqingMode() {
        return hangqingMode;
    }

    /**
     * Shared by all service objects and kept after onDestroy. It starts at 5, which both
     * isStreamingMode and isActiveMode treat as true.
     */
    private static int communicationMode = 5;

    public static int getCommunicationMode() {
        return communicationMode;
    }

    public static void setCommunicationMode(int communicationMode) {
        CommunicationService.communicationMode = communicationMode;
    }

    /**
     * 启动服务
     */
    @Override
    @TargetApi(16)
    public int onStartCommand(Intent intent, int flag, int startId) {
        // The callback sees every start, a null intent included, before the intent is routed.
        dispatchStartCommand(intent, flag, startId);
        // A sticky service is restarted by the system with a null intent; that case reconnects
        // only the push connection.
        if (intent == null) {
            AppLog.logDebug("CommunicationService", "hexin_connect_push_flag");
            PushConnectManager.getInstance().connect();
        } else if ("hexin_connect_hangqing_flag".equals(IntentUtils.getStringExtra(intent,
                "hexin_connect_hangqing_flag_key"))) {
            AppLog.logDebug("CommunicationService", "hexin_connect_hangqing_flag");
            connectionManager.startConnect();
            hangqingMode = true;
        } else if ("hexin_connect_push_flag".equals(IntentUtils.getStringExtra(intent,
                "hexin_connect_push_flag_key"))) {
            AppLog.logDebug("CommunicationService", "hexin_connect_push_flag");
            PushConnectManager.getInstance().connect();
        }

        // START_STICKY asks the system to recreate the service after it is killed, which leads to
        // the null-intent branch above.
        return START_STICKY;
    }

    private static CommunicationService instance = null;

    public static CommunicationService getInstance() {
        return instance;
    }

    /**
     * Holds a single callback: each setLifecycleCallback call replaces the previous one, and null
     * stops dispatch.
     */
    private static ServiceCallbacks mCallbacks = null;

    public static void setLifecycleCallback(ServiceCallbacks callbacks) {
        synchronized (lock) {
            mCallbacks = callbacks;
        }
    }

    /**
     * Each dispatch holds lock while it calls out, so setLifecycleCallback waits until a running
     * callback returns.
     */
    private static void dispatchCreate() {
        synchronized (lock) {
            if (mCallbacks != null) {
                mCallbacks.onCreate();
            }
        }
    }

    private static void dispatchStart() {
        synchronized (lock) {
            if (mCallbacks != null) {
                mCallbacks.onStart();
            }
        }
    }

    private static void dispatchStartCommand(Intent intent, int flag, int startId) {
        synchronized (lock) {
            if (mCallbacks != null) {
                mCallbacks.onStartCommand(intent, flag, startId);
            }
        }
    }

    private static void dispatchDestroy() {
        synchronized (lock) {
            if (mCallbacks != null) {
                mCallbacks.onDestroy();
            }
        }
    }

    public String getServerHost() {
        return connectionManager.getConnectedIp();
    }

    public String getServerAddress() {
        // Joins host and port with a colon; needs connectionManager to be set.
        return connectionManager.getConnectedIp() + ":" + connectionManager.getServerPort();
    }

    public int getSocketState() {
        return connectionManager.getConnectState();
    }

    public static int getNetworkState() {
        // Returns 0 when no service is running or after onDestroy has nulled the manager, so
        // callers need no service reference.
        return instance != null && instance.connectionManager != null ? instance.getSocketState() : 0;
    }

    public int getRetryCount() {
        return connectionManager.getServerPort();
    }

    public String getConnectionDump() {
        StringBuffer buf = new StringBuffer();
        connectionManager.appendNetworkInfo(buf);
        return buf.toString();
    }

    public String getNetworkDescription() {
        return connectionManager.getNetworkTypeName();
    }

    public UserInfoManager2 getComponentInfo() {
        // Null when onCreate has not run; otherwise the session info held by the auth manager.
        if (componentManager == null) {
            return null;
        }
        return componentManager.getSessionInfo();
    }

    public HangqingAuthManager getComponentManager() {
        return componentManager;
    }

    public String getComponentName() {
        return componentManager.getClass().getSimpleName();
    }

    /**
     * Set by configureReconnect. While it is false, updateCommunicationMode never switches to mode
     * 2.
     */
    private static boolean mayReconnect = true;

    /**
     * stopFutures is stored as mayReconnect before the mode is updated, so it already applies to
     * this call. For example, with mode 5, configureReconnect(false, false) leaves 5 and
     * configureReconnect(false, true) sets 2.
     */
    public static void configureReconnect(boolean startFutures, boolean stopFutures) {
        mayReconnect = stopFutures;
        updateCommunicationMode(startFutures);
    }

    // 设置与实时服务器的通信模式
    public static void updateCommunicationMode(boolean isStartFutures) {
        // Stopping moves the mode to 2 only when it is not already 2 and mayReconnect is true.
        // Starting moves an inactive mode such as 2 to 3 and leaves 3, 4 or 5 as they are.
        if (!isStartFutures) {
            if (communicationMode != 2) {
                if (mayReconnect) {
                    setCommunicationMode(2);
                }
            }
        } else {
            if (!CommunicationMode.isActiveCommunicationMode(communicationMode)) {
                setCommunicationMode(3);
            }
        }
    }

    public boolean isStreamingMode() {
        // Only 4 and 5 count here; 3 is active but not streaming.
        return ((communicationMode == 5) || (communicationMode == 4));
    }

    public boolean isActiveMode() {
        return CommunicationMode.isActiveCommunicationMode(communicationMode);
    }

    public void resumeComponents() {
        componentManager.resetAuthState();
    }

    public void addQuoteListener(final AuthClientTask listener) {
        // Passes the task to componentManager.sendRequest instead of storing it in this service.
        componentManager.sendRequest(listener);
    }

    public void registerComponentListener(final AuthListener2 listener) {
        componentManager.addAuthListener(listener);
    }

    public ServerManager createBundle() {
        ServerManager sb = new ServerManager();
        try {
            sb.loadConfig(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return sb;
    }

    public int getRetryState() {
        return connectionManager.getNetworkType();
    }

    /** How the connection to the quote server was started; 1 = from the start screen. */
    private static int connectType;

    public static void setConnectType(int type) {
        connectType = type;
    }
}
