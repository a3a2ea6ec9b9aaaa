/*
 * Decides whether and how to offer an app update from a saved filelist.xml, and drives the
 * download. The check methods parse only the first file entry into fileList and compare its
 * version with the installed versionName and with the version recorded in AutoUpdateFileDb. By the
 * entry's purpose and a weekday time window they then fire numbered StockActions through
 * MiddlewareProxy. beginDownload queues entries with this object as listener, while
 * downloadAndInstall starts one task watched by a DownloadNotifier posting to the main-looper
 * handler. Both paths end in fileStore.onDownloadComplete.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Xml;

import com.evtanix.android.futures.R;
import com.evtanix.android.service.update.EQSiteInfoBean;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateManager implements unnamed.DownloadListener2 {
    /**
     * Receives forwarded progress and the finished file from this manager; DownloadNotifier
     * registers itself here through setListener.
     */
    public static interface DownloadListener2{
        /**
         * @param downloadedBytes 已经加载的大小
         * @param totalBytes 此文件总共的大小
         */
        void onDownloadProgress(String domainName, long downloadedBytes, long totalBytes);
        void onDownloadfinish(String filePath, String fileName);
    }

    private FileEntry currentFile;
    private AutoUpdateFileDb fileStore;
    /**
     * Set by progress callbacks and by DownloadNotifier, cleared on stop, error or finish;
     * checkUpdateSilently offers nothing while it is true.
     */
    private boolean downloading;

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    /**
     * 看之前是否下载好了但还未安装的版本
     */
    private boolean isCacheValid() {
        // Only asks whether the store records a pending download; whether that file still exists
        // is checked by isFileOnSdcard.
        return (fileStore.hasPendingDownload());
    }

    /**
     * 缓存的待安装apk是否废弃，SDcard中看下是否存在
     * 待安装的apk在移动存储里
     */
    private boolean isFileOnSdcard() {
        String localFileName = fileStore.getPendingFileName();
        File externalFile = HexinUtils.getExternalCacheDir();//获取目录
        // Without an external cache directory the cached package counts as absent, and a dialog
        // appears only when not silent.
        if (externalFile == null) {
            if (!silent) {
                showNoSdcardDialog();
            }
            return false;
        }
        // The package is expected at <external cache dir>/update_cache/<pending file name>.
        File cachePath = new File(externalFile.getPath() + File.separator + "update_cache" + File.separator
                + localFileName);
        if (cachePath.exists()) {
            return true;
        } else {
            return false;
        }
    }

    private void showNoSdcardDialog() {
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager != null) {
            Activity activity = uiManager.getActivity();
            AlertDialog2.newBuilder(activity)
                    .setMessage(activity.getResources().getString(R.string.needSdcard))
                    .setTitle(activity.getResources().getString(R.string.notice))
                    .setPositiveButton(R.string.label_ok_key, null)
                    .create().show();
        }
    }

    private boolean isFileNameMatch() {
        // Both match checks read fileList at index, which stays 0 in this class, against the first
        // record of the local store.
        String remoteFileName = fileList.get(index).getPurpose();//远端fileList
        String localFileName = fileStore.getFirstPurpose();//本地的fileList
        if (remoteFileName.equals(localFileName)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isFileVersionMatch() {
        //filename
        String remoteFileVersion = fileList.get(index).getFileName();//远端fileList
        String localFileVersion = fileStore.getFirstFileName();//本地的fileList
        if (remoteFileVersion.equals(localFileVersion)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * server的版本和本地version对比
     */
    private boolean isNewerVersion(String serverVersion) {
        String localVersionName="";
        try {
            PackageManager manager = HexinApplication.getHxApplication().getPackageManager();
            PackageInfo info = manager.getPackageInfo(HexinApplication.getHxApplication().getPackageName(), 0);
            localVersionName = info.versionName;
            // A leading v or V is stripped from both sides, so server "V3.1" against installed
            // "3.0.5" compares "3.1" with "3.0.5" and returns true.
            if (localVersionName != null && localVersionName.toLowerCase().startsWith("v")) {
                localVersionName = localVersionName.substring(1, localVersionName.length());
            }
            if (serverVersion != null && serverVersion.toLowerCase().startsWith("v")) {
                serverVersion = serverVersion.substring(1, serverVersion.length());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A missing package or a null version on either side counts as not newer, which makes
            // checkUpdate reset the stored update.
            return false;
        }
        if(localVersionName == null || serverVersion == null){
            return false;
        }else{
            if (compareVersionNames(serverVersion, localVersionName) > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Compares dot-separated parts left to right, padding the shorter name with "0"; parts that
     * both parse as long compare numerically, otherwise as strings. E.g. "2.10" vs "2.9" gives 10
     * > 9, positive; "1.2" vs "1.2.0" gives 0; "1a" vs "1b" falls back to string order, negative.
     */
    private static int compareVersionNames(String a, String b) {
        // split takes a regular expression, so the dot has to be escaped.
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i] : "0";
            String sb = i < pb.length ? pb[i] : "0";
            int result;
            try {
                result = Long.valueOf(Long.parseLong(sa)).compareTo(Long.parseLong(sb));
            } catch (NumberFormatException e) {
                result = sa.compareTo(sb);
            }
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    /**
     * 分发升级
     */
    private void dispatchUpgrade() {
        // Nothing happens for an empty list; otherwise the first entry becomes currentFile, and
        // purposes other than the three handled here fire nothing.
        if (fileList == null || fileList.isEmpty()) {
            return;
        }
        String filetype;//升级的类别
        currentFile = fileList.get(index);
        filetype = currentFile.getPurpose();//拿到类别，分发该怎么办
        boolean isupdatetime;
        // "upgrade" fires action 2052 with the tip, "upgrade_f" goes to launchUpgradeAction, and
        // "upgrade_untra" picks 2052 inside the update window and launchUpgradeAction outside it.
        if (filetype.equals("upgrade")) {
            if (currentFile != null) {
                StockAction quitAction = new StockAction(0, 2052);
                ActionArgs arg = new ActionArgs(61, currentFile.getTip());
                quitAction.setEnabled(false);
                quitAction.setData(arg);
                MiddlewareProxy.executorAction(quitAction);
            }
        } else if (filetype.equals("upgrade_f")) {
            if (currentFile != null) {
                launchUpgradeAction();
            }
        } else if (filetype.equals("upgrade_untra")) {
            isupdatetime = isInUpdateTime();
            if (isupdatetime) {
                if (currentFile != null) {
                    StockAction quitAction = new StockAction(0, 2052);
                    ActionArgs arg = new ActionArgs(61, currentFile.getTip());
                    quitAction.setEnabled(false);
                    quitAction.setData(arg);
                    MiddlewareProxy.executorAction(quitAction);
                }
            } else {
                if (currentFile != null) {
                    launchUpgradeAction();
                }
            }
        }
    }

    /**
     * Bounds read by isInUpdateTime: 9:00 to 15:29 and 20:00 to the end of the day, weekdays only.
     */
    private int morningStartHour = 9;
    private int morningEndHour = 15;
    private int eveningStartHour = 20;
    private int eveningEndHour = 24;
    private int endMinute = 30;

    /**
     * 工作日的更新时段内返回true
     */
    public boolean isInUpdateTime() {
        Calendar cal = Calendar.getInstance();
        int min = cal.get(Calendar.MINUTE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int dayofWeek = cal.get(Calendar.DAY_OF_WEEK);
        // HOUR_OF_DAY runs 0 to 23, so the evening bound of 24 reaches 23:59. At hour 15 only
        // minutes up to endMinute − 1 = 29 count: 15:29 is inside, 15:30 outside; Saturday and
        // Sunday are always outside.
        if ((hour >= morningStartHour && hour <= morningEndHour) || (hour >= eveningStartHour && hour <= eveningEndHour)) {
            if (dayofWeek == Calendar.SATURDAY || dayofWeek == Calendar.SUNDAY) {
                return false;
            } else if (hour == morningEndHour) {
                return min <= (endMinute - 1);
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Used when a downloaded package is already cached, choosing by the stored purpose: "upgrade"
     * fires 2057, "upgrade_f" fires 2814, "upgrade_untra" fires 2057 inside the window and 2814
     * outside; other purposes fire nothing.
     */
    private void executeUpgradeAction() {
        String filetypeLocal = fileStore.getFirstPurpose();
        if (filetypeLocal.equals("upgrade")) {
            StockAction quitAction = new StockAction(0, 2057);
            quitAction.setEnabled(false);
            MiddlewareProxy.executorAction(quitAction);
        } else if (filetypeLocal.equals("upgrade_f")) {
            StockAction quitAction = new StockAction(0, 2814);
            quitAction.setEnabled(false);
            MiddlewareProxy.executorAction(quitAction);
        } else if (filetypeLocal.equals("upgrade_untra")) {
            boolean isupdatetime = isInUpdateTime();
            if (isupdatetime) {
                StockAction quitAction = new StockAction(0, 2057);
                quitAction.setEnabled(false);
                MiddlewareProxy.executorAction(quitAction);
            } else {
                StockAction quitAction = new StockAction(0, 2814);
                quitAction.setEnabled(false);
                MiddlewareProxy.executorAction(quitAction);
            }
        }
    }

    /**
     * Set only by launchUpgradeAction and never cleared in this class.
     */
    private boolean upgradeStarted = false;//这个代表已经启动了版本的升级流程

    public boolean isUpgradeStarted() {
        return upgradeStarted;
    }

    private void launchUpgradeAction() {
        StockAction quitAction = new StockAction(0, 2050);
        // currentFile must already be set; the tip goes along as argument 61.
        ActionArgs arg = new ActionArgs(61, currentFile.getTip());
        quitAction.setEnabled(false);
        quitAction.setData(arg);
        MiddlewareProxy.executorAction(quitAction);
        upgradeStarted = true;
    }

    public boolean shouldShowUpgrade() {
        String filetypeLocal = fileStore.getFirstPurpose();
        // E.g. "upgrade_f" gives true, "upgrade" false, and "upgrade_untra" false at 10:00 on a
        // weekday but true on a Saturday.
        return (!filetypeLocal.equals("upgrade") && !filetypeLocal.equals("upgrade_untra")) || (filetypeLocal.equals("upgrade_untra") && !isInUpdateTime());
    }

    /**
     * Starts true; while true, parseFileList stops at a msg tag without showing it and
     * missing-storage dialogs are suppressed.
     */
    private boolean silent = true;

    public boolean getSilent() {
        return silent;
    }

    public void setSilent(boolean flag){
        this.silent = flag;
    }


    /**
     * Set at the start of each check; parseFileList clears it after showing a server message so
     * the check goes no further.
     */
    private boolean checking = false;
    /**
     * Never changed in this class, so every lookup reads the first entry.
     */
    private int index = 0;
    /**
     * Taken from the last updateid tag parsed inside a file element.
     */
    private String updateId = "";
    private String lastMessage = "";

    public UpdateManager() {
        initPaths();
    }

    protected void initPaths() {
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager != null) {
            Context mContext = uiManager.getActivity();
            // Without a UiManager, filesDir, cacheDir and fileStore stay null.
            filesDir = mContext.getFilesDir().getPath();
            cacheDir = mContext.getCacheDir().getPath();
            fileStore = new AutoUpdateFileDb();//升级相关的，本地数据库初始化
            // localVersion takes the app version stored with the last download record, keeping "0"
            // when none is stored.
            String appVer = fileStore.getAppVersion();
            if (appVer != null) {
                localVersion = appVer;
            }
            serverAddress = HardwareConfigManager.appletVersion;
        }
    }

    public String getUpdateId() {
        return updateId;
    }

    public String getServerAddress() {
        return serverAddress;
    }


    /**
     * 若filelist里请求的升级信息和本地一致，但是此时没有apk。就重下好.
     */
    public void checkUpdate() {
        checking = true;
        if (hasFileList()) {
            loadFileList("filelist.xml");
            // checking is read again because parsing a msg tag may have cleared it.
            if (fileList != null && fileList.size() > 0 && checking) {
                remoteVersion = fileList.get(index).getAppVersion();
                currentFile = fileList.get(index);//取第一个升级包就好了
                String filetype = currentFile.getPurpose();
                // Only a server version newer than the installed one continues; otherwise the
                // stored record is cleared and localVersion returns to "0".
                if (isNewerVersion(remoteVersion)) {
                    // Matching stored version, purpose and file name mean this package was
                    // recorded before. For "upgrade_f", or "upgrade_untra" outside the window, a
                    // cached file still present goes to executeUpgradeAction and a missing one
                    // restarts the prompt. "upgrade" and in-window "upgrade_untra" do nothing
                    // here.
                    if (localVersion.equals(remoteVersion) && isFileNameMatch() && isFileVersionMatch()) {
                        if ("upgrade_f".equals(filetype) || ("upgrade_untra".equals(filetype) && (!isInUpdateTime()))) {
                            if (isCacheValid() && isFileOnSdcard()) {
                                executeUpgradeAction();
                            } else {
                                if (currentFile != null) {
                                    launchUpgradeAction();
                                }
                            }
                        }
                    } else {
                        FunctionPropertiesLoader funManager = MiddlewareProxy.getFunctionManager();
                        if (funManager != null) {
                            if (currentFile != null) {
                                if ("upgrade_f".equals(filetype) || ("upgrade_untra".equals(filetype) && (!isInUpdateTime()))) {
                                    // A new package is offered only when the luanch_check_update
                                    // property is 1, which is also its default.
                                    int value = funManager.getIntProperty("luanch_check_update", 1);
                                    if (value == 1) {
                                        dispatchUpgrade();
                                    }
                                }
                            }
                        }
                    }
                } else {
                    resetUpdate();
                    return;
                }
            }
        }
    }


    public void checkUpdateSilently() {
        checking = true;
        if (hasFileList()) {
            loadFileList("filelist.xml");
            // Unlike checkUpdate, there is no comparison with the installed version, every purpose
            // is passed on to dispatchUpgrade, and nothing happens while a download runs.
            if (fileList != null && fileList.size() > 0 && checking && !downloading) { //如果正在下载，不提示升级
                remoteVersion = fileList.get(index).getAppVersion();//取第一个
                if (localVersion.equals(remoteVersion) && isFileNameMatch() && isFileVersionMatch()) {
                    if (isCacheValid() && isFileOnSdcard()) {
                        executeUpgradeAction();
                    } else {
                        FunctionPropertiesLoader funManager = MiddlewareProxy.getFunctionManager();
                        if (funManager != null) {
                            int value = funManager.getIntProperty("luanch_check_update", 1);
                            if (value == 1) {
                                dispatchUpgrade();
                            }
                        }
                    }
                } else {
                    FunctionPropertiesLoader funManager = MiddlewareProxy.getFunctionManager();
                    if (funManager != null) {
                        int value = funManager.getIntProperty("luanch_check_update", 1);
                        if (value == 1) {
                            dispatchUpgrade();
                        }
                    }
                }
            }
        }
    }

    private String filesDir;

    private String cacheDir;

    private boolean hasFileList() {
        if (new File(filesDir + File.separator + "filelist.xml").exists()) {
            return true;
        }
        return false;
    }


    /**
     * Runs on the main thread and receives DownloadNotifier's messages: what -1 carries an error
     * code in arg1, what 0 a Bundle with "path" and "filename".
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    downloading = false;
                    // Code 5 only clears the downloading flag, with no message.
                    if (msg.arg1 != 5) {
                        String errorMsg = unnamed.DownloadListener2.DownloadErrorMessages.getErrorMessage(msg.arg1);
                        showMessage(errorMsg);
                    }
                    break;
                case 0:
                    Bundle bundleFinish = msg.getData();
                    String path = (String) BundleUtils.getObject(bundleFinish, "path");
                    String filename = (String) BundleUtils.getObject(bundleFinish, "filename");
                    downloading = false;
                    fileStore.onDownloadComplete(path, filename,listener,fileList);
                    break;
                default:
                    break;
            }
        }
    };

    private String serverAddress = "0";
    /**
     * Holds at most one entry after parsing, since parseFileList returns at the first closing file
     * tag.
     */
    protected Vector<FileEntry> fileList = new Vector<FileEntry>();
    protected String protocol = "1";
    protected String localVersion = "0";
    protected String remoteVersion = "0";

    protected void parseFileList(InputStream fis) {
        if(fis == null){
            return ;
        }
        try {
            int eventType = -1;
            FileEntry entry = null;
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(fis, "UTF-8");
            eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = pullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // Clearing here means a failed or message-only parse leaves the list
                        // empty.
                        fileList.removeAllElements();
                        break;

                    case XmlPullParser.START_TAG:
                        if ("filelist".equals(name)) {
                            protocol = pullParser.getAttributeValue(null, "protocol");
                        } else if ("msg".equals(name)) {
                            // A msg tag ends parsing before any file entry: quietly when silent,
                            // otherwise its text is shown and checking is cleared.
                            if(getSilent()){
                                return ;
                            }else{
                                String message = pullParser.nextText();
                                checking = false;
                                showMessage(message);
                                return ;
                            }
                        } else if ("file".equals(name)) {
                            entry = new FileEntry();
                        } else if ("type".equals(name)) {
                            String type = pullParser.nextText();
                            // Child tags count only after a file start tag; outside one, entry is
                            // null and their text is dropped.
                            if (entry != null) {
                                entry.setType(type);
                            }
                        } else if ("updateid".equals(name)) {
                            String updateId = pullParser.nextText();
                            if (entry != null) {
                                // The update id is kept on the manager rather than on the entry.
                                this.updateId = updateId;
                            }
                        } else if ("appletversion".equals(name)) {
                            String new_version = pullParser.nextText();
                            if (entry != null) {
                                entry.setAppVersion(new_version);
                            }
                        } else if ("option".equals(name)) {
                            String option = pullParser.nextText();
                            if (entry != null) {
                                entry.setOption(option);
                            }
                        } else if ("purpose".equals(name)) {
                            String purpose = pullParser.nextText();
                            if (entry != null) {
                                entry.setPurpose(purpose);
                            }

                        } else if ("filename".equals(name)) {
                            String filename = pullParser.nextText();
                            if (entry != null) {
                                entry.setFileName(filename);
                            }

                        } else if ("url".equals(name)) {
                            String url = pullParser.nextText();
                            if (entry != null) {
                                entry.setUrl(url);
                            }

                        } else if ("tip".equals(name)) {
                            String tip = pullParser.nextText();
                            if (entry != null) {
                                entry.setTip(tip);
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if ("file".equals(name)) {//file标签结束，只取第一个file
                            // The first closing file tag adds the entry and ends parsing.
                            fileList.add(entry);
                            return ;
                        }
                        break;
                }
                eventType = pullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            // Parse or read errors empty the list, so the checks that follow find nothing to
            // offer.
            fileList.removeAllElements();
        } catch (IOException ie) {
            ie.printStackTrace();
            fileList.removeAllElements();
        } finally {
            // The finally block also runs on the early returns, so the stream is closed on each of
            // them.
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public void showMessage(String message) {
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager != null) {
            uiManager.showMessage("提示", message);
        }
    }


    public void beginDownload() {
        if (fileList != null && fileList.size() > 0) {
            DownloadManager.getInstance().setRunning(false);
            // The remote version is recorded before the download starts, so a later check sees it
            // as already stored.
            localVersion = remoteVersion;//版本请求信息为最新的，更新后才能记录到本地
            fileStore.clearFileList();
            // fileList is replaced by the records the store returns for cacheDir, and
            // enqueueDownloads reads each record's path.
            fileList = fileStore.addFileRecord(fileList, cacheDir);
            enqueueDownloads(fileList, this);//加入队列进行下载
        }
    }

    public void downloadAndInstall() {
        File externalFile = HexinUtils.getExternalCacheDir();
        // Needs both an external cache directory and mounted external storage; otherwise returns,
        // with a dialog only when not silent.
        if (externalFile == null || !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (!silent) {
                showNoSdcardDialog();
            }
            return;
        }

        if (fileList != null && fileList.size() > 0) {
            DownloadManager.getInstance().setRunning(false);
            localVersion = remoteVersion;//版本请求信息为最新的，更新后才能记录到本地
            fileStore.clearFileList();
            fileList = fileStore.addFileRecord(fileList, cacheDir);

            UiManager uiManager = MiddlewareProxy.getUiManager();
            FileEntry entry = fileList.get(0);
            if (uiManager != null && entry != null) {
                // Only a first entry with option add or modify starts the single task, and the
                // notification is shown only when DownloadManager accepts it.
                if ("add".equalsIgnoreCase(entry.getOption()) || "modify".equalsIgnoreCase(entry.getOption())) {
                    //此处单独开启一个下载.
                    EQSiteInfoBean updateBean = HexinUtils.buildEQSiteInfoBean(
                            fileList.get(0).getUrl(),
                            fileList.get(0).getFileName()
                    );
                    if (updateBean != null) {
                        updateBean.setFilePath(cacheDir);
                        // The notifier posts its finish and error messages to this class's
                        // handler.
                        DownloadNotifier notifier = new DownloadNotifier(handler, uiManager.getActivity(), updateBean);
                        if (DownloadManager.getInstance().addTask(updateBean, notifier)) {
                            notifier.show2();
                        }
                    }
                }
            }
        }
    }


    /** Installs the downloaded update package (the file store checks its signature first). */
    public void installApk() {
        // Everything is left to the file store; this method checks nothing itself.
        fileStore.openExeFile();
    }

    public void resetUpdate() {
        fileStore.clearFileList();
        // After this, localVersion matches a server version only if that version is itself "0".
        localVersion = "0";
    }

    public void cleanTempFiles(){
        fileStore.deleteTempFiles();
    }

    @Override
    public void onNotifyStoped(boolean showMessage) {
        // Stopping only clears the flag; the stored record and file list stay.
        downloading = false;
    }

    @Override
    public void onNotifyfinish(EQSiteInfoBean eqSiteInfoBean) {
        downloading = false;
        // The same hand-off as the handler's what 0 case, done directly without going through the
        // handler.
        fileStore.onDownloadComplete(eqSiteInfoBean.getFilePath(), eqSiteInfoBean.getFileName(), listener, fileList);
    }

    @Override
    public void onNotifyProgress(String domain, boolean show ,long nowSize, long totalSize) {
        downloading = true;
        // Any report marks a download as running; a positive size with show fires action 2053
        // instead of forwarding, and other reports go to the listener if one is set.
        if (nowSize > 0 && show) {
            StockAction quitAction = new StockAction(0, 2053);
            quitAction.setEnabled(false);
            MiddlewareProxy.executorAction(quitAction);
        } else if (listener != null) {
            listener.onDownloadProgress(domain, nowSize, totalSize);
        }
    }

    @Override
    public void onNotifyDownLoadError(int errorCode, EQSiteInfoBean eqSiteInfoBean) {
        downloading = false;
        // Every error code is shown here, unlike the handler, which skips code 5.
        String errorMsg = unnamed.DownloadListener2.DownloadErrorMessages.getErrorMessage(errorCode);
        showMessage(errorMsg);
    }

    /**
     * Builds one bean per entry from its path, URL and file name; "add" and "modify" are queued
     * with the given listener, "del" and any other option are skipped.
     */
    public void enqueueDownloads(Vector<FileEntry> interestingDownloads, unnamed.DownloadListener2 listener) {
        for (int i = 0; i < interestingDownloads.size(); i++) {
            FileEntry fileItem = interestingDownloads.elementAt(i);
            EQSiteInfoBean updateBean = new EQSiteInfoBean();
            updateBean.setFilePath(fileItem.getPath());
            updateBean.setSiteUrl(fileItem.getUrl());
            updateBean.setFileName((fileItem.getFileName()));
            if ("add".equalsIgnoreCase(fileItem.getOption()) || "modify".equalsIgnoreCase(fileItem.getOption())) {
                DownloadManager.getInstance().addDownload(updateBean, listener);
            } else if ("del".equalsIgnoreCase(fileItem.getOption())) {
            }
        }
    }

    protected DownloadListener2 listener;

    /**
     * DownloadNotifier passes itself here, and null once its download finishes.
     */
    public void setListener(DownloadListener2 listener) {
        this.listener = listener;
    }

    public static String getProtocolVersion() {
        // Returns this constant, not the protocol attribute parsed from filelist.xml.
        return "1";
    }

    public void release(){
        DownloadManager.stopAll();
        // Only a DownloadNotifier listener gets its notification cancelled and is dropped; any
        // other listener stays set.
        if(listener != null && (listener instanceof DownloadNotifier)){
            DownloadNotifier downloadNotification = (DownloadNotifier)listener;
            downloadNotification.cancelNotification();
            listener = null;
        }
        if(fileStore != null){
            fileStore.release();
        }
    }

    protected void loadFileList(String fileName) {
        // The file is opened through CacheStorage by name, while hasFileList checks for it under
        // filesDir.
        parseFileList(CacheStorage.openFileStream(fileName));
    }

    /**
     * The current tab shows its top page again.
     */
    public void refreshPage() {
        UiManager uiManager = MiddlewareProxy.getUiManager();
        // Does nothing unless the UI manager is a TabUIManager.
        if (uiManager instanceof TabUIManager) {
            ((TabUIManager) uiManager).refreshCurrentTab();
        }
    }

    /**
     * The current page is built again from its data: as refreshPage, the top page is shown anew.
     */
    public void reloadPage() {
        // Delegates entirely to refreshPage, with nothing added.
        refreshPage();
    }
}
