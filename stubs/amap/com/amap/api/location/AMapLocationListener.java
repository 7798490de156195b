/*
 * Stand-in for AMap's com.amap.api.location.AMapLocationListener (location SDK: needs a native
 * library and AMap's servers).
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
