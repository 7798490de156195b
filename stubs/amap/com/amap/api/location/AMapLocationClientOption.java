/*
 * Stand-in for AMap's com.amap.api.location.AMapLocationClientOption (location SDK: needs a native
 * library and AMap's servers). The stand-in client reports the platform's fixes every interval; it
 * has no GPS-first mode or address lookup of its own, so those settings are accepted and unused.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    private long interval = 2000;

    public AMapLocationClientOption setGpsFirst(boolean gpsFirst) {
        return this;
    }

    public AMapLocationClientOption setGpsFirstTimeout(long timeout) {
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
