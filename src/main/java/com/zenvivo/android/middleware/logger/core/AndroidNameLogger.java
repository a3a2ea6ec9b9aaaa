/*
 * Sends messages that NamedLoggerAdapter has already level-filtered and formatted to one of two
 * outputs chosen in the constructor. On Android that is Logcat; otherwise it is the JVM's standard
 * streams, with a timestamp. Both outputs are inner classes, so they use the outer logger's name
 * as the Logcat tag or line prefix.
 */
package com.zenvivo.android.middleware.logger.core;

import android.annotation.SuppressLint;
import android.util.Log;

import com.zenvivo.android.middleware.logger.event.Level;

import java.io.PrintStream;
import java.text.SimpleDateFormat;

import unnamed.AndroidPlatform;
import unnamed.FormattedMessage;
import unnamed.LogOutput;

/**
 * 安卓 logger 实现类
 */
public class AndroidNameLogger extends NamedLoggerAdapter {
    private static final long serialVersionUID = 1522714215594792011L;
    /**
     * Chosen once in the constructor; every log call of this logger goes to the same output for
     * its lifetime.
     */
    private LogOutput delegate;

    public AndroidNameLogger(String name) {
        super(name);
        if (AndroidPlatform.isAndroid()) {
            delegate = new LogcatOutput();
        } else {
            delegate = new StreamOutput();
        }
    }

    @Override
    protected void log(Level level, String fqcn, FormattedMessage message) {
        delegate.log(level, fqcn, message);
    }

    class LogcatOutput implements LogOutput {
        private LogcatOutput() {
        }

        @Override
        public void log(Level level, String fqcn, FormattedMessage message) {
            // Each level maps to the matching Log method, with the logger name as tag and the
            // throwable, if any, attached; VERBOSE and any other level fall through to Log.v.
            switch (level) {
                case DEBUG:
                    Log.d(getName(), format(fqcn, message), message.getThrowable());
                    break;
                case INFO:
                    Log.i(getName(), format(fqcn, message), message.getThrowable());
                    break;
                case WARN:
                    Log.w(getName(), format(fqcn, message), message.getThrowable());
                    break;
                case ERROR:
                    Log.e(getName(), format(fqcn, message), message.getThrowable());
                    break;
                default:
                    Log.v(getName(), format(fqcn, message), message.getThrowable());
                    break;
            }
        }

        /**
         * Prefixes the caller's class name: fqcn "a.B" and message "done" give "a.B => done".
         */
        public String format(String fqcn, FormattedMessage message) {
            return fqcn + " => " + message.getMessage();
        }
    }

    class StreamOutput implements LogOutput {

        /**
         * SimpleDateFormat is not thread-safe, which is why write is synchronized on this output.
         */
        @SuppressLint("SimpleDateFormat")
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");

        private StreamOutput() {
        }

        @Override
        public void log(Level level, String fqcn, FormattedMessage message) {
            // Only ERROR goes to stderr; every other level, WARN included, goes to stdout.
            if (level == Level.ERROR) {
                write(System.err, level, fqcn, message);
            } else {
                write(System.out, level, fqcn, message);
            }
        }

        public synchronized void write(PrintStream stream, Level level, String fqcn, FormattedMessage message) {
            // Prints one line of timestamp, bracketed level, logger name, caller class and
            // message, then the stack trace on the same stream so both stay together.
            stream.println(dateFormat.format(System.currentTimeMillis()) + " [" + level.toString() + "] "
                    + getName() + ": " + fqcn + " => " + message.getMessage());
            if (message.getThrowable() != null) {
                message.getThrowable().printStackTrace(stream);
            }
        }
    }
}
