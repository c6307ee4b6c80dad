/* Part of the stand-in for the app's backend: the notification function (trip notices and push endpoints). */
package standin;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * notification, by operation:
 * <ul>
 * <li>SEND {identityId (the driver), type, payload{userId, locale, tripDescriptionId}}: posts a
 * system message on the chat channel of the driver's drive, which every rider booked on it
 * follows. APPROACHES_PASSENGER goes to the passenger payload.userId (forUserId), naming the
 * passenger's pickup today; DRIVER_STARTS goes to everybody. The channel's history keeps the
 * messages. Only the trip's driver sends; another caller, an unknown trip or type is a function
 * error. {success:true}.</li>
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
        State.Drive trip = state.drives.get(tripDescriptionId);
        if (trip == null) {
            throw request.fail("no trip " + tripDescriptionId);
        }
        if (!me.equals(trip.driverId)) {
            throw request.fail("only the driver of " + tripDescriptionId + " sends its notifications");
        }
        String driver = SystemMessages.name(state, me, "Your driver");
        if ("APPROACHES_PASSENGER".equals(type)) {
            String passengerId = request.requiredString(payload, "userId");
            JsonObject today = Matcher.view(state, trip, Geo.today(), me);
            JsonObject pickup = today == null ? null : Matcher.segment(today, passengerId, "PICKUP");
            JsonElement address = pickup == null ? null : pickup.get("address");
            SystemMessages.post(tripDescriptionId, type, passengerId, driver + " is about to arrive at your pickup"
                    + (address == null || address.isJsonNull() ? "" : ", " + address.getAsString()) + ".", null);
        } else if ("DRIVER_STARTS".equals(type)) {
            SystemMessages.post(tripDescriptionId, type, null,
                    driver + " has started the drive " + SystemMessages.direction(trip.direction) + ".", null);
        } else {
            throw request.fail("unknown notification type " + type);
        }
    }
}
