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
 * <li>CANCEL by a rider booked on the drive: cancels the rider's booking (state
 * "CANCELLED", cancelledByUserId), writes CANCELLED_BOOKING for rider and driver (the rider gets
 * back the voucher credit the booking used) and posts PASSENGER_CANCEL_RIDE on the chat
 * channel; the rider's stops leave the drive.</li>
 * <li>CANCEL by the driver: cancels the drive that day, i.e. every active booking on it, writes
 * CANCELLED_TRIP for the driver and each rider and posts DRIVER_CANCEL_RIDE on the chat
 * channel.</li>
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
        State.Drive drive = state.drives.get(tripDescriptionId);
        if (drive == null) {
            throw request.fail("no trip " + tripDescriptionId);
        }
        boolean cancel = "CANCEL".equals(request.operation());
        boolean driver = me.equals(drive.driverId);
        if (!cancel && !driver) {
            throw request.fail("only the driver confirms a trip");
        }
        JsonObject view = Matcher.view(state, drive, date, me);
        if (view != null && Bookings.started(view, date)) {
            throw request.fail("the trip on " + Geo.date(date) + " has already started");
        }
        List<State.Booking> bookings = state.activeBookings(tripDescriptionId, date);
        if (!driver) {
            bookings.removeIf(booking -> !me.equals(booking.userId));
        }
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
        if (cancel && driver) {
            SystemMessages.post(tripDescriptionId, "DRIVER_CANCEL_RIDE", null, SystemMessages.name(state, me, "The driver")
                    + " cancelled " + trip(drive, date) + ".", null);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    private static void cancel(State state, State.Booking booking, String me, boolean driver) {
        State.Drive drive = state.drives.get(booking.tripDescriptionId);
        booking.state = "CANCELLED";
        booking.cancelledByUserId = me;
        JsonObject made = Transactions.madeBooking(state, booking);
        double price = made == null ? Matcher.price(state, drive, booking.userId) : made.get("amount").getAsDouble();
        JsonElement used = made == null ? null : made.get("voucherUsed");
        String type = driver ? "CANCELLED_TRIP" : "CANCELLED_BOOKING";
        for (String identityId : new String[] {booking.userId, drive.driverId}) {
            JsonObject record = Transactions.record(state, identityId, type);
            record.addProperty("amount", price);
            record.add("tripDescription", Matcher.view(state, drive, booking.date, identityId));
            record.add("booking", booking.json());
            record.addProperty("bookingId", booking.bookingId);
            record.addProperty("cancelledByUserId", me);
            if (identityId.equals(booking.userId) && used != null) {
                record.add("voucherRefunded", used);
            }
        }
        if (!driver) {
            SystemMessages.post(drive.tripDescriptionId, "PASSENGER_CANCEL_RIDE", null, SystemMessages.name(state, me,
                    "A passenger") + " cancelled the booking for " + trip(drive, booking.date) + ".", null);
        }
    }

    /** "the drive to work on Tue, 12 Mar 2024", as the messages say it. */
    private static String trip(State.Drive drive, long date) {
        return "the drive " + SystemMessages.direction(drive.direction) + " on " + SystemMessages.day(date);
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
