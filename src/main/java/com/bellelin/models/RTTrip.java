/*
 * Tracks progress along one trip description. It records the description id, the direction, a
 * completion flag, an offset held as a long, and a list of segments with the index of the active
 * one.
 */
package com.bellelin.models;

import java.util.ArrayList;

public class RTTrip {
    String direction;
    String tripDescId;
    boolean isCompleted;
    long etOffset;
    ArrayList<RTSegment> segments;
    private int activeSegmentIndex;

    /**
     * Starts not completed with offset 0, while segments stays null and the active index stays 0
     * until set.
     */
    public RTTrip(String id) {
        tripDescId = id;
        isCompleted = false;
        etOffset = 0;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getTripDescId() {
        return tripDescId;
    }

    public void setTripDescId(String tripDescId) {
        this.tripDescId = tripDescId;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public void setCompleted(boolean completed) {
        isCompleted = completed;
    }

    public long getOffset() {
        return etOffset;
    }

    public void setOffset(long etOffset) {
        this.etOffset = etOffset;
    }

    public ArrayList<RTSegment> getSegments() {
        return segments;
    }

    public void setSegments(ArrayList<RTSegment> segments) {
        this.segments = segments;
    }


    public int getActiveSegmentIndex() {
        return activeSegmentIndex;
    }

    /**
     * No bounds check is made against segments, so callers must keep the index within the list
     * size.
     */
    public void setActiveSegmentIndex(int index) {
        activeSegmentIndex = index;
    }


}
