/*
 * Stand-in for the Apexsoft device-info SDK (com.apexsoft.deviceinfo, not served; it reads device
 * data for one broker counter through native code): no data is available, so the result is empty.
 */
package com.apexsoft.deviceinfo.library;

public class DeviceResult {
    private final String result;
    private final int code;
    private final String rsaVersion;

    public DeviceResult(String result, int code, String rsaVersion) {
        this.result = result;
        this.code = code;
        this.rsaVersion = rsaVersion;
    }

    public String getResult() {
        return result;
    }

    public int getCode() {
        return code;
    }

    public String getRsaVersion() {
        return rsaVersion;
    }
}
