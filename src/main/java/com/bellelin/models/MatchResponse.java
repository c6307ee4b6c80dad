/*
 * Holds users keyed by id, read from the "users" key into drivers, and trip data keyed by weekday
 * number. Because trips is a TreeMap, iterating it gives ascending weekday order.
 */
package com.bellelin.models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.TreeMap;

public class MatchResponse {
    @SerializedName(value = "users")
    private HashMap<String, User> drivers;
    /*Keyed by weekday number*/
    private TreeMap<Integer, UserTripData> trips;

    public TreeMap<Integer, UserTripData> getTrips() {
        return trips;
    }

    public void setTrips(TreeMap<Integer, UserTripData> trips) {
        this.trips = trips;
    }

    /**
     * Returns null when the weekday has no entry, and throws NullPointerException if trips itself
     * is null.
     */
    public UserTripData getTripData(int weekday) {
        return trips.get(weekday);
    }

    public HashMap<String, User> getDrivers() {
        return drivers;
    }

    public void setDrivers(HashMap<String, User> drivers) {
        this.drivers = drivers;
    }
}
