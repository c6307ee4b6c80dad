/*
 * Collects latitude and longitude pairs as LocationItem entries, kept in the order they are added.
 */
package com.bellelin.models;

import java.util.ArrayList;

public class DistanceItem {
    ArrayList<LocationItem> locations = new ArrayList<>();

    public DistanceItem() {
    }

    /**
     * Starts the list with one point, and each addLocation call appends another; for example, one
     * more call leaves two points in order.
     */
    public DistanceItem(double lat, double lng) {
        locations.add(new LocationItem(lat, lng));
    }

    public void addLocation(double lat, double lng) {
        locations.add(new LocationItem(lat, lng));
    }

    public static class LocationItem {
        double latitude;
        double longitude;

        public LocationItem(double lat, double lng) {
            latitude = lat;
            longitude = lng;
        }

    }

}
