package unnamed;

import android.util.Log;

public class LogUtil {
     /**
      * One switch for all three methods: when false, nothing is logged.
      */
     public static boolean enabled = true;
	 public static void logError(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }
	 public static void logException(String tag, Exception e) {
        if (enabled) {
            Log.e(tag, Log.getStackTraceString(e));
        }
    }
	 public static void logDebug(String tag, String msg) {
        if (enabled) {
            // Always logs under the fixed tag "HexinPushSdk", with the caller's tag appended to
            // the message after "#########".
            Log.d("HexinPushSdk", "\n" + msg + "   #########" + tag);
        }
    }
}
