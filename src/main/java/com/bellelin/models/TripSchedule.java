/*
 * Schedule entry for one weekday and time. It carries whether the user drives, an optional
 * booking, trip data, ride requests and trip descriptions. The section and active-day flags are
 * transient, so serialization leaves them out.
 */
package com.bellelin.models;

import java.io.Serializable;
import java.util.ArrayList;

public class TripSchedule implements Serializable {
    transient boolean isSection = false;
    transient boolean isActiveDay = false;
    private String time;
    private int weekday;
    private Boolean drives;
    private Booking booking;
    TripData tripData;
    ArrayList<RideRequest> rideRequests;
    ArrayList<TripDescription> tripDescriptions;

    /**
     * Unlike the other constructor, this one leaves drives null, so isDrives can return null for
     * schedules built here.
     */
    public TripSchedule(String time, int day) {
        this.time = time;
        weekday = day;
    }

    public boolean isActiveDay() {
        return isActiveDay;
    }

    public void setActiveDay(boolean activeDay) {
        isActiveDay = activeDay;
    }

    /**
     * Leaves time null and weekday 0, and stores a null aDrives as false.
     */
    public TripSchedule(boolean aIsSection, boolean aIsActiveDay, Boolean aDrives) {
        isSection = aIsSection;
        isActiveDay = aIsActiveDay;
        if (aDrives != null) {
            this.drives = aDrives;
        } else {
            this.drives = false;
        }
    }

    public boolean isSection() {
        return isSection;
    }

    public void setSection(boolean section) {
        isSection = section;
    }

    public Booking getBooking() {
        return booking;
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getWeekday() {
        return weekday;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }

    public ArrayList<TripDescription> getTripDescriptions() {
        return tripDescriptions;
    }

    /**
     * The ride request setter and getter use a singular name but hold the whole rideRequests list.
     */
    public void setRideRequest(ArrayList<RideRequest> aRideRequests) {
        this.rideRequests = aRideRequests;
    }

    public ArrayList<RideRequest> getRideRequest() {
        return rideRequests;
    }

    public void setTripDescriptions(ArrayList<TripDescription> tripDescriptions) {
        this.tripDescriptions = tripDescriptions;
    }

    public TripData getTripData() {
        return tripData;
    }

    public void setTripData(TripData tripData) {
        this.tripData = tripData;
    }

    /**
     * Returns a boxed value that is null when the time-and-day constructor was used and setDrives
     * was never called.
     */
    public Boolean isDrives() {
        return drives;
    }

    public void setDrives(boolean aDrives) {
        this.drives = aDrives;
    }
}
