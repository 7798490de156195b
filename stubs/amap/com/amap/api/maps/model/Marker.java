/*
 * Stand-in for AMap's com.amap.api.maps.model.Marker (3D map SDK, not runnable under Robolectric):
 * a marker the map keeps in its list; nothing is drawn.
 */
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> markers;
    private final MarkerOptions options;
    private Object object;

    /** markers is the map's list, which holds this marker while it is on the map. */
    public Marker(List<Marker> markers, MarkerOptions options) {
        this.markers = markers;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    public float getAnchorU() {
        return options.anchorU;
    }

    public float getAnchorV() {
        return options.anchorV;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setRotateAngle(float rotateAngle) {
        options.rotateAngle = rotateAngle;
    }

    public boolean isVisible() {
        return options.visible;
    }

    public void setVisible(boolean visible) {
        options.visible = visible;
    }

    /** Puts the marker last in the map's list, above the others. */
    public void setToTop() {
        if (markers.remove(this)) {
            markers.add(this);
        }
    }

    public void remove() {
        markers.remove(this);
    }
}
