/*
 * Holds the fields of one exception record, each filled through its setter, and files every
 * instance in the exception monitor's place.
 */
package com.evtanix.performancemonitor.exceptionmonitor;

import com.evtanix.performancemonitor.MonitorInfo;

/**
 * One (native) exception: its stack, qualifier, type, time, network and page (CBAS) information.
 */
public class ExceptionInfo extends MonitorInfo {
    private String exceptionStack;
    private String exceptionQualifier;
    private String cbasInfo;
    private String exceptionTime;
    private String exceptionType;
    private String networkType;

    /**
     * Type 5 is the native-exception entry of MonitorInfo's type list, and the record goes to
     * ExceptionMonitor's folder and file.
     */
    public ExceptionInfo() {
        super(5, ExceptionMonitor.DIR_PATH, ExceptionMonitor.FILE_NAME);
    }

    public void setExceptionStack(String exceptionStack) {
        this.exceptionStack = exceptionStack;
    }

    public void setExceptionQualifier(String exceptionQualifier) {
        this.exceptionQualifier = exceptionQualifier;
    }

    public void setCbasInfo(String cbasInfo) {
        this.cbasInfo = cbasInfo;
    }

    public void setExceptionTime(String exceptionTime) {
        this.exceptionTime = exceptionTime;
    }

    public void setExceptionType(String exceptionType) {
        this.exceptionType = exceptionType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }
}
