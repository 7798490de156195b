/*
 * Stand-in for AMap's com.amap.api.location.AMapLocationClient (location SDK: needs a native
 * library and AMap's servers). A device: once started it reports the platform LocationManager's
 * newest last-known fix (GPS or other provider) on the main thread at once and then every
 * interval, until stopped. Without a fix or without location permission nothing is reported.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    /** The type AMap gives a network (Wi-Fi) fix. */
    private static final int LOCATION_TYPE_WIFI = 5;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            AMapLocation location = getLastKnownLocation();
            if (location != null && listener != null) {
                listener.onLocationChanged(location);
            }
            handler.postDelayed(this, option.getInterval());
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void startLocation() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(report);
    }

    public AMapLocation getLastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                    newest = fix;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        if (newest == null) {
            return null;
        }
        boolean gps = LocationManager.GPS_PROVIDER.equals(newest.getProvider());
        return new AMapLocation(newest, gps ? AMapLocation.LOCATION_TYPE_GPS : LOCATION_TYPE_WIFI);
    }
}
