package com.bellelin.models;

/**
 * The trip description ids still bookable on one day, one per direction (null when none).
 */
public class ValidTripsItem {
    String toWork;
    String toHome;

    public String getToWork() {
        return toWork;
    }

    public String getToHome() {
        return toHome;
    }
}
