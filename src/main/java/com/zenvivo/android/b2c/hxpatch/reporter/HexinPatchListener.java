package com.zenvivo.android.b2c.hxpatch.reporter;

import android.content.Context;

/**
 * Patch listener handed to the patch library at install: it is asked whether a received patch
 * may be applied. Patching is off in this build, so it only keeps the application context.
 */
public class HexinPatchListener {
    protected final Context context;

    public HexinPatchListener(Context context) {
        this.context = context;
    }
}
