/*
 * Shows a progress notification for one update download and reports the download's outcome back
 * through a Handler. show2 builds the notification and then registers this object as the update
 * manager's listener. The onNotify callbacks then redraw the same shared builder. On finish or
 * error they post a Message to the Handler given at construction: what 0 with "path" and
 * "filename" in its Bundle, or what -1 with the error code in arg1. onDownloadfinish detaches the
 * listener and removes temporary files.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evtanix.android.futures.R;
import com.evtanix.android.service.update.EQSiteInfoBean;
import com.evtanix.plat.android.HexinApplication;

import java.io.File;

public class DownloadNotifier implements UpdateManager.DownloadListener2, DownloadFinishListener, unnamed.DownloadListener2 {
    /**
     * Last percentage drawn; -1 lets the first report, even 0%, pass the redraw check in
     * onNotifyProgress.
     */
    int lastProgress = -1;
    private int notificationId;
    private static final String LOG_TAG = "asf";
    /**
     * Starts at 1000 and the constructor adds one, so every instance holds 1001; show2 copies it
     * into notificationId, and later notify and cancel calls use this field with that same value.
     */
    private int notificationIdCounter = 1000;
    /**
     * Created in show2 and reused by every later callback, so progress and sound settings
     * accumulate on one builder; only onNotifyResume checks it for null.
     */
    Notification.Builder builder = null;
    private NotificationManager notificationManager = null;//通知栏
    private Handler  handler;
    private Context context;
    private EQSiteInfoBean updateBean;

    public DownloadNotifier(Handler handler, Context mContext, EQSiteInfoBean bean) {
        this.handler = handler;
        this.context = mContext;
        this.updateBean = bean;
        notificationIdCounter += 1;
    }

    /**
     * create a notification bar and register this as the download listener
     */
    public void show2() {
        /*建立通知栏*/
        notificationId = notificationIdCounter;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = String.valueOf(notificationId);
        builder = new Notification.Builder(context);
        // Channels exist only from Android O, and the channel has to exist before a notification
        // is posted to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, HexinApplication.APP_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(channelId);
        }
        Drawable icon = context.getResources().getDrawable(R.drawable.downloadicon);
        // The gauge starts at 0 of 100 and is determinate; the Notification returned by this
        // build() is not kept, only the builder's settings.
        builder.setSmallIcon(R.drawable.download24)
                .setTicker( context.getResources().getString(R.string.app_start_loading))		// tick message
                .setContentTitle(HexinApplication.APP_NAME)// notification title
                .setLargeIcon(((BitmapDrawable) icon).getBitmap())			// large icon
                .setProgress(100, 0, false)	// show progress gauge
                .build();
        // The bean's own name replaces the app-name title only when it is non-null and non-empty.
        if (updateBean.getNotificationName() != null	&& !"".equals(updateBean.getNotificationName())) {
            String name = updateBean.getNotificationName();
            builder.setContentTitle(name);
        }
        if (updateBean.getNotificationPic() != null	&& !"".equals(updateBean)) {
            Bitmap logo = BitmapFactory.decodeFile(updateBean.getNotificationPic());
            if(logo != null){
                builder.setLargeIcon(logo);
            }
        }

        Intent intent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,	intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pendingIntent);
        notificationManager.notify(notificationId, builder.build());

        // Registration comes after the notification is posted, so callbacks arriving through the
        // manager find notificationManager and builder already set.
        registerListener();
    }





    /**
     * Replays the notification with the default sound, then posts what 0 only when path plus
     * separator plus name is an existing regular file the package manager can parse; an invalid
     * file posts nothing, and the notification is cancelled either way.
     */
    @Override
    public void onNotifyfinish(EQSiteInfoBean bean) {
        String path = bean.getFilePath();
        String filename = bean.getFileName();
        builder.setDefaults(Notification.DEFAULT_SOUND);
        notificationManager.notify(notificationIdCounter, builder.build());
        String fullpath = path + File.separator + filename;
        File newFile = new File(fullpath);
        if (newFile.exists() && newFile.isFile()
                && isValidApk(newFile.getPath())) {
            Message msg_finish = handler.obtainMessage();
            msg_finish.what = 0;
            Bundle bundle = new Bundle();
            bundle.putString("filename", filename);
            bundle.putString("path", path);
            msg_finish.setData(bundle);
            handler.sendMessage(msg_finish);
        }
        notificationManager.cancel(notificationIdCounter);
    }

    @Override
    public void onNotifyDownLoadError(int errcode, EQSiteInfoBean bean) {
        Message msg = handler.obtainMessage();
        msg.what = -1;
        msg.arg1 = errcode;
        // The notification goes before the message; UpdateManager's handler, the one passed in
        // downloadAndInstall, shows no text for code 5.
        notificationManager.cancel(notificationIdCounter);
        handler.sendMessage(msg);
    }

    /**
     * @param nowSize 已经加载的大小
     * @param totalSize 此文件总共的大小
     * update the progressbar's percentage in the notificationbar.
     */
    @Override
    public void onNotifyProgress(String domain, boolean show, long nowSize, long totalSize) {
        // Computed in double and truncated, e.g. 512 of 2048 bytes gives 0.25 × 100 = 25; a
        // totalSize of 0 yields Infinity or NaN, which the cast turns into Integer.MAX_VALUE or 0.
        int progress = (int) ( (nowSize*1.0  /totalSize) * 100);
        // Redraws only when the percentage rose by at least one since the last draw, or when show
        // forces it, limiting notify calls to about one per percent.
        if (progress >= lastProgress+1||show) {
            builder.setProgress(100, progress, false);
            notificationManager.notify(notificationIdCounter, builder.build());
            lastProgress = progress;
        }
        if(show){
            UpdateManager manager = AutoUpdateManager.getInstance().getFileListManager();
            if(manager != null){
                manager.setDownloading(true);
            }
        }
    }

    @Override
    public void onNotifyResume(EQSiteInfoBean eqSiteInfoBean) {
        if (notificationManager != null && builder != null) {
            notificationManager.notify(notificationIdCounter, builder.build());
        }
        // Resetting lets the next progress report redraw even if its percentage is below the last
        // drawn one.
        lastProgress = -1;
        UpdateManager manager = AutoUpdateManager.getInstance().getFileListManager();
        if(manager != null){
            manager.setDownloading(true);
        }
    }

    /**
     * 判断绝对路径下的APK是否可安装。
     *
     * @param path
     * @return
     */
    public boolean isValidApk(String path) {
        // Stays false unless getPackageArchiveInfo returns info; a null result or any exception,
        // printed and swallowed, both mean not installable.
        boolean result = false;
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onDownloadfinish(String path, String fileName) {
        AppLog.logDebug(LOG_TAG, "onDownloadfinish path="
                + path + ",fileName=" + fileName);
        // Clearing the listener stops the manager from forwarding further calls here before its
        // temporary files are deleted.
        UpdateManager manager = AutoUpdateManager.getInstance().getFileListManager();
        if(manager != null){
            manager.setListener(null);
            manager.cleanTempFiles();
        }
    }


    /**
     * Does nothing before show2 has created the manager; UpdateManager.release calls this when
     * this object is its listener.
     */
    public void cancelNotification() {
        if(notificationManager != null){
            notificationManager.cancel(notificationIdCounter);
        }
    }

    private void registerListener() {
        UpdateManager manager = AutoUpdateManager.getInstance().getFileListManager();
        if(manager != null){
            manager.setListener(this);
        }
    }

    @Override
    public void onDownloadProgress(String domainName, long downloadedBytes, long totalBytes) {

    }

    @Override
    public void onNotifyStoped(boolean showMessage) {
    }

}
