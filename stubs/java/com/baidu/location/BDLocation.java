/*
 * Stand-in for the Baidu location SDK (com.baidu.location, not served): no location service on this
 * host; a started client reports no location (TypeServerError).
 */
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeOffLineLocationFail = 67;
    public static final int TypeOffLineLocationNetworkFail = 68;
    public static final int TypeCacheLocation = 65;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final int locType;
    private final double latitude;
    private final double longitude;

    public BDLocation(int locType, double latitude, double longitude) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** The location type. */
    public int getLocType() {
        return locType;
    }

    /** The longitude. */
    public double getLongitude() {
        return longitude;
    }

    /** The latitude. */
    public double getLatitude() {
        return latitude;
    }
}
