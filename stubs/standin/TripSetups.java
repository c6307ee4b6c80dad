/* Part of the stand-in for the app's backend: the tripsetup function. */
package standin;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * tripsetup GET {identityId} and PUT {identityId, payload{fromHome, fromWork,
 * matchOnlyVerifiedDrivers}}. Each side is {latitude, longitude, address, operationDays?[{time,
 * weekday}]}: fromHome's days are the trips to work (time = arrival at work), fromWork's the trips
 * home (time = departure from work). A side with address null and coordinates 0 changes only the
 * days; absent operationDays keep the stored days. Both answer the TripSetupResponse: homeAddress,
 * workAddress, homeLocation{latitude, longitude}, workLocation, toWorkSchedule and toHomeSchedule
 * (7 entries by weekday, {time, weekday} or null), matchOnlyVerifiedDrivers; GET answers null
 * while nothing is stored.
 */
final class TripSetups implements FunctionGroup {

    @Override
    public void register(Backend backend) {
        backend.register("tripsetup", new String[] {"GET", "PUT"}, this);
    }

    @Override
    public JsonElement answer(Request request) throws LambdaFunctionException {
        String identityId = request.identityId();
        State.TripSetup setup = request.state.tripSetups.get(identityId);
        if ("PUT".equals(request.operation())) {
            JsonObject payload = request.payload();
            if (setup == null) {
                setup = new State.TripSetup();
                setup.tripSetupId = UUID.randomUUID().toString();
                request.state.tripSetups.put(identityId, setup);
            }
            JsonObject fromHome = request.object(payload, "fromHome");
            if (fromHome != null) {
                putSide(request, setup, fromHome, true);
            }
            JsonObject fromWork = request.object(payload, "fromWork");
            if (fromWork != null) {
                putSide(request, setup, fromWork, false);
            }
            Boolean verifiedOnly = request.bool(payload, "matchOnlyVerifiedDrivers");
            if (verifiedOnly != null) {
                setup.matchOnlyVerifiedDrivers = verifiedOnly;
            }
            setup.dateUpdated = System.currentTimeMillis();
            request.state.matchesStale = true;
        }
        return setup == null ? JsonNull.INSTANCE : json(identityId, setup);
    }

    private static void putSide(Request request, State.TripSetup setup, JsonObject side, boolean home)
            throws LambdaFunctionException {
        String address = request.string(side, "address");
        Double latitude = request.number(side, "latitude");
        Double longitude = request.number(side, "longitude");
        boolean hasPlace = address != null
                || (latitude != null && latitude != 0) || (longitude != null && longitude != 0);
        if (hasPlace) {
            if (latitude == null || longitude == null) {
                throw request.fail("a location needs latitude and longitude");
            }
            if (home) {
                setup.homeAddress = address;
                setup.homeLatitude = latitude;
                setup.homeLongitude = longitude;
            } else {
                setup.workAddress = address;
                setup.workLatitude = latitude;
                setup.workLongitude = longitude;
            }
        }
        JsonArray days = request.array(side, "operationDays");
        if (days != null) {
            String[] times = home ? setup.toWork : setup.toHome;
            String[] updated = new String[7];
            for (JsonElement element : days) {
                if (element == null || element.isJsonNull()) {
                    continue;
                }
                if (!element.isJsonObject()) {
                    throw request.fail("an operation day is not an object");
                }
                JsonObject day = element.getAsJsonObject();
                Double weekday = request.number(day, "weekday");
                String time = request.string(day, "time");
                if (weekday == null || weekday < 0 || weekday > 6 || weekday != Math.floor(weekday)) {
                    throw request.fail("bad weekday in operationDays");
                }
                Integer minutes = Geo.minutes(time);
                if (minutes == null) {
                    throw request.fail("bad time in operationDays: " + time);
                }
                updated[weekday.intValue()] = Geo.clock(minutes * 60L);
            }
            System.arraycopy(updated, 0, times, 0, 7);
        }
    }

    /** The TripSetupResponse of a stored setup. */
    static JsonObject json(String identityId, State.TripSetup setup) {
        JsonObject json = new JsonObject();
        json.addProperty("tripSetupId", setup.tripSetupId);
        json.addProperty("userId", identityId);
        json.addProperty("homeAddress", setup.homeAddress);
        json.addProperty("workAddress", setup.workAddress);
        if (setup.homeLatitude != null) {
            json.add("homeLocation", location(setup.homeLatitude, setup.homeLongitude));
        }
        if (setup.workLatitude != null) {
            json.add("workLocation", location(setup.workLatitude, setup.workLongitude));
        }
        json.add("toWorkSchedule", schedule(setup.toWork));
        json.add("toHomeSchedule", schedule(setup.toHome));
        json.addProperty("matchOnlyVerifiedDrivers", Boolean.TRUE.equals(setup.matchOnlyVerifiedDrivers));
        json.addProperty("dateUpdated", setup.dateUpdated);
        return json;
    }

    /** OperationDay JSON {time, weekday}, or JsonNull for a day off. */
    static JsonElement operationDay(String time, int weekday) {
        if (time == null) {
            return JsonNull.INSTANCE;
        }
        JsonObject day = new JsonObject();
        day.addProperty("time", time);
        day.addProperty("weekday", weekday);
        return day;
    }

    private static JsonArray schedule(String[] times) {
        JsonArray days = new JsonArray();
        for (int weekday = 0; weekday < 7; weekday++) {
            days.add(operationDay(times[weekday], weekday));
        }
        return days;
    }

    private static JsonObject location(double latitude, double longitude) {
        JsonObject location = new JsonObject();
        location.addProperty("latitude", latitude);
        location.addProperty("longitude", longitude);
        return location;
    }
}
