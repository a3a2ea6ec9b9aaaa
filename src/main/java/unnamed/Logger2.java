/*
 * Singleton that forwards log text and an optional throwable to a printer, gated by the enabled
 * flag.
 */
package unnamed;

import android.util.Log;

public class Logger2 {

    private static volatile Logger2 instance = null;

    public static Logger2 getInstance() {
        if (instance == null) {
            synchronized (Logger2.class) {
                instance = new Logger2();
            }
        }
        return instance;
    }

    private boolean enabled = true;
    /**
     * The default printer writes at debug level through android.util.Log, using the simple class
     * name Logger2 as its tag.
     */
    private LogPrinter printer = new LogPrinter() {
        @Override
        public String getTag() {
            return Logger2.class.getSimpleName();
        }

        @Override
        public void printLog(String tag, String msg, Throwable e) {
            Log.d(tag, msg, e);
        }
    };

    private Logger2() {
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void log(String content, Throwable e) {
        // Nothing is printed while logging is disabled or when no printer is set.
        if (enabled && printer != null) {
            printer.printLog(printer.getTag(), content, e);
        }
    }

    public interface LogPrinter {
        String getTag();
        void printLog(String tag, String msg, Throwable e);
    }
}
