/*
 * Pairs a trip description id with a date held as a long; the constructor sets both, and the
 * setters can replace them.
 */
package com.bellelin.models;

public class SingleTripItems {
    long date;
    String tripDescriptionId;

    public SingleTripItems(String tripId, long aDate) {
        date = aDate;
        tripDescriptionId = tripId;
    }

    public String getTripDescriptionId() {
        return tripDescriptionId;
    }

    public void setTripDescriptionId(String tripDescriptionId) {
        this.tripDescriptionId = tripDescriptionId;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
