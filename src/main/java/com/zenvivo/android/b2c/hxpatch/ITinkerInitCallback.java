package com.zenvivo.android.b2c.hxpatch;

/**
 * Hooks of HexinPatch.initTinker: beforeInit runs before the patch set-up (common params such as
 * user id and version), onInitFinish after it.
 */
public interface ITinkerInitCallback {

    void beforeInit();

    void onInitFinish();
}
