/*
 * Stand-in for AMap's com.amap.api.maps.model.Circle (3D map SDK, not runnable under Robolectric):
 * a circle the map keeps in its list; nothing is drawn.
 */
package com.amap.api.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> circles;
    private final CircleOptions options;

    /** circles is the map's list, which holds this circle while it is on the map. */
    public Circle(List<Circle> circles, CircleOptions options) {
        this.circles = circles;
        this.options = options;
    }

    public LatLng getCenter() {
        return options.center;
    }

    public double getRadius() {
        return options.radius;
    }

    public boolean isVisible() {
        return options.visible;
    }

    public void setVisible(boolean visible) {
        options.visible = visible;
    }

    public void remove() {
        circles.remove(this);
    }
}
