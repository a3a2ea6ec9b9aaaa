/*
 * Process-wide logger that routes debug and error messages to a pluggable LogPrinter, by default
 * Android's Log tagged with the simple class name. Calls are dropped when logging is disabled or
 * no printer is set.
 */
package unnamed;

import android.util.Log;

public class Logger3 {
    public interface LogPrinter {
        String getTag();

        void printDebug(String tag, String msg, Throwable tr);

        void printError(String tag, String msg, Throwable tr);
    }

    private volatile static Logger3 instance;
    private boolean enabled = true;
    /**
     * Default printer; getTag is asked for the tag on every call, so a printer decides both the
     * tag and the output.
     */
    private LogPrinter printer = new LogPrinter() {
        @Override
        public String getTag() {
            return Logger3.class.getSimpleName();
        }

        @Override
        public void printDebug(String tag, String msg, Throwable tr) {
            Log.d(tag, msg, tr);
        }

        @Override
        public void printError(String tag, String msg, Throwable tr) {
            Log.e(tag, msg, tr);
        }
    };

    public static Logger3 getInstance() {
        if (instance == null) {
            synchronized (Logger3.class) {
                instance = new Logger3();
            }
        }
        return instance;
    }

    private Logger3() {
    }

    public void debug(String msg, Throwable tr) {
        if (this.enabled && this.printer != null) {
            this.printer.printDebug(this.printer.getTag(), msg, tr);
        }
    }

    public void error(String msg, Throwable tr) {
        if (this.enabled && this.printer != null) {
            this.printer.printError(this.printer.getTag(), msg, tr);
        }
    }
}
