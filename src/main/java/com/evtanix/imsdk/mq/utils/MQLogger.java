/*
 * Keeps a single process-wide logger that forwards debug, info, warn and error messages to a
 * replaceable listener. The default listener writes to Android's Log under the tag "MQLogger".
 * Each of the four forwarding methods first checks the debug flag and the listener, and drops the
 * message when the flag is false or the listener is null, so turning debug off silences errors as
 * well as debug output. The tag sent with each message comes from the current listener's getTag,
 * never from the caller.
 */
package com.evtanix.imsdk.mq.utils;

import android.util.Log;

/**
 * 日志输出
 * */
public class MQLogger {

    /**
     * 单例实现
     * */
    private volatile static MQLogger ourInstance;
    /**
     * Double-checked locking. The volatile field lets the outer check skip the lock once the
     * instance exists, and the inner check stops two threads that both saw null from each building
     * a logger.
     */
    public static MQLogger get() {
        if (null == ourInstance) {
            synchronized (MQLogger.class) {
                if (null == ourInstance) {
                    ourInstance = new MQLogger();
                }
            }
        }
        return ourInstance;
    }

    /**
     * 调试日志标记
     * */
    private boolean debug = true;
    /**
     * The flag starts true, so logging stays on until it is set to false. It gates all four
     * levels, not only debug.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }
    public boolean isDebug() {
        return debug;
    }

    private MQLogger() {

    }

    /**
     * 日志输出
     * */
    private OnApkLoggerListener loggerListener = new OnApkLoggerListener() {

        @Override
        public String getTag() {
            // Every message sent through the default listener carries the class's simple name,
            // "MQLogger", as its tag.
            return MQLogger.class.getSimpleName();
        }

        @Override
        public void debug(String tag, String message, Throwable throwable) {
            Log.d(tag, message, throwable);
        }

        @Override
        public void error(String tag, String message, Throwable throwable) {
            Log.e(tag, message, throwable);
        }

        @Override
        public void info(String tag, String message, Throwable throwable) {
            Log.i(tag, message, throwable);
        }

        @Override
        public void warn(String tag, String message, Throwable throwable) {
            Log.w(tag, message, throwable);
        }
    };
    /**
     * Passing null turns every log call into a no-op, because each method returns early on a null
     * listener; the default Log-based listener is not put back.
     */
    public void setLoggerListener(OnApkLoggerListener loggerListener) {
        this.loggerListener = loggerListener;
    }

    //Debug
    public void debug(String message, Throwable throwable) {
        if (!debug || loggerListener == null) return;
        loggerListener.debug(loggerListener.getTag(), message, throwable);
    }

    //Error
    public void error(String message, Throwable throwable) {
        if (!debug || loggerListener == null) return;
        loggerListener.error(loggerListener.getTag(), message, throwable);
    }

    //Info
    public void info(String message, Throwable throwable) {
        if (!debug || loggerListener == null) return;
        loggerListener.info(loggerListener.getTag(), message, throwable);
    }

    //Warn
    public void warn(String message, Throwable throwable) {
        if (!debug || loggerListener == null) return;
        loggerListener.warn(loggerListener.getTag(), message, throwable);
    }

    public interface OnApkLoggerListener {
        String getTag();
        void debug(String tag, String message, Throwable throwable);
        void info(String tag, String message, Throwable throwable);
        void warn(String tag, String message, Throwable throwable);
        void error(String tag, String message, Throwable throwable);
    }

}
