/*
 * Reacts to connectivity broadcasts. It first schedules a delayed DownloadManager retry on a Timer
 * kept by the application. Then, only while a CommunicationService is running, it sorts the active
 * network into 0, 1 or 2, refines that through the service, and reports a connect or disconnect.
 * It also passes the intent to the bundle manager's network observer. Last, it tells the float and
 * futures-list managers whether a network is active. The networkType field carries over between
 * broadcasts, so a disconnect reports the type stored by the broadcast before it.
 */
package com.evtanix.plat.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evtanix.bull.BullBundleManager;
import com.evtanix.bull.module.NetworkChangeObserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppLog;
import unnamed.DownloadManager;
import unnamed.FuturesListManager;
import unnamed.IntentUtils;
import unnamed.SelfStockFloatManager;

/**
 * 网络变化监听类
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
    /**
     * -1 until the first classification; a later disconnect passes on whatever value was stored
     * last.
     */
    private int networkType = -1;

    private String networkTypeName = "invalid";

    /**
     * Created once when the class loads and returned by getInstance.
     */
    private static ConnectionChangeReceiver instance = new ConnectionChangeReceiver();

    // 重试更新的定时器
    private Timer retryTimer = null;

    public static ConnectionChangeReceiver getInstance() {
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.logDebug("ConnectionChangeReceiver", "onReceive ConnectionChangeReceiver, ConnectionChangeReceiver is "
                + this);

        // Runs before the service check, so the update retry is scheduled even when no
        // CommunicationService exists.
        scheduleRetryUpdate(context, intent);

        CommunicationService service = CommunicationService.getInstance();
        if (service == null) {
            return;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss     ");
        Date curDate = new Date(System.currentTimeMillis());
        StringBuffer mString = new StringBuffer();
        mString.append("Connection Disconnect at ");
        mString.append(formatter.format(curDate));
        mString.append("\n");
        mString.append("networkType=");

        if (cm == null) {
            networkType = 0;
            // With no ConnectivityManager, a connect is reported with type 0 for both arguments.
            service.notifyNetworkConnected(networkType, networkType);
            mString.append("unknown:cm is null");
        } else {
            activeInfo = cm.getActiveNetworkInfo();
            if (activeInfo != null) {
                networkTypeName = activeInfo.getTypeName();

                if (networkTypeName != null && networkTypeName.equalsIgnoreCase("wifi")) {
                    networkType = 1;
                    mString.append(networkTypeName);
                } else if (networkTypeName != null && networkTypeName.toLowerCase().indexOf("mobile") >= 0) {
                    networkType = 2;
                    mString.append(networkTypeName);
                } else {
                    networkType = 0;
                    mString.append("unknown: activeinfo is not null");
                }

                // Keeps the coarse 0/1/2 value as the first argument of the connect notice,
                // because the next line replaces networkType with the service's refined type.
                int endType = networkType;

                networkType = service.checkNetworkInfo(networkType, activeInfo);

                // A network that is active but not yet connected triggers no notice, though
                // networkType has already been updated.
                if (activeInfo.isConnected()) {
                    service.notifyNetworkConnected(endType, networkType);
                }
            } else {
                // Passes the type stored by an earlier broadcast, or -1 if there was none.
                service.notifyNetworkDisconnected(networkType);
                mString.append("activeinfo is null");
            }
        }

        if (null != intent) {
            BullBundleManager bundleManager = BullBundleManager.getInstance(HexinApplication.getHxApplication());
            if (null != bundleManager) {
                final NetworkChangeObserver observer = (NetworkChangeObserver) bundleManager
                        .peekServiceInstance(4);
                observer.onNetworkChange(intent);
            }
        }

        // Availability means only that an active NetworkInfo exists, so the branch without a
        // ConnectivityManager reports false.
        notifyNetworkStatus(activeInfo != null);
    }

    /**
     * 通知网络状态发生了变化
     * @param isAvailable
     *            网络是否可用
     */
    private void notifyNetworkStatus(boolean isAvailable) {
        SelfStockFloatManager.onNetworkChanged(isAvailable);
        FuturesListManager.getInstance().refreshIfNeeded(isAvailable);
    }

    /**
     * 3 秒后重新去更新
     */
    private void scheduleRetryUpdate(Context context, Intent intent) {
        // The timer is stored on the application, so one pending retry is shared instead of
        // belonging to this receiver.
        if (null != HexinApplication.getHxApplication()) {
            retryTimer = HexinApplication.getHxApplication().getmRetryUpdateTimer();
            // A broadcast that reports no connectivity cancels any pending retry and schedules
            // none.
            if (IntentUtils.getBooleanExtra(intent, ConnectivityManager.EXTRA_NO_CONNECTIVITY,
                    false)) {
                if (null != retryTimer) {
                    retryTimer.cancel();
                    retryTimer.purge();
                    retryTimer = null;
                    HexinApplication.getHxApplication().setmRetryUpdateTimer(null);
                }
            } else {
                // Cancelling before rescheduling means a burst of broadcasts produces one retry;
                // broadcasts at 0 s and 2 s lead to a single retry at 5 s.
                if (retryTimer != null) {
                    retryTimer.cancel();
                    retryTimer.purge();
                    retryTimer = null;
                }
                retryTimer = new Timer();
                // 3秒后重新去更新
                retryTimer.schedule(new RetryUpdateTask(), 3 * 1000);
                HexinApplication.getHxApplication().setmRetryUpdateTimer(retryTimer);
            }
        }
    }

    /**
     * 重试更新的定时任务
     */
    class RetryUpdateTask extends TimerTask {
        @Override
        public void run() {
            DownloadManager.getInstance().retryUpdate();
            // Runs on the Timer's thread after the retry and clears the application's reference to
            // the timer.
            HexinApplication.getHxApplication().setmRetryUpdateTimer(null);
        }
    }

}
