/*
 * Runs update checks through one shared instance. checkAutoUpdate either shows a progress dialog
 * or marks the check as silent. When a fresh file list is needed, startUpdateTimer schedules a
 * 20-second timeout and downloadFileList fetches the list on a pool thread. The fetched bytes go
 * to the cached file filelist.xml, the fetch time is saved in shared preferences, and the
 * UpdateManager is asked to check that list silently. isUpdating and updateTask are shared by the
 * caller, the worker and the Timer thread; the synchronized blocks let whichever finishes first
 * clear them, and the timeout shows a no-data prompt only when it finds the check still running in
 * the foreground.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

import com.evtanix.android.component.firstpage.LatchInstance;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.HexinApplication;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class AutoUpdateManager implements DialogInterface.OnCancelListener {
    /**
     * True from startUpdateTimer until the worker finishes, the timeout fires or the progress
     * dialog is cancelled; the pool and Timer threads read it as well as the caller.
     */
    private volatile boolean isUpdating = false;
    /**
     * Silent flag of the latest checkAutoUpdate call; the timeout task reads it to decide whether
     * to show its prompt.
     */
    private boolean isBackground = false;
    /**
     * The pending timeout. The worker compares its captured copy with this reference, and
     * cancelTimers sets it to null.
     */
    private UpdateTimeoutTask updateTask;
    private String noticeTitle; // 公告."无数据"提示标题
    private String noMessageText;
    private String okButtonText; // "确定"按钮
    private String checkUpdateTitle;
    private String checkUpdateMessage;

    /**
     * Timeout delay: 20000 ms = 20 s.
     */
    private int timeoutMillis = 20000;
    private Timer updateTimer;
    private static AutoUpdateManager sharedInstance;
    private UpdateManager fileListManager;

    private AutoUpdateManager() {
        fileListManager = new UpdateManager();
        updateTimer = new Timer("timer_AutoUpdateManager");
        UiManager uiManager = MiddlewareProxy.getUiManager();

        // Without a UiManager the dialog strings stay null.
        if (uiManager == null) {
            return;
        }
        Activity context = uiManager.getActivity();
        checkUpdateTitle = context.getString(R.string.str_check_update);
        checkUpdateMessage = context.getString(R.string.checkout_new_version);
        noticeTitle = context.getString(R.string.revise_notice);
        noMessageText = context.getString(R.string.btn_request_no_message);
        okButtonText = context.getString(com.beldavia.app.sjkh.R.string.button_ok);
    }

    /**
     * Creates the shared instance on first use; release sets it back to null, so the next call
     * builds a new one.
     */
    public static AutoUpdateManager getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new AutoUpdateManager();
        }
        return sharedInstance;
    }

    public UpdateManager getFileListManager() {
        return fileListManager;
    }

    public void checkAutoUpdate(boolean isSilent) {
        // A download already running in the UpdateManager ends the check at once with a toast, and
        // no second request is made.
        if (fileListManager.isDownloading()) {
            Context context = HexinApplication.getHxApplication();
            if (context != null) {
                ToastUtils.showWithContextDurationGravity(HexinApplication.getHxApplication(),
                        context.getResources().getString(R.string.check_update_is_download),
                        2000,
                        3);
            }
            AppLog.logDebug("sendlog", "AutoUpdateManager checkAutoUpdate fileListManager.isAllreadyInDownload()=true return, backGround=" + isSilent + ",isupdate=" + isUpdating);
            return;
        }

        boolean isOverDay = false;

        long last_update_time = SharedPrefs.getLong("_sp_syn_time_after_auth_success", "syn_auto_update");
        long now = System.currentTimeMillis();
        // 1000*60*60*24 = 86,400,000 ms. A list saved 25 hours ago makes a silent check fetch a
        // fresh list; one saved 2 hours ago only reruns checkUpdate.
        if (now - last_update_time >= 1000 * 60 * 60 * 24) {
            isOverDay = true;
        }
        AppLog.logDebug("sendlog", "AutoUpdateManager checkAutoUpdate backGround=" + isSilent + ",isOverTime=" + isOverDay + ",lastSynTime=" + last_update_time + ",isUpdate=" + isUpdating);


        // A silent request while a check is running changes nothing except isBackground below.
        if (isSilent && !isUpdating) {
            fileListManager.setSilent(true); // 标记静默处理
            if (isOverDay) {
                startUpdateTimer(true);
            } else {
                fileListManager.checkUpdate();
            }

            // The latch is counted down only on this silent path, before the check has finished.
            LatchInstance.getInstance().getLatch(LatchInstance.LatchSituation.POP_AD_WAIT_FORCE_UPDATE).countDown();

        } else if (!isSilent) {
            UiManager uiManager = MiddlewareProxy.getUiManager();
            if (uiManager != null) {
                uiManager.showProgressDialog(this, checkUpdateTitle, checkUpdateMessage);
            }
            fileListManager.setSilent(false);
            if (!isUpdating) {
                startUpdateTimer(false);
            }
        }
        // Set last, so a timeout that fires later sees the mode of the latest request.
        isBackground = isSilent;
    }

    /**
     * A Timer cancelled by cancelTimers cannot be reused, so a new one is made. A timeout is
     * scheduled only when none is pending, so a second start keeps the first deadline. updateTask
     * must be set before downloadFileList runs, because the worker captures it.
     */
    private synchronized void startUpdateTimer(boolean isScheduled) {
        if (updateTimer == null) {
            updateTimer = new Timer("AutoUpdateManager1");
        }
        if (updateTask == null) {
            updateTask = new UpdateTimeoutTask();
            updateTimer.schedule(updateTask, timeoutMillis);
        }
        isUpdating = true;
        downloadFileList();
    }

    /**
     * Nulls both fields so the next startUpdateTimer creates a fresh Timer and task.
     */
    private synchronized void cancelTimers() {
        if (updateTask != null) {
            updateTask.cancel();
            updateTask = null;
        }
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
    }

    /**
     * Whatever the outcome, the worker dismisses the progress dialog and, unless a newer check has
     * taken over, clears isUpdating and cancels the timeout.
     */
    public void downloadFileList() {
        final UpdateTimeoutTask startedTask = updateTask;
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String update_params_url = buildRequestUrl();
                // The query string from buildRequestUrl is appended to the base address read from
                // the oem_check_new_version resource.
                String html_url = ResourceUrlManager.getStringByIdStatic(R.string.oem_check_new_version) + update_params_url;
                try {
                    String url = html_url.trim();
                    HttpTools.BytesResponse msg = HttpTools.getBytesMessage(url, null, true);
                    // A null response or body is only logged. Nothing is saved and the old
                    // timestamp stays, so a list that was already a day old still triggers a fetch
                    // on the next silent check.
                    if (msg != null) {
                        if (msg.contents != null) {
                            byte[] fileBytes = msg.contents;
                            OutputStream out = null;
                            boolean saved = false;
                            try {
                                long now = System.currentTimeMillis();
                                // The timestamp is stored after the file is written, so only a
                                // saved list restarts the one-day interval.
                                out = CacheStorage.openCacheOutputStream("filelist.xml");
                                out.write(fileBytes);
                                out.flush();
                                SharedPrefs.putLong("_sp_syn_time_after_auth_success", "syn_auto_update", now);
                                saved = true;
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (out != null) {
                                    try {
                                        out.close();
                                    } catch (IOException e) {
                                    }
                                }
                            }

                            // Only a list that was written in full is handed to the UpdateManager.
                            if (saved && fileListManager != null) {
                                fileListManager.checkUpdateSilently();
                            }
                        } else {
                            AppLog.logWarn("AM_LOGIN", "FirstPageQueue_ADUpdateTimeVerifyTask_run:msg.contentBytes=null, code=" + msg.responseCode);
                        }
                    } else {
                        AppLog.logError("AM_LOGIN", "FirstPageQueue_ADUpdateTimeVerifyTask_run:msg=null");
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // 关闭自动更新进度框
                UiManager uiManager = MiddlewareProxy.getUiManager();
                // The dismiss call is made on every path, including failures and silent checks.
                if (uiManager != null) {
                    uiManager.dismissProgressDialog();
                }
                synchronized (AutoUpdateManager.this) {
                    // After onCancel, updateTask is null and differs from startedTask, so this
                    // worker leaves the state as the cancel set it.
                    if (updateTask == startedTask) {
                        isUpdating = false;
                        cancelTimers();
                    }
                }
            }
        });
    }

    /**
     * Builds for=F&app_version=V&progid=P&protocol=N, where V comes from getServerAddress. Without
     * the communication service or its component manager, built-in defaults are used for for and
     * progid. Returns null when fileListManager is null.
     */
    private String buildRequestUrl() {
        if (fileListManager == null) {
            return null;
        }
        String version = fileListManager.getServerAddress();
        CommunicationService service = CommunicationService.getInstance();
        HangqingAuthManager conFilemanager;
        String uname;
        String progid;// 服务程序
        if (service != null && (conFilemanager = service.getComponentManager()) != null) {
            uname = conFilemanager.getConfigValue("for");
            progid = conFilemanager.getConfigValue("progid");
        } else {
            uname = "ths_am_gphone_tfu";
            progid = "7030";
        }

        return "for=" + uname + "&" + "app_version=" + version +
                "&" + "progid=" + progid +
                "&" + "protocol=" + UpdateManager.getProtocolVersion();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the progress dialog stops the timeout but not the worker, which still saves a
        // fetched list; the worker's own state clearing is then skipped because updateTask is
        // null.
        isUpdating = false;
        cancelTimers();
    }

    class UpdateTimeoutTask extends TimerTask {
        @Override
        public void run() {
            boolean timedOut;
            // Reads and clears isUpdating in one locked step. A worker that has already finished
            // has left it false, so no prompt appears.
            synchronized (AutoUpdateManager.this) {
                timedOut = isUpdating;
                isUpdating = false;
            }
            if (timedOut) {
                // A silent check times out without any UI.
                if (!isBackground) {
                    UiManager uiManager = MiddlewareProxy.getUiManager();
                    if (uiManager != null) {
                        // 关闭自动更新进度框
                        uiManager.dismissProgressDialog();
                        final Context context = uiManager.getActivity();
                        Handler handler = uiManager.getHandler();
                        if (context != null) {
                            // The prompt is posted to the UI handler because this runs on the
                            // Timer thread.
                            handler.post(new Runnable() {
                                public void run() {
                                    showUpdateDialog(context);
                                }
                            });
                        }
                    }
                }
            }
        }

        private void showUpdateDialog(Context context) {
            // Shows the notice title with the no-data text; its OK button only dismisses it.
            final Dialog dialog = DialogFactory.createPromptDialog(context,
                    noticeTitle,
                    (CharSequence) noMessageText,
                    context.getResources().getString(R.string.label_ok_key));
            View okButton = dialog.findViewById(R.id.ok_btn);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Cancels the timeout, releases the UpdateManager and clears the shared instance. A worker
     * still running then finds fileListManager null and skips the silent check.
     */
    public void release() {
        cancelTimers();
        if (fileListManager != null) {
            fileListManager.release();
            fileListManager = null;
        }
        sharedInstance = null;
    }
}
