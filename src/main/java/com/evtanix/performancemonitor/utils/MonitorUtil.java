package com.evtanix.performancemonitor.utils;

import android.os.Build;

import com.evtanix.performancemonitor.CommonInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Memory, time and record-qualifier helpers of the monitors.
 */
public class MonitorUtil {

    /** Free memory of this VM in bytes. */
    public static long getFreeMemory() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory();
    }

    public static String getTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    /** Tells records apart: version, device model and the time in milliseconds. */
    public static String getQualifier() {
        return CommonInfo.getVersionName() + "_" + Build.MODEL + "_" + System.currentTimeMillis();
    }

    /** Number of processor cores available to this VM. */
    public static int getNumCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** Total memory of the device in kB (MemTotal of /proc/meminfo); 0 when it cannot be read. */
    public static long getTotleMemory() {
        try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    return Long.parseLong(line.replaceAll("[^0-9]", ""));
                }
            }
        } catch (java.io.IOException | NumberFormatException e) {
            return 0;
        }
        return 0;
    }
}
