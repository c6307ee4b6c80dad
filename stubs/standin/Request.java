/* Part of the stand-in for the app's backend: one Lambda call as the function groups read it. */
package standin;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * The function name (without qualifier), the JSON body the app sent and the state to answer
 * from. The readers below return null for a key that is absent or JSON null and throw a
 * LambdaFunctionException for a value of the wrong kind, so a bad payload is a function error.
 */
final class Request {

    final State state;
    private final String function;
    private final JsonObject body;

    Request(State state, String function, JsonObject body) {
        this.state = state;
        this.function = function;
        this.body = body;
    }

    String function() {
        return function;
    }

    JsonObject body() {
        return body;
    }

    /** The body's "operation", or null when the call has none. */
    String operation() throws LambdaFunctionException {
        return string(body, "operation");
    }

    /** The caller's identity id (required); the user record is made on first sight. */
    String identityId() throws LambdaFunctionException {
        String id = string(body, "identityId");
        if (id == null || id.isEmpty()) {
            throw fail("identityId is missing");
        }
        state.user(id);
        return id;
    }

    /** The body's "payload" object (required). */
    JsonObject payload() throws LambdaFunctionException {
        JsonObject payload = object(body, "payload");
        if (payload == null) {
            throw fail("payload is missing");
        }
        return payload;
    }

    /** A required string of the payload. */
    String requiredString(JsonObject o, String key) throws LambdaFunctionException {
        String value = string(o, key);
        if (value == null || value.isEmpty()) {
            throw fail(key + " is missing");
        }
        return value;
    }

    LambdaFunctionException fail(String message) {
        return new LambdaFunctionException(function + ": " + message);
    }

    String string(JsonObject o, String key) throws LambdaFunctionException {
        JsonPrimitive p = primitive(o, key);
        return p == null ? null : p.getAsString();
    }

    Double number(JsonObject o, String key) throws LambdaFunctionException {
        JsonPrimitive p = primitive(o, key);
        if (p == null) {
            return null;
        }
        try {
            return p.getAsDouble();
        } catch (NumberFormatException e) {
            throw fail(key + " is not a number");
        }
    }

    Boolean bool(JsonObject o, String key) throws LambdaFunctionException {
        JsonPrimitive p = primitive(o, key);
        if (p == null) {
            return null;
        }
        if (!p.isBoolean()) {
            throw fail(key + " is not a boolean");
        }
        return p.getAsBoolean();
    }

    JsonObject object(JsonObject o, String key) throws LambdaFunctionException {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (!e.isJsonObject()) {
            throw fail(key + " is not an object");
        }
        return e.getAsJsonObject();
    }

    JsonArray array(JsonObject o, String key) throws LambdaFunctionException {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (!e.isJsonArray()) {
            throw fail(key + " is not an array");
        }
        return e.getAsJsonArray();
    }

    private JsonPrimitive primitive(JsonObject o, String key) throws LambdaFunctionException {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (!e.isJsonPrimitive()) {
            throw fail(key + " is not a plain value");
        }
        return e.getAsJsonPrimitive();
    }
}
