/*
 * Stand-in for Tencent Tinker's com.tencent.tinker.lib.service.DefaultTinkerResultService (hot-patch SDK,
 * not served). Hands the PatchResult it is started with to onPatchResult.
 */
package com.tencent.tinker.lib.service;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;

public abstract class DefaultTinkerResultService extends IntentService {
    public static final String RESULT_EXTRA = "result_extra";

    public DefaultTinkerResultService() {
        super("TinkerResultService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        onPatchResult(intent == null ? null : (PatchResult) intent.getSerializableExtra(RESULT_EXTRA));
    }

    public abstract void onPatchResult(PatchResult result);

    public void deleteRawPatchFile(File rawFile) {
        if (rawFile != null && rawFile.isFile()) {
            rawFile.delete();
        }
    }

    /** No patch is ever installed by this stand-in, so there is no process to restart. */
    public boolean checkIfNeedKill(PatchResult result) {
        return false;
    }
}
