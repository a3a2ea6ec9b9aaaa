/*
 * Stand-in for the Baidu location SDK (com.baidu.location, not served): no location service on this
 * host; a started client reports no location (TypeServerError).
 */
package com.baidu.location;

public class LocationClientOption {
    /** b(boolean): whether to open GPS; a(String): coordinate type; b(String): product name. */
    public boolean openGps;
    public String coorType;
    public String prodName;

    public void b(boolean openGps) {
        this.openGps = openGps;
    }

    public void a(String coorType) {
        this.coorType = coorType;
    }

    public void b(String prodName) {
        this.prodName = prodName;
    }
}
