package com.bellelin.models;

import java.io.Serializable;

/**
 * A trip time of one weekday: time is UTC "HH:mm", weekday 0 (Monday) to 6.
 */
public class OperationDay implements Serializable {
    String time;
    int weekday;

    public OperationDay(String time, int weekday) {
        this.time = time;
        this.weekday = weekday;
    }

    public String getTime() {
        return time;
    }

    public int getWeekday() {
        return weekday;
    }
}
