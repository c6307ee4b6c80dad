/* Part of the stand-in for the app's backend: the system messages it posts on a trip's chat channel. */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pubnub.api.Pubnub;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Publishes {sender:"SYSTEM", medium:"TEXT", type, forUserId?, data{message, ...},
 * date_created:"<epoch ms>"} on "<tripDescriptionId>_chat" through the in-process PubNub, where
 * the chat screens read it live and from the channel's history. forUserId (null = everybody on
 * the channel) makes the message one user's.
 */
final class SystemMessages {

    private SystemMessages() {
    }

    /** Posts a message of the given type; extraData's entries join data beside "message". */
    static void post(String tripDescriptionId, String type, String forUserId, String message, JsonObject extraData) {
        JsonObject data = new JsonObject();
        data.addProperty("message", message);
        if (extraData != null) {
            for (Map.Entry<String, JsonElement> entry : extraData.entrySet()) {
                data.add(entry.getKey(), entry.getValue());
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("sender", "SYSTEM");
        json.addProperty("medium", "TEXT");
        json.addProperty("type", type);
        if (forUserId != null) {
            json.addProperty("forUserId", forUserId);
        }
        json.add("data", data);
        json.addProperty("date_created", String.valueOf(System.currentTimeMillis()));
        try {
            new Pubnub("", "", "").publish(tripDescriptionId + "_chat", new JSONObject(json.toString()), null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A date (epoch seconds, UTC) as messages write it, e.g. "Tue, 12 Mar 2024". */
    static String day(long date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(date * 1000));
    }

    /** "to work" or "home", as in "the drive to work" / "the drive home". */
    static String direction(String direction) {
        return "WORK".equals(direction) ? "to work" : "home";
    }

    /** The name a message calls a user by: the User's displayName, else the fallback. */
    static String name(State state, String userId, String fallback) {
        JsonElement name = Users.json(state, userId).get("displayName");
        return name == null || name.isJsonNull() ? fallback : name.getAsString();
    }
}
