// Stand-in for com.amap.api.location.AMapLocation (AMap location SDK): the answer of
// AMapLocationClient, with the members the app reads.
package com.amap.api.location;

public class AMapLocation {
    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_CONNECTION = 4;

    String city = "", district = "";
    int errorCode = LOCATION_SUCCESS;

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
