package unnamed;

import android.util.Log;

/**
 * Log entry point of the patch module: messages go to the sink that is set (HexinPatch sets a
 * HexinLog with the chosen level), or straight to Logcat while none is set.
 */
public class LogRegistry {

    /**
     * Receives the messages; msg is a format for objects.
     */
    public interface Sink {
        void i(String tag, String msg, Object... objects);

        void w(String tag, String msg, Object... objects);

        void e(String tag, String msg, Object... objects);

        void printErrStackTrace(String tag, Throwable tr, String format, Object... objects);
    }

    /**
     * A sink a logging class provides.
     */
    public interface Logger extends Sink {
    }

    private static volatile Sink sink;

    public static Sink getSink() {
        return sink;
    }

    public static void setSink(Sink newSink) {
        sink = newSink;
    }

    public static void info(String tag, String msg, Object... objects) {
        Sink current = sink;
        if (current != null) {
            current.i(tag, msg, objects);
        } else {
            Log.i(tag, format(msg, objects));
        }
    }

    public static void warn(String tag, String msg, Object... objects) {
        Sink current = sink;
        if (current != null) {
            current.w(tag, msg, objects);
        } else {
            Log.w(tag, format(msg, objects));
        }
    }

    public static void error(String tag, String msg, Object... objects) {
        Sink current = sink;
        if (current != null) {
            current.e(tag, msg, objects);
        } else {
            Log.e(tag, format(msg, objects));
        }
    }

    private static String format(String msg, Object... objects) {
        return objects == null || objects.length == 0 ? msg : String.format(msg, objects);
    }
}
