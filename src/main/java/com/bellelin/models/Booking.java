package com.bellelin.models;

import java.io.Serializable;

/**
 * A booking of a trip: userId is the rider who booked, tripDescriptionId the booked drive.
 */
public class Booking implements Serializable {
    String userId;
    String tripDescriptionId;

    public String getUserId() {
        return userId;
    }
}
