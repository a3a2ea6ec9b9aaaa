/*
 * Extends the base load reporter so each load callback keeps the base behaviour by calling super
 * first, then forwards a matching event to HexinEventReport. After every load result it also
 * schedules a one-time idle task on the calling thread's message queue. That task either reports a
 * pending retry or re-submits the current patch file if it is still on disk.
 */
package com.zenvivo.android.b2c.hxpatch.reporter;

import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;

import com.zenvivo.android.b2c.hxpatch.HexinPatch;
import com.zenvivo.android.b2c.hxpatch.data.PatchConfig;
import com.zenvivo.android.b2c.hxpatch.log.HexinLog;
import com.zenvivo.android.b2c.hxpatch.util.FileUtils;

import java.io.File;

import unnamed.BaseLoadReporter;
import unnamed.UpgradeRetryConfig;

public class HexinLoadReporter extends BaseLoadReporter {
    private static final String TAG = "HxPatch.HexinLoadReporter";

    public HexinLoadReporter(Context context) {
        super(context);
    }

    @Override
    public void onLoadPatchListenerReceiveFail(File file, int returncode) {
        super.onLoadPatchListenerReceiveFail(file, returncode);
        HexinEventReport.onTryApplyFail(returncode);
    }

    @Override
    public void onLoadResult(File file, int result, long cost) {
        super.onLoadResult(file, result, cost);
        // Only result 0 counts as a successful load and reports its cost; any other result still
        // reaches the idle task below.
        if (result == 0) {
            HexinLog.d(TAG, "load result is ok");
            HexinEventReport.onLoaded(cost);
        }
        // Deferred to the first idle moment of this thread's queue, so the retry check runs once
        // queued messages are handled rather than inside the load callback.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // When a retry is pending it is only reported; the patch is re-submitted only when
                // no retry is pending.
                if (UpgradeRetryConfig.get(context).isRetryPending()) {//待重试
                    HexinEventReport.onReportRetryPatch();
                } else {
                    PatchConfig config = HexinPatch.getInstance().getCurrentPatchConfig();
                    if (config != null) {//重试
                        // The file name is derived from the config id inside the patch directory;
                        // without a config or without that file on disk nothing is re-submitted.
                        File patchFile = new File(HexinPatch.getInstance().getPatchDirectory(), FileUtils.getPatchFileName(config.getId()));
                        if (patchFile.exists()) {
                            HexinPatch.getInstance().onReceiveUpgradePatch(patchFile.getPath());//重试
                        }
                    }
                }

                // Returning false unregisters the handler, so it runs once per load result.
                return false;
            }
        });

    }

    @Override
    public void onLoadException(Throwable e, int errCode) {
        super.onLoadException(e, errCode);
        HexinEventReport.onLoadException(e, errCode);
    }

    @Override
    public void onLoadFileMd5Mismatch(File file, int fileType) {
        super.onLoadFileMd5Mismatch(file, fileType);
        HexinEventReport.onLoadFileMisMatch(fileType);
    }

    @Override
    public void onLoadFileNotFound(File file, int fileType, boolean isDirectory) {
        super.onLoadFileNotFound(file, fileType, isDirectory);
        HexinEventReport.onLoadFileNotFound(fileType);
    }

    @Override
    public void onLoadPackageCheckFail(File file, int errorCode) {
        super.onLoadPackageCheckFail(file, errorCode);
        HexinEventReport.onLoadPackageCheckFail(errorCode);
    }

    @Override
    public void onLoadPatchInfoCorrupted(String oldVersion, String newVersion, File patchInfoFile) {
        super.onLoadPatchInfoCorrupted(oldVersion, newVersion, patchInfoFile);
        HexinEventReport.onLoadInfoCorrupted();
    }

    @Override
    public void onLoadInterpret(int type, Throwable e) {
        super.onLoadInterpret(type, e);
        HexinEventReport.onLoadInterpretReport(type, e);
    }

    /**
     * Only the base behaviour runs here; no event is forwarded for a version change.
     */
    @Override
    public void onLoadPatchVersionChanged(String oldVersion, String newVersion, File patchDirectoryFile, String currentPatchName) {
        super.onLoadPatchVersionChanged(oldVersion, newVersion, patchDirectoryFile, currentPatchName);
    }
}
