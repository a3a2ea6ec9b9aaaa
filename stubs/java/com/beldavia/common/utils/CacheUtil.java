/* Stand-in for the account-opening SDK (com.beldavia.common, not served): only the members the app calls. */
package com.beldavia.common.utils;

import android.content.Context;

import java.io.File;

/** Where the account-opening web pages keep their application cache. */
public class CacheUtil {

    public static String getAppCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "webviewcache");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
