/*
 * Holds the fields of one ANR record, each filled through its setter. Because the constructor
 * fixes the type and place, every instance is filed the same way.
 */
package com.evtanix.performancemonitor.anr;

import com.evtanix.performancemonitor.MonitorInfo;

/**
 * One ANR: when, the main thread's stack, memory, network and page (CBAS) information.
 */
public class AnrInfo extends MonitorInfo {
    private String networkType;
    private String cbasInfo;
    private long freeMemory;
    private long totalMemory;
    private String happenTime;
    private String mainStack;

    /**
     * Type 3 is the ANR entry of MonitorInfo's type list, and the record goes to AnrMonitor's
     * folder and file.
     */
    public AnrInfo() {
        super(3, AnrMonitor.DIR_PATH, AnrMonitor.FILE_NAME);
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setCbasInfo(String cbasInfo) {
        this.cbasInfo = cbasInfo;
    }

    public void setFreeMemory(long freeMemory) {
        this.freeMemory = freeMemory;
    }

    public void setTotalMemory(long totalMemory) {
        this.totalMemory = totalMemory;
    }

    public void setHappenTime(String happenTime) {
        this.happenTime = happenTime;
    }

    public void setMainStack(String mainStack) {
        this.mainStack = mainStack;
    }
}
