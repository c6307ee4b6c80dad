/* Part of the stand-in for the app's backend: the one in-memory state that every function answers from. */
package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Everything the backend has been told. Only touched under the backend's lock (Backend.invoke,
 * syncDataset and the REST routes hold it), so nothing here synchronises by itself. Directions are
 * "WORK" (home to work) and "HOME" (work to home); weekdays are 0 = Monday .. 6 = Sunday; dates
 * are epoch seconds at UTC midnight.
 */
final class State {

    /** An e-mail account of the REST routes (login, signup, forgot-password). */
    static final class Account {
        String email;
        String password;
        String identityId;
        /** The token of the last forgot-password for this e-mail until a reset login uses it. */
        String resetToken;
        /** The path of the last reset link sent, "/<email>/<token>" (kept after the reset). */
        String lastResetLink;
    }

    /** What the backend itself knows of an identity; the rest is in its "profile" dataset. */
    static final class User {
        String identityId;
        long dateCreated;
        /** E-mail and name of an e-mail signup, else null. */
        String email;
        String name;
    }

    /** tripsetup: addresses, locations and operation days ("HH:mm" UTC or null, by weekday). */
    static final class TripSetup {
        String tripSetupId;
        String homeAddress;
        String workAddress;
        Double homeLatitude;
        Double homeLongitude;
        Double workLatitude;
        Double workLongitude;
        /** Home to work: the wished arrival at work. */
        final String[] toWork = new String[7];
        /** Work to home: the departure from work. */
        final String[] toHome = new String[7];
        Boolean matchOnlyVerifiedDrivers;
        long dateUpdated;

        boolean hasLocations() {
            return homeLatitude != null && homeLongitude != null && workLatitude != null && workLongitude != null;
        }

        String time(int weekday, String direction) {
            return "WORK".equals(direction) ? toWork[weekday] : toHome[weekday];
        }
    }

    /** carsetup: the driving settings and the car (carOwnershipId null = no car). */
    static final class CarSetup {
        Double maxDetour;
        Double maxPassenger;
        Boolean ladiesOnly;
        Double baseCostPerKilometer;
        Boolean flexibleTimes;
        Double flexibilityInMinutes;
        String carOwnershipId;
        String make;
        String model;
        Integer year;
        String color;
        String licensePlate;
        String carImage;
        long dateCreated;
        long dateUpdated;

        boolean hasCar() {
            return carOwnershipId != null;
        }
    }

    /**
     * A driver's drive on a weekday in one direction: one TripDescription, with one
     * tripDescriptionId, for the driver and every rider booked on it on a date (Matcher.describe
     * makes it from the booked riders).
     */
    static final class Drive {
        String tripDescriptionId;
        String driverId;
        int weekday;
        String direction;
    }

    /**
     * A rider the Matcher offers a drive (the rider alone fits it); {@code current} is false once
     * the rider no longer fits. Kept by "tripDescriptionId|riderId".
     */
    static final class Match {
        Drive drive;
        String riderId;
        boolean current;
    }

    /** A seat booked by a rider on a drive for one date (written by the booking group). */
    static final class Booking {
        String bookingId;
        /** The rider who booked. */
        String userId;
        String tripDescriptionId;
        /** Epoch seconds at UTC midnight of the trip's day. */
        long date;
        /** "BOOKED", "CONFIRMED" (driver confirmed) or "CANCELLED". */
        String state;
        String cancelledByUserId;
        long dateCreated;
        /** The asked pick-up time ("HH:mm" UTC) of a booking made from a ride request, else null. */
        String pickupTime;

        boolean isActive() {
            return !"CANCELLED".equals(state);
        }

        /** The app's Booking JSON (TripSchedule.booking). */
        JsonObject json() {
            JsonObject json = new JsonObject();
            json.addProperty("bookingId", bookingId);
            json.addProperty("userId", userId);
            json.addProperty("tripDescriptionId", tripDescriptionId);
            json.addProperty("date", date);
            json.addProperty("state", state);
            json.addProperty("cancelledByUserId", cancelledByUserId);
            json.addProperty("dateCreated", dateCreated);
            return json;
        }
    }

    /** An on-demand ride request (written by the ride-request group). */
    static final class RideRequest {
        String rideRequestId;
        /** The rider. */
        String userId;
        /** The driver asked now, "stub" when none. */
        String notifiedDriverId;
        String direction;
        /** Epoch seconds at UTC midnight of the day of the ride. */
        long date;
        /** Epoch seconds. */
        long expiryDate;
        /** "DECLINED", "CANCELLED", ... as the ride-request group defines them. */
        String state;
        String preferredPickupTime;
        /** The TripDescription offered with the request. */
        JsonObject tripDescription;

        /** The app's RideRequest JSON. */
        JsonObject json() {
            JsonObject json = new JsonObject();
            json.addProperty("rideRequestId", rideRequestId);
            json.addProperty("userId", userId);
            json.addProperty("notifiedDriverId", notifiedDriverId);
            json.addProperty("direction", direction);
            json.addProperty("date", date);
            json.addProperty("expiryDate", expiryDate);
            json.addProperty("state", state);
            json.addProperty("preferredPickupTime", preferredPickupTime);
            json.add("tripDescription", tripDescription);
            return json;
        }
    }

    final Map<String, Account> accountsByEmail = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    /** identity id -> dataset name -> records. */
    final Map<String, Map<String, Map<String, String>>> datasets = new HashMap<>();
    final Map<String, TripSetup> tripSetups = new HashMap<>();
    final Map<String, CarSetup> carSetups = new HashMap<>();
    /** identity id -> "weekday:DIRECTION" -> "DRIVE" | "PASSENGER". */
    final Map<String, Map<String, String>> preferences = new HashMap<>();
    /** Every drive made so far, by tripDescriptionId. */
    final Map<String, Drive> drives = new LinkedHashMap<>();
    /** Every rider matched with a drive so far, by "tripDescriptionId|riderId". */
    final Map<String, Match> matches = new LinkedHashMap<>();
    /** Set by every change of setups or preferences; the Matcher runs again before matches are read. */
    boolean matchesStale = true;

    final List<Booking> bookings = new ArrayList<>();
    final List<RideRequest> rideRequests = new ArrayList<>();
    /** Transactions in the shape of the transaction function's answer, plus "identityId". */
    final List<JsonObject> transactions = new ArrayList<>();
    /** Identities with a paid payment checkout. */
    final Set<String> paid = new HashSet<>();
    /** identity id -> SNS endpoint ARN registered by notification REGISTER_USER. */
    final Map<String, String> endpoints = new HashMap<>();

    /** The user record of an identity, made on first sight. */
    User user(String identityId) {
        User user = users.get(identityId);
        if (user == null) {
            user = new User();
            user.identityId = identityId;
            user.dateCreated = System.currentTimeMillis();
            users.put(identityId, user);
        }
        return user;
    }

    /** The backend's copy of one dataset of an identity (made empty on first use). */
    Map<String, String> dataset(String identityId, String name) {
        Map<String, Map<String, String>> byName = datasets.get(identityId);
        if (byName == null) {
            byName = new HashMap<>();
            datasets.put(identityId, byName);
        }
        Map<String, String> records = byName.get(name);
        if (records == null) {
            records = new HashMap<>();
            byName.put(name, records);
        }
        return records;
    }

    /** A record of the "profile" dataset, or null. */
    String profile(String identityId, String key) {
        Map<String, Map<String, String>> byName = datasets.get(identityId);
        if (byName == null || byName.get("profile") == null) {
            return null;
        }
        return byName.get("profile").get(key);
    }

    boolean hasCar(String identityId) {
        CarSetup car = carSetups.get(identityId);
        return car != null && car.hasCar();
    }

    /** "DRIVE" or "PASSENGER" for a weekday and direction; a car owner drives unless told otherwise. */
    String preference(String identityId, int weekday, String direction) {
        Map<String, String> prefs = preferences.get(identityId);
        String value = prefs == null ? null : prefs.get(weekday + ":" + direction);
        if (value == null) {
            value = hasCar(identityId) ? "DRIVE" : "PASSENGER";
        }
        return value;
    }

    /** The active bookings of one drive on one date, in booking order. */
    List<Booking> activeBookings(String tripDescriptionId, long date) {
        List<Booking> found = new ArrayList<>();
        for (Booking booking : bookings) {
            if (booking.isActive() && booking.date == date && booking.tripDescriptionId.equals(tripDescriptionId)) {
                found.add(booking);
            }
        }
        return found;
    }

    /** The rider's active booking on a date in a direction, with any driver, or null. */
    Booking riderBooking(String riderId, long date, String direction) {
        for (Booking booking : bookings) {
            Drive drive = drives.get(booking.tripDescriptionId);
            if (booking.isActive() && booking.date == date && riderId.equals(booking.userId)
                    && drive != null && drive.direction.equals(direction)) {
                return booking;
            }
        }
        return null;
    }
}
