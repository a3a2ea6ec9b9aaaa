package com.evtanix.performancemonitor.anr;

/**
 * The ANR monitor's place: its records are kept in DIR_PATH under CommonInfo.ROOT_PATH.
 */
public class AnrMonitor {
    public static final String DIR_PATH = "/anr";
    public static final String FILE_NAME = "anr.txt";
}
