/*
 * Stand-in for Tencent Tinker's com.tencent.tinker.lib.service.PatchResult (hot-patch SDK, not served).
 * Whether the patch succeeded and the path of the raw patch file.
 */
package com.tencent.tinker.lib.service;

import java.io.Serializable;

public class PatchResult implements Serializable {
    public boolean isSuccess;
    public String rawPatchFilePath;

    @Override
    public String toString() {
        return "PatchResult{success=" + isSuccess + ", rawPatchFilePath=" + rawPatchFilePath + "}";
    }
}
