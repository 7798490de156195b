/*
 * Stand-in for AMap's com.amap.api.maps.model.CircleOptions (3D map SDK, not runnable under
 * Robolectric): what AMap.addCircle is told.
 */
package com.amap.api.maps.model;

/**
 * Fill, stroke and zIndex are stored but never read, so unlike AMap no circle is drawn.
 */
public final class CircleOptions {
    float zIndex;
    boolean visible = true;
    int fillColor;
    int strokeColor;
    float strokeWidth;
    LatLng center;
    double radius;

    public CircleOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public CircleOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public CircleOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public CircleOptions strokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public CircleOptions strokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    /** In metres. */
    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }
}
