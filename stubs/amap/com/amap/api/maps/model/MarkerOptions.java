/*
 * Stand-in for AMap's com.amap.api.maps.model.MarkerOptions (3D map SDK, not runnable under
 * Robolectric): what AMap.addMarker is told.
 */
package com.amap.api.maps.model;

/**
 * Alpha, rotation, draggable, flat and zIndex are stored but never read, so unlike AMap no marker
 * is drawn, turned or dragged.
 */
public final class MarkerOptions {
    float zIndex;
    boolean visible = true;
    float anchorU = 0.5f;
    float anchorV = 1f;
    float alpha = 1f;
    float rotateAngle;
    boolean draggable;
    boolean flat;
    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public MarkerOptions rotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions setFlat(boolean flat) {
        this.flat = flat;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
