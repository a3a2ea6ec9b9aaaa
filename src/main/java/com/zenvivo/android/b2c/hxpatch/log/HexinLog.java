/*
 * Gates Android logcat output behind one static threshold, offered both as Logger instance methods
 * with printf-style arguments and as static two-argument helpers. Each gated call writes only when
 * the shared level is at or below its own constant, so setLevel governs instances and static calls
 * alike. The starting value LEVEL_NONE keeps every gated call silent until setLevel lowers it.
 */
package com.zenvivo.android.b2c.hxpatch.log;

import android.util.Log;

import unnamed.LogRegistry;

public class HexinLog implements LogRegistry.Logger {
    /**
     * A call logs when level <= its constant: at LEVEL_WARNING (3), w and e write while v, d and i
     * are dropped.
     */
    public static final int LEVEL_VERBOSE = 0, LEVEL_DEBUG = 1, LEVEL_INFO = 2, LEVEL_WARNING = 3, LEVEL_ERROR = 4, LEVEL_NONE = 5;
    private static final String TAG = "HxPatch.HexinLog";
    private static int level = LEVEL_NONE;

    public static int getLogLevel() {
        return level;
    }

    /**
     * There is no range check: negative values behave like LEVEL_VERBOSE, and values above
     * LEVEL_ERROR silence every gated call.
     */
    public static void setLevel(int level) {
        HexinLog.level = level;
    }

    /**
     * A call with no extra arguments passes an empty array, not null, so msg is still run through
     * String.format; only an explicit null skips formatting.
     */
    public void v(String tag, String msg, Object... objects) {
        if (level <= LEVEL_VERBOSE) {
            Log.v(tag, objects != null ? String.format(msg, objects) : msg);
        }
    }

    public void d(String tag, String msg, Object... objects) {
        if (level <= LEVEL_DEBUG) {
            Log.d(tag, objects != null ? String.format(msg, objects) : msg);
        }
    }

    @Override
    public void i(String tag, String msg, Object... objects) {
        if (level <= LEVEL_INFO) {
            Log.i(tag, objects != null ? String.format(msg, objects) : msg);
        }
    }

    @Override
    public void w(String tag, String msg, Object... objects) {
        if (level <= LEVEL_WARNING) {
            Log.w(tag, objects != null ? String.format(msg, objects) : msg);
        }
    }

    @Override
    public void e(String tag, String msg, Object... objects) {
        if (level <= LEVEL_ERROR) {
            Log.e(tag, objects != null ? String.format(msg, objects) : msg);
        }
    }

    /**
     * This method checks no level, so it writes even at LEVEL_NONE; a null format with null
     * arguments becomes an empty string before the stack trace is appended.
     */
    @Override
    public void printErrStackTrace(String tag, Throwable tr, String format, Object... objects) {
        String log = format;
        if (objects != null) {
            log = String.format(format, objects);
        }
        if (log == null) {
            log = "";
        }
        Log.e(tag, log + "  " + Log.getStackTraceString(tr));
    }

    /**
     * Two-argument calls pick these static overloads over the varargs instance methods, since Java
     * tries non-varargs matches first.
     */
    public static void v(String tag, String msg) {
        if (level <= LEVEL_VERBOSE) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (level <= LEVEL_DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (level <= LEVEL_INFO) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (level <= LEVEL_WARNING) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (level <= LEVEL_ERROR) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Exception e) {
        if (level <= LEVEL_ERROR) {
            Log.e(tag, msg, e);
        }
    }

    /**
     * Writes to standard error through Throwable rather than to logcat, but is gated at the same
     * level as e.
     */
    public static void printStackTrace(Throwable tr) {
        if (level <= LEVEL_ERROR) {
            tr.printStackTrace();
        }
    }
}
