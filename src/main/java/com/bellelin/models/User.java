package com.bellelin.models;

import java.io.Serializable;

/**
 * A user as the backend returns it (get-user answer and the users maps of other answers).
 */
public class User implements Serializable {
    String userId;
    String username;
    String displayName;
    /**
     * S3 key of the profile picture; imageUrl is an outside picture address (Facebook, Google).
     */
    String imageName;
    String imageUrl;
    String region;
    double sumKM;
    /**
     * Epoch milliseconds.
     */
    long dateCreated;
    String userLanguage;
    DriverAttributes vehicle;
    Verification verification;
    TripSetup tripSetup;

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getImageName() {
        return imageName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getRegion() {
        return region;
    }

    public double getSumKM() {
        return sumKM;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public String getUserLanguage() {
        return userLanguage;
    }

    public DriverAttributes getVehicle() {
        return vehicle;
    }

    public Verification getVerification() {
        return verification;
    }

    public TripSetup getTripSetup() {
        return tripSetup;
    }

    /**
     * Which accounts and contact details of the user are verified.
     */
    public static class Verification implements Serializable {
        boolean fbConnected;
        int fbFriends;
        boolean googleConnected;
        boolean hasEmail;
        boolean hasPhone;

        public boolean isFbConnected() {
            return fbConnected;
        }

        public int getFbFriends() {
            return fbFriends;
        }

        public boolean isGoogleConnected() {
            return googleConnected;
        }

        public boolean isHasEmail() {
            return hasEmail;
        }

        public boolean isHasPhone() {
            return hasPhone;
        }
    }
}
