/*
 * Thin static wrappers over Android SharedPreferences. Each method opens the named file through
 * prefs, and each overload without a Context passes the Application from app() to its Context
 * twin. Getters hand their default straight to the platform, so a value stored under the same key
 * with another type throws ClassCastException instead of returning the default. The class keeps no
 * state of its own, and each call looks the file up again.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.evtanix.plat.android.HexinApplication;

import java.util.Set;

/**
 * Reads and writes values in the program's named preference files: each call names the file
 * (e.g. "sp_name_app_start") and the key. Calls without a Context use the application. put*
 * writes in the background (apply), save* writes before it returns (commit). A missing key gives
 * the default, or 0, false and null where no default is passed.
 */
public class SharedPrefs {

    /**
     * MODE_PRIVATE lets only this app read the file. Within a process the platform returns the
     * same instance for the same file name, so calling this repeatedly is cheap.
     */
    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * The Context behind every overload that takes no Context parameter.
     */
    private static Context app() {
        return HexinApplication.getHxApplication();
    }

    public static boolean getBoolean(Context context, String file, String key, boolean defValue) {
        return prefs(context, file).getBoolean(key, defValue);
    }

    public static boolean getBoolean(String file, String key, boolean defValue) {
        return getBoolean(app(), file, key, defValue);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        // apply updates the in-memory copy at once and writes to disk later, so a read right after
        // this sees the new value even before it reaches disk.
        prefs(context, file).edit().putBoolean(key, value).apply();
    }

    public static void putBoolean(String file, String key, boolean value) {
        putBoolean(app(), file, key, value);
    }

    public static void saveBoolean(Context context, String file, String key, boolean value) {
        // commit returns only after the disk write, so the value is stored even if the process
        // ends right after the call.
        prefs(context, file).edit().putBoolean(key, value).commit();
    }

    public static void saveBoolean(String file, String key, boolean value) {
        saveBoolean(app(), file, key, value);
    }

    public static int getInt(Context context, String file, String key, int defValue) {
        return prefs(context, file).getInt(key, defValue);
    }

    public static int getInt(String file, String key, int defValue) {
        return getInt(app(), file, key, defValue);
    }

    /**
     * Same as getInt(file, key, defValue), reading the application's file.
     */
    public static int getGlobalInt(String file, String key, int defValue) {
        return getInt(app(), file, key, defValue);
    }

    public static void putInt(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).apply();
    }

    public static void putInt(String file, String key, int value) {
        putInt(app(), file, key, value);
    }

    public static void saveInt(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).commit();
    }

    public static void saveInt(String file, String key, int value) {
        saveInt(app(), file, key, value);
    }

    public static long getLong(Context context, String file, String key, long defValue) {
        return prefs(context, file).getLong(key, defValue);
    }

    /**
     * A missing key gives 0.
     */
    public static long getLong(Context context, String file, String key) {
        return getLong(context, file, key, 0L);
    }

    public static long getLong(String file, String key) {
        return getLong(app(), file, key, 0L);
    }

    public static void putLong(Context context, String file, String key, long value) {
        prefs(context, file).edit().putLong(key, value).apply();
    }

    public static void putLong(String file, String key, long value) {
        putLong(app(), file, key, value);
    }

    public static String getString(Context context, String file, String key, String defValue) {
        return prefs(context, file).getString(key, defValue);
    }

    /**
     * A missing key gives null.
     */
    public static String getString(Context context, String file, String key) {
        return getString(context, file, key, null);
    }

    public static String getString(String file, String key, String defValue) {
        return getString(app(), file, key, defValue);
    }

    public static String getString(String file, String key) {
        return getString(app(), file, key, null);
    }

    /**
     * Alias of getString(file, key), with null for a missing key.
     */
    public static String get(String file, String key) {
        return getString(app(), file, key, null);
    }

    /**
     * A null value removes the key.
     */
    public static void putString(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).apply();
    }

    public static void putString(String file, String key, String value) {
        putString(app(), file, key, value);
    }

    /**
     * Alias of putString(file, key, value), written with apply.
     */
    public static void put(String file, String key, String value) {
        putString(app(), file, key, value);
    }

    public static void saveString(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).commit();
    }

    public static void saveString(String file, String key, String value) {
        saveString(app(), file, key, value);
    }

    /**
     * Null when the key is absent. The platform's preferences own the returned set, so callers
     * must not modify it.
     */
    public static Set<String> getStringSet(Context context, String file, String key) {
        return prefs(context, file).getStringSet(key, null);
    }

    public static void putStringSet(Context context, String file, String key, Set<String> value) {
        prefs(context, file).edit().putStringSet(key, value).apply();
    }

    /**
     * The key is gone from memory at once and from disk later, through apply.
     */
    public static void remove(String file, String key) {
        prefs(app(), file).edit().remove(key).apply();
    }

    /**
     * Empties the whole file.
     */
    public static void clear(String file) {
        // Written with apply, so only the keys are removed and the file itself stays.
        prefs(app(), file).edit().clear().apply();
    }
}
