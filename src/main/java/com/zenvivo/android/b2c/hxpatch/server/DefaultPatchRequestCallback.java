/*
 * Turns each stage of a patch request into a log line and a HexinPatch.sendFeedback call with a
 * result code and message. Two results also drive the next step: onConfigOK asks HexinPatch to
 * download the patch, and onPatchSaveSuccess records the saved patch and hands its path to
 * onReceiveUpgradePatch. Config-stage feedback uses the overload without an id, while download and
 * save feedback also passes getCurId().
 */
package com.zenvivo.android.b2c.hxpatch.server;

import com.zenvivo.android.b2c.hxpatch.HexinPatch;
import com.zenvivo.android.b2c.hxpatch.data.PatchConfig;
import com.zenvivo.android.b2c.hxpatch.log.HexinLog;
import com.zenvivo.android.b2c.hxpatch.util.FileUtils;
import com.zenvivo.android.b2c.hxpatch.util.PatchSPUtils;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;

import java.io.File;

public class DefaultPatchRequestCallback implements IPatchRequestCallback {

    private static final String TAG = "HxPatch.DefaultPatchRequestCallback";

    @Override
    public void onPatchSaveSuccess(final File patch, final PatchConfig config) {
        HexinLog.d(TAG, "onPatchSaveSuccess ");
        HexinPatch.getInstance().sendFeedback(HexinPatch.getInstance().getCurId(),
                "30", "patch save success");
        // Saving the config, recording the MD5 and applying the patch run on a new thread, so this
        // callback returns at once. The feedback above is sent before any of them, so it reports
        // the save even if applying later fails.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HexinPatch hexinPatch = HexinPatch.getInstance();
                // 先保存当前补丁配置与补丁MD5
                FileUtils.saveCurrentPatchConfig(hexinPatch.getPatchDirectory(), config);
                // Runs before the upgrade call, so load_patch_md5 is already stored when applying
                // the patch starts.
                recordLoadPatchMD5(patch);

                //触发应用补丁
                HexinLog.d(TAG, "upgrade patch begin");
                hexinPatch.onReceiveUpgradePatch(patch.getPath());
            }
        }).start();
    }

    @Override
    public void onPatchSaveFail(PatchConfig config, String msg) {
        HexinLog.e(TAG, "onPatchDownloadFail, message = " + msg);
        HexinPatch.getInstance().sendFeedback(HexinPatch.getInstance().getCurId(),
                "31", "patch save fail, msg:" + msg);
    }

    @Override
    public void onPatchDownloadSuccess(PatchConfig config) {
        HexinLog.e(TAG, "onPatchDownloadSuccess");
        HexinPatch.getInstance().sendFeedback(HexinPatch.getInstance().getCurId(),
                "20", "patch download success");
    }

    @Override
    public void onPatchDownloadFail(PatchConfig config, int code, String message) {
        HexinLog.e(TAG, "onPatchDownloadFail code= " + code + " ,message = " + message);
        HexinPatch.getInstance().sendFeedback(HexinPatch.getInstance().getCurId(),
                "21", "patch download fail, code:" + code + " ,msg:" + message);
    }

    @Override
    public void onConfigRequestSuccess(PatchConfig config) {
        HexinLog.d(TAG, "onConfigRequestSuccess");
        sendConfigRequestSuccessFeedback(config);
    }

    /**
     * A null config still produces feedback, with id and flag left as empty strings.
     */
    private void sendConfigRequestSuccessFeedback(PatchConfig config) {
        String id = "";
        String flag = "";
        if (config != null) {
            id = config.getId();
            flag = config.getFlag();
        }
        HexinPatch.getInstance().sendFeedback("10",
                "patch config request success,id:" + id + " ,flag:" + flag);
    }

    @Override
    public void onConfigRequestFail(int code, String message) {
        HexinLog.e(TAG, "onConfigRequestFail ," + "code= " + code + " ,message = " + message);
        HexinPatch.getInstance().sendFeedback("11",
                "patch config request fail, code:" + code + " ,msg:" + message);
    }

    private void recordLoadPatchMD5(File patch) {
        // A null file writes nothing, leaving any earlier load_patch_md5 value in place.
        if (patch != null) {
            PatchSPUtils.saveStringSPValue("load_patch_md5", SharePatchFileUtil.getMD5(patch));
        }
    }

    @Override
    public void onConfigError(int type, String msg) {
        HexinLog.e(TAG, "onConfigError type:" + type + " msg:" + msg);
        //配置错误类型为1时清除补丁
        if (type == 1) {
            // Only type 1 clears the patch; every type, including 1, is still reported with code
            // 13.
            HexinPatch.getInstance().cleanPatch();
        }
        HexinPatch.getInstance().sendFeedback("13",
                "patch config error, type:" + type + " ,msg:" + msg);
    }

    @Override
    public void onConfigOK(PatchConfig config) {
        HexinLog.d(TAG, "onConfigOK ");
        // Feedback goes out before downloadPatch is called, so the passed config is reported even
        // if starting the download throws.
        HexinPatch.getInstance().sendFeedback("12", "patch config ok");
        // 拉取补丁
        HexinPatch.getInstance().downloadPatch(config);
    }
}
