/* Part of the stand-in for the app's backend: the ride-request function (on-demand rides for today). */
package standin;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * ride-request, always for today (UTC) and one direction ("WORK" or "HOME"). A request is one
 * State.RideRequest per notified driver: state "PENDING" until the driver confirms it
 * ("CONFIRMED"), declines it ("DECLINED"), the rider cancels it ("CANCELLED") or another driver
 * takes the rider ("CLOSED"); it can be answered until its expiryDate (epoch s, made +
 * Settings.RIDE_REQUEST_EXPIRY_MINUTES, or what a test set with Backend.setRideRequestExpiryMinutes).
 * <ul>
 * The drives offered are those today in that direction whose driver may take the rider
 * (Matcher.pairs) and that, with the riders booked, fit the rider picked up at the asked time
 * (at any time before one is asked) and have not started; each is offered with the rider added.
 * <ul>
 * <li>AVAILABLE {payload{direction}}: {tripDescriptions:[the drives offered at any time]}.</li>
 * <li>PUT {payload{direction, preferredPickupTime "HH:mm" UTC}}: replaces the rider's earlier
 * open requests of today and direction (they become "CANCELLED") with one request per driver
 * of a drive offered at that time, its tripDescription the offer, or one request with
 * notifiedDriverId "stub" and no tripDescription when no drive is offered. A rider already
 * booked today in that direction is refused (function error).
 * Answers {rideRequests, users}.</li>
 * <li>LIST {payload{direction}}: a caller who drives today in that direction gets the "PENDING"
 * requests asked of them (expired ones too), anybody else their own requests except cancelled
 * ones; {rideRequests, users}.</li>
 * <li>CONFIRM {payload{rideRequestId}} by the driver asked: books the rider on the driver's drive
 * today, picked up at the asked time (a "CONFIRMED" booking, paid from the voucher credit first,
 * see Bookings.announce), the request becomes "CONFIRMED" and the rider's other open requests of
 * today and direction "CLOSED". {success:true}.</li>
 * <li>CANCEL {payload{rideRequestId}} by the driver asked: the request becomes "DECLINED".
 * CANCEL {payload{direction}} by the rider: the rider's "PENDING" and "DECLINED" requests of
 * today and direction become "CANCELLED". {success:true}.</li>
 * </ul>
 * A request that can no longer be answered (expired, or no longer "PENDING"), or a rider with
 * nothing to cancel, answers {success:false, error, code:"RIDE_REQUEST_NOT_CANCELLABLE"}; a
 * driver whose drive has no room for the rider any more {success:false, error,
 * code:"NO_FREE_SEAT"}; a rider whose voucher credit does not cover the ride and who has no
 * payment method {success:false, error, code:"PAYMENT_REQUIRED"}. An unknown request, or one
 * asked of somebody else, is a function error.
 */
final class RideRequests implements FunctionGroup {

    private Backend backend;

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        backend.register("ride-request", new String[] {"AVAILABLE", "PUT", "LIST", "CONFIRM", "CANCEL"}, this);
    }

    @Override
    public JsonElement answer(Request request) throws LambdaFunctionException {
        String me = request.identityId();
        String operation = request.operation();
        JsonObject payload = request.payload();
        State state = request.state;
        Matcher.refresh(state);
        long today = Geo.today();
        if ("CONFIRM".equals(operation)) {
            return confirm(request, me, request.requiredString(payload, "rideRequestId"), today);
        }
        String rideRequestId = request.string(payload, "rideRequestId");
        if ("CANCEL".equals(operation) && rideRequestId != null) {
            return decline(request, me, rideRequestId);
        }
        String direction = request.requiredString(payload, "direction");
        if (!"WORK".equals(direction) && !"HOME".equals(direction)) {
            throw request.fail("bad direction " + direction);
        }
        if ("AVAILABLE".equals(operation)) {
            JsonArray descriptions = new JsonArray();
            for (JsonObject offer : offers(state, me, today, direction, null)) {
                descriptions.add(offer);
            }
            JsonObject answer = new JsonObject();
            answer.add("tripDescriptions", descriptions);
            return answer;
        } else if ("PUT".equals(operation)) {
            return put(request, me, direction, today);
        } else if ("LIST".equals(operation)) {
            return list(state, me, direction, today);
        }
        return cancelAll(state, me, direction, today);
    }

    private JsonElement put(Request request, String me, String direction, long today)
            throws LambdaFunctionException {
        State state = request.state;
        String time = request.requiredString(request.payload(), "preferredPickupTime");
        Integer minutes = Geo.minutes(time);
        if (minutes == null) {
            throw request.fail("bad preferredPickupTime " + time);
        }
        if (state.riderBooking(me, today, direction) != null) {
            throw request.fail("you are already booked today in that direction");
        }
        close(state, me, today, direction, "CANCELLED");
        long expiry = System.currentTimeMillis() / 1000 + backend.rideRequestExpiryMinutes() * 60L;
        List<State.RideRequest> made = new ArrayList<>();
        String pickupTime = Geo.clock(minutes * 60L);
        for (JsonObject offer : offers(state, me, today, direction, pickupTime)) {
            made.add(make(me, offer.get("driverId").getAsString(), direction, today, expiry, pickupTime, offer));
        }
        if (made.isEmpty()) {
            made.add(make(me, "stub", direction, today, expiry, pickupTime, null));
        }
        state.rideRequests.addAll(made);
        return response(state, me, made);
    }

    /** The drives offered to the rider today in that direction, picked up at that time ("HH:mm" UTC, null for any). */
    private static List<JsonObject> offers(State state, String riderId, long today, String direction, String pickupTime) {
        List<JsonObject> offers = new ArrayList<>();
        for (String driverId : state.users.keySet()) {
            if (!Matcher.pairs(state, driverId, riderId, Geo.weekday(today), direction)) {
                continue;
            }
            State.Drive drive = Matcher.store(state, driverId, Geo.weekday(today), direction);
            JsonObject offer = Matcher.describe(state, drive, Matcher.booked(state, drive, today),
                    new Matcher.Rider(riderId, "PICKUP", pickupTime), null);
            if (offer != null && !Bookings.started(offer, today)) {
                offers.add(offer);
            }
        }
        return offers;
    }

    private static State.RideRequest make(String riderId, String driverId, String direction, long today, long expiry,
            String preferredPickupTime, JsonObject description) {
        State.RideRequest rideRequest = new State.RideRequest();
        rideRequest.rideRequestId = "rr-" + UUID.randomUUID();
        rideRequest.userId = riderId;
        rideRequest.notifiedDriverId = driverId;
        rideRequest.direction = direction;
        rideRequest.date = today;
        rideRequest.expiryDate = expiry;
        rideRequest.state = "PENDING";
        rideRequest.preferredPickupTime = preferredPickupTime;
        rideRequest.tripDescription = description;
        return rideRequest;
    }

    private static JsonElement list(State state, String me, String direction, long today) {
        boolean drives = state.hasCar(me) && "DRIVE".equals(state.preference(me, Geo.weekday(today), direction));
        List<State.RideRequest> found = new ArrayList<>();
        for (State.RideRequest rideRequest : state.rideRequests) {
            if (rideRequest.date != today || !rideRequest.direction.equals(direction)) {
                continue;
            }
            if (drives ? me.equals(rideRequest.notifiedDriverId) && "PENDING".equals(rideRequest.state)
                    : me.equals(rideRequest.userId) && !"CANCELLED".equals(rideRequest.state)) {
                found.add(rideRequest);
            }
        }
        return response(state, me, found);
    }

    private static JsonElement confirm(Request request, String me, String rideRequestId, long today)
            throws LambdaFunctionException {
        State state = request.state;
        State.RideRequest rideRequest = askedOf(request, me, rideRequestId);
        JsonObject refused = notOpen(rideRequest);
        if (refused != null) {
            return refused;
        }
        String tripDescriptionId = rideRequest.tripDescription.get("tripDescriptionId").getAsString();
        State.Drive drive = state.drives.get(tripDescriptionId);
        if (drive == null) {
            throw request.fail("no trip " + tripDescriptionId);
        }
        if (state.riderBooking(rideRequest.userId, today, rideRequest.direction) != null) {
            rideRequest.state = "CLOSED";
            return failure("The rider has already got a ride.", "RIDE_REQUEST_NOT_CANCELLABLE");
        }
        if (Matcher.describe(state, drive, Matcher.booked(state, drive, today),
                new Matcher.Rider(rideRequest.userId, "PICKUP", rideRequest.preferredPickupTime), null) == null) {
            return failure("There is no room left for this rider in your drive today.", "NO_FREE_SEAT");
        }
        double price = Matcher.price(state, drive, rideRequest.userId);
        double used = Math.min(Transactions.voucherCredit(state, rideRequest.userId), price);
        if (price - used > 0.005 && !state.paid.contains(rideRequest.userId)) {
            return failure("The rider cannot pay for this ride.", "PAYMENT_REQUIRED");
        }
        State.Booking booking = Bookings.add(state, drive, rideRequest.userId, today, "CONFIRMED");
        booking.pickupTime = rideRequest.preferredPickupTime;
        rideRequest.state = "CONFIRMED";
        close(state, rideRequest.userId, today, rideRequest.direction, "CLOSED");
        Bookings.announce(state, booking, drive, price, used, false);
        return success();
    }

    private static JsonElement decline(Request request, String me, String rideRequestId) throws LambdaFunctionException {
        State.RideRequest rideRequest = askedOf(request, me, rideRequestId);
        JsonObject refused = notOpen(rideRequest);
        if (refused != null) {
            return refused;
        }
        rideRequest.state = "DECLINED";
        return success();
    }

    private static JsonElement cancelAll(State state, String me, String direction, long today) {
        if (close(state, me, today, direction, "CANCELLED") == 0) {
            return failure("There is no open ride request to cancel.", "RIDE_REQUEST_NOT_CANCELLABLE");
        }
        return success();
    }

    /** Puts the rider's "PENDING" and "DECLINED" requests of today and direction in a new state; returns how many. */
    private static int close(State state, String riderId, long today, String direction, String newState) {
        int closed = 0;
        for (State.RideRequest rideRequest : state.rideRequests) {
            if (rideRequest.userId.equals(riderId) && rideRequest.date == today && rideRequest.direction.equals(direction)
                    && ("PENDING".equals(rideRequest.state) || "DECLINED".equals(rideRequest.state))) {
                rideRequest.state = newState;
                closed++;
            }
        }
        return closed;
    }

    /** The request with that id asked of the caller; anything else is a function error. */
    private static State.RideRequest askedOf(Request request, String me, String rideRequestId)
            throws LambdaFunctionException {
        for (State.RideRequest rideRequest : request.state.rideRequests) {
            if (rideRequest.rideRequestId.equals(rideRequestId)) {
                if (!me.equals(rideRequest.notifiedDriverId)) {
                    throw request.fail("the ride request " + rideRequestId + " was not sent to you");
                }
                return rideRequest;
            }
        }
        throw request.fail("no ride request " + rideRequestId);
    }

    /** The failure answer for a request that can no longer be answered, or null while it is open. */
    private static JsonObject notOpen(State.RideRequest rideRequest) {
        if (!"PENDING".equals(rideRequest.state)) {
            return failure("This ride request is " + rideRequest.state.toLowerCase(Locale.ROOT) + ".",
                    "RIDE_REQUEST_NOT_CANCELLABLE");
        }
        if (rideRequest.expiryDate <= System.currentTimeMillis() / 1000) {
            return failure("This ride request has expired.", "RIDE_REQUEST_NOT_CANCELLABLE");
        }
        return null;
    }

    /** RideRequestResponse {rideRequests, users}: users holds the caller and everybody the requests name. */
    private static JsonObject response(State state, String me, List<State.RideRequest> rideRequests) {
        Set<String> userIds = new LinkedHashSet<>();
        userIds.add(me);
        JsonArray array = new JsonArray();
        for (State.RideRequest rideRequest : rideRequests) {
            array.add(rideRequest.json());
            addUsers(rideRequest, userIds);
        }
        JsonObject answer = new JsonObject();
        answer.add("rideRequests", array);
        answer.add("users", Users.map(state, userIds));
        return answer;
    }

    /** Adds the rider, the driver asked and the users of the offered TripDescription. */
    static void addUsers(State.RideRequest rideRequest, Set<String> userIds) {
        userIds.add(rideRequest.userId);
        userIds.add(rideRequest.notifiedDriverId);
        if (rideRequest.tripDescription != null) {
            Trips.addUsers(rideRequest.tripDescription, userIds);
        }
    }

    private static JsonObject success() {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    private static JsonObject failure(String error, String code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("error", error);
        answer.addProperty("code", code);
        return answer;
    }
}
