/*
 * Stand-in for AMap's com.amap.api.location.AMapLocation (location SDK: needs a native library and
 * AMap's servers): a platform fix as the stand-in AMapLocationClient reports it, in WGS-84, with
 * no address.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public static final int LOCATION_TYPE_GPS = 1;

    private final int locationType;

    AMapLocation(Location location, int locationType) {
        super(location);
        this.locationType = locationType;
    }

    /** 0: the fix is good. */
    public int getErrorCode() {
        return 0;
    }

    public int getLocationType() {
        return locationType;
    }

    public String getCoordType() {
        return "WGS84";
    }

    public String getCity() {
        return null;
    }

    public String getAddress() {
        return null;
    }
}
