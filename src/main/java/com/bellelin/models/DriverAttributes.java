package com.bellelin.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DriverAttributes implements Serializable {
    VehicleLambdaItem.CarOwnership carOwnership;
    boolean isVerified;
    private String dateCreated;
    String userId;
    /**
     * Held as Object. isLadiesOnly accepts a number or a Boolean and treats any other type, or
     * null, as false.
     */
    Object ladiesOnly;
    double baseCostPerKilometer;
    /**
     * Maps to the serialized key maxDetour, so renaming this field does not change the key.
     */
    @SerializedName("maxDetour")
    double maxDeviation;
    double maxPassenger;
    private String carOwnershipId;

    public VehicleLambdaItem.CarOwnership getCarOwnership() {
        return carOwnership;
    }

    public void setCarOwnership(VehicleLambdaItem.CarOwnership carOwnership) {
        this.carOwnership = carOwnership;
    }

    public boolean isVerified() {
        return isVerified;
    }

    public void setVerified(boolean verified) {
        isVerified = verified;
    }

    public String getDateCreated() {

        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * A number 0 gives false and any other number gives true (Gson reads JSON numbers as Double).
     * A Boolean is returned as is, and everything else gives false.
     */
    public boolean isLadiesOnly() {
        if (ladiesOnly instanceof Number) {
            return ((Number) ladiesOnly).doubleValue() != 0;
        } else if (ladiesOnly instanceof Boolean) {
            return (boolean) ladiesOnly;
        }
        return false;
    }

    public double getBaseCostPerKilometer() {
        return baseCostPerKilometer;
    }

    public void setBaseCostPerKilometer(double baseCostPerKilometer) {
        this.baseCostPerKilometer = baseCostPerKilometer;
    }

    /**
     * Stored as a double but returned truncated toward zero, so 4.9 becomes 4. getMaxPassenger
     * does the same.
     */
    public int getMaxDeviation() {
        return (int) maxDeviation;
    }

    public void setMaxDeviation(int maxDeviation) {
        this.maxDeviation = maxDeviation;
    }

    public int getMaxPassenger() {
        return (int) maxPassenger;
    }

    public void setMaxPassenger(int maxPassenger) {
        this.maxPassenger = maxPassenger;
    }

    public String getCarOwnershipId() {
        return carOwnershipId;
    }

    public void setCarOwnershipId(String carOwnershipId) {
        this.carOwnershipId = carOwnershipId;
    }
}
