/*
 * Stand-in for AMap's com.amap.api.services.geocoder.GeocodeSearch (search SDK, which needs AMap's
 * servers): reverse-geocodes against the stand-in's place list. A "gps" (WGS-84) point is first
 * shifted to GCJ-02 with the project's CoordTransform, as AMap's servers do; the answer is the
 * address of the nearest place within the query's radius, or null when there is none.
 */
package com.amap.api.services.geocoder;

import android.content.Context;

import app.geo.coords.CoordTransform;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.List;

public class GeocodeSearch {
    public GeocodeSearch(Context context) {
    }

    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        LatLonPoint point = query.getPoint();
        double[] latLng = {point.getLatitude(), point.getLongitude()};
        if ("gps".equals(query.getLatLonType())) {
            latLng = CoordTransform.INSTANCE.wgs84ToGcj02(latLng[0], latLng[1]);
        }
        List<PoiItem> pois = Places.around(latLng[0], latLng[1], query.getRadius());
        if (pois.isEmpty()) {
            return null;
        }
        return new RegeocodeAddress(Places.byId(pois.get(0).getPoiId()), pois);
    }
}
