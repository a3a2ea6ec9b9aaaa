package com.evtanix.performancemonitor;

/**
 * One record of a monitor, written by InfoWriter as a JSON line (after flushString's header) into
 * ROOT_PATH + filepath / filename. monitorType tells the monitor (1 leak, 2 block, 3 ANR,
 * 4 exception, 5 native exception, 6 data).
 */
public abstract class MonitorInfo {
    private final transient int monitorType;
    private final transient String filepath;
    private final transient String filename;

    protected MonitorInfo(int monitorType, String filepath, String filename) {
        this.monitorType = monitorType;
        this.filepath = filepath;
        this.filename = filename;
    }

    public int getMonitorType() {
        return monitorType;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getFilename() {
        return filename;
    }

    /** The header written before the record: the app and device information. */
    public String flushString() {
        return CommonInfo.getPackageName() + "|" + CommonInfo.getVersionName() + "|" + CommonInfo.getPhoneModel()
                + "|" + CommonInfo.getApiLevel() + "|" + CommonInfo.getUserID() + "\r\n";
    }
}
