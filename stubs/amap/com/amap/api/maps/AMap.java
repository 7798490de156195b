/*
 * Stand-in for AMap's com.amap.api.maps.AMap (3D map SDK, whose native renderer cannot run under
 * Robolectric). A plain map: it keeps its markers, circles, camera, UI settings and listeners,
 * moves the camera when told, reports the map as loaded once its area has a size, and turns taps
 * on that plain area into marker, map and long clicks. Nothing is drawn.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
    public interface CancelableCallback {
        void onFinish();
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapArea view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    /** Opens on Beijing at city zoom. */
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private boolean trafficEnabled;
    private boolean loaded;
    private OnMapLoadedListener mapLoadedListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;

    AMap(Context context) {
        view = new MapArea(context);
    }

    View getView() {
        return view;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
            cameraChangeListener.onCameraChangeFinish(camera);
        }
    }

    /** Not animated: the camera is moved at once and the callback told it has finished. */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(circles, options);
        circles.add(circle);
        return circle;
    }

    /** The markers on the map, the topmost last. */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    /** Stand-in only: the circles on the map. */
    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    public void clear() {
        markers.clear();
        circles.clear();
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    /** The plain map area has no indoor maps to show. */
    public void showIndoorMap(boolean show) {
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** A tap on a visible marker's icon (the topmost first) clicks the marker, else the map. */
    private void tap(float x, float y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            BitmapDescriptor icon = marker.getIcon();
            if (!marker.isVisible() || icon == null) {
                continue;
            }
            Point point = projection.toScreenLocation(marker.getPosition());
            float left = point.x - marker.getAnchorU() * icon.getWidth();
            float top = point.y - marker.getAnchorV() * icon.getHeight();
            if (x >= left && x < left + icon.getWidth() && y >= top && y < top + icon.getHeight()) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(marker);
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(x, y));
        }
    }

    /** The plain map area: one flat colour, taps and long presses. */
    private final class MapArea extends View {
        private final GestureDetector gestures;

        MapArea(Context context) {
            super(context);
            setBackgroundColor(0xFFEAE6DC);
            gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    tap(e.getX(), e.getY());
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    if (mapLongClickListener != null) {
                        mapLongClickListener.onMapLongClick(getProjection().fromScreenLocation(e.getX(), e.getY()));
                    }
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return gestures.onTouchEvent(event);
        }

        /** The map counts as loaded once it first has a size; the listener hears it just after. */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            if (!loaded && right > left && bottom > top) {
                loaded = true;
                post(() -> {
                    if (mapLoadedListener != null) {
                        mapLoadedListener.onMapLoaded();
                    }
                });
            }
        }
    }
}
