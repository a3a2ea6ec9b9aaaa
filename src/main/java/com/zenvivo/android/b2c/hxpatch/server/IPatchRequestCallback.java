/*
 * Receives each outcome of fetching the config, checking it, downloading the patch and saving it,
 * with one success and one failure method per stage.
 */
package com.zenvivo.android.b2c.hxpatch.server;

import com.zenvivo.android.b2c.hxpatch.data.PatchConfig;

import java.io.File;

public interface IPatchRequestCallback {

    void onConfigRequestSuccess(PatchConfig config);

    void onConfigRequestFail(int errorCode, String errorMsg);

    void onPatchDownloadSuccess(PatchConfig config);

    void onPatchDownloadFail(PatchConfig config, int errorCode, String errorMsg);

    void onPatchSaveSuccess(File file, PatchConfig config);

    /**
     * errorCode names the failed config check, 0 to 8.
     */
    void onConfigError(int errorCode, String errorMsg);

    void onPatchSaveFail(PatchConfig config, String msg);

    void onConfigOK(PatchConfig config);

}
