package com.bellelin.models;

import java.io.Serializable;

/**
 * Request of the carsetup lambda: operation ("GET", "PUT"), the caller's identity and the car
 * settings. Payload is also the type the GET answer is read into.
 */
public class VehicleLambdaItem {
    private String operation;
    private String identityId;
    private Payload payload;

    public VehicleLambdaItem(String operation, String identityId, Payload payload) {
        this.operation = operation;
        this.identityId = identityId;
        this.payload = payload;
    }

    public Payload getPayload() {
        return payload;
    }

    /**
     * baseCostPerKilometer, flexibleTimes and flexibilityInMinutes are boxed: left null they are
     * not written by Gson, so a PUT does not overwrite what the backend holds for them. Their
     * getters read null as 0 / false.
     */
    public static class Payload implements Serializable {
        int maxDetour;
        int maxPassenger;
        Double baseCostPerKilometer;
        boolean ladiesOnly;
        CarOwnership carOwnership;
        Boolean flexibleTimes;
        Integer flexibilityInMinutes;

        public Payload(int maxDetour, int maxPassenger, Double baseCostPerKilometer, boolean ladiesOnly,
                       CarOwnership carOwnership) {
            this.maxDetour = maxDetour;
            this.maxPassenger = maxPassenger;
            this.baseCostPerKilometer = baseCostPerKilometer;
            this.ladiesOnly = ladiesOnly;
            this.carOwnership = carOwnership;
        }

        public int getMaxDetour() {
            return maxDetour;
        }

        public int getMaxPassenger() {
            return maxPassenger;
        }

        public double getBaseCostPerKilometer() {
            return baseCostPerKilometer != null ? baseCostPerKilometer : 0;
        }

        public boolean isLadiesOnly() {
            return ladiesOnly;
        }

        public CarOwnership getCarOwnership() {
            return carOwnership;
        }

        public boolean getFlexibleTimes() {
            return flexibleTimes != null && flexibleTimes;
        }

        public void setFlexibleTimes(boolean flexibleTimes) {
            this.flexibleTimes = flexibleTimes;
        }

        public int getFlexibilityInMinutes() {
            return flexibilityInMinutes != null ? flexibilityInMinutes : 0;
        }

        public void setFlexibilityInMinutes(int flexibilityInMinutes) {
            this.flexibilityInMinutes = flexibilityInMinutes;
        }
    }

    /**
     * The car. carOwnershipId and carImage (S3 key) come from the backend; year may be null.
     */
    public static class CarOwnership implements Serializable {
        String carOwnershipId;
        String make;
        String model;
        Integer year;
        String color;
        String licensePlate;
        String carImage;

        public CarOwnership(String color, String make, String model, Integer year, String licensePlate) {
            this.color = color;
            this.make = make;
            this.model = model;
            this.year = year;
            this.licensePlate = licensePlate;
        }

        public String getCarOwnershipId() {
            return carOwnershipId;
        }

        public String getMake() {
            return make;
        }

        public String getModel() {
            return model;
        }

        public Integer getYear() {
            return year;
        }

        public String getColor() {
            return color;
        }

        public String getLicensePlate() {
            return licensePlate;
        }

        public String getCarImage() {
            return carImage;
        }
    }
}
