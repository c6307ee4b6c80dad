package com.bellelin.models;

import java.io.Serializable;

/**
 * One weekday row of the schedule screens: local "HH:mm" times to work (drive) and back home
 * (return), and whether the day is chosen.
 */
public class Schedule implements Serializable {
    private int day;
    private String driveTime;
    private String returnTime;
    private boolean selected;

    public Schedule(int day, String driveTime, String returnTime, boolean selected) {
        this.day = day;
        this.driveTime = driveTime;
        this.returnTime = returnTime;
        this.selected = selected;
    }

    public int getDay() {
        return day;
    }

    public String getDriveTime() {
        return driveTime;
    }

    public void setDriveTime(String driveTime) {
        this.driveTime = driveTime;
    }

    public String getReturnTime() {
        return returnTime;
    }

    public void setReturnTime(String returnTime) {
        this.returnTime = returnTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
