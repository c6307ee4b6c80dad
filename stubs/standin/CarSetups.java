/* Part of the stand-in for the app's backend: the carsetup function. */
package standin;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * carsetup, by operation:
 * <ul>
 * <li>TEMPLATE {identityId}: {makes:{make:{model:[year...]}}}.</li>
 * <li>GET {identityId}: {maxDetour, maxPassenger, ladiesOnly, baseCostPerKilometer, flexibleTimes,
 * flexibilityInMinutes, userId, dateCreated, dateUpdated, carOwnership{carOwnershipId, make,
 * model, year, color, licensePlate, carImage}}; carOwnership is left out while there is no car.</li>
 * <li>PUT {identityId, payload}: stores the keys the payload has (maxDetour, maxPassenger,
 * ladiesOnly, baseCostPerKilometer, flexibleTimes, flexibilityInMinutes, carOwnership). A
 * carOwnership with a make replaces the car's description (make, model, year, color,
 * licensePlate); its carImage, when given, is the car's picture. Answers as GET.</li>
 * <li>PREFERENCE {identityId, payload{preference DRIVE|PASSENGER, direction WORK|HOME, weekday}}:
 * the role for that weekday and direction; answers {success:true}.</li>
 * </ul>
 */
final class CarSetups implements FunctionGroup {

    @Override
    public void register(Backend backend) {
        backend.register("carsetup", new String[] {"TEMPLATE", "GET", "PUT", "PREFERENCE"}, this);
    }

    @Override
    public JsonElement answer(Request request) throws LambdaFunctionException {
        String operation = request.operation();
        String identityId = request.identityId();
        State state = request.state;
        if ("TEMPLATE".equals(operation)) {
            JsonObject answer = new JsonObject();
            answer.add("makes", CarCatalog.makes());
            return answer;
        } else if ("PREFERENCE".equals(operation)) {
            return preference(request, identityId);
        } else if ("PUT".equals(operation)) {
            put(request, identityId);
        }
        State.CarSetup car = state.carSetups.get(identityId);
        return json(identityId, car == null ? new State.CarSetup() : car);
    }

    private static void put(Request request, String identityId) throws LambdaFunctionException {
        JsonObject payload = request.payload();
        State state = request.state;
        State.CarSetup car = state.carSetups.get(identityId);
        if (car == null) {
            car = new State.CarSetup();
            car.dateCreated = System.currentTimeMillis();
            state.carSetups.put(identityId, car);
        }
        Double value = request.number(payload, "maxDetour");
        if (value != null) {
            car.maxDetour = value;
        }
        value = request.number(payload, "maxPassenger");
        if (value != null) {
            car.maxPassenger = value;
        }
        value = request.number(payload, "baseCostPerKilometer");
        if (value != null) {
            car.baseCostPerKilometer = value;
        }
        value = request.number(payload, "flexibilityInMinutes");
        if (value != null) {
            car.flexibilityInMinutes = value;
        }
        Boolean flag = request.bool(payload, "ladiesOnly");
        if (flag != null) {
            car.ladiesOnly = flag;
        }
        flag = request.bool(payload, "flexibleTimes");
        if (flag != null) {
            car.flexibleTimes = flag;
        }
        JsonObject ownership = request.object(payload, "carOwnership");
        if (ownership != null) {
            String make = request.string(ownership, "make");
            String carImage = request.string(ownership, "carImage");
            if (make != null) {
                if (!car.hasCar()) {
                    car.carOwnershipId = UUID.randomUUID().toString();
                }
                car.make = make;
                car.model = request.string(ownership, "model");
                Double year = request.number(ownership, "year");
                car.year = year == null ? null : year.intValue();
                car.color = request.string(ownership, "color");
                car.licensePlate = request.string(ownership, "licensePlate");
            } else if (carImage != null && !car.hasCar()) {
                throw request.fail("there is no car to put a picture on");
            }
            if (carImage != null) {
                car.carImage = carImage;
            }
        }
        car.dateUpdated = System.currentTimeMillis();
        state.matchesStale = true;
    }

    private static JsonElement preference(Request request, String identityId) throws LambdaFunctionException {
        JsonObject payload = request.payload();
        String preference = request.requiredString(payload, "preference");
        String direction = request.requiredString(payload, "direction");
        Double weekday = request.number(payload, "weekday");
        if (!"DRIVE".equals(preference) && !"PASSENGER".equals(preference)) {
            throw request.fail("bad preference " + preference);
        }
        if (!"WORK".equals(direction) && !"HOME".equals(direction)) {
            throw request.fail("bad direction " + direction);
        }
        if (weekday == null || weekday < 0 || weekday > 6 || weekday != Math.floor(weekday)) {
            throw request.fail("bad weekday");
        }
        Map<String, String> preferences = request.state.preferences.get(identityId);
        if (preferences == null) {
            preferences = new HashMap<>();
            request.state.preferences.put(identityId, preferences);
        }
        preferences.put(weekday.intValue() + ":" + direction, preference);
        request.state.matchesStale = true;
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    /** The GET answer. */
    static JsonObject json(String identityId, State.CarSetup car) {
        JsonObject json = new JsonObject();
        json.addProperty("userId", identityId);
        json.addProperty("maxDetour", car.maxDetour);
        json.addProperty("maxPassenger", car.maxPassenger);
        json.addProperty("ladiesOnly", car.ladiesOnly);
        json.addProperty("baseCostPerKilometer", car.baseCostPerKilometer);
        json.addProperty("flexibleTimes", car.flexibleTimes);
        json.addProperty("flexibilityInMinutes", car.flexibilityInMinutes);
        if (car.dateCreated != 0) {
            json.addProperty("dateCreated", car.dateCreated);
            json.addProperty("dateUpdated", car.dateUpdated);
        }
        if (car.hasCar()) {
            json.add("carOwnership", carOwnership(car));
        }
        return json;
    }

    /** User.vehicle of a car owner (the app's DriverAttributes). */
    static JsonObject vehicle(String identityId, State.CarSetup car) {
        JsonObject json = new JsonObject();
        json.addProperty("userId", identityId);
        json.addProperty("carOwnershipId", car.carOwnershipId);
        json.add("carOwnership", carOwnership(car));
        json.addProperty("isVerified", false);
        json.addProperty("ladiesOnly", Boolean.TRUE.equals(car.ladiesOnly));
        json.addProperty("baseCostPerKilometer", baseCost(car));
        json.addProperty("maxDetour", maxDetour(car));
        json.addProperty("maxPassenger", maxPassenger(car));
        json.addProperty("dateCreated", car.dateCreated);
        return json;
    }

    static double baseCost(State.CarSetup car) {
        return car.baseCostPerKilometer != null ? car.baseCostPerKilometer : Settings.DEFAULT_BASE_COST_PER_KILOMETER;
    }

    static double maxDetour(State.CarSetup car) {
        return car.maxDetour != null ? car.maxDetour : Settings.DEFAULT_MAX_DETOUR_MINUTES;
    }

    static double maxPassenger(State.CarSetup car) {
        return car.maxPassenger != null ? car.maxPassenger : Settings.DEFAULT_MAX_PASSENGERS;
    }

    /** Minutes the driver may move a trip, 0 without flexible times. */
    static double flexibility(State.CarSetup car) {
        if (!Boolean.TRUE.equals(car.flexibleTimes) || car.flexibilityInMinutes == null) {
            return 0;
        }
        return car.flexibilityInMinutes;
    }

    private static JsonObject carOwnership(State.CarSetup car) {
        JsonObject json = new JsonObject();
        json.addProperty("carOwnershipId", car.carOwnershipId);
        json.addProperty("make", car.make);
        json.addProperty("model", car.model);
        json.addProperty("year", car.year);
        json.addProperty("color", car.color);
        json.addProperty("licensePlate", car.licensePlate);
        json.addProperty("carImage", car.carImage);
        return json;
    }
}
