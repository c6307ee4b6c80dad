/*
 * Serializable bundle for one weekday entry of a profile. It holds trip data, a to-work schedule,
 * a to-home schedule and a list of trip descriptions, each with a plain getter and setter. Any of
 * them may be null when the source data lacks it.
 */
package com.bellelin.models;

import java.io.Serializable;
import java.util.ArrayList;

public class ProfileTripData implements Serializable {
    TripData tripData;
    /**
     * The two OperationDay fields hold the schedule separately for each direction.
     */
    OperationDay toWorkSchedule;
    OperationDay toHomeSchedule;
    ArrayList<TripDescription> tripDescriptions;

    public OperationDay getToWorkSchedule() {
        return toWorkSchedule;
    }

    public void setToWorkSchedule(OperationDay toWorkSchedule) {
        this.toWorkSchedule = toWorkSchedule;
    }

    public OperationDay getToHomeSchedule() {
        return toHomeSchedule;
    }

    public void setToHomeSchedule(OperationDay toHomeSchedule) {
        this.toHomeSchedule = toHomeSchedule;
    }

    public ArrayList<TripDescription> getTripDescriptions() {
        return tripDescriptions;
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
}
