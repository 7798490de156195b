/*
 * Stand-in for AMap's com.amap.api.maps.model.LatLng (3D map SDK, not runnable under Robolectric):
 * a GCJ-02 coordinate.
 */
package com.amap.api.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "LatLng(" + latitude + ", " + longitude + ")";
    }
}
