/*
 * Request body made of an operation name, an identity id and a Payload. The Payload holds two
 * nested TripSetup locations, one from home and one from work, and an optional flag for matching
 * only verified drivers. Each nested TripSetup keeps coordinates, an address and operation days.
 * Its constructors fill these from a Places Place, from a TripSetupResponse home or work location,
 * or from operation days alone.
 */
package com.bellelin.models;

import com.google.android.gms.location.places.Place;

import java.io.Serializable;
import java.util.ArrayList;

public class TripSetupLambdaItem implements Serializable {

    private String operation;
    private String identityId;
    private Payload payload;

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getIdentityId() {
        return identityId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public Payload getPayload() {
        return payload;
    }

    public void setPayload(Payload payload) {
        this.payload = payload;
    }

    public TripSetupLambdaItem(String operation, String identityId, Payload payload) {
        this.operation = operation;
        this.identityId = identityId;
        this.payload = payload;
    }

    /**
     * Inside this file TripSetup means this nested class, not com.bellelin.models.TripSetup. The
     * two are not interchangeable.
     */
    public static class TripSetup implements Serializable {
        String username;
        double latitude;
        double longitude;
        String address;
        ArrayList<OperationDay> operationDays;
        String tripSetupId;

        public ArrayList<OperationDay> getOperationDays() {
            return operationDays;
        }

        public void setOperationDays(ArrayList<OperationDay> operationDays) {
            this.operationDays = operationDays;
        }

        /**
         * Sets only the operation days, so the coordinates stay 0 and the address stays null.
         */
        public TripSetup(ArrayList<OperationDay> aOperationDays) {
            operationDays = aOperationDays;
        }

        /**
         * With a null place, only operationDays is set. Otherwise the address joins the place name
         * and address with a space. A null name becomes empty, so a place with no name gives an
         * address that starts with a space.
         */
        public TripSetup(Place place, ArrayList<OperationDay> aOperationDays) {
            operationDays = aOperationDays;
            if (place != null) {
                latitude = place.getLatLng().latitude;
                longitude = place.getLatLng().longitude;
                CharSequence name = place.getName();
                if (name == null) {
                    name = "";
                }
                address = name + " " + place.getAddress();
            }
        }

        /**
         * Copies the coordinates from the home location and takes the address as given, leaving
         * operationDays null; a null homeLocation throws NullPointerException.
         */
        public TripSetup(TripSetupResponse.HomeLocation homeLocation, String address) {
            latitude = homeLocation.latitude;
            longitude = homeLocation.longitude;
            this.address = address;
        }

        /**
         * Works the same way as the home-location constructor, but reads the work location.
         */
        public TripSetup(TripSetupResponse.WorkLocation workLocation, String address) {
            latitude = workLocation.latitude;
            longitude = workLocation.longitude;
            this.address = address;
        }

        /**
         * Unlike the Place-and-list constructor, this one uses only the place address with no name
         * prefix and leaves operationDays null. Calling toString throws if the place has no
         * address.
         */
        public TripSetup(Place place, boolean home, boolean work) {
            if (place != null) {
                this.latitude = place.getLatLng().latitude;
                this.longitude = place.getLatLng().longitude;
                this.address = place.getAddress().toString();
            }
            testFunc(home, work);
        }

        private void testFunc(boolean home, boolean work) {
        }

        public String getTripSetupId() {
            return tripSetupId;
        }

        public void setTripSetupId(String tripSetupId) {
            this.tripSetupId = tripSetupId;
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }

    public static class Payload implements Serializable {

        TripSetup fromHome;
        TripSetup fromWork;
        /**
         * Boxed, so null leaves the choice unset rather than false.
         */
        Boolean matchOnlyVerifiedDrivers;

        public TripSetup getFromWork() {
            return fromWork;
        }

        public void setFromWork(TripSetup fromWork) {
            this.fromWork = fromWork;
        }

        public TripSetup getFromHome() {
            return fromHome;
        }

        public void setFromHome(TripSetup fromHome) {
            this.fromHome = fromHome;
        }

        /**
         * Stores both locations and the flag without checks, so any of them may be null.
         */
        public Payload(TripSetup aFromHome, TripSetup aFromWork, Boolean verifiedDriver) {
            fromHome = aFromHome;
            fromWork = aFromWork;
            matchOnlyVerifiedDrivers = verifiedDriver;
        }
    }
}
