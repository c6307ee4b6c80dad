/*
 * Holds profile trip data keyed by weekday number and users keyed by id.
 */
package com.bellelin.models;

import java.util.HashMap;

public class ProfileResponse {

    private HashMap<Integer, ProfileTripData> trips;
    private HashMap<String, User> users;

    public HashMap<Integer, ProfileTripData> getTrips() {
        return trips;
    }

    /**
     * Returns null both when the trips map is absent and when the weekday has no entry.
     */
    public ProfileTripData getTripData(int weekday) {
        if (trips == null) {
            return null;
        }
        return trips.get(weekday);
    }

    /**
     * Throws NullPointerException if the users map is null, and returns null for an unknown id.
     */
    public User getUser(String userId) {
        return users.get(userId);
    }
}
