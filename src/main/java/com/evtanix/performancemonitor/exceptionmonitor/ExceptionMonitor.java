package com.evtanix.performancemonitor.exceptionmonitor;

/**
 * The exception monitor's place: its records are kept in DIR_PATH under CommonInfo.ROOT_PATH.
 */
public class ExceptionMonitor {
    public static final String DIR_PATH = "/exception";
    public static final String FILE_NAME = "exception.txt";
}
