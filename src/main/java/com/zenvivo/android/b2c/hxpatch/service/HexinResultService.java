/*
 * Receives the patch result that Tinker delivers to its result service, records it and sends it as
 * HexinPatch feedback. On success it deletes the raw patch file and, when the base class says a
 * restart is needed, kills the process: at once when in background, otherwise once the screen goes
 * off. A null result is only logged and nothing else runs.
 */
package com.zenvivo.android.b2c.hxpatch.service;

import com.zenvivo.android.b2c.hxpatch.HexinPatch;
import com.zenvivo.android.b2c.hxpatch.util.PatchConstants;
import com.zenvivo.android.b2c.hxpatch.util.Utils;
import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;

import java.io.File;

import unnamed.LogRegistry;
import unnamed.PatchRecorder;

/**
 * 这个类的作用是tinker加载补丁的结果回传
 */
public class HexinResultService extends DefaultTinkerResultService {
    private static final String TAG = "HxPatch.HexinResultService";

    /**
     * Feedback is sent for every non-null result. Raw file deletion and the restart only happen
     * when result.isSuccess is true.
     */
    @Override
    public void onPatchResult(final PatchResult result) {
        if (result == null) {
            LogRegistry.error(TAG, "HexinResultService received null result!!!!");
            return;
        }
        LogRegistry.info(TAG, "HexinResultService receive result: %s", result.toString());

        // Record and feedback run for failed results too, and the feedback message carries only
        // the boolean, e.g. "patch result:false".
        PatchRecorder.record(getApplicationContext());
        HexinPatch.getInstance().sendFeedback(
                HexinPatch.getInstance().getCurId(),
                PatchConstants.FeedBackCode.PATCH_RESULT,
                "patch result:" + result.isSuccess);

        if (result.isSuccess) {
            deleteRawPatchFile(new File(result.rawPatchFilePath));
            // checkIfNeedKill comes from Tinker's DefaultTinkerResultService; when it returns
            // false the process keeps running and the success is only logged.
            if (checkIfNeedKill(result)) {
                if (Utils.isBackground()) {
                    LogRegistry.info(TAG, "it is in background, just restart process");
                    restartProcess();
                } else {
                    // restart when the screen goes off
                    LogRegistry.info(TAG, "tinker wait screen to restart process");
                    // Deferring keeps the process from being killed while the user is in front of
                    // the app; restartProcess runs from the onScreenOff callback.
                    new Utils.ScreenState(getApplicationContext(), new Utils.ScreenState.IOnScreenOff() {
                        @Override
                        public void onScreenOff() {
                            restartProcess();
                        }
                    });
                }
            } else {
                LogRegistry.info(TAG, "I have already install the newly patch version!");
            }
        }
    }


    /**
     * Kills the current process by its own pid, so the patched code is loaded on the next start;
     * the log text is the same for the background and screen-off paths.
     */
    private void restartProcess() {
        LogRegistry.info(TAG, "app is background now, i can kill quietly");
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
