package com.bellelin.models;

import java.io.Serializable;

/**
 * A rider's request for a seat. notifiedDriverId is "stub" while no driver has been asked;
 * expiryDate is in epoch seconds.
 */
public class RideRequest implements Serializable {
    String rideRequestId;
    String userId;
    String direction;
    String notifiedDriverId;
    String state;
    long expiryDate;
    TripDescription tripDescription;

    public String getRideRequestId() {
        return rideRequestId;
    }

    public String getUserId() {
        return userId;
    }

    public String getDirection() {
        return direction;
    }

    public String getNotifiedDriverId() {
        return notifiedDriverId;
    }

    public String getState() {
        return state;
    }

    public long getExpiryDate() {
        return expiryDate;
    }

    public TripDescription getTripDescription() {
        return tripDescription;
    }
}
