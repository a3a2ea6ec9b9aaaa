package com.zenvivo.android.b2c.hxpatch.reporter;

import android.util.Log;

/**
 * Turns the patch library's load events into numeric event codes for the Reporter that is set
 * (a ResultReporter, which maps them to feedback). Codes: 10 retried patch, 71-81 apply refused,
 * 250-256 load exceptions (with a message), 300-302 file mismatch, 303-309 file missing or info
 * corrupted, 350-358 package check failure, 400-404 loaded (by cost), 450-452 interpret result.
 * Nothing is reported while no Reporter is set.
 */
public class HexinEventReport {

    public interface Reporter {
        void onReport(int event);

        void onReport(int event, String msg);

        void onReport(String msg);
    }

    private static Reporter reporter;

    public static void setReporter(Reporter newReporter) {
        reporter = newReporter;
    }

    private static void report(int event) {
        if (reporter != null) {
            reporter.onReport(event);
        }
    }

    private static void report(int event, String msg) {
        if (reporter != null) {
            reporter.onReport(event, msg);
        }
    }

    /** A patch could not be tried: errorCode is the library's negative refusal code. */
    public static void onTryApplyFail(int errorCode) {
        report(70 + Math.min(11, Math.max(1, -errorCode)));
    }

    public static void onLoaded(long cost) {
        if (cost < 500) {
            report(400);
        } else if (cost < 1000) {
            report(401);
        } else if (cost < 3000) {
            report(402);
        } else if (cost < 5000) {
            report(403);
        } else {
            report(404);
        }
    }

    public static void onReportRetryPatch() {
        report(10);
    }

    public static void onLoadException(Throwable e, int errCode) {
        int code = 250 + Math.min(6, Math.max(0, -errCode));
        report(code, "load exception, code:" + errCode + " ," + Log.getStackTraceString(e));
    }

    public static void onLoadFileMisMatch(int fileType) {
        report(300 + Math.min(2, Math.max(0, fileType)));
    }

    public static void onLoadFileNotFound(int fileType) {
        report(303 + Math.min(5, Math.max(0, fileType)));
    }

    public static void onLoadInfoCorrupted() {
        report(309);
    }

    public static void onLoadPackageCheckFail(int errorCode) {
        report(350 + Math.min(8, Math.max(0, -errorCode)));
    }

    public static void onLoadInterpretReport(int type, Throwable e) {
        report(450 + Math.min(2, Math.max(0, type)),
                e == null ? "interpret type:" + type : Log.getStackTraceString(e));
    }
}
