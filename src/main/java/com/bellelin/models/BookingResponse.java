/*
 * Holds two lists of Upsert results, one for successes and one for failures.
 */
package com.bellelin.models;

import java.util.ArrayList;

public class BookingResponse {

    /**
     * Both lists start empty, so the getters return an empty list rather than null unless a setter
     * stores null.
     */
    private ArrayList<Upsert> successfulUpserts = new ArrayList<>();
    private ArrayList<Upsert> failedUpserts = new ArrayList<>();

    public BookingResponse() {
    }

    public ArrayList<Upsert> getSuccessfulUpserts() {
        return successfulUpserts;
    }

    public void setSuccessfulUpserts(ArrayList<Upsert> successfulUpserts) {
        this.successfulUpserts = successfulUpserts;
    }

    public ArrayList<Upsert> getFailedUpserts() {
        return failedUpserts;
    }

    public void setFailedUpserts(ArrayList<Upsert> failedUpserts) {
        this.failedUpserts = failedUpserts;
    }
}
