/* Part of the stand-in for the app's backend: the config-parameter function. */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** config-parameter {country, environment}: the app's defaults, as strings, from Settings. */
final class ConfigParameters implements FunctionGroup {

    @Override
    public void register(Backend backend) {
        backend.register("config-parameter", null, this);
    }

    @Override
    public JsonElement answer(Request request) {
        JsonObject answer = new JsonObject();
        answer.addProperty("SIGNUP_DEFAULT_WORK_ARRIVAL_TIME", Settings.SIGNUP_DEFAULT_WORK_ARRIVAL_TIME);
        answer.addProperty("SIGNUP_DEFAULT_WORK_DEPARTURE_TIME", Settings.SIGNUP_DEFAULT_WORK_DEPARTURE_TIME);
        answer.addProperty("SIGNUP_DEFAULT_SELECTED_PASSENGERS", Settings.SIGNUP_DEFAULT_SELECTED_PASSENGERS);
        answer.addProperty("SIGNUP_DEFAULT_DRIVER_DETOUR", Settings.SIGNUP_DEFAULT_DRIVER_DETOUR);
        answer.addProperty("TRIP_CHANGES_LOCKED_HOURS", Settings.TRIP_CHANGES_LOCKED_HOURS);
        answer.addProperty("TRIP_INSURANCE_WITHIN_HOURS", Settings.TRIP_INSURANCE_WITHIN_HOURS);
        answer.addProperty("START_MOTION_LISTENING_BEFORE_ETD", Settings.START_MOTION_LISTENING_BEFORE_ETD);
        return answer;
    }
}
