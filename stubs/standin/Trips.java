/* Part of the stand-in for the app's backend: the get-trips and get-profile functions. */
package standin;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * get-trips {identityId, monday (epoch s, Monday 00:00 UTC)} answers the caller's week:
 * {users:{id:User}, trips:{"0".."6":{toWorkSchedule, toHomeSchedule}}}. A TripSchedule is
 * {time, weekday, drives, tripData{date "yyyy-MM-dd"}, booking?, rideRequests[], tripDescriptions[]}
 * or null: a car owner has one on the operation days of that direction, anybody else every day.
 * <ul>
 * <li>driving (car owner whose role there is DRIVE): tripDescriptions = the driver's pair
 * descriptions with bookings that day (passengers = the riders booked), booking = the first of
 * those bookings; rideRequests = requests that day and direction notified to the driver.</li>
 * <li>riding: with a booking of the caller that day and direction, booking = it and
 * tripDescriptions = its description; else tripDescriptions = the current matches of the caller
 * whose driver still has a free seat that day; rideRequests = the caller's requests that day and
 * direction.</li>
 * </ul>
 * Ride requests in state "CANCELLED" are left out. users holds the caller and everybody named in
 * the descriptions and requests.
 * <p>
 * get-profile {identityId, payload{profileIdentityId}} answers {users, trips:{"0".."6":{tripData
 * {date: the next such weekday from today, UTC}, toWorkSchedule, toHomeSchedule (the profile
 * user's OperationDay {time, weekday} or null), tripDescriptions: the current matches of the
 * profile user driving the caller that weekday, both directions}}}.
 */
final class Trips implements FunctionGroup {

    @Override
    public void register(Backend backend) {
        backend.register("get-trips", null, this);
        backend.register("get-profile", null, this);
    }

    @Override
    public JsonElement answer(Request request) throws LambdaFunctionException {
        return "get-trips".equals(request.function()) ? trips(request) : profile(request);
    }

    private static JsonElement trips(Request request) throws LambdaFunctionException {
        String me = request.identityId();
        Double monday = request.number(request.body(), "monday");
        if (monday == null) {
            throw request.fail("monday is missing");
        }
        State state = request.state;
        Matcher.refresh(state);
        long firstDay = Geo.utcMidnight(Math.round(monday));
        Set<String> userIds = new LinkedHashSet<>();
        userIds.add(me);
        JsonObject trips = new JsonObject();
        for (int weekday = 0; weekday < 7; weekday++) {
            long date = firstDay + weekday * Geo.DAY_SECONDS;
            JsonObject day = new JsonObject();
            day.add("toWorkSchedule", schedule(state, me, weekday, date, "WORK", userIds));
            day.add("toHomeSchedule", schedule(state, me, weekday, date, "HOME", userIds));
            trips.add(String.valueOf(weekday), day);
        }
        JsonObject answer = new JsonObject();
        answer.add("users", Users.map(state, userIds));
        answer.add("trips", trips);
        return answer;
    }

    private static JsonElement schedule(State state, String me, int weekday, long date, String direction,
            Set<String> userIds) {
        State.TripSetup setup = state.tripSetups.get(me);
        boolean hasCar = state.hasCar(me);
        String time = setup == null ? null : setup.time(weekday, direction);
        if (hasCar && time == null) {
            return JsonNull.INSTANCE;
        }
        boolean drives = hasCar && "DRIVE".equals(state.preference(me, weekday, direction));
        JsonObject schedule = new JsonObject();
        schedule.addProperty("time", time);
        schedule.addProperty("weekday", weekday);
        schedule.addProperty("drives", drives);
        JsonObject tripData = new JsonObject();
        tripData.addProperty("date", Geo.date(date));
        schedule.add("tripData", tripData);

        JsonArray descriptions = new JsonArray();
        State.Booking shown = null;
        if (drives) {
            for (State.Match match : state.matches.values()) {
                if (!match.driverId.equals(me) || match.weekday != weekday || !match.direction.equals(direction)) {
                    continue;
                }
                List<State.Booking> bookings = state.activeBookings(match.tripDescriptionId, date);
                if (!bookings.isEmpty()) {
                    descriptions.add(view(match, bookings));
                    if (shown == null) {
                        shown = bookings.get(0);
                    }
                }
            }
        } else {
            shown = state.riderBooking(me, date, direction);
            if (shown != null) {
                descriptions.add(view(state.matches.get(shown.tripDescriptionId),
                        state.activeBookings(shown.tripDescriptionId, date)));
            } else {
                for (State.Match match : Matcher.current(state, null, me, weekday, direction)) {
                    if (hasFreeSeat(state, match.driverId, date, direction)) {
                        descriptions.add(view(match, state.activeBookings(match.tripDescriptionId, date)));
                    }
                }
            }
        }
        if (shown != null) {
            schedule.add("booking", shown.json());
        }
        schedule.add("tripDescriptions", descriptions);

        JsonArray rideRequests = new JsonArray();
        for (State.RideRequest rideRequest : state.rideRequests) {
            if (rideRequest.date == date && direction.equals(rideRequest.direction)
                    && !"CANCELLED".equals(rideRequest.state)
                    && me.equals(drives ? rideRequest.notifiedDriverId : rideRequest.userId)) {
                rideRequests.add(rideRequest.json());
                RideRequests.addUsers(rideRequest, userIds);
            }
        }
        schedule.add("rideRequests", rideRequests);
        for (JsonElement description : descriptions) {
            addUsers(description.getAsJsonObject(), userIds);
        }
        return schedule;
    }

    private static JsonElement profile(Request request) throws LambdaFunctionException {
        String me = request.identityId();
        String profileId = request.requiredString(request.payload(), "profileIdentityId");
        State state = request.state;
        if (!state.users.containsKey(profileId)) {
            throw request.fail("no user " + profileId);
        }
        Matcher.refresh(state);
        State.TripSetup setup = state.tripSetups.get(profileId);
        long today = Geo.today();
        Set<String> userIds = new LinkedHashSet<>();
        userIds.add(profileId);
        userIds.add(me);
        JsonObject trips = new JsonObject();
        for (int weekday = 0; weekday < 7; weekday++) {
            long date = today + Math.floorMod(weekday - Geo.weekday(today), 7) * Geo.DAY_SECONDS;
            JsonObject day = new JsonObject();
            JsonObject tripData = new JsonObject();
            tripData.addProperty("date", Geo.date(date));
            day.add("tripData", tripData);
            day.add("toWorkSchedule", TripSetups.operationDay(setup == null ? null : setup.toWork[weekday], weekday));
            day.add("toHomeSchedule", TripSetups.operationDay(setup == null ? null : setup.toHome[weekday], weekday));
            JsonArray descriptions = new JsonArray();
            for (String direction : new String[] {"WORK", "HOME"}) {
                for (State.Match match : Matcher.current(state, profileId, me, weekday, direction)) {
                    JsonObject view = view(match, state.activeBookings(match.tripDescriptionId, date));
                    descriptions.add(view);
                    addUsers(view, userIds);
                }
            }
            day.add("tripDescriptions", descriptions);
            trips.add(String.valueOf(weekday), day);
        }
        JsonObject answer = new JsonObject();
        answer.add("users", Users.map(state, userIds));
        answer.add("trips", trips);
        return answer;
    }

    /** Whether a driver has fewer active bookings that day and direction than seats. */
    static boolean hasFreeSeat(State state, String driverId, long date, String direction) {
        State.CarSetup car = state.carSetups.get(driverId);
        if (car == null || !car.hasCar()) {
            return false;
        }
        return state.driverBookings(driverId, date, direction).size() < CarSetups.maxPassenger(car);
    }

    /** A copy of a pair description whose passengers are the riders of the given bookings. */
    static JsonObject view(State.Match match, List<State.Booking> bookings) {
        JsonObject view = new JsonParser().parse(match.description.toString()).getAsJsonObject();
        JsonArray passengers = new JsonArray();
        for (State.Booking booking : bookings) {
            passengers.add(booking.userId);
        }
        view.add("passengers", passengers);
        return view;
    }

    /** Adds the driver, the passengers and the segments' users of a TripDescription. */
    static void addUsers(JsonObject description, Set<String> userIds) {
        userIds.add(description.get("driverId").getAsString());
        for (JsonElement passenger : description.getAsJsonArray("passengers")) {
            userIds.add(passenger.getAsString());
        }
        for (JsonElement segment : description.getAsJsonArray("segments")) {
            userIds.add(segment.getAsJsonObject().get("userId").getAsString());
        }
    }
}
