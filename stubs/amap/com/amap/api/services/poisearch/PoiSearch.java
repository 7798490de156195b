/*
 * Stand-in for AMap's com.amap.api.services.poisearch.PoiSearch (search SDK, which needs AMap's
 * servers): looks POI ids up in the stand-in's place list.
 */
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

public class PoiSearch {
    /** A keyword search; the project only ever passes none. */
    public static class Query {
    }

    /** Hears asynchronous searches, of which this stand-in has none. */
    public interface OnPoiSearchListener {
    }

    public PoiSearch(Context context, Query query) {
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
    }

    /** Blocks like AMap's; an id that is not in the list fails. */
    public PoiItem searchPOIId(String id) throws AMapException {
        Places.Place place = Places.byId(id);
        if (place == null) {
            throw new AMapException("no POI with id " + id);
        }
        return place.toPoiItem();
    }
}
