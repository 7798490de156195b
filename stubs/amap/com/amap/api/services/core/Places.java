/*
 * Part of the stand-in for AMap's search SDK (which needs AMap's servers), not an AMap class: the
 * small place list that the stand-in Inputtips, PoiSearch and GeocodeSearch search instead of
 * AMap's servers. It is read from places.csv beside this class (real public places, coordinates
 * in GCJ-02 as AMap gives them).
 */
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Places {
    private static final double EARTH_RADIUS = 6371000.0;
    private static final String[] DIRECTIONS = {"东", "东北", "北", "西北", "西", "西南", "南", "东南"};
    private static List<Place> places;

    private Places() {
    }

    public static final class Place {
        public final String id;
        public final String name;
        public final String province;
        public final String city;
        public final String district;
        public final String street;
        public final String number;
        public final double latitude;
        public final double longitude;

        private Place(String[] fields) {
            id = fields[0];
            name = fields[1];
            province = fields[2];
            city = fields[3];
            district = fields[4];
            street = fields[5];
            number = fields[6];
            latitude = Double.parseDouble(fields[7]);
            longitude = Double.parseDouble(fields[8]);
        }

        /** Street and number, e.g. 景山前街4号. */
        public String address() {
            return street + number;
        }

        /** Province, city (when it is not the province), district and address. */
        public String formatAddress() {
            return province + (city.equals(province) ? "" : city) + district + address();
        }

        public LatLonPoint point() {
            return new LatLonPoint(latitude, longitude);
        }

        public PoiItem toPoiItem() {
            return new PoiItem(id, point(), name, address());
        }
    }

    public static synchronized List<Place> all() {
        if (places == null) {
            List<Place> list = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    Places.class.getResourceAsStream("places.csv"), StandardCharsets.UTF_8))) {
                reader.readLine(); // header
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    if (!line.trim().isEmpty()) {
                        list.add(new Place(line.split(",", -1)));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            places = Collections.unmodifiableList(list);
        }
        return places;
    }

    public static Place byId(String id) {
        for (Place place : all()) {
            if (place.id.equals(id)) {
                return place;
            }
        }
        return null;
    }

    /**
     * The places whose name or address holds the keyword. cityLimit keeps only those in the city;
     * otherwise the city's places come first.
     */
    public static List<Place> search(String keyword, String city, boolean cityLimit) {
        List<Place> found = new ArrayList<>();
        String word = keyword == null ? "" : keyword.trim();
        if (word.isEmpty()) {
            return found;
        }
        for (Place place : all()) {
            if ((place.name.contains(word) || place.address().contains(word))
                    && (!cityLimit || inCity(place, city))) {
                found.add(place);
            }
        }
        found.sort(Comparator.comparing(place -> inCity(place, city) ? 0 : 1));
        return found;
    }

    /** "北京" and "北京市" both name the city 北京市. */
    private static boolean inCity(Place place, String city) {
        return city != null && !city.isEmpty() && (place.city.startsWith(city) || city.startsWith(place.city));
    }

    /**
     * The places within radius metres of the point, nearest first, as POIs carrying their distance
     * from the point and the direction they lie in.
     */
    public static List<PoiItem> around(double latitude, double longitude, double radius) {
        List<PoiItem> found = new ArrayList<>();
        for (Place place : all()) {
            double distance = distance(latitude, longitude, place.latitude, place.longitude);
            if (distance <= radius) {
                PoiItem item = place.toPoiItem();
                item.setDistance((int) Math.round(distance));
                item.setDirection(direction(latitude, longitude, place.latitude, place.longitude));
                found.add(item);
            }
        }
        found.sort(Comparator.comparingInt(PoiItem::getDistance));
        return found;
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }

    /** One of eight directions from the first point to the second, e.g. 东北. */
    private static String direction(double lat1, double lng1, double lat2, double lng2) {
        double north = lat2 - lat1;
        double east = (lng2 - lng1) * Math.cos(Math.toRadians(lat1));
        if (north == 0 && east == 0) {
            return "";
        }
        long sector = Math.round(Math.toDegrees(Math.atan2(north, east)) / 45);
        return DIRECTIONS[(int) ((sector + 8) % 8)];
    }
}
