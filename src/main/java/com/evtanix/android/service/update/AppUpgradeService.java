/*
 * Downloads and installs app packages in the background, and also drives the loading of opening
 * ads. A start intent carries either one EQSiteInfoBean, a list of beans to retry, or an ad flag.
 * Each new bean gets its own progress notification and goes to DownloadManager with a
 * ProgressNotifier, whose callbacks post messages to ServiceHandler, which then installs the apk
 * or reports the failure. Pending work is counted in loadApkCount and adCount, and every finishing
 * path calls stopIfIdle, which stops the service only once neither counter is positive. Retry
 * records kept in FileRetryDbController let FileRetryConnectionChangeReceiver restart failed
 * downloads later.
 */
package com.evtanix.android.service.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.evtanix.android.component.ad.OpeningAdvertising;
import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import unnamed.BundleUtils;
import unnamed.DownloadListener2;
import unnamed.DownloadManager;
import unnamed.FileRetryDbController;
import unnamed.FileUriHelper;
import unnamed.IntentUtils;
import unnamed.ThreadPool;
import unnamed.ToastUtils;
import unnamed.WeakHandler;

public class AppUpgradeService extends Service implements OpeningAdvertising.AdLoadFinishLister {

    /**
     * Download callback for one notification id: it updates that notification's progress bar,
     * updates the bean's retry record on finish or error, and forwards the outcome to the service
     * handler. setNotificationBuilder must be called before any callback, because onNotifyfinish
     * and onNotifyProgress use the builder without a null check.
     */
    class ProgressNotifier implements DownloadListener2 {

        int notificationId = 100;

        /**
         * Starts at -1, so the first update is posted once progress reaches 4 percent (-1 + 5),
         * unless the call is forced.
         */
        int lastProgress = -1;

        Notification.Builder notificationBuilder = null;

        public ProgressNotifier(int id) {
            super();
            notificationId = id;
        }

        public void setNotificationBuilder(Notification.Builder builder) {
            notificationBuilder = builder;
        }

        @Override
        public void onNotifyfinish(EQSiteInfoBean bean) {
            if (bean == null) {
                return;
            }
            Log.i("AppUpgradeService", "download file finished");
            // Marks the bean as downloaded (status 1 in EQSiteInfoBean) and removes its retry
            // record, so the connectivity receiver will not restart it.
            bean.setDownloadType(1);
            FileRetryDbController.getInstance().deleteRetryRecord(bean);
            String path = bean.getFilePath();
            String fileName = bean.getFileName();
            // Re-posts the notification with the default sound as a completion signal; it is
            // cancelled at the end of this method.
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
            notificationManager.notify(notificationId, notificationBuilder.build());

            String filePathNameString = path + File.separator + fileName;
            File file = new File(filePathNameString);
            // Only a file the package manager can parse as an apk goes on to installation. The
            // install itself runs later in ServiceHandler, which receives the id and full path in
            // the message data.
            if (file.exists() && file.isFile() && isApkFile(file.getPath())) {
                // 打开软件安装界面
                Message msg = handler.obtainMessage();
                msg.what = HANDLER_DOWNLOAD_FINISH;
                Bundle tmpBundle = new Bundle();
                tmpBundle.putInt("id", notificationId);
                tmpBundle.putString("path", filePathNameString);
                msg.setData(tmpBundle);
                handler.sendMessage(msg);
            } else {
                // Anything else, including a missing file, is reported as an install failure,
                // which still releases this download's slot in loadApkCount.
                Log.i("AppUpgradeService", "file is not apk file");
                Message msg = handler.obtainMessage();
                msg.what = HANDLER_INSTALL_FAIL;
                handler.sendMessage(msg);
            }
            notificationManager.cancel(notificationId);
        }

        @Override
        public void onNotifyProgress(String siteURL, boolean force, long currentLoadedSize,
                                     long fileSize) {
            // Percent as an int, truncated: 2,560,000 of 5,120,000 bytes gives 50.
            int progress = (int) (((double) currentLoadedSize / (double) fileSize) * 100);
            // 进度每增加5%才刷新一次通知
            if (progress >= lastProgress + 5 || force) {
                notificationBuilder.setProgress(100, progress, false);
                notificationManager.notify(notificationId, notificationBuilder.build());
                lastProgress = progress;
            }
        }

        @Override
        public void onNotifyDownLoadError(int errorCode, EQSiteInfoBean bean) {
            // A failure always goes to the handler, which shows a toast, cancels this notification
            // and decrements loadApkCount.
            Message msg = handler.obtainMessage();
            msg.what = HANDLER_DOWNLOAD_FAIL;
            msg.arg1 = notificationId;
            handler.sendMessage(msg);
            if (bean != null) {
                // Error code 5 keeps the bean as a retry record with status 5, so the connectivity
                // receiver can restart it; any other code marks it 7 and drops the record.
                if (errorCode == 5) {
                    bean.setDownloadType(5);
                    FileRetryDbController.getInstance().saveRetryRecord(bean);
                } else {
                    bean.setDownloadType(7);
                    FileRetryDbController.getInstance().deleteRetryRecord(bean);
                }
            }
        }

        @Override
        public void onNotifyStoped(boolean bool) {
        }
    }

    /* 定义一个全局变量，进行不同notification区分 */
    public static int notificationId = 100;

    // 服务内部的消息类型,提示安装失败，提示下载失败，下载成功
    private static final int HANDLER_DOWNLOAD_FINISH = 0;
    private static final int HANDLER_DOWNLOAD_FAIL = -1;
    private static final int HANDLER_INSTALL_FAIL = -2;

    /**
     * Fetched lazily in showDownloadNotification; ProgressNotifier and ServiceHandler use it only
     * for downloads started after it is set.
     */
    private NotificationManager notificationManager = null;

    private OpeningAdvertising openingAdvertising;

    /**
     * Number of ad loads started and not yet finished; loadFinish decrements it.
     */
    private int adCount = 0;

    /**
     * Number of downloads or installs in progress. It is incremented in downloadOrInstall once the
     * target directory exists, and decremented by installApk and by the download-fail and
     * install-fail messages.
     */
    private int loadApkCount = 0;

    /**
     * Prevents a second ad request while one is in flight; loadFinish resets it.
     */
    private boolean adLoading = false;

    // 当前网络类型无，wifi，4G
    private int networkType = 0;
    // 用来标识需要重新下载的文件对象
    private Vector<EQSiteInfoBean> retryList = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, gives nothing to act on.
        if (intent == null) {
            return super.onStartCommand(null, flags, startId);
        }
        int adFlag = IntentUtils.getIntExtra(intent, "ad_flag", 0);
        Log.i("AppUpgradeService", "onStartCommand flag=" + adFlag);
        Bundle bundle = IntentUtils.getExtras(intent);
        // adFlag 0 with extras is a download request and adFlag 1 means load ads; any other value
        // does nothing besides the super call.
        if (adFlag == 0 && bundle != null) {
            if (BundleUtils.getBoolean(bundle, "retrydownload_key", false)) {
                // The network type sent by the receiver replaces the one read in onCreate and is
                // later stamped onto new downloads.
                networkType = BundleUtils.getIntOrZero(bundle, "retrydownload_network_type_key");
                // 恢复未下载完成
                ArrayList<EQSiteInfoBean> retryDownloadList = (ArrayList<EQSiteInfoBean>) BundleUtils.getSerializable(bundle, "retrydownload_list_key");
                if (retryDownloadList != null && retryDownloadList.size() > 0) {
                    // Remembered so that a separate single-bean request for the same file (same
                    // path and URL, per EQSiteInfoBean.equals) is ignored while the retry list
                    // holds it.
                    retryList.addAll(retryDownloadList);
                    for (int i = 0; i < retryDownloadList.size(); i++) {
                        EQSiteInfoBean bean = retryDownloadList.get(i);
                        showDownloadNotification(bean);
                    }
                } else {
                    Log.i("AppUpgradeService", "no file need to retry!");
                }
            } else {
                EQSiteInfoBean bean = (EQSiteInfoBean) BundleUtils.getSerializable(bundle, "notifacation_id");
                // Skipped when the bean is already in retryList; otherwise it is tagged with the
                // current network type before being shown.
                if (bean != null && !retryList.contains(bean)) {
                    bean.setNetworkType(networkType);
                    showDownloadNotification(bean);
                }
            }
        } else if (adFlag == 1) {
            // The ad loader is created once and reused across start commands.
            if (openingAdvertising == null) {
                openingAdvertising = new OpeningAdvertising(this);
            }
            if (!adLoading) {
                openingAdvertising.addListener(this);
                adLoading = true;
                adCount++;
                // The request runs on the thread pool, and completion comes back through
                // loadFinish, which undoes the counter and flag set above.
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (openingAdvertising != null) {
                            openingAdvertising.requestAdListPic();
                        }
                    }
                });
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Posts a progress notification for the bean under a fresh id, then starts its download or
     * install. It returns without doing anything for a null bean, a bean DownloadManager is
     * already downloading, or when no notification service is available.
     */
    private void showDownloadNotification(EQSiteInfoBean bean) {
        if (bean == null) {
            return;
        }

        // 如果已经在下载队列里面则不处理
        if (DownloadManager.getInstance().isDownloading(bean)) {
            return;
        }
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (notificationManager == null) {
            return;
        }

        // Each call takes the next id from the shared static counter, so the first download after
        // the initial 100 gets id 101 and, on Android 8.0 and later, its own channel "101".
        notificationId++;
        String channelId = String.valueOf(notificationId);

        Notification.Builder builder = new Notification.Builder(this);
        // android 8.0及以上需要设置通知渠道
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            final String channelName = HexinApplication.APP_NAME;
            int important = NotificationManager.IMPORTANCE_DEFAULT; //重要性级别
            NotificationChannel channel = new NotificationChannel(channelId, channelName, important);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(channelId);
        }
        // The large icon defaults to the downloadicon resource, cast to BitmapDrawable; the bean's
        // name and picture below override the title and icon when present.
        final Drawable drawable = getResources().getDrawable(R.drawable.downloadicon);
        builder
                .setSmallIcon(R.drawable.download24)
                .setTicker(getResources().getString(R.string.app_start_loading))
                .setContentTitle(HexinApplication.APP_NAME)
                .setLargeIcon(((BitmapDrawable) drawable).getBitmap())
                .setProgress(100, 0, false)
                .build();
        if (bean.getNotificationName() != null && !"".equals(bean.getNotificationName())) {
            builder.setContentTitle(bean.getNotificationName());
        }
        // notificationPic is read as a local file path; if it cannot be decoded, the default icon
        // stays.
        if (bean.getNotificationPic() != null && !"".equals(bean.getNotificationPic()) ) {
            Bitmap bmp = BitmapFactory.decodeFile(bean.getNotificationPic());
            if (bmp != null) {
                builder.setLargeIcon(bmp);
            }
        }
        // The notifier shares this builder, so progress updates keep the same title, icons and
        // channel.
        ProgressNotifier progressNotifier = new ProgressNotifier(notificationId);
        progressNotifier.setNotificationBuilder(builder);
        Intent notificationIntent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        builder.setContentIntent(pendingIntent);
        /* 在Status Bar 显示通知 */
        notificationManager.notify(notificationId, builder.build());
        // Called after the notification is posted, because downloadOrInstall cancels it at once
        // when the apk is already on disk.
        downloadOrInstall(notificationId, bean, progressNotifier);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // retryList must exist before onStartCommand, which adds to it without a null check;
        // networkType starts as the current connection type.
        retryList = new Vector<EQSiteInfoBean>();
        networkType = HexinUtils.currentNetworkType(this);
    }

    /**
     * 下载或者安装ajax下载文件
     *
     * @param id               notifacationid
     * @param bean
     * @param progressNotifier
     */
    public void downloadOrInstall(int id, EQSiteInfoBean bean,
                                  ProgressNotifier progressNotifier) {
        // Needs mounted external storage and an existing or creatable target directory. Otherwise
        // the counter is not touched and the service may stop at once through stopIfIdle.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(bean.getFilePath());
            if (file.exists() || file.mkdirs()) {
                // Counted here and released by installApk or by a fail message, so the service
                // stays alive until this bean is done.
                loadApkCount++;
                // 先验证当前sdcard下是否有未安装的apk文件，有则安装
                File installFile = new File(file.getPath() + File.separator
                        + bean.getFileName());
                // An existing valid apk is installed directly, without downloading, and its
                // notification is removed.
                if (installFile.exists() && installFile.isFile()
                        && isApkFile(installFile.getPath())) {
                    Log.i("AppUpgradeService", " file is already exist install apk file");
                    // sdcard进行安装通知
                    installApk(installFile);
                    notificationManager.cancel(id);
                } else {

                    // 去进行下载
                    try {
                        // An exception thrown here is reported like a download error, so the
                        // handler still releases loadApkCount.
                        startDownloadTask(bean, progressNotifier);
                    } catch (Exception e) {
                        Message msg = handler.obtainMessage();
                        msg.what = HANDLER_DOWNLOAD_FAIL;
                        msg.arg1 = id;
                        handler.sendMessage(msg);
                        e.printStackTrace();
                    }
                }
                return;
            }
        }
        //走到这里说明下载失败了
        stopIfIdle();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.i("AppUpgradeService", "onDestory");
        // Before shutdown, expired retry records are dropped and the connectivity receiver is
        // enabled only if recent records remain, so failed downloads can resume on a later network
        // change.
        FileRetryDbController.getInstance().deleteExpiredRecords();
        boolean isenable = FileRetryDbController.getInstance().hasRecentRecords();
        Log.i("AppUpgradeService", "isenable:" + isenable);
        FileRetryConnectionChangeReceiver.setReceiverEnabled(this, isenable);
        FileRetryDbController.getInstance().close();
        DownloadManager.release();
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        if (retryList != null) {
            retryList.clear();
            retryList = null;
        }
        // Kills the whole process, so anything that must run on destroy has to come before this
        // call.
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();
    }

    /**
     * Stops the service only when no pending downloads or ad loads remain; for example,
     * loadApkCount 0 with adCount 1 keeps it running.
     */
    private void stopIfIdle() {
        Log.i("AppUpgradeService", "checkAndExecuteStop loadApkCount=" + loadApkCount + ",adCount="
                + adCount);
        if (loadApkCount > 0 || adCount > 0) {
            return;
        }
        stopSelf();
    }

    /**
     * 判断文件是否是有效的apk
     *
     * @param filePathName 文件路径
     * @return true:是有效的apk
     */
    public boolean isApkFile(String filePathName) {
        // A path counts as an apk when the package manager returns archive info for it; a null
        // result or any exception gives false.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(filePathName,
                    PackageManager.GET_ACTIVITIES);
            if (info != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required to start an activity from a Service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri data = FileUriHelper.getFileUri(file, intent);
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        startActivity(intent);
        // The install screen is only launched, not awaited, so this download's slot is released
        // right away.
        loadApkCount--;
        stopIfIdle();
    }

    /***
     * 下载使用
     *
     * @param siteInfo
     * @param progressNotifier
     */
    protected void startDownloadTask(EQSiteInfoBean siteInfo, ProgressNotifier progressNotifier) {
        // Sets status 0 (needs download) and saves the record before the download starts. The
        // record then stays available for retry until onNotifyfinish or a non-5 error removes it.
        siteInfo.setDownloadType(0);
        siteInfo.setNetworkType(networkType);
        FileRetryDbController.getInstance().saveRetryRecord(siteInfo);
        DownloadManager.getInstance().startDownload(siteInfo, progressNotifier);
    }

    /**
     * Download callbacks post here, so toasts, installs and counter changes happen in
     * ServiceHandler rather than inside the callbacks.
     */
    private Handler handler = new ServiceHandler(this);

    /**
     * Handles the three service message kinds; a message that arrives after getReferent returns
     * null is dropped.
     */
    static class ServiceHandler extends WeakHandler<AppUpgradeService> {

        private ServiceHandler(AppUpgradeService referent) {
            super(referent);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppUpgradeService appUpgradeService = getReferent();
            if (appUpgradeService == null) {
                return;
            }

            switch (msg.what) {
                case HANDLER_DOWNLOAD_FINISH:
                    ToastUtils.showResIdWithDuration(R.string.app_upgrade_download_sucess, Toast.LENGTH_LONG);
                    Bundle bundle = msg.getData();
                    String path = (String) BundleUtils.getObject(bundle, "path");
                    // A missing path ends handling without calling installApk, so loadApkCount is
                    // not decremented in that case.
                    if (path == null) {
                        return;
                    }
                    File file = new File(path);
                    appUpgradeService.installApk(file);
                    break;
                case HANDLER_DOWNLOAD_FAIL:
                    ToastUtils.showResIdWithDuration(R.string.app_upgrade_download_fail, Toast.LENGTH_LONG);
                    // arg1 carries the notification id set by the sender.
                    appUpgradeService.notificationManager.cancel(msg.arg1);
                    appUpgradeService.loadApkCount--;
                    appUpgradeService.stopIfIdle();
                    break;
                case HANDLER_INSTALL_FAIL:
                    Log.i("AppUpgradeService", "handler file is not apk file");
                    appUpgradeService.loadApkCount--;
                    ToastUtils.showResIdWithDuration(R.string.app_upgrade_file_install_fail, Toast.LENGTH_LONG);
                    appUpgradeService.stopIfIdle();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void loadFinish() {
        Log.i("AppUpgradeService", "ad loadFinish");
        adCount--;
        adLoading = false;
        openingAdvertising.clearListener();
        stopIfIdle();
    }

}
