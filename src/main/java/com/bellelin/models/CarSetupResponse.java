/*
 * Holds car setup values, with a plain getter and setter for each field. Every field is a boxed
 * type, so a value that was never set stays null, and unboxing it in calling code throws
 * NullPointerException.
 */
package com.bellelin.models;

public class CarSetupResponse {
    private Double baseCostPerKilometer;
    private Double maxDetour;
    /**
     * Boxed Boolean, so null here means not set, which is different from false.
     */
    private Boolean
            ladiesOnly;
    private String userId;
    /**
     * The passenger count is held as a Double, not an integer; callers that need a whole count
     * must convert it.
     */
    private Double maxPassenger;
    /**
     * Both date fields are held as Double rather than as a date type.
     */
    private Double dateCreated;
    private Double dateUpdated;
    private VehicleLambdaItem.CarOwnership carOwnership;

    public Double getBaseCostPerKilometer() {
        return baseCostPerKilometer;
    }

    public void setBaseCostPerKilometer(Double baseCostPerKilometer) {
        this.baseCostPerKilometer = baseCostPerKilometer;
    }

    public Double getMaxDetour() {
        return maxDetour;
    }

    public void setMaxDetour(Double maxDetour) {
        this.maxDetour = maxDetour;
    }

    public Boolean getLadiesOnly() {
        return ladiesOnly;
    }

    public void setLadiesOnly(Boolean ladiesOnly) {
        this.ladiesOnly = ladiesOnly;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Double getMaxPassenger() {
        return maxPassenger;
    }

    public void setMaxPassenger(Double maxPassenger) {
        this.maxPassenger = maxPassenger;
    }

    public Double getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Double dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Double getDateUpdated() {
        return dateUpdated;
    }

    public void setDateUpdated(Double dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    public VehicleLambdaItem.CarOwnership getCarOwnership() {
        return carOwnership;
    }

    public void setCarOwnership(VehicleLambdaItem.CarOwnership carOwnership) {
        this.carOwnership = carOwnership;
    }
}
