/*
 * Stand-in for AMap's com.amap.api.maps.model.Polyline (3D map SDK, not runnable under
 * Robolectric). The project only names the type; nothing adds a polyline.
 */
package com.amap.api.maps.model;

public final class Polyline {
    private Polyline() {
    }
}
