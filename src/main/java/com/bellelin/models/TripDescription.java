package com.bellelin.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One drive of a driver: its route segments (pick-ups and drop-offs) and its passengers.
 */
public class TripDescription implements Serializable {
    String tripDescriptionId;
    String driverId;
    /**
     * "WORK" or "HOME".
     */
    String direction;
    /**
     * UTC "HH:mm".
     */
    String startingDate;
    double startLatitude;
    double startLongitude;
    double distance;
    /**
     * User ids of the riders.
     */
    ArrayList<String> passengers;
    ArrayList<TripSegmentData> segments;

    /**
     * Client-side only (match list price and its colour); transient, so neither Gson nor Java
     * serialization writes them. The colour parts start at -1, meaning not set yet.
     */
    transient double price;
    transient int r = -1;
    transient int g = -1;
    transient int b = -1;

    public String getTripDescriptionId() {
        return tripDescriptionId;
    }

    public String getDriverId() {
        return driverId;
    }

    public String getDirection() {
        return direction;
    }

    public String getStartingDate() {
        return startingDate;
    }

    public double getStartLatitude() {
        return startLatitude;
    }

    public double getStartLongitude() {
        return startLongitude;
    }

    public double getDistance() {
        return distance;
    }

    public ArrayList<String> getPassengers() {
        return passengers;
    }

    public ArrayList<TripSegmentData> getSegments() {
        return segments;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setRGB(int r, int g, int b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    public int getR() {
        return r;
    }

    public int getG() {
        return g;
    }

    public int getB() {
        return b;
    }
}
