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
 * role DRIVE there) has one drive per weekday and direction: one TripDescription with one
 * tripDescriptionId for the driver and every rider booked on it. A rider (both locations; without
 * a car any day, with a car an operation day where the role is PASSENGER) is matched with the
 * drive when {@link #describe} fits the rider alone on it, the ladies-only and verified rules
 * allowing (a ladies-only driver takes only riders whose profile gender is female; a rider with
 * matchOnlyVerifiedDrivers takes only verified drivers, and no driver is verified). On a date a
 * matched rider is offered the drive with the riders already booked that date when it still fits
 * them all.
 * <p>
 * A drive's route runs from the driver's start through each rider's PICKUP and DROPOFF (in
 * booking order each rider's two stops go where they lengthen the route least) to the driver's own
 * DROPOFF at the end (the app reads the last segment as the driver's destination). It fits when:
 * <ul>
 * <li>the riders are no more than the car's seats (maxPassenger);</li>
 * <li>the whole route takes at most the driver's maxDetour (minutes) longer than the direct
 * route;</li>
 * <li>one shift of the driver's time (arrival at work for WORK, departure from work for HOME) of
 * at most the driver's flexibility puts every rider's stop within Settings.MATCH_WINDOW_MINUTES of
 * the rider's time: the DROPOFF for WORK and the PICKUP for HOME at the rider's own time that
 * weekday, the PICKUP at the asked time for a booking made from a ride request; a rider without
 * a time takes any. The shift is the one nearest the riders' mean wish.</li>
 * </ul>
 * The TripDescription: tripDescriptionId (from driver, weekday and direction), driverId,
 * direction, weekday, startingDate ("HH:mm" UTC, the driver's start), startLatitude,
 * startLongitude, startAddress, distance (m, the whole route), duration (s), passengers (the
 * riders booked that date) and segments, each {userId, type, time "HH:mm" UTC, price, duration
 * (s) and distance (m) of the leg that ends there, address, latitude, longitude}. A rider's
 * price, the driver's baseCostPerKilometer times the rider's own kilometres from home to work,
 * is on the rider's DROPOFF; every other segment costs 0. The app sums a rider's price over the
 * segments after the rider's PICKUP up to the DROPOFF and the driver's earning over all
 * segments, so a rider's view of a drive prices the rider's own DROPOFF alone, the driver's view
 * every rider's.
 */
final class Matcher implements FunctionGroup {

    /** A rider on a drive: the stop that the rider's wished time binds and that time ("HH:mm" UTC, null for any). */
    static final class Rider {
        final String userId;
        final String type;
        final String time;

        Rider(String userId, String type, String time) {
            this.userId = userId;
            this.type = type;
            this.time = time;
        }
    }

    /** A PICKUP or DROPOFF on a route. */
    private static final class Stop {
        final String userId;
        final String type;
        final double[] place;
        final String address;

        Stop(String userId, String type, double[] place, String address) {
            this.userId = userId;
            this.type = type;
            this.place = place;
            this.address = address;
        }
    }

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
            State.Drive drive = match.drive;
            if (match.current && drive.weekday == weekday && drive.direction.equals(direction)
                    && (driverId == null || driverId.equals(drive.driverId))
                    && (riderId == null || riderId.equals(match.riderId))) {
                found.add(match);
            }
        }
        return found;
    }

    /** The drive of a driver on a weekday in a direction, or null while nobody was matched with it. */
    static State.Drive drive(State state, String driverId, int weekday, String direction) {
        return state.drives.get(driveId(driverId, weekday, direction));
    }

    private static String driveId(String driverId, int weekday, String direction) {
        return "td-" + UUID.nameUUIDFromBytes((driverId + "|" + weekday + "|" + direction).getBytes(StandardCharsets.UTF_8));
    }

    /** The riders booked on a drive on a date, in booking order. */
    static List<Rider> booked(State state, State.Drive drive, long date) {
        List<Rider> riders = new ArrayList<>();
        for (State.Booking booking : state.activeBookings(drive.tripDescriptionId, date)) {
            riders.add(booking.pickupTime != null ? new Rider(booking.userId, "PICKUP", booking.pickupTime)
                    : regular(state, booking.userId, drive.weekday, drive.direction));
        }
        return riders;
    }

    /** A rider at the rider's own time: the DROPOFF for WORK, the PICKUP for HOME. */
    static Rider regular(State state, String riderId, int weekday, String direction) {
        State.TripSetup setup = state.tripSetups.get(riderId);
        return new Rider(riderId, "WORK".equals(direction) ? "DROPOFF" : "PICKUP",
                setup == null ? null : setup.time(weekday, direction));
    }

    /** The drive on a date as a booked rider or its driver sees it (null when the drive can't be made). */
    static JsonObject view(State state, State.Drive drive, long date, String viewerId) {
        return describe(state, drive, booked(state, drive, date), null, viewerId);
    }

    /**
     * The drive on a date as the matched rider sees it: booked, or else offered with the rider's
     * own stops added; null when the offer does not fit.
     */
    static JsonObject forRider(State state, State.Match match, long date) {
        State.Booking booking = state.riderBooking(match.riderId, date, match.drive.direction);
        if (booking != null && booking.tripDescriptionId.equals(match.drive.tripDescriptionId)) {
            return view(state, match.drive, date, match.riderId);
        }
        return describe(state, match.drive, booked(state, match.drive, date),
                regular(state, match.riderId, match.drive.weekday, match.drive.direction), null);
    }

    /** The segment of a user and type ("PICKUP" or "DROPOFF") in a TripDescription, or null. */
    static JsonObject segment(JsonObject description, String userId, String type) {
        for (JsonElement element : description.getAsJsonArray("segments")) {
            JsonObject segment = element.getAsJsonObject();
            if (userId.equals(segment.get("userId").getAsString()) && type.equals(segment.get("type").getAsString())) {
                return segment;
            }
        }
        return null;
    }

    /** The rider's price: the driver's baseCostPerKilometer times the rider's own kilometres. */
    static double price(State state, State.Drive drive, String riderId) {
        return Geo.roundCents(CarSetups.baseCost(state.carSetups.get(drive.driverId)) * riderMetres(state, riderId) / 1000);
    }

    /** The rider's own ride in metres, home to work. */
    static double riderMetres(State state, String riderId) {
        State.TripSetup rider = state.tripSetups.get(riderId);
        return distance(home(rider), work(rider));
    }

    /** Matches everybody; returns the number of current matches. */
    static int run(State state) {
        for (State.Match match : state.matches.values()) {
            match.current = false;
        }
        int count = 0;
        for (String driverId : state.users.keySet()) {
            for (String riderId : state.users.keySet()) {
                for (int weekday = 0; weekday < 7; weekday++) {
                    for (String direction : new String[] {"WORK", "HOME"}) {
                        if (!pairs(state, driverId, riderId, weekday, direction)) {
                            continue;
                        }
                        State.Drive drive = store(state, driverId, weekday, direction);
                        if (describe(state, drive, new ArrayList<Rider>(), regular(state, riderId, weekday, direction),
                                null) != null) {
                            String key = drive.tripDescriptionId + "|" + riderId;
                            State.Match match = state.matches.get(key);
                            if (match == null) {
                                match = new State.Match();
                                match.drive = drive;
                                match.riderId = riderId;
                                state.matches.put(key, match);
                            }
                            match.current = true;
                            count++;
                        }
                    }
                }
            }
        }
        state.matchesStale = false;
        return count;
    }

    /**
     * Whether the driver drives that weekday and direction and may take the rider then, wherever
     * their stops lie: the driver has a car, both locations, a time and the role DRIVE there; the
     * rider is somebody else with both locations, and with a car a time and the role PASSENGER
     * there; the ladies-only and verified rules allow it.
     */
    static boolean pairs(State state, String driverId, String riderId, int weekday, String direction) {
        State.CarSetup car = state.carSetups.get(driverId);
        State.TripSetup driverSetup = state.tripSetups.get(driverId);
        State.TripSetup riderSetup = state.tripSetups.get(riderId);
        if (car == null || !car.hasCar() || driverSetup == null || !driverSetup.hasLocations()
                || riderId.equals(driverId) || riderSetup == null || !riderSetup.hasLocations()) {
            return false;
        }
        if (Boolean.TRUE.equals(car.ladiesOnly) && !"female".equalsIgnoreCase(state.profile(riderId, "gender"))) {
            return false;
        }
        // nothing in the app verifies a driver
        if (Boolean.TRUE.equals(riderSetup.matchOnlyVerifiedDrivers)) {
            return false;
        }
        if (driverSetup.time(weekday, direction) == null || !"DRIVE".equals(state.preference(driverId, weekday, direction))) {
            return false;
        }
        return !state.hasCar(riderId) || riderSetup.time(weekday, direction) != null
                && "PASSENGER".equals(state.preference(riderId, weekday, direction));
    }

    /** The driver's drive of that weekday and direction, made on first use. */
    static State.Drive store(State state, String driverId, int weekday, String direction) {
        State.Drive drive = drive(state, driverId, weekday, direction);
        if (drive == null) {
            drive = new State.Drive();
            drive.tripDescriptionId = driveId(driverId, weekday, direction);
            drive.driverId = driverId;
            drive.weekday = weekday;
            drive.direction = direction;
            state.drives.put(drive.tripDescriptionId, drive);
        }
        return drive;
    }

    /**
     * The drive's TripDescription with the booked riders and, when {@code offered} is given, that
     * rider's stops added; null when the driver or a rider lacks a setup, or when an offer does
     * not fit. The prices are those the viewer sees: the offered rider's, else the viewer's (a
     * booked rider), else every rider's (the driver, or a null viewer).
     */
    static JsonObject describe(State state, State.Drive drive, List<Rider> booked, Rider offered, String viewerId) {
        State.CarSetup car = state.carSetups.get(drive.driverId);
        State.TripSetup driver = state.tripSetups.get(drive.driverId);
        String driverTime = driver == null ? null : driver.time(drive.weekday, drive.direction);
        if (car == null || !car.hasCar() || driver == null || !driver.hasLocations() || driverTime == null) {
            return null;
        }
        List<Rider> riders = new ArrayList<>(booked);
        if (offered != null) {
            riders.add(offered);
            viewerId = offered.userId;
            if (riders.size() > CarSetups.maxPassenger(car)) {
                return null;
            }
        }
        boolean toWork = "WORK".equals(drive.direction);
        double[] start = toWork ? home(driver) : work(driver);
        double[] end = toWork ? work(driver) : home(driver);

        // each rider's stops where they lengthen the route least, earliest place on a tie
        List<Stop> stops = new ArrayList<>();
        for (Rider rider : riders) {
            State.TripSetup setup = state.tripSetups.get(rider.userId);
            if (setup == null || !setup.hasLocations()) {
                return null;
            }
            Stop pickup = new Stop(rider.userId, "PICKUP", toWork ? home(setup) : work(setup),
                    toWork ? setup.homeAddress : setup.workAddress);
            Stop dropoff = new Stop(rider.userId, "DROPOFF", toWork ? work(setup) : home(setup),
                    toWork ? setup.workAddress : setup.homeAddress);
            List<Stop> best = null;
            double bestMetres = 0;
            for (int i = 0; i <= stops.size(); i++) {
                for (int j = i + 1; j <= stops.size() + 1; j++) {
                    List<Stop> route = new ArrayList<>(stops);
                    route.add(i, pickup);
                    route.add(j, dropoff);
                    double metres = length(start, route, end);
                    if (best == null || metres < bestMetres - 0.001) {
                        best = route;
                        bestMetres = metres;
                    }
                }
            }
            stops = best;
        }

        // the legs that end at each stop and at the driver's end
        int count = stops.size();
        double[] legMetres = new double[count + 1];
        long[] legSeconds = new long[count + 1];
        long[] arrival = new long[count + 1];
        double[] from = start;
        long totalSeconds = 0;
        double totalMetres = 0;
        for (int k = 0; k <= count; k++) {
            double[] to = k < count ? stops.get(k).place : end;
            legMetres[k] = distance(from, to);
            legSeconds[k] = Geo.seconds(legMetres[k]);
            totalMetres += legMetres[k];
            totalSeconds += legSeconds[k];
            arrival[k] = totalSeconds;
            from = to;
        }
        if (offered != null && totalSeconds - Geo.seconds(distance(start, end)) > CarSetups.maxDetour(car) * 60) {
            return null;
        }

        // the driver's time: arrival at work (WORK) or departure from work (HOME), shifted for the riders
        int driverMinutes = Geo.minutes(driverTime);
        long baseStart = toWork ? driverMinutes * 60L - totalSeconds : driverMinutes * 60L;
        double flexibility = CarSetups.flexibility(car);
        double lower = -flexibility;
        double upper = flexibility;
        double wishes = 0;
        int wishing = 0;
        for (Rider rider : riders) {
            Integer riderMinutes = Geo.minutes(rider.time);
            if (riderMinutes == null) {
                continue;
            }
            int k = indexOf(stops, rider.userId, rider.type);
            int wanted = Geo.minutesBetween(riderMinutes,
                    (int) Math.floorMod(Math.floorDiv(baseStart + arrival[k], 60L), 1440L));
            lower = Math.max(lower, wanted - Settings.MATCH_WINDOW_MINUTES);
            upper = Math.min(upper, wanted + Settings.MATCH_WINDOW_MINUTES);
            wishes += wanted;
            wishing++;
        }
        double mean = wishing == 0 ? 0 : wishes / wishing;
        if (lower > upper) {
            if (offered != null) {
                return null;
            }
            lower = -flexibility;
            upper = flexibility;
        }
        long startSeconds = baseStart + Math.round(Math.max(lower, Math.min(upper, mean))) * 60;

        JsonObject description = new JsonObject();
        description.addProperty("tripDescriptionId", drive.tripDescriptionId);
        description.addProperty("driverId", drive.driverId);
        description.addProperty("direction", drive.direction);
        description.addProperty("weekday", drive.weekday);
        description.addProperty("startingDate", Geo.clock(startSeconds));
        description.addProperty("startLatitude", start[0]);
        description.addProperty("startLongitude", start[1]);
        description.addProperty("startAddress", toWork ? driver.homeAddress : driver.workAddress);
        description.addProperty("distance", Math.round(totalMetres));
        description.addProperty("duration", totalSeconds);
        JsonArray passengers = new JsonArray();
        for (Rider rider : booked) {
            passengers.add(rider.userId);
        }
        description.add("passengers", passengers);
        JsonArray segments = new JsonArray();
        for (int k = 0; k < count; k++) {
            Stop stop = stops.get(k);
            boolean priced = "DROPOFF".equals(stop.type)
                    && (viewerId == null || viewerId.equals(drive.driverId) || viewerId.equals(stop.userId));
            segments.add(segment(stop.userId, stop.type, startSeconds + arrival[k],
                    priced ? price(state, drive, stop.userId) : 0, legSeconds[k], legMetres[k], stop.address, stop.place));
        }
        segments.add(segment(drive.driverId, "DROPOFF", startSeconds + totalSeconds, 0, legSeconds[count],
                legMetres[count], toWork ? driver.workAddress : driver.homeAddress, end));
        description.add("segments", segments);
        return description;
    }

    private static int indexOf(List<Stop> stops, String userId, String type) {
        for (int k = 0; k < stops.size(); k++) {
            if (stops.get(k).userId.equals(userId) && stops.get(k).type.equals(type)) {
                return k;
            }
        }
        return -1;
    }

    private static double length(double[] start, List<Stop> stops, double[] end) {
        double metres = 0;
        double[] from = start;
        for (Stop stop : stops) {
            metres += distance(from, stop.place);
            from = stop.place;
        }
        return metres + distance(from, end);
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
