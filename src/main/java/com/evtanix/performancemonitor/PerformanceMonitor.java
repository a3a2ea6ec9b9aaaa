package com.evtanix.performancemonitor;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's crash and performance monitor, started first in HexinApplication.onCreate. With the
 * exception switch on, an uncaught exception is written with the app's page and network information
 * to files/performancemonitor/exception.log before the previous handler runs. The leak, block, ANR,
 * native, battery and data monitors are not part of this build: their switches are kept and not
 * acted on.
 */
public class PerformanceMonitor {

    private static final String TAG = "PerformanceMonitor";
    private static EntryParameter sParameter;

    private PerformanceMonitor() {
    }

    public static void start(EntryParameter parameter) {
        sParameter = parameter;
        if (parameter == null || parameter.getContext() == null) {
            return;
        }
        PerformanceMonitorContext pmContext = parameter.getMpmContext();
        if (pmContext != null) {
            pmContext.initUserInfo();
        }
        if (parameter.isExceptionSwitch()) {
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    StringWriter stack = new StringWriter();
                    throwable.printStackTrace(new PrintWriter(stack));
                    PerformanceMonitorContext ctx = getPMContext();
                    String info = ctx != null ? " cbas=" + ctx.provideCBASInfo() + " net=" + ctx.provideNetworkType() : "";
                    log("exception in " + thread.getName() + info + "\n" + stack);
                    if (previous != null) {
                        previous.uncaughtException(thread, throwable);
                    }
                }
            });
        }
    }

    public static PerformanceMonitorContext getPMContext() {
        return sParameter != null ? sParameter.getMpmContext() : null;
    }

    static Context getContext() {
        return sParameter != null ? sParameter.getContext() : null;
    }

    static void log(String message) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        File dir = new File(context.getFilesDir(), "performancemonitor");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(new File(dir, "exception.log"), true)) {
            writer.write(time + " " + message + "\n");
        } catch (Exception e) {
            Log.e(TAG, "log failed", e);
        }
    }
}
