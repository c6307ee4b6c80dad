package com.bellelin.models;

import java.io.Serializable;

/**
 * A bookable trip of a driver on one weekday: local display time, direction ("TO_WORK" or
 * "TO_HOME"), its trip description and the rider's cost.
 */
public class TripBookingDay implements Serializable {
    private String time;
    private int weekday;
    private String direction;
    private String tripDescId;
    private double cost;

    public TripBookingDay(String time, int weekday, String direction, String tripDescId, double cost) {
        this.time = time;
        this.weekday = weekday;
        this.direction = direction;
        this.tripDescId = tripDescId;
        this.cost = cost;
    }

    public String getTime() {
        return time;
    }

    public String getDirection() {
        return direction;
    }

    public String getTripDescId() {
        return tripDescId;
    }

    public double getCost() {
        return cost;
    }
}
