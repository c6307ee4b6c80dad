/* Part of the stand-in for the app's backend: the get-user function and the User JSON every answer carries. */
package standin;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * get-user GET {payload{userId}} answers the User. A User is built from what the backend knows:
 * the "profile" dataset (username, firstname, imageName, imageUrl, gender, fbFriends, phone,
 * email, hometown), the e-mail account, the car setup and the trip setup:
 * userId, username, displayName, imageName, imageUrl, gender, sumKM (metres travelled on past
 * bookings), dateCreated (ms), region, userLanguage, vehicle (car owners: carOwnership, isVerified,
 * ladiesOnly, baseCostPerKilometer, maxDetour, maxPassenger, ...), verification{fbConnected,
 * fbFriends, googleConnected, hasEmail, hasPhone} and tripSetup{userId, homeRegion, workRegion,
 * dateUpdated, toWorkRouteSummary{distance, duration}, toHomeRouteSummary}.
 */
final class Users implements FunctionGroup {

    @Override
    public void register(Backend backend) {
        backend.register("get-user", new String[] {"GET"}, this);
    }

    @Override
    public JsonElement answer(Request request) throws LambdaFunctionException {
        String userId = request.requiredString(request.payload(), "userId");
        if (!request.state.users.containsKey(userId)) {
            throw request.fail("no user " + userId);
        }
        return json(request.state, userId);
    }

    /** The users map of an answer: {userId: User} for each id (null and "stub" ids skipped). */
    static JsonObject map(State state, Collection<String> userIds) {
        JsonObject users = new JsonObject();
        for (String userId : userIds) {
            if (userId != null && !"stub".equals(userId) && !users.has(userId)) {
                users.add(userId, json(state, userId));
            }
        }
        return users;
    }

    /** The User JSON of an identity. */
    static JsonObject json(State state, String userId) {
        State.User user = state.user(userId);
        JsonObject json = new JsonObject();
        json.addProperty("userId", userId);
        String username = state.profile(userId, "username");
        if (username == null || username.trim().isEmpty()) {
            username = user.name;
        }
        json.addProperty("username", username);
        json.addProperty("displayName", displayName(state.profile(userId, "firstname"), username));
        json.addProperty("imageName", state.profile(userId, "imageName"));
        json.addProperty("imageUrl", state.profile(userId, "imageUrl"));
        json.addProperty("gender", state.profile(userId, "gender"));
        json.addProperty("sumKM", travelledMetres(state, userId));
        json.addProperty("dateCreated", user.dateCreated);
        json.addProperty("userLanguage", Settings.USER_LANGUAGE);

        State.TripSetup setup = state.tripSetups.get(userId);
        String hometown = state.profile(userId, "hometown");
        String region = hometown != null && !hometown.trim().isEmpty() ? hometown : (setup == null ? null : region(setup.homeAddress));
        json.addProperty("region", region);

        State.CarSetup car = state.carSetups.get(userId);
        if (car != null && car.hasCar()) {
            json.add("vehicle", CarSetups.vehicle(userId, car));
        }

        JsonObject verification = new JsonObject();
        String fbFriends = state.profile(userId, "fbFriends");
        verification.addProperty("fbConnected", fbFriends != null);
        verification.addProperty("fbFriends", count(fbFriends));
        verification.addProperty("googleConnected", false);
        String email = state.profile(userId, "email");
        verification.addProperty("hasEmail", user.email != null || (email != null && !email.trim().isEmpty()));
        String phone = state.profile(userId, "phone");
        verification.addProperty("hasPhone", phone != null && !phone.trim().isEmpty());
        json.add("verification", verification);

        if (setup != null && setup.hasLocations()) {
            JsonObject tripSetup = new JsonObject();
            tripSetup.addProperty("userId", userId);
            tripSetup.addProperty("homeRegion", region(setup.homeAddress));
            tripSetup.addProperty("workRegion", region(setup.workAddress));
            tripSetup.addProperty("dateUpdated", setup.dateUpdated);
            double metres = Geo.distance(setup.homeLatitude, setup.homeLongitude, setup.workLatitude, setup.workLongitude);
            tripSetup.add("toWorkRouteSummary", routeSummary(metres));
            tripSetup.add("toHomeRouteSummary", routeSummary(metres));
            json.add("tripSetup", tripSetup);
        }
        return json;
    }

    /** The first name when the profile has one, else the first word of the username. */
    private static String displayName(String firstname, String username) {
        if (firstname != null && !firstname.trim().isEmpty()) {
            return firstname.trim();
        }
        if (username == null || username.trim().isEmpty()) {
            return null;
        }
        return username.trim().split("\\s+")[0];
    }

    /** The town of an address "street, postcode town, country": its last but one part without the postcode. */
    static String region(String address) {
        if (address == null) {
            return null;
        }
        String[] parts = address.split(",");
        String part = parts.length > 1 ? parts[parts.length - 2] : parts[0];
        part = part.trim().replaceFirst("^[0-9]+\\s+", "");
        return part.isEmpty() ? null : part;
    }

    /** Metres on bookings of past days: the rider's own ride, the driver's whole route once a drive. */
    private static double travelledMetres(State state, String userId) {
        long today = Geo.today();
        double metres = 0;
        Set<String> drivesCounted = new HashSet<>();
        for (State.Booking booking : state.bookings) {
            if (!booking.isActive() || booking.date >= today) {
                continue;
            }
            State.Drive drive = state.drives.get(booking.tripDescriptionId);
            if (drive == null) {
                continue;
            }
            if (userId.equals(booking.userId)) {
                metres += Matcher.riderMetres(state, userId);
            } else if (userId.equals(drive.driverId) && drivesCounted.add(drive.tripDescriptionId + "|" + booking.date)) {
                JsonObject description = Matcher.view(state, drive, booking.date, userId);
                metres += description == null ? 0 : description.get("distance").getAsDouble();
            }
        }
        return metres;
    }

    private static JsonObject routeSummary(double metres) {
        JsonObject summary = new JsonObject();
        summary.addProperty("distance", Math.round(metres));
        summary.addProperty("duration", Geo.seconds(metres));
        return summary;
    }

    private static int count(String number) {
        if (number == null) {
            return 0;
        }
        try {
            return (int) Double.parseDouble(number.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
