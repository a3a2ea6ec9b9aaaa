/*
 * Restarts failed downloads when connectivity changes. Each connectivity broadcast cancels the
 * pending retry timer; if a connection is present, it schedules a RetryTask 3 seconds later, so a
 * burst of broadcasts leads to a single retry. The timer is stored on the application object, so a
 * later broadcast can cancel one scheduled by an earlier delivery. RetryTask queries stored retry
 * records for the current network type and hands them to AppUpgradeService. When none are found,
 * expired records are purged and the receiver is disabled unless recent records exist.
 */
package com.evtanix.android.service.update;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.FileRetryDbController;
import unnamed.IntentUtils;
import unnamed.ServiceStarter;

/**
 * 接收文件因为联网问题需要重新下载的文件，重新尝试多次下载
 */

public class FileRetryConnectionChangeReceiver extends BroadcastReceiver {

    private static String TAG = "FileRetryConnectionChangeReceiver";
    /**
     * A single instance, so registerReceiver and unregisterReceiver in setReceiverEnabled act on
     * the same object.
     */
    private static FileRetryConnectionChangeReceiver instance = new FileRetryConnectionChangeReceiver();

    public static FileRetryConnectionChangeReceiver getInstance() {
        return instance;
    }

    private Timer retryTimer = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "FileRetryConnectionChangeReceiver :onReceive");
        if(HexinApplication.getHxApplication() == null){
            return;
        }
        // Reads the shared timer instead of relying on this field, because a manifest-declared
        // receiver gets a new object per broadcast.
        retryTimer = HexinApplication.getHxApplication().getmRetryFilesTimer();
        boolean noConnectivity = IntentUtils.getBooleanExtra(intent, ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        // On lost connectivity, any pending retry is cancelled and nothing new is scheduled.
        if (noConnectivity) {
            if (retryTimer != null) {
                retryTimer.cancel();
                retryTimer = null;
                HexinApplication.getHxApplication().setmRetryFilesTimer(null);
            }
            return;
        }
        int netWorkType = HexinUtils.currentNetworkType(context);
        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer = null;
        }
        // 延迟3s进行操作
        retryTimer = new Timer();
        RetryTask retryTask = new RetryTask(netWorkType);
        // The task gets its own timer, so it can end that timer's thread after running.
        retryTask.timer = retryTimer;
        retryTimer.schedule(retryTask, 3000);
        HexinApplication.getHxApplication().setmRetryFilesTimer(retryTimer);
    }

    class RetryTask extends TimerTask {

        private int networkType;
        private Timer timer;

        public RetryTask(int netWorkType) {
            networkType = netWorkType;
        }

        @Override
        public void run() {
            retryDownloads(networkType, HexinApplication.getHxApplication());
            if (timer != null) {
                timer.cancel();
            }
            // Clears the shared slot only if no newer broadcast has replaced it with another
            // timer.
            if (HexinApplication.getHxApplication().getmRetryFilesTimer() == timer) {
                HexinApplication.getHxApplication().setmRetryFilesTimer(null);
            }
        }
    }

    /**
     * 重新下载下载失败的文件
     *
     * @param netWorkType
     * @param context
     */
    public void retryDownloads(int netWorkType, Context context) {
        // Network types below 1 are treated as no connection.
        if (netWorkType < 1) {// 当前网络未连接
            Log.i(TAG, "当前网络未知：AppUpgradeService netWorkType：" + netWorkType);
            return;
        }
        if (HexinApplication.getHxApplication() == null) {
            return;
        }
        ArrayList<EQSiteInfoBean> resList = FileRetryDbController.getInstance().queryRecords(
                10, netWorkType);
        if (resList != null && resList.size() > 0) {
            // 有更新文件需要下载
            if (context != null) {
                try {
                    // The list travels as a Serializable extra under the retry keys that
                    // AppUpgradeService.onStartCommand reads.
                    Intent intent = new Intent(context, AppUpgradeService.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("retrydownload_key", true);
                    bundle.putInt("retrydownload_network_type_key",
                            netWorkType);
                    bundle.putSerializable("retrydownload_list_key", resList);
                    intent.putExtras(bundle);
                    // Exceptions from building or starting the service are only logged, and the
                    // records stay in place for a later broadcast.
                    ServiceStarter.startService(context, intent);
                } catch (Exception e) {
                    Log.e(TAG, "FileRetryDbController:" + e.toString());
                    e.printStackTrace();
                }
            }
        } else {
            // 其他不能下载的文件，设置为未下载状态
            FileRetryDbController.getInstance().deleteExpiredRecords();
            // With nothing to retry, the receiver stays enabled only while recent records exist.
            setReceiverEnabled(context,
                    FileRetryDbController.getInstance().hasRecentRecords());
        }
    }

    /**
     * Toggles both the manifest component state and a dynamic registration on the application
     * context; DONT_KILL_APP keeps the process running across the change.
     */
    public static void setReceiverEnabled(Context context, boolean flag) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName retryComponentName = new ComponentName(context,
                FileRetryConnectionChangeReceiver.class);
        if (flag) {
            packageManager.setComponentEnabledSetting(retryComponentName,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            context.getApplicationContext().registerReceiver(getInstance(),
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else {
            packageManager.setComponentEnabledSetting(retryComponentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            try {
                // unregisterReceiver throws when the instance is not registered, so that case is
                // ignored.
                context.getApplicationContext().unregisterReceiver(getInstance());
            } catch (Exception e) {

            }
        }
    }
}
