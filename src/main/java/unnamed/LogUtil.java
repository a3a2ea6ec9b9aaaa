/*
 * Thin static wrappers over android.util.Log, with several alias names that all route to a few
 * level methods.
 */
package unnamed;

import android.util.Log;

public class LogUtil {
     /**
      * One switch for every method: when false, nothing is logged.
      */
     public static boolean enabled = true;
	 public static void logError(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }
	 /**
	  * Logs the full stack trace text at error level.
	  */
	 public static void logException(String tag, Exception e) {
        if (enabled) {
            Log.e(tag, Log.getStackTraceString(e));
        }
    }
	 /**
	  * Debug output always goes under one fixed tag; the caller's tag is placed after the message,
	  * preceded by "   #########".
	  */
	 public static void logDebug(String tag, String msg) {
        if (enabled) {
            Log.d("HexinPushSdk", "\n" + msg + "   #########" + tag);
        }
    }

    // The names other callers use; info and warn log at their own levels, under the same switch.

    public static boolean isDebug() {
        return enabled;
    }

    public static void e(String tag, String msg) {
        logError(tag, msg);
    }

    public static void error(String tag, String msg) {
        logError(tag, msg);
    }

    public static void d(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void log(String tag, String msg) {
        i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }

    /**
     * Unlike logException, this passes the exception to Log.e, so the message and the trace are
     * logged together.
     */
    public static void trace(String tag, String msg, Exception e) {
        if (enabled) {
            Log.e(tag, msg, e);
        }
    }

    /**
     * Uses "LogUtil" as the tag because no tag is given.
     */
    public static void printException(Exception e) {
        logException("LogUtil", e);
    }
}
