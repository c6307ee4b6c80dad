package com.bellelin.models;

import java.io.Serializable;

/**
 * The date of a day's trip, as the backend sends it (sent back unchanged by trip-list calls).
 */
public class TripData implements Serializable {
    String date;

    public String getDate() {
        return date;
    }
}
