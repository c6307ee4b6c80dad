package com.bellelin.models;

import java.io.Serializable;

/**
 * One stop of a drive: a rider's "PICKUP" or "DROPOFF".
 */
public class TripSegmentData implements Serializable {
    String userId;
    String type;
    /**
     * UTC "HH:mm".
     */
    String time;
    String address;
    double latitude;
    double longitude;
    /**
     * Held as a double so a fractional value parses; getDuration truncates it.
     */
    double duration;
    double distance;
    double price;

    public String getUserId() {
        return userId;
    }

    public String getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getDuration() {
        return (int) duration;
    }

    public double getDistance() {
        return distance;
    }

    public double getPrice() {
        return price;
    }
}
