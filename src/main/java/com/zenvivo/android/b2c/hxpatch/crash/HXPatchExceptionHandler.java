/*
 * Records uncaught exceptions and applies two levels of crash protection, driven by how many crash
 * times were stored in the last 24 hours. getInstance creates one shared instance. The app calls
 * setCrashProtect(true), optionally setProtectLevel and setCrashLoadingInfo, and then init, which
 * installs the instance as the default uncaught-exception handler, uploads recent patch log lines
 * and runs the second level. On each crash, uncaughtException stores the time in a comma-separated
 * preference, logs and reports the stack trace, and runs the first level, which cleans patches; it
 * then passes the exception on to the earlier handler. stopCrashProtect switches everything off
 * and clears the stored times and the log.
 */
package com.zenvivo.android.b2c.hxpatch.crash;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.zenvivo.android.b2c.hxpatch.HexinPatch;
import com.zenvivo.android.b2c.hxpatch.log.HexinLog;
import com.zenvivo.android.b2c.hxpatch.server.HxPatchClientAPI;
import com.zenvivo.android.b2c.hxpatch.util.FileUtils;
import com.zenvivo.android.b2c.hxpatch.util.PatchSPUtils;
import com.zenvivo.android.b2c.hxpatch.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 系统崩溃捕获类
 *
 */
public class HXPatchExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Captured when the single instance is constructed; every uncaught exception is passed on to
     * it, whether or not protection ran.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Set only by init; while it is null, uncaughtException does none of its own work.
     */
    private Context context;

    /**
     * Package-private so that CrashTipsActivity can read these two fields; they are set by
     * setCrashLoadingInfo and cleared by stopCrashProtect.
     */
    Drawable loadingDrawable;
    String loadingContent;

    /**
     * Preference key whose value is a comma-separated list of crash times in epoch milliseconds.
     */
    private static final String ERROR_LIST_TIME = "error_list_time";

    /**
     * Code passed to both saveLog and sendFeedback for crash reports.
     */
    private static final String ERROR_CODE = "99";


    private static HXPatchExceptionHandler mExceptionHandler;

    private HXPatchExceptionHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Defaults to false, so init and uncaughtException do nothing of their own until
     * setCrashProtect(true) is called.
     */
    private boolean crashProtectSwitch = false;


    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (t != null && e != null && crashProtectSwitch) {
            //如果没有context不做处理，因为无法保存数据和触发逻辑
            if (context != null) {
                String currentProcess = Utils.getCurProcess(context);

                //如果现在处在自己的进程或是无法判定进程
                if (context.getPackageName().equals(currentProcess) || currentProcess == null) {
                    saveCrashTime();
                }

                String stackTraceString = Log.getStackTraceString(e);
                // uploadPatchLog splits the patch log on the same \r\n sequence, so these pairs
                // are replaced with underscores.
                stackTraceString = stackTraceString.replaceAll("\r\n", "_");

                HexinPatch.getInstance().saveLog(ERROR_CODE, stackTraceString);

                HxPatchClientAPI.getInstance().sendFeedback(ERROR_CODE, ERROR_CODE, "time:" + System.currentTimeMillis() + "-" + stackTraceString);

                // Runs after saveCrashTime, so whenever the current crash's time was stored, it
                // counts toward the 24-hour check.
                doCrashProtectFirstLevel();//崩溃保护
            }

        }


        //交给默认的异常处理
        defaultHandler.uncaughtException(t, e);
    }

    private static final String TAG = "HXPatchException";

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private static final long TIME_24_HOUR = 86400000L;

    /**
     * 第一层防崩溃逻辑采用删除Patch机制
     */
    private void doCrashProtectFirstLevel() {
        HexinLog.d(TAG, "doCrashProtectFirstLevel");

        //先判断是否为主进程，不是主进程直接返回
        boolean inMainProcess = HexinPatch.isInMainProcess(context);
        if (!inMainProcess) {
            return;
        }

        // With the default protectLevel of 1, any crash within the last 24 hours is enough to log
        // the event, report it and clean the patches.
        if (get24HourErrorCount() >= 1) {//如果24小时内有崩溃，清空patch,静默修复
            //记录Patch奔溃保护日志
            if (protectLevel >= 1) {
                HexinPatch.getInstance().saveLog("100", "doCrashProtectFirstLevel");
                HxPatchClientAPI.getInstance().sendFeedback("100", "100", "doCrashProtectFirstLevel");
                HexinPatch.getInstance().cleanPatch();
                return;
            }

        }

    }


    private void saveCrashTime() {
        // Each crash appends its time, so the list grows until stopCrashProtect empties it.
        // Entries older than 24 hours stay in the string but are ignored by get24HourErrorCount.
        String errorString = PatchSPUtils.getStringSPValue(ERROR_LIST_TIME, "");
        if (TextUtils.isEmpty(errorString)) {
            errorString = String.valueOf(System.currentTimeMillis());
        } else {
            errorString += "," + System.currentTimeMillis();
        }
        PatchSPUtils.saveStringSPValue(ERROR_LIST_TIME, errorString);
    }

    private static final int MAX_LOG_UPLOAD_NUM = 5;

    /**
     * 开启崩溃保护，提供给APP调用
     *
     * @param context
     */
    public void init(Context context) {
        HexinLog.d(TAG, "init:" + crashProtectSwitch);
        // Precondition: setCrashProtect(true) must come before init, otherwise nothing is
        // installed and neither level runs.
        if (crashProtectSwitch) {
            try {
                this.context = context;

                //初始化默认的错误捕捉类
                Thread.setDefaultUncaughtExceptionHandler(mExceptionHandler);

                //上传本地修复日志
                uploadPatchLog();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Placed outside the try block, so the second level runs even if installing the
            // handler or starting the upload throws.
            doCrashProtectSecondLevel();//崩溃保护
        }


    }

    /**
     * 启动的时候上传最新的5条修复日志
     */
    private void uploadPatchLog() {
        // Reads and sends the log on its own thread; any error is caught and dropped, so the
        // upload cannot end init.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File patchLogFile = HexinPatch.getInstance().getPatchLogFile();
                    if (patchLogFile.exists()) {
                        String logString = FileUtils.readFileAsString(patchLogFile);

                        if (!TextUtils.isEmpty(logString)) {
                            String[] logArray = logString.split("\r\n");

                            int logLen = logArray.length;

                            // Walks backward from the newest line: with 8 lines, i runs 7 down to
                            // 3, sending five lines; with 3 lines, the i >= 0 bound stops after
                            // indices 2, 1 and 0.
                            for (int i = logLen - 1; i >= logLen - HXPatchExceptionHandler.MAX_LOG_UPLOAD_NUM && i >= 0; i--) {
                                HexinPatch.getInstance().sendFeedback("0", logArray[i]);
                            }
                        }
                    }
                } catch (Throwable e) {

                }

            }
        }).start();
    }


    /**
     * 第二层防崩溃逻辑采用提示页机制
     */
    private void doCrashProtectSecondLevel() {
        HexinLog.d(TAG, "doCrashProtectSecondLevel");
        boolean inMainProcess = HexinPatch.isInMainProcess(context);
        if (!inMainProcess) {
            return;
        }
        // Strictly more than one means at least two crashes in 24 hours; since protectLevel
        // defaults to 1, this level runs only after setProtectLevel(2) or higher.
        boolean gotoTip24Hour = get24HourErrorCount() > 1;
        //24小时内崩溃超过1次，走第二层防奔溃逻辑
        if (gotoTip24Hour && protectLevel >= 2) {
            // The tip page opens first, so it is on screen during the wait in doLoading.
            gotoCrashTipActivity(context);
            //崩溃保护日志
            HexinPatch.getInstance().saveLog("100", "doCrashProtectSecondLevel");
            HxPatchClientAPI.getInstance().sendFeedback("100", "100", "doCrashProtectSecondLevel");

            // doLoading blocks the thread that called init for about 15 seconds.
            doLoading();
        }
    }

    private void doLoading() {

        HexinLog.d(TAG, "doLoading");

        // The single worker only sleeps 15 seconds and returns "over" or "error". Both are
        // non-empty, so the marker file is created either way.
        ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
        List<Future<String>> futureList = new ArrayList<Future<String>>();

        Future<String> submit = singleThreadPool.submit(new Callable<String>() {
            @Override
            public String call() {
                try {

                    HexinLog.d(TAG, "doLoading sleep");
                    Thread.sleep(15 * 1000);
                    HexinLog.d(TAG, "doLoading sleep over");
                    return "over";
                } catch (Exception e) {
                    return "error";
                }
            }

        });

        futureList.add(submit);

        try {
            for (Future<String> f : futureList) {
                if (f != null) {
                    // f.get() blocks until the worker's sleep ends.
                    if (!TextUtils.isEmpty(f.get())) {
                        //创建一个文件表明等待已结束
                        File file = new File(context.getFilesDir(), "crash_loading_over.txt");
                        file.createNewFile();
                        HexinLog.d(TAG, "doLoading create file loading over");
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // If get throws, the file is still created, so CrashTipsActivity does not wait until
            // its 20-second cap.
            try {//创建一个文件表明等待已结束
                File file = new File(context.getFilesDir(), "crash_loading_over.txt");
                file.createNewFile();
                HexinLog.d(TAG, "doLoading create file loading exception over");
            } catch (IOException e1) {
                e.printStackTrace();
            }
            e.printStackTrace();
        } finally {
            // Stops the worker thread whether the wait ended normally or failed.
            singleThreadPool.shutdownNow();
        }
    }

    private void gotoCrashTipActivity(Context baseContext) {
        HexinLog.d(TAG, "go to crash tip");
        Intent intent = new Intent(baseContext, CrashTipsActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that is not
        // an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        baseContext.startActivity(intent);
    }

    //24小时内的崩溃次数
    int get24HourErrorCount() {
        // Example, with now = 90000500 and a stored value of "1000,abc,90000000": 1000 is 89999500
        // ms old, over the limit, and not counted; "abc" fails to parse and stays -1; 90000000 is
        // 500 ms old and counted, giving 1.
        String errorListTime = PatchSPUtils.getStringSPValue(ERROR_LIST_TIME, "");
        int crashTimes = 0;
        if (!TextUtils.isEmpty(errorListTime)) {
            long currentTimeMillis = System.currentTimeMillis();
            String[] split = errorListTime.split(",");
            if (split.length > 0) {
                for (String timeString : split) {
                    // The -1 default, together with the time > 0 test, skips entries that fail to
                    // parse and non-positive values.
                    long time = -1;
                    try {
                        time = Long.parseLong(timeString);
                    } catch (Exception e) {

                    }
                    if (time > 0 && currentTimeMillis - time < TIME_24_HOUR) {
                        crashTimes++;
                    }
                }
            }
        }
        HexinLog.d(TAG, "get24HourErrorCount:" + crashTimes);
        return crashTimes;
    }


    public void setCrashProtect(boolean crashProtectSwitch) {
        this.crashProtectSwitch = crashProtectSwitch;
    }

    public static HXPatchExceptionHandler getInstance() {
        // Created lazily on the first call; the constructor captures whatever default handler is
        // installed at that moment as the one to chain to.
        if (mExceptionHandler == null) {
            mExceptionHandler = new HXPatchExceptionHandler();
        }
        return mExceptionHandler;
    }

    public void stopCrashProtect() {
        HexinLog.d(TAG, "stopCrashProtect");
        // In-memory state is reset at once, while the stored crash times and the log are cleared
        // on a background thread.
        setCrashProtect(false);
        loadingDrawable = null;
        loadingContent = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                PatchSPUtils.saveStringSPValue(ERROR_LIST_TIME, "");
                HexinPatch.getInstance().clearLog();
            }
        }).start();

    }

    public void setCrashLoadingInfo(Drawable loadingDrawable, String loadingContent) {
        this.loadingDrawable = loadingDrawable;
        this.loadingContent = loadingContent;
    }

    /**
     * Level 1 enables only the patch-cleaning first level; level 2 or higher also enables the tip
     * page and wait of the second level.
     */
    private int protectLevel = 1;

    public void setProtectLevel(int protectLevel) {
        this.protectLevel = protectLevel;
    }

}
