/* Part of the stand-in for the app's backend: the notification function (trip notices and push endpoints). */
package standin;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * notification, by operation:
 * <ul>
 * <li>SEND {identityId (the driver), type, payload{userId, locale, tripDescriptionId}}: posts a
 * system message on the chat channel of the driver's trip. APPROACHES_PASSENGER goes to the
 * passenger payload.userId (forUserId) on the channel of the driver's pair description with that
 * passenger that weekday and direction (the given one when there is none); DRIVER_STARTS goes to
 * everybody on the channels of the driver's pair descriptions booked today in that direction and
 * on the given one. The channels' history keeps the messages. Only the trip's driver sends;
 * another caller, an unknown trip or type is a function error. {success:true}.</li>
 * <li>REGISTER_USER {identityId, payload{endpointARN}}: keeps the push endpoint of the identity
 * (State.endpoints). {success:true}.</li>
 * </ul>
 */
final class Notifications implements FunctionGroup {

    @Override
    public void register(Backend backend) {
        backend.register("notification", new String[] {"SEND", "REGISTER_USER"}, this);
    }

    @Override
    public JsonElement answer(Request request) throws LambdaFunctionException {
        String me = request.identityId();
        JsonObject payload = request.payload();
        State state = request.state;
        if ("REGISTER_USER".equals(request.operation())) {
            state.endpoints.put(me, request.requiredString(payload, "endpointARN"));
        } else {
            send(request, me, payload);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    private static void send(Request request, String me, JsonObject payload) throws LambdaFunctionException {
        State state = request.state;
        String type = request.string(request.body(), "type");
        String tripDescriptionId = request.requiredString(payload, "tripDescriptionId");
        State.Match trip = state.matches.get(tripDescriptionId);
        if (trip == null) {
            throw request.fail("no trip " + tripDescriptionId);
        }
        if (!me.equals(trip.driverId)) {
            throw request.fail("only the driver of " + tripDescriptionId + " sends its notifications");
        }
        String driver = SystemMessages.name(state, me, "Your driver");
        if ("APPROACHES_PASSENGER".equals(type)) {
            String passengerId = request.requiredString(payload, "userId");
            State.Match pair = trip;
            for (State.Match match : state.matches.values()) {
                if (match.driverId.equals(me) && match.riderId.equals(passengerId)
                        && match.weekday == trip.weekday && match.direction.equals(trip.direction)) {
                    pair = match;
                }
            }
            JsonObject pickup = Matcher.segment(pair, passengerId, "PICKUP");
            JsonElement address = pickup == null ? null : pickup.get("address");
            SystemMessages.post(pair.tripDescriptionId, type, passengerId, driver + " is about to arrive at your pickup"
                    + (address == null || address.isJsonNull() ? "" : ", " + address.getAsString()) + ".", null);
        } else if ("DRIVER_STARTS".equals(type)) {
            long today = Geo.today();
            Set<String> channels = new LinkedHashSet<>();
            channels.add(tripDescriptionId);
            for (State.Booking booking : state.driverBookings(me, today, trip.direction)) {
                channels.add(booking.tripDescriptionId);
            }
            for (String channel : channels) {
                SystemMessages.post(channel, type, null,
                        driver + " has started the drive " + SystemMessages.direction(trip.direction) + ".", null);
            }
        } else {
            throw request.fail("unknown notification type " + type);
        }
    }
}
