/*
 * Stand-in for AMap's com.amap.api.maps.Projection (3D map SDK, not runnable under Robolectric).
 * A plain linear mapping around the camera: the camera target sits at the centre of the map view
 * and one degree spans 256 * 2^zoom / 360 pixels either way (no map projection, tilt or bearing).
 */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    static double degreesPerPixel(float zoom) {
        return 360.0 / (256.0 * Math.pow(2, zoom));
    }

    public Point toScreenLocation(LatLng latLng) {
        double degrees = degreesPerPixel(camera.zoom);
        long x = Math.round(width / 2.0 + (latLng.longitude - camera.target.longitude) / degrees);
        long y = Math.round(height / 2.0 - (latLng.latitude - camera.target.latitude) / degrees);
        return new Point((int) x, (int) y);
    }

    LatLng fromScreenLocation(float x, float y) {
        double degrees = degreesPerPixel(camera.zoom);
        return new LatLng(camera.target.latitude - (y - height / 2.0) * degrees,
                camera.target.longitude + (x - width / 2.0) * degrees);
    }
}
