/* Part of the stand-in for the app's backend: the booking function. */
package standin;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.bellelin.utils.Config;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * booking, by operation:
 * <ul>
 * <li>AVAILABLE {identityId, payload{forUserId}?}: {needNonce, voucherCredit, availableSpots}.
 * needNonce is true while the caller has no payment method (no paid checkout), voucherCredit is
 * the caller's voucher credit. With a forUserId (a driver), availableSpots covers the weeks the
 * booking calendar shows (from this week's Monday to the end of the month
 * Config.VP_NUM_OF_SINGLE_TRIP_MONTH - 1 after this one): {"<ms of the week's Monday, UTC
 * midnight>":{"0".."6":{toWork?:tdId, toHome?:tdId}}}, a tdId being the driver's drive (see
 * Matcher) on days from today on where the caller can book it (see {@link #refusal}). Without a
 * forUserId (on-demand), availableSpots is {}.</li>
 * <li>PUT {identityId, payload:[{tripDescriptionId, date (epoch s, any time of the UTC day)}]}:
 * books every item or none: an item that cannot be booked (unknown trip, not offered to the
 * caller, wrong weekday, the caller already booked that day and direction, no room beside the
 * riders booked, started, or a price the voucher credit does not cover while the caller has no
 * payment method) is a function error naming it. Each booking uses the voucher credit first; it
 * writes the ledger records (Transactions) and posts TRIP_BOOKED (everybody), BOOKING_SUMMARY and
 * DRIVER_CONFIRM_PROMPT (the driver) on the trip's chat channel. Answers
 * {successfulUpserts:[{tripDescriptionId, date}], failedUpserts:[]}.</li>
 * </ul>
 */
final class Bookings implements FunctionGroup {

    @Override
    public void register(Backend backend) {
        backend.register("booking", new String[] {"AVAILABLE", "PUT"}, this);
    }

    @Override
    public JsonElement answer(Request request) throws LambdaFunctionException {
        return "AVAILABLE".equals(request.operation()) ? available(request) : put(request);
    }

    private static JsonElement available(Request request) throws LambdaFunctionException {
        String me = request.identityId();
        State state = request.state;
        JsonObject payload = request.object(request.body(), "payload");
        String driverId = payload == null ? null : request.string(payload, "forUserId");
        JsonObject spots = new JsonObject();
        if (driverId != null && !driverId.isEmpty()) {
            Matcher.refresh(state);
            long today = Geo.today();
            long lastDay = lastCalendarDay(today);
            for (long monday = today - Geo.weekday(today) * Geo.DAY_SECONDS; monday <= lastDay;
                    monday += 7 * Geo.DAY_SECONDS) {
                JsonObject week = new JsonObject();
                for (int weekday = 0; weekday < 7; weekday++) {
                    long date = monday + weekday * Geo.DAY_SECONDS;
                    JsonObject day = new JsonObject();
                    if (date >= today && date <= lastDay) {
                        day.addProperty("toWork", bookable(state, driverId, me, date, "WORK"));
                        day.addProperty("toHome", bookable(state, driverId, me, date, "HOME"));
                    }
                    week.add(String.valueOf(weekday), day);
                }
                spots.add(String.valueOf(monday * 1000), week);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("needNonce", !state.paid.contains(me));
        answer.addProperty("voucherCredit", Transactions.voucherCredit(state, me));
        answer.add("availableSpots", spots);
        return answer;
    }

    private static JsonElement put(Request request) throws LambdaFunctionException {
        String me = request.identityId();
        State state = request.state;
        JsonArray items = request.array(request.body(), "payload");
        if (items == null) {
            throw request.fail("payload is missing");
        }
        Matcher.refresh(state);
        double credit = Transactions.voucherCredit(state, me);
        boolean paid = state.paid.contains(me);
        List<State.Booking> added = new ArrayList<>();
        List<double[]> charges = new ArrayList<>();
        try {
            for (JsonElement element : items) {
                if (element == null || !element.isJsonObject()) {
                    throw request.fail("a booking is not an object");
                }
                JsonObject item = element.getAsJsonObject();
                String tripDescriptionId = request.requiredString(item, "tripDescriptionId");
                Double seconds = request.number(item, "date");
                if (seconds == null) {
                    throw request.fail("date is missing");
                }
                long date = Geo.utcMidnight(Math.round(seconds));
                State.Drive drive = state.drives.get(tripDescriptionId);
                if (drive == null) {
                    throw request.fail("no trip " + tripDescriptionId);
                }
                String refusal = refusal(state, me, drive, date);
                if (refusal != null) {
                    throw request.fail(refusal);
                }
                double price = Matcher.price(state, drive, me);
                double used = Math.min(credit, price);
                if (price - used > 0.005 && !paid) {
                    throw request.fail("the voucher credit does not cover the trip on " + Geo.date(date)
                            + " and there is no payment method");
                }
                credit -= used;
                added.add(add(state, drive, me, date, "BOOKED"));
                charges.add(new double[] {price, used});
            }
        } catch (RuntimeException e) {
            state.bookings.removeAll(added);
            throw e;
        }
        JsonArray successful = new JsonArray();
        for (int i = 0; i < added.size(); i++) {
            State.Booking booking = added.get(i);
            announce(state, booking, state.drives.get(booking.tripDescriptionId), charges.get(i)[0], charges.get(i)[1], true);
            JsonObject upsert = new JsonObject();
            upsert.addProperty("tripDescriptionId", booking.tripDescriptionId);
            upsert.addProperty("date", booking.date);
            successful.add(upsert);
        }
        JsonObject answer = new JsonObject();
        answer.add("successfulUpserts", successful);
        answer.add("failedUpserts", new JsonArray());
        return answer;
    }

    /** The last day (UTC) the booking calendar shows: the end of its last month. */
    private static long lastCalendarDay(long today) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(today * 1000);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, Config.VP_NUM_OF_SINGLE_TRIP_MONTH);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return Geo.utcMidnight(calendar.getTimeInMillis() / 1000);
    }

    /** The driver's drive that the rider can book that date and direction, or null. */
    private static String bookable(State state, String driverId, String riderId, long date, String direction) {
        for (State.Match match : Matcher.current(state, driverId, riderId, Geo.weekday(date), direction)) {
            if (refusal(state, riderId, match.drive, date) == null) {
                return match.drive.tripDescriptionId;
            }
        }
        return null;
    }

    /**
     * Why the rider cannot book the drive on a date (UTC midnight), or null when it can be booked:
     * the rider is still matched with it, it runs on that weekday, the rider has no booking that
     * day in that direction, the rider fits beside the riders booked and it has not started.
     */
    static String refusal(State state, String riderId, State.Drive drive, long date) {
        String day = Geo.date(date);
        State.Match match = state.matches.get(drive.tripDescriptionId + "|" + riderId);
        if (match == null || !match.current) {
            return "the trip " + drive.tripDescriptionId + " is not offered to you";
        }
        if (Geo.weekday(date) != drive.weekday) {
            return "the trip " + drive.tripDescriptionId + " does not run on " + day;
        }
        if (state.riderBooking(riderId, date, drive.direction) != null) {
            return "you are already booked on " + day + " in that direction";
        }
        JsonObject offer = Matcher.forRider(state, match, date);
        if (offer == null) {
            return state.activeBookings(drive.tripDescriptionId, date).size()
                    >= CarSetups.maxPassenger(state.carSetups.get(drive.driverId))
                    ? "the trip on " + day + " is full" : "the trip on " + day + " has no room for your stops";
        }
        if (started(offer, date)) {
            return "the trip on " + day + " has already started";
        }
        return null;
    }

    /** Whether the trip of a TripDescription on a date (UTC midnight) has reached its start time. */
    static boolean started(JsonObject description, long date) {
        Integer minutes = Geo.minutes(description.get("startingDate").getAsString());
        long start = date + (minutes == null ? 0 : minutes * 60L);
        return System.currentTimeMillis() / 1000 >= start;
    }

    /** Stores a new booking of the rider on the drive. */
    static State.Booking add(State state, State.Drive drive, String riderId, long date, String bookingState) {
        State.Booking booking = new State.Booking();
        booking.bookingId = "bk-" + UUID.randomUUID();
        booking.userId = riderId;
        booking.tripDescriptionId = drive.tripDescriptionId;
        booking.date = date;
        booking.state = bookingState;
        booking.dateCreated = System.currentTimeMillis();
        state.bookings.add(booking);
        return booking;
    }

    /**
     * Writes a new booking's ledger records and posts its chat messages: TRIP_BOOKED for
     * everybody, BOOKING_SUMMARY for the driver and, when {@code prompt}, DRIVER_CONFIRM_PROMPT
     * for the driver.
     */
    static void announce(State state, State.Booking booking, State.Drive drive, double price, double voucherUsed,
            boolean prompt) {
        String[][] records = {
                {booking.userId, "MADE_BOOKING"}, {booking.userId, "USER_DEBT"},
                {drive.driverId, "MADE_BOOKING"}, {drive.driverId, "USER_CREDIT"}
        };
        for (String[] entry : records) {
            JsonObject record = Transactions.record(state, entry[0], entry[1]);
            record.addProperty("amount", price);
            record.add("tripDescription", Matcher.view(state, drive, booking.date, entry[0]));
            record.add("booking", booking.json());
            record.addProperty("bookingId", booking.bookingId);
            if (entry == records[0]) {
                record.addProperty("voucherUsed", voucherUsed);
            }
        }

        String rider = SystemMessages.name(state, booking.userId, "A passenger");
        String day = SystemMessages.day(booking.date);
        String trip = "the drive " + SystemMessages.direction(drive.direction) + " on " + day;
        SystemMessages.post(drive.tripDescriptionId, "TRIP_BOOKED", null, rider + " booked a seat on " + trip + ".", null);

        JsonObject description = Matcher.view(state, drive, booking.date, drive.driverId);
        JsonObject pickup = Matcher.segment(description, booking.userId, "PICKUP");
        JsonElement address = pickup.get("address");
        JsonObject summary = new JsonObject();
        summary.addProperty("bookedUser", booking.userId);
        SystemMessages.post(drive.tripDescriptionId, "BOOKING_SUMMARY", drive.driverId,
                "Pick up " + rider + (address.isJsonNull() ? "" : " at " + address.getAsString())
                        + " at " + pickup.get("time").getAsString() + " (UTC) on " + day + ".",
                summary);

        if (prompt) {
            JsonObject date = new JsonObject();
            date.addProperty("date", Geo.date(booking.date));
            SystemMessages.post(drive.tripDescriptionId, "DRIVER_CONFIRM_PROMPT", drive.driverId,
                    "Please confirm " + trip + ", starting at " + description.get("startingDate").getAsString()
                            + " (UTC).", date);
        }
    }
}
