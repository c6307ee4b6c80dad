package com.bellelin.models;

import java.util.ArrayList;

/**
 * A class that holds the available days of a user
 */
public class ScheduleItem {
    /**
     * Starts empty, so getOperationDays is non-null unless setOperationDays passes null.
     */
    private ArrayList<OperationDay> operationDays = new ArrayList<>();

    public ArrayList<OperationDay> getOperationDays() {
        return operationDays;
    }

    public void setOperationDays(ArrayList<OperationDay> operationDays) {
        this.operationDays = operationDays;
    }

}
