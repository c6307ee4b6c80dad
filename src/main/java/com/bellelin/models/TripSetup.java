/*
 * Serializable record of a user's home and work regions, an update time held as a long, and a
 * route summary for each direction, all exposed through getters and setters. It is separate from
 * the nested TripSetup class inside TripSetupLambdaItem.
 */
package com.bellelin.models;

import java.io.Serializable;

public class TripSetup implements Serializable {
   String userId;
   String homeRegion;
    String workRegion;
    /**
     * Defaults to 0 when never set.
     */
    long dateUpdated;

    RouteSummary toWorkRouteSummary;
    RouteSummary toHomeRouteSummary;
    public String getWorkRegion() {
        return workRegion;
    }

    public void setWorkRegion(String workRegion) {
        this.workRegion = workRegion;
    }



    public RouteSummary getToHomeRouteSummary() {
        return toHomeRouteSummary;
    }

    public void setToHomeRouteSummary(RouteSummary toHomeRouteSummary) {
        this.toHomeRouteSummary = toHomeRouteSummary;
    }

    public RouteSummary getToWorkRouteSummary() {
        return toWorkRouteSummary;
    }

    public void setToWorkRouteSummary(RouteSummary toWorkRouteSummary) {
        this.toWorkRouteSummary = toWorkRouteSummary;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHomeRegion() {
        return homeRegion;
    }

    public void setHomeRegion(String homeRegion) {
        this.homeRegion = homeRegion;
    }

    public long getDateUpdated() {
        return dateUpdated;
    }

    public void setDateUpdated(long dateUpdated) {
        this.dateUpdated = dateUpdated;
    }
}
