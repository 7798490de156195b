/*
 * Stand-in for AMap's com.amap.api.maps.CameraUpdateFactory (3D map SDK, not runnable under
 * Robolectric). Each update sets what it is given and keeps the rest of the camera: a bounds
 * update centres on the bounds without fitting the zoom, and zoomBy ignores its focus point.
 */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(current -> position);
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(c -> new CameraPosition(target, c.zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(c -> new CameraPosition(target, zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return newLatLng(new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return newLatLngBounds(bounds, padding);
    }

    /** Moves the camera by screen pixels: x to the east, y to the south. */
    public static CameraUpdate scrollBy(float x, float y) {
        return new CameraUpdate(c -> {
            double degrees = Projection.degreesPerPixel(c.zoom);
            LatLng target = new LatLng(c.target.latitude - y * degrees, c.target.longitude + x * degrees);
            return new CameraPosition(target, c.zoom, c.tilt, c.bearing);
        });
    }

    public static CameraUpdate zoomBy(float amount) {
        return zoom(amount, true);
    }

    public static CameraUpdate zoomBy(float amount, Point focus) {
        return zoom(amount, true);
    }

    public static CameraUpdate zoomIn() {
        return zoom(1, true);
    }

    public static CameraUpdate zoomOut() {
        return zoom(-1, true);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return zoom(zoom, false);
    }

    private static CameraUpdate zoom(float zoom, boolean relative) {
        return new CameraUpdate(c -> new CameraPosition(c.target, relative ? c.zoom + zoom : zoom, c.tilt, c.bearing));
    }
}
