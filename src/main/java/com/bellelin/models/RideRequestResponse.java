package com.bellelin.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Answer of the ride-request lambda: the requests and the users they name, keyed by user id.
 */
public class RideRequestResponse implements Serializable {
    ArrayList<RideRequest> rideRequests;
    HashMap<String, User> users;

    public ArrayList<RideRequest> getRideRequests() {
        return rideRequests;
    }

    public HashMap<String, User> getUsers() {
        return users;
    }
}
