/* Part of the stand-in for the app's backend: the invoke-matcher function, which pairs riders with drivers. */
package standin;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * invoke-matcher {identityId} matches everybody again and answers {success:true, matches:n}. The
 * matches are also made again before get-trips or get-profile read them whenever a setup, a
 * preference or a profile changed since the last run (State.matchesStale).
 * <p>
 * A driver (a car, both locations, an operation day in that direction on that weekday, and the
 * role DRIVE there) is paired with a rider (both locations; without a car any day, with a car an
 * operation day where the role is PASSENGER) for the same weekday and direction when:
 * <ul>
 * <li>the detour of driver start -> rider pickup -> rider dropoff -> driver end over the direct
 * route stays within the driver's maxDetour (minutes);</li>
 * <li>the rider's stop (dropoff for WORK, pickup for HOME) can be put within
 * Settings.MATCH_WINDOW_MINUTES of the rider's time by moving the driver's time (arrival at work
 * for WORK, departure from work for HOME) by at most the driver's flexibility; a rider without a
 * time that day takes any;</li>
 * <li>a ladies-only driver takes only riders whose profile gender is female; a rider with
 * matchOnlyVerifiedDrivers takes only verified drivers, and no driver is verified.</li>
 * </ul>
 * The pair is a TripDescription: tripDescriptionId (the same for the same driver, rider, weekday
 * and direction), driverId, direction, weekday, startingDate ("HH:mm" UTC, the driver's start),
 * startLatitude, startLongitude, distance (m, the whole route), duration (s), passengers (empty
 * here: views add the riders booked on a date) and segments [PICKUP, DROPOFF] of the rider, then
 * the driver's own DROPOFF at the end of the route (the app reads the last segment as the
 * driver's destination), each {userId, type, time "HH:mm" UTC, price, duration (s) and distance
 * (m) of the leg that ends there, address, latitude, longitude}. The PICKUP and the driver's
 * DROPOFF cost 0; the rider's DROPOFF costs the driver's
 * baseCostPerKilometer times the rider's kilometres, so the rider's price (segments after the
 * pickup up to the dropoff) and the driver's earning (all segments) agree.
 */
final class Matcher implements FunctionGroup {

    @Override
    public void register(Backend backend) {
        backend.register("invoke-matcher", null, this);
    }

    @Override
    public JsonElement answer(Request request) throws LambdaFunctionException {
        request.identityId();
        int count = run(request.state);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("matches", count);
        return answer;
    }

    /** Runs the matcher when something changed since the last run. */
    static void refresh(State state) {
        if (state.matchesStale) {
            run(state);
        }
    }

    /** The current matches of one driver or rider (either may be null for "anyone"). */
    static List<State.Match> current(State state, String driverId, String riderId, int weekday, String direction) {
        refresh(state);
        List<State.Match> found = new ArrayList<>();
        for (State.Match match : state.matches.values()) {
            if (match.current && match.weekday == weekday && match.direction.equals(direction)
                    && (driverId == null || driverId.equals(match.driverId))
                    && (riderId == null || riderId.equals(match.riderId))) {
                found.add(match);
            }
        }
        return found;
    }

    /** The rider's own distance in metres (the DROPOFF leg). */
    static double riderDistance(State.Match match) {
        return segment(match, match.riderId, "DROPOFF").get("distance").getAsDouble();
    }

    /** The segment of a user and type ("PICKUP" or "DROPOFF") in a pair description, or null. */
    static JsonObject segment(State.Match match, String userId, String type) {
        for (JsonElement element : match.description.getAsJsonArray("segments")) {
            JsonObject segment = element.getAsJsonObject();
            if (userId.equals(segment.get("userId").getAsString()) && type.equals(segment.get("type").getAsString())) {
                return segment;
            }
        }
        return null;
    }

    /** Matches everybody; returns the number of current pairs. */
    static int run(State state) {
        for (State.Match match : state.matches.values()) {
            match.current = false;
        }
        int count = 0;
        for (String driverId : state.users.keySet()) {
            State.CarSetup car = state.carSetups.get(driverId);
            State.TripSetup driverSetup = state.tripSetups.get(driverId);
            if (car == null || !car.hasCar() || driverSetup == null || !driverSetup.hasLocations()) {
                continue;
            }
            for (String riderId : state.users.keySet()) {
                State.TripSetup riderSetup = state.tripSetups.get(riderId);
                if (riderId.equals(driverId) || riderSetup == null || !riderSetup.hasLocations()) {
                    continue;
                }
                if (Boolean.TRUE.equals(car.ladiesOnly) && !"female".equalsIgnoreCase(state.profile(riderId, "gender"))) {
                    continue;
                }
                // nothing in the app verifies a driver
                if (Boolean.TRUE.equals(riderSetup.matchOnlyVerifiedDrivers)) {
                    continue;
                }
                boolean riderHasCar = state.hasCar(riderId);
                for (int weekday = 0; weekday < 7; weekday++) {
                    for (String direction : new String[] {"WORK", "HOME"}) {
                        String driverTime = driverSetup.time(weekday, direction);
                        if (driverTime == null || !"DRIVE".equals(state.preference(driverId, weekday, direction))) {
                            continue;
                        }
                        String riderTime = riderSetup.time(weekday, direction);
                        if (riderHasCar && (riderTime == null
                                || !"PASSENGER".equals(state.preference(riderId, weekday, direction)))) {
                            continue;
                        }
                        JsonObject description = describe(state, driverId, car, driverSetup, driverTime,
                                riderId, riderSetup, riderTime, weekday, direction);
                        if (description != null) {
                            store(state, driverId, riderId, weekday, direction, description);
                            count++;
                        }
                    }
                }
            }
        }
        state.matchesStale = false;
        return count;
    }

    private static void store(State state, String driverId, String riderId, int weekday, String direction,
            JsonObject description) {
        String id = description.get("tripDescriptionId").getAsString();
        State.Match match = state.matches.get(id);
        if (match == null) {
            match = new State.Match();
            match.tripDescriptionId = id;
            match.driverId = driverId;
            match.riderId = riderId;
            match.weekday = weekday;
            match.direction = direction;
            state.matches.put(id, match);
        }
        match.description = description;
        match.current = true;
    }

    /** The pair's TripDescription, or null when the pair does not fit. */
    private static JsonObject describe(State state, String driverId, State.CarSetup car, State.TripSetup driver,
            String driverTime, String riderId, State.TripSetup rider, String riderTime, int weekday, String direction) {
        boolean toWork = "WORK".equals(direction);
        double[] start = toWork ? home(driver) : work(driver);
        double[] end = toWork ? work(driver) : home(driver);
        double[] pickup = toWork ? home(rider) : work(rider);
        double[] dropoff = toWork ? work(rider) : home(rider);

        double toPickup = distance(start, pickup);
        double ride = distance(pickup, dropoff);
        double toEnd = distance(dropoff, end);
        double direct = distance(start, end);
        long toPickupSeconds = Geo.seconds(toPickup);
        long rideSeconds = Geo.seconds(ride);
        long toEndSeconds = Geo.seconds(toEnd);
        long totalSeconds = toPickupSeconds + rideSeconds + toEndSeconds;
        if (totalSeconds - Geo.seconds(direct) > CarSetups.maxDetour(car) * 60) {
            return null;
        }

        // the driver's time: arrival at work (WORK) or departure from work (HOME)
        int driverMinutes = Geo.minutes(driverTime);
        long riderStopSeconds = toWork ? driverMinutes * 60L - toEndSeconds : driverMinutes * 60L + toPickupSeconds;
        long shiftSeconds = 0;
        Integer riderMinutes = Geo.minutes(riderTime);
        if (riderMinutes != null) {
            int wanted = Geo.minutesBetween(riderMinutes, (int) Math.floorMod(Math.floorDiv(riderStopSeconds, 60L), 1440L));
            double flexibility = CarSetups.flexibility(car);
            double shift = Math.max(-flexibility, Math.min(flexibility, wanted));
            if (Math.abs(wanted - shift) > Settings.MATCH_WINDOW_MINUTES) {
                return null;
            }
            shiftSeconds = Math.round(shift) * 60;
        }
        long startSeconds = (toWork ? driverMinutes * 60L - totalSeconds : driverMinutes * 60L) + shiftSeconds;
        long pickupSeconds = startSeconds + toPickupSeconds;
        long dropoffSeconds = pickupSeconds + rideSeconds;

        String id = "td-" + UUID.nameUUIDFromBytes((driverId + "|" + riderId + "|" + weekday + "|" + direction)
                .getBytes(StandardCharsets.UTF_8));
        JsonObject description = new JsonObject();
        description.addProperty("tripDescriptionId", id);
        description.addProperty("driverId", driverId);
        description.addProperty("direction", direction);
        description.addProperty("weekday", weekday);
        description.addProperty("startingDate", Geo.clock(startSeconds));
        description.addProperty("startLatitude", start[0]);
        description.addProperty("startLongitude", start[1]);
        description.addProperty("startAddress", toWork ? driver.homeAddress : driver.workAddress);
        description.addProperty("distance", Math.round(toPickup + ride + toEnd));
        description.addProperty("duration", totalSeconds);
        description.add("passengers", new JsonArray());
        JsonArray segments = new JsonArray();
        segments.add(segment(riderId, "PICKUP", pickupSeconds, 0, toPickupSeconds, toPickup,
                toWork ? rider.homeAddress : rider.workAddress, pickup));
        segments.add(segment(riderId, "DROPOFF", dropoffSeconds,
                Geo.roundCents(CarSetups.baseCost(car) * ride / 1000), rideSeconds, ride,
                toWork ? rider.workAddress : rider.homeAddress, dropoff));
        segments.add(segment(driverId, "DROPOFF", dropoffSeconds + toEndSeconds, 0, toEndSeconds, toEnd,
                toWork ? driver.workAddress : driver.homeAddress, end));
        description.add("segments", segments);
        return description;
    }

    private static JsonObject segment(String userId, String type, long timeSeconds, double price, long seconds,
            double metres, String address, double[] place) {
        JsonObject segment = new JsonObject();
        segment.addProperty("userId", userId);
        segment.addProperty("type", type);
        segment.addProperty("time", Geo.clock(timeSeconds));
        segment.addProperty("price", price);
        segment.addProperty("duration", seconds);
        segment.addProperty("distance", Math.round(metres));
        segment.addProperty("address", address);
        segment.addProperty("latitude", place[0]);
        segment.addProperty("longitude", place[1]);
        return segment;
    }

    private static double[] home(State.TripSetup setup) {
        return new double[] {setup.homeLatitude, setup.homeLongitude};
    }

    private static double[] work(State.TripSetup setup) {
        return new double[] {setup.workLatitude, setup.workLongitude};
    }

    private static double distance(double[] a, double[] b) {
        return Geo.distance(a[0], a[1], b[0], b[1]);
    }
}
