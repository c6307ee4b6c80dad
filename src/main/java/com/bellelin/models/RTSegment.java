/*
 * Holds one stop of the real-time trip. Its position, scheduled time and user are fixed by the
 * constructor, while the ETA and the two flags are changed through setters as the trip runs.
 */
package com.bellelin.models;

/**
 * A stop of the real-time trip. time is minutes after UTC midnight; ETA is the driver's
 * estimated travel time to it in seconds.
 */
public class RTSegment {
    double latitude;
    double longitude;
    int time;
    String userId;
    /**
     * Zero until setETA is called, because the constructor leaves it unset.
     */
    int ETA;
    boolean completed;
    /**
     * False until it is set; the setter lets the code that uses it record that the approach notice
     * for this stop was handled.
     */
    boolean driverApproachingNotification;

    public RTSegment(double latitude, double longitude, int time, String userId) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
        this.userId = userId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getTime() {
        return time;
    }

    public String getUserId() {
        return userId;
    }

    public int getETA() {
        return ETA;
    }

    public void setETA(int ETA) {
        this.ETA = ETA;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isDriverApproachingNotification() {
        return driverApproachingNotification;
    }

    public void setDriverApproachingNotification(boolean driverApproachingNotification) {
        this.driverApproachingNotification = driverApproachingNotification;
    }
}
