/*
 * Turns ANR and native-crash signals into saved monitor records. result and crashResult each read
 * a dump file, put a type header in front of its text, and save it as an AnrInfo or ExceptionInfo
 * through InfoWriter, then delete the file. anrStart and nativeStart each submit stored stack
 * traces through SubmitHistoryInfo at most once per process. nativeStart first saves any dump
 * files left in a directory, on a background thread. isMainProcess checks whether the caller runs
 * in the app's main process by looking up its pid.
 */
package com.evtanix.plat.anr;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.evtanix.performancemonitor.CommonInfo;
import com.evtanix.performancemonitor.InfoWriter;
import com.evtanix.performancemonitor.PMLog;
import com.evtanix.performancemonitor.PerformanceMonitor;
import com.evtanix.performancemonitor.SubmitHistoryInfo;
import com.evtanix.performancemonitor.anr.AnrInfo;
import com.evtanix.performancemonitor.anr.AnrMonitor;
import com.evtanix.performancemonitor.exceptionmonitor.ExceptionInfo;
import com.evtanix.performancemonitor.exceptionmonitor.ExceptionMonitor;
import com.evtanix.performancemonitor.securitymode.SecurityUtil;
import com.evtanix.performancemonitor.utils.MonitorUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class ThsAllHandler {
    public static final String TAG = "ths_sign_info";
    /**
     * Static latches that are set under the class lock and never cleared, so each kind of
     * submission runs at most once per process; anrStart and nativeStart share that lock.
     */
    private static boolean hasSubmitAnrStack = false;
    private static boolean hasSubmitNativeStack = false;

    public synchronized static void anrStart() {
        if (!hasSubmitAnrStack) {
            hasSubmitAnrStack = true;
            SubmitHistoryInfo.submitStackTraces(AnrMonitor.DIR_PATH);
        }
    }

    /**
     * The file check comes before the latch, so a call that finds a missing or empty directory
     * leaves a later call free to submit. The thread lists the directory again when it runs,
     * outside the class lock.
     */
    public synchronized static void nativeStart(final String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File[] files = getNativeFiles(path);
        if (files == null) {
            return;
        }

        if (!hasSubmitNativeStack) {
            hasSubmitNativeStack = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendNativeErrorFile(path);
                }
            }).start();
        }
    }

    /**
     * The stored main stack is a header line followed by the file text; for anrType 2 with no file
     * on disk it is just "AnrType:2\n". Unlike crashResult, deletion depends only on the file
     * having existed.
     */
    public static void result(int anrType, String filePath) {
        PMLog.i(TAG, "ThsANRHandler:" + anrType + ",filePath:" + filePath);
        AnrInfo anrInfo = new AnrInfo();
        anrInfo.setNetworkType(PerformanceMonitor.getPMContext().provideNetworkType());
        anrInfo.setCbasInfo(PerformanceMonitor.getPMContext().provideCBASInfo());
        anrInfo.setFreeMemory(MonitorUtil.getFreeMemory());
        anrInfo.setTotalMemory(CommonInfo.TOTLE_MEMORY);
        anrInfo.setHappenTime(MonitorUtil.getTimeString());
        File file = new File(filePath);
        boolean flag = file.exists();
        PMLog.i(TAG, "file:" + file.exists());

        String mainStack = "AnrType:" + anrType + LINE;
        if (flag) {
            mainStack += SecurityUtil.readFile(filePath, true);
        }
        anrInfo.setMainStack(mainStack);
        InfoWriter.saveInfo(anrInfo);

        if (flag) {
            boolean delResult = file.delete();
            PMLog.i(TAG, "delResult:" + delResult);
        }
    }

    /**
     * Stores the Java stack of the crashed thread and the native dump as one record of type
     * crashType. For thread "main" and nativeType 6 the text is the thread-name line, the Java
     * header and the main thread's frames, then "Native Crash Stack Trace :\nnativeType:6\n", the
     * file text and STACK_SEPARATOR. The dump is deleted only when it existed and saving
     * succeeded.
     */
    public static void crashResult(int nativeType, String filePath, int threadId,
                                   String threadName, String crashType) {
        PMLog.i(TAG, "crashResult :" + nativeType + ",filePath :" + filePath + ",threadId :"
                + threadId + ",threadName :" + threadName + ",crashType :" + crashType);
        StringBuilder sb = new StringBuilder();
        sb.append(CRASH_THREAD_STR)
                .append(threadName)
                .append(LINE);
        sb.append(JAVA_CRASH_STR);
        StringBuilder stackTraceMain = new StringBuilder();
        StackTraceElement[] stackMain = Looper.getMainLooper().getThread().getStackTrace();
        for (StackTraceElement ste : stackMain) {
            stackTraceMain.append(ste.toString())
                    .append(LINE);
        }
        // Any name other than "main" is matched against every live thread. Each thread with that
        // name adds its frames plus a blank line, and no match leaves the Java section empty.
        if (MAINTHREAD_NAME.equals(threadName)) {
            sb.append(stackTraceMain);
        } else {
            Iterator<Thread> iterator = Thread.getAllStackTraces().keySet().iterator();
            while (iterator.hasNext()) {
                Thread t = iterator.next();
                if (t.getName().equals(threadName)) {
                    StringBuilder stackTrace = new StringBuilder();
                    StackTraceElement[] threadStackArr = t.getStackTrace();
                    for (StackTraceElement ste : threadStackArr) {
                        stackTrace.append(ste.toString()).append(LINE);
                    }
                    sb.append(stackTrace)
                            .append(LINE);
                }
            }
        }
        PMLog.i(TAG, "crashResult get java stack");

        File file = new File(filePath);
        boolean flag = file.exists();
        PMLog.i(TAG, "native file exists:" + flag);

        String nativeStack = "nativeType:" + nativeType + LINE;
        if (flag) {
            nativeStack += SecurityUtil.readFile(filePath, true);
        }
        boolean resultSave = saveNativeException(sb.append(NATIVE_CRASH_STR)
                .append(nativeStack)
                .append(STACK_SEPARATOR)
                .toString(), crashType);
        PMLog.i(TAG, "native file resultSave:" + resultSave);
        if (flag && resultSave) {
            boolean delResult = file.delete();
            PMLog.i(TAG, "native file delResult:" + delResult);
        }
    }

    /**
     * Each non-empty file becomes its own NORMAL_CRASH_TYPE record and is deleted only after a
     * successful save. Failed and zero-length files stay on disk. The history submission runs
     * whether or not anything was saved.
     */
    private static void sendNativeErrorFile(final String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        File[] files = getNativeFiles(path);
        if (files == null) {
            return;
        }

        for (final File child : files) {
            if (child != null && child.length() != 0) {
                boolean result = saveNativeException(SecurityUtil.readFile(child.getPath(),
                        true), NORMAL_CRASH_TYPE);
                PMLog.i(TAG, "saveNativeException result:" + result);
                if (result) {
                    boolean resultDel = child.delete();
                    PMLog.i(TAG, "childDelResult result:" + resultDel);
                }
            }
        }
        SubmitHistoryInfo.submitStackTraces(ExceptionMonitor.DIR_PATH);
    }

    /**
     * listFiles gives null for a path that is not a readable directory. An empty directory is also
     * mapped to null, so callers need only one check.
     */
    private static File[] getNativeFiles(String path) {
        File file_path = new File(path);
        File[] files = file_path.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        return files;
    }

    /**
     * The boolean from InfoWriter.save decides whether callers delete the source file.
     */
    private static boolean saveNativeException(String nativeError, String errorType) {
        ExceptionInfo exceptionInfo = new ExceptionInfo();
        exceptionInfo.setExceptionStack(nativeError);
        exceptionInfo.setExceptionQualifier(MonitorUtil.getQualifier());
        exceptionInfo.setCbasInfo(PerformanceMonitor.getPMContext().provideCBASInfo());
        exceptionInfo.setExceptionTime(MonitorUtil.getTimeString());
        exceptionInfo.setExceptionType(errorType);
        exceptionInfo.setNetworkType(PerformanceMonitor.getPMContext().provideNetworkType());
        return InfoWriter.save(exceptionInfo);
    }

    /**
     * A null context gives false. A pid missing from the running-process list also gives false,
     * because the lookup then returns null and cannot equal the package name.
     */
    public static boolean isMainProcess(Context context) {
        if (context == null) {
            return false;
        }
        String packageName = context.getPackageName();
        String processName = obtainProcessName(context);
        return isMainProcess(packageName, processName);
    }

    private static boolean isMainProcess(String packageName, String processName) {
        return TextUtils.equals(packageName, processName);
    }

    private static String obtainProcessName(Context context) {
        if (context == null) {
            return null;
        }

        return queryProcessName(context, Process.myPid());
    }

    /**
     * Returns the name of the first entry with the given pid, or null when the service, the list
     * or a match is absent.
     */
    private static String queryProcessName(Context context, int targetPid) {
        ActivityManager am = (ActivityManager) (context.getSystemService(Context.ACTIVITY_SERVICE));
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
            if (runningAppProcesses != null && !runningAppProcesses.isEmpty()) {
                for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
                    if (processInfo != null && processInfo.pid == targetPid) {
                        return processInfo.processName;
                    }
                }
            }
        }

        return null;
    }

    private static final String STACK_SEPARATOR = "SEPARATOR_OF_STACKTRACE\n";
    private static final String LINE = "\n";
    private static final String NATIVE_CRASH_STR = "Native Crash Stack Trace :\n";
    private static final String CRASH_THREAD_STR = "Crash Thread Name is :";
    private static final String JAVA_CRASH_STR = "Java Crash Stack Trace :\n";
    private static final String MAINTHREAD_NAME = "main";

    private static final String NORMAL_CRASH_TYPE = "0--0--NONE_ERROR";
}
