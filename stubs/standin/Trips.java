/* Part of the stand-in for the app's backend: the get-trips and get-profile functions. */
package standin;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * get-trips {identityId, monday (epoch s, Monday 00:00 UTC)} answers the caller's week:
 * {users:{id:User}, trips:{"0".."6":{toWorkSchedule, toHomeSchedule}}}. A TripSchedule is
 * {time, weekday, drives, tripData{date "yyyy-MM-dd"}, booking?, rideRequests[], tripDescriptions[]}
 * or null: a car owner has one on the operation days of that direction, anybody else every day.
 * <ul>
 * <li>driving (car owner whose role there is DRIVE): with riders booked that day,
 * tripDescriptions = the driver's drive that day (see Matcher), booking = the first of those
 * bookings; rideRequests = the requests that day and direction still waiting for the driver
 * ("PENDING").</li>
 * <li>riding: with a booking of the caller that day and direction, booking = it and
 * tripDescriptions = its drive; else tripDescriptions = the drives the caller is matched with
 * that still fit the caller beside the riders booked that day; rideRequests = the caller's
 * requests that day and direction.</li>
 * </ul>
 * A rider's requests in state "CANCELLED" are left out. users holds the caller and everybody
 * named in the descriptions and requests.
 * <p>
 * get-profile {identityId, payload{profileIdentityId}} answers {users, trips:{"0".."6":{tripData
 * {date: the next such weekday from today, UTC}, toWorkSchedule, toHomeSchedule (the profile
 * user's OperationDay {time, weekday} or null), tripDescriptions: the drives of the profile
 * user that weekday, both directions, as the caller is booked on them or offered them that date}}}.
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
            State.Drive drive = Matcher.drive(state, me, weekday, direction);
            List<State.Booking> bookings = drive == null ? new ArrayList<State.Booking>()
                    : state.activeBookings(drive.tripDescriptionId, date);
            JsonObject view = bookings.isEmpty() ? null : Matcher.view(state, drive, date, me);
            if (view != null) {
                descriptions.add(view);
                shown = bookings.get(0);
            }
        } else {
            shown = state.riderBooking(me, date, direction);
            if (shown != null) {
                JsonObject view = Matcher.view(state, state.drives.get(shown.tripDescriptionId), date, me);
                if (view != null) {
                    descriptions.add(view);
                } else {
                    shown = null;
                }
            } else {
                for (State.Match match : Matcher.current(state, null, me, weekday, direction)) {
                    JsonObject offer = Matcher.forRider(state, match, date);
                    if (offer != null) {
                        descriptions.add(offer);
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
                    && (drives ? me.equals(rideRequest.notifiedDriverId) && "PENDING".equals(rideRequest.state)
                            : me.equals(rideRequest.userId) && !"CANCELLED".equals(rideRequest.state))) {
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
                    JsonObject view = Matcher.forRider(state, match, date);
                    if (view != null) {
                        descriptions.add(view);
                        addUsers(view, userIds);
                    }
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
