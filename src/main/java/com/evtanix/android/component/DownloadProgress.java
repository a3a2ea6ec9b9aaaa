/*
 * Shows update download progress as text inside a dialog and supplies that dialog's neutral
 * button. onFinishInflate registers the view as the update manager's download listener. Progress
 * and finish callbacks post their UI work through a handler. On finish the view unregisters,
 * cleans temporary files and fires a reset-state action. The button stops the download view: it
 * turns silent mode off, resets the update and unregisters, then exits the app when an upgrade is
 * required or goes back otherwise.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.AlertDialog2;
import unnamed.AutoUpdateManager;
import unnamed.BackKeyAction;
import unnamed.DialogButtonInitializer;
import unnamed.DownloadManager;
import unnamed.ResetStateAction;
import unnamed.UpdateManager;

/**
 * 把下载进度显示在dialog里
 *
 */
public class DownloadProgress extends LinearLayout implements UpdateManager.DownloadListener2,
        DialogButtonInitializer {

    /**
     * Bound to the looper of the thread that built the view, so posted text updates run there.
     */
    private Handler handler = new Handler();

    public static final int DIALOGID = 2053;
    private TextView progressNoticeView;

    public DownloadProgress(Context context) {
        super(context);
    }

    public DownloadProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressNoticeView = (TextView) findViewById(R.id.download_progress_notice);
        // When no manager exists yet, nothing is registered and the notice text never changes.
        UpdateManager manager = AutoUpdateManager.getInstance().getFileListManager();
        if (manager != null) {
            manager.setListener(this);
        }
    }

    @Override
    public void onDownloadProgress(String message, long currentSize, long fileSize) {
        // 512 of 2048 bytes gives 25. With an unknown fileSize of 0 the value shows as 0.
        final int value = fileSize > 0 ? (int) (currentSize / (double) fileSize * 100) : 0;
        final String progressText = "已下载" + value + "%，请稍后...";
        // Posting defers the text update to the handler's thread; the percentage is already
        // computed, so the posted runnable carries only the string.
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressNoticeView.setText(progressText);
            }
        });
    }

    @Override
    public void onDownloadfinish(String message, String localFileName) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is cleared before temporary files are cleaned and the state is
                // reset, so no more progress reaches this view.
                UpdateManager updateManager = AutoUpdateManager.getInstance().getFileListManager();
                if (updateManager != null) {
                    updateManager.setListener((UpdateManager.DownloadListener2) null);
                }
                updateManager.cleanTempFiles();
                MiddlewareProxy.executorAction(new ResetStateAction(1));
            }
        });
    }

    @Override
    public void initDialogBtn(AlertDialog2.Builder builder) {
        builder.setNeutralButton(R.string.btn_download_progress_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DownloadManager.getInstance().setSilent(false);
                UpdateManager manager = AutoUpdateManager.getInstance().getFileListManager();
                // Read before resetUpdate runs, so the exit-or-back decision uses the state from
                // before the reset.
                boolean shouldForceUpgrade = manager.shouldShowUpgrade();
                AutoUpdateManager.getInstance().getFileListManager().resetUpdate();
                if (manager != null) {
                    manager.setListener((UpdateManager.DownloadListener2) null);
                }
                if (shouldForceUpgrade) {
                    MiddlewareProxy.exitApp();
                } else {
                    MiddlewareProxy.executorAction(new BackKeyAction(1));
                }

            }
        });
    }

}
