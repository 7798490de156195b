/*
 * Stand-in for AMap's com.amap.api.services.geocoder.RegeocodeAddress (search SDK, which needs
 * AMap's servers): the address of the nearest place of the stand-in's place list, with the places
 * around the point.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.List;

public class RegeocodeAddress {
    private final Places.Place place;
    private final List<PoiItem> pois;

    RegeocodeAddress(Places.Place place, List<PoiItem> pois) {
        this.place = place;
        this.pois = pois;
    }

    public String getCountry() {
        return "中国";
    }

    public String getProvince() {
        return place.province;
    }

    public String getCity() {
        return place.city;
    }

    public String getDistrict() {
        return place.district;
    }

    public StreetNumber getStreetNumber() {
        return new StreetNumber(place.street, place.number);
    }

    public String getFormatAddress() {
        return place.formatAddress();
    }

    /** Nearest first. */
    public List<PoiItem> getPois() {
        return pois;
    }
}
