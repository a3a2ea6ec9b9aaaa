/*
 * Stand-in for the Baidu location SDK (com.baidu.location, not served): no location service on this
 * host; a started client reports no location (TypeServerError).
 */
package com.baidu.location;

public class LocationClientOption {
    public boolean openGps;
    public String coorType;
    public String prodName;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }
}
