package com.bellelin.models;

/**
 * The Facebook Graph /me answer (fields id, name, email, gender are read).
 */
public class FBGraphResponse {
    String id;
    String name;
    String email;
    String gender;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    /**
     * The profile picture address derived from the Graph user id; null without an id.
     */
    public String getAvatarUrl() {
        if (id == null) {
            return null;
        }
        return "https://graph.facebook.com/" + id + "/picture?type=large";
    }
}
