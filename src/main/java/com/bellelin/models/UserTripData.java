package com.bellelin.models;

/**
 * Both directions of one weekday in the get-trips answer.
 */
public class UserTripData {
    TripSchedule toWorkSchedule;
    TripSchedule toHomeSchedule;

    public TripSchedule getToWorkSchedule() {
        return toWorkSchedule;
    }

    public TripSchedule getToHomeSchedule() {
        return toHomeSchedule;
    }
}
