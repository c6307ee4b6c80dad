package com.bellelin.models;

import java.util.ArrayList;

/**
 * The tripsetup answer. Each schedule is indexed by weekday (0 = Monday) and holds null for a
 * day without a trip.
 */
public class TripSetupResponse {
    public HomeLocation homeLocation;
    public WorkLocation workLocation;
    public String homeAddress;
    public String workAddress;
    ArrayList<OperationDay> toHomeSchedule;
    ArrayList<OperationDay> toWorkSchedule;

    public HomeLocation getHomeLocation() {
        return homeLocation;
    }

    public ArrayList<OperationDay> getToHomeSchedule() {
        return toHomeSchedule;
    }

    public ArrayList<OperationDay> getToWorkSchedule() {
        return toWorkSchedule;
    }

    public static class HomeLocation {
        public double latitude;
        public double longitude;
    }

    public static class WorkLocation {
        public double latitude;
        public double longitude;
    }
}
