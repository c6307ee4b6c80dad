/*
 * Pairs a TripSchedule with a date, a direction and a flag for whether the user drives. It also
 * holds two transient flags, for section and active-day state, which serialization leaves out.
 */
package com.bellelin.models;

import java.io.Serializable;

public class HomeItem implements Serializable {
    private long date;
    private String direction;
    transient boolean isSection = false;
    transient boolean isActiveDay = false;
    private Boolean drives;
    private TripSchedule tripSchedule;

    /**
     * A null aDrives is stored as false, so drives is non-null after construction, while date and
     * direction stay unset (0 and null).
     */
    public HomeItem(TripSchedule aTripSchedule, boolean aIsSection, boolean aIsActiveDay, Boolean aDrives) {
        isSection = aIsSection;
        isActiveDay = aIsActiveDay;
        if (aDrives != null) {
            this.drives = aDrives;
        } else {
            this.drives = false;
        }
        tripSchedule = aTripSchedule;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isActiveDay() {
        return isActiveDay;
    }

    public void setActiveDay(boolean activeDay) {
        isActiveDay = activeDay;
    }

    public boolean isSection() {
        return isSection;
    }

    public void setSection(boolean section) {
        isSection = section;
    }

    /**
     * Returns a boxed Boolean, though the constructor and setDrives only ever store non-null
     * values.
     */
    public Boolean isDrives() {
        return drives;
    }

    public void setDrives(boolean aDrives) {
        this.drives = aDrives;
    }

    public TripSchedule getTripSchedule() {
        return tripSchedule;
    }

    public void setTripSchedule(TripSchedule tripSchedule) {
        this.tripSchedule = tripSchedule;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getDirection() {
        return direction;
    }
}
