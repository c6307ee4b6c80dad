/* Part of the stand-in for the app's backend: the trip-list function (cancel or confirm a booked trip). */
package standin;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * trip-list CANCEL and CONFIRM {identityId, payload{tripDescriptionId, date "yyyy-MM-dd" (the
 * TripData.date of get-trips)}}. Refused with a function error once the trip's start time that
 * day has passed, and when there is nothing to cancel or confirm.
 * <ul>
 * <li>CANCEL by the rider of the pair description: cancels the rider's booking (state
 * "CANCELLED", cancelledByUserId), writes CANCELLED_BOOKING for rider and driver (the rider gets
 * back the voucher credit the booking used) and posts PASSENGER_CANCEL_RIDE on the chat
 * channel.</li>
 * <li>CANCEL by the driver: cancels the drive that day, i.e. every active booking on the
 * driver's pair descriptions of that day and direction, writes CANCELLED_TRIP for the driver and
 * each rider and posts DRIVER_CANCEL_RIDE on each booked pair's channel.</li>
 * <li>CONFIRM by the driver: those bookings get state "CONFIRMED".</li>
 * </ul>
 * Answers {success:true}.
 */
final class TripList implements FunctionGroup {

    @Override
    public void register(Backend backend) {
        backend.register("trip-list", new String[] {"CANCEL", "CONFIRM"}, this);
    }

    @Override
    public JsonElement answer(Request request) throws LambdaFunctionException {
        String me = request.identityId();
        State state = request.state;
        JsonObject payload = request.payload();
        String tripDescriptionId = request.requiredString(payload, "tripDescriptionId");
        long date = parseDate(request, request.requiredString(payload, "date"));
        State.Match match = state.matches.get(tripDescriptionId);
        if (match == null) {
            throw request.fail("no trip " + tripDescriptionId);
        }
        boolean cancel = "CANCEL".equals(request.operation());
        boolean driver = me.equals(match.driverId);
        if (!driver && !me.equals(match.riderId)) {
            throw request.fail("the trip " + tripDescriptionId + " is not yours");
        }
        if (!cancel && !driver) {
            throw request.fail("only the driver confirms a trip");
        }
        if (Bookings.started(match, date)) {
            throw request.fail("the trip on " + Geo.date(date) + " has already started");
        }
        // only the pair's rider books on it
        List<State.Booking> bookings = driver ? state.driverBookings(me, date, match.direction)
                : state.activeBookings(tripDescriptionId, date);
        if (bookings.isEmpty()) {
            throw request.fail("no booking of the trip " + tripDescriptionId + " on " + Geo.date(date));
        }
        for (State.Booking booking : bookings) {
            if (cancel) {
                cancel(state, booking, me, driver);
            } else {
                booking.state = "CONFIRMED";
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    private static void cancel(State state, State.Booking booking, String me, boolean driver) {
        State.Match match = state.matches.get(booking.tripDescriptionId);
        booking.state = "CANCELLED";
        booking.cancelledByUserId = me;
        JsonObject made = Transactions.madeBooking(state, booking);
        double price = made == null ? Bookings.price(match, booking.userId) : made.get("amount").getAsDouble();
        JsonElement used = made == null ? null : made.get("voucherUsed");
        String type = driver ? "CANCELLED_TRIP" : "CANCELLED_BOOKING";
        JsonObject description = Trips.view(match, state.activeBookings(match.tripDescriptionId, booking.date));
        for (String identityId : new String[] {booking.userId, match.driverId}) {
            JsonObject record = Transactions.record(state, identityId, type);
            record.addProperty("amount", price);
            record.add("tripDescription", description);
            record.add("booking", booking.json());
            record.addProperty("bookingId", booking.bookingId);
            record.addProperty("cancelledByUserId", me);
            if (identityId.equals(booking.userId) && used != null) {
                record.add("voucherRefunded", used);
            }
        }
        String drive = "the drive " + SystemMessages.direction(match.direction) + " on " + SystemMessages.day(booking.date);
        if (driver) {
            SystemMessages.post(match.tripDescriptionId, "DRIVER_CANCEL_RIDE", null,
                    SystemMessages.name(state, me, "The driver") + " cancelled " + drive + ".", null);
        } else {
            SystemMessages.post(match.tripDescriptionId, "PASSENGER_CANCEL_RIDE", null,
                    SystemMessages.name(state, me, "A passenger") + " cancelled the booking for " + drive + ".", null);
        }
    }

    /** Epoch seconds at UTC midnight of a "yyyy-MM-dd" date. */
    private static long parseDate(Request request, String text) throws LambdaFunctionException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        try {
            return format.parse(text.trim()).getTime() / 1000;
        } catch (ParseException e) {
            throw request.fail("bad date " + text);
        }
    }
}
