/*
 * Reads and writes int and string values in the private SharedPreferences file named "hxPatch",
 * using the Context held by HexinPatch's singleton. When that Context is null, writes do nothing
 * (saveIntSPValue returns false) and reads return the given default, so values are only stored
 * once HexinPatch has a Context.
 */
package com.zenvivo.android.b2c.hxpatch.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvivo.android.b2c.hxpatch.HexinPatch;

public class PatchSPUtils {
    private static final String SP_NAME = "hxPatch";
    //加载补丁md5
    public static final String SP_KEY_LOAD_PATCH_MD5 = "load_patch_md5";

    public static boolean saveIntSPValue(String key, int value) {
        Context context = HexinPatch.getInstance().getContext();
        if (context == null) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        // commit writes synchronously and returns whether it succeeded; saveStringSPValue commits
        // the same way but drops the result.
        return editor.commit();
    }

    public static int getIntSPValue(String key, int defaultVal) {
        Context context = HexinPatch.getInstance().getContext();
        if (context == null) {
            return defaultVal;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            return sharedPreferences.getInt(key, defaultVal);
        }
        return defaultVal;
    }

    public static void saveStringSPValue(String key, String value) {
        Context context = HexinPatch.getInstance().getContext();
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getStringSPValue(String key, String defaultVal) {
        Context context = HexinPatch.getInstance().getContext();
        if (context == null) {
            return defaultVal;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            return sharedPreferences.getString(key, defaultVal);
        }
        return defaultVal;
    }

    /**
     * 获取拼接版本号的key
     */
    public static String getSPKey(String key) {
        // Appends the app version code so a stored value is scoped to one version; if
        // getAppVersionCode returns 120, SP_KEY_LOAD_PATCH_MD5 becomes "load_patch_md5_120", and a
        // value saved under another version is not found.
        return key + "_" + Utils.getAppVersionCode();
    }
}
