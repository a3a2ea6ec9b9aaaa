package com.zenvivo.android.b2c.hxpatch.reporter;

import android.content.Context;

/**
 * Patch reporter handed to the patch library at install, told about the steps of applying a
 * patch. Patching is off in this build, so it only keeps the application context.
 */
public class HexinPatchReporter {
    protected final Context context;

    public HexinPatchReporter(Context context) {
        this.context = context;
    }
}
