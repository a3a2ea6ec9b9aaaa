/*
 * Stand-in for Tencent Tinker's com.tencent.tinker.lib.service.PatchResult (hot-patch SDK, not served).
 * a: whether the patch succeeded; b: path of the raw patch file.
 */
package com.tencent.tinker.lib.service;

import java.io.Serializable;

public class PatchResult implements Serializable {
    public boolean a;
    public String b;

    @Override
    public String toString() {
        return "PatchResult{success=" + a + ", rawPatchFilePath=" + b + "}";
    }
}
