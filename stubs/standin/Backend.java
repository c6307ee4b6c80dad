/* Part of the stand-in for the app's backend: the one in-process backend that stands for the app's cloud backend (its Lambda functions and its REST routes). */
package standin;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.bellelin.utils.Config;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in backend: one in-memory {@link State}, answered by the Lambda functions (through
 * {@link #invoke}), by Cognito Sync (through {@link #syncDataset}) and by the REST routes of
 * WebServices (over HTTP between {@link #start} and {@link #stop}). Every call runs under one
 * lock, so calls from AsyncTask threads and from the HTTP server thread do not interleave.
 *
 * <h3>How a function group registers</h3>
 * Each group of functions is one class implementing {@link FunctionGroup}. In its
 * {@code register(Backend)} it calls {@link #register(String, String[], FunctionGroup)} once per
 * function, with the operations it answers (the body's "operation" field), or with null when the
 * function takes no operation and answers every call. {@code invoke} then strips the ":PROD"
 * qualifier, looks the function and operation up in the table and hands the group a
 * {@link Request} (state, function, body) under the lock. An unknown function or operation, and
 * any bad payload, is a LambdaFunctionException. To add a group: write the class and add an
 * instance to {@link #groups()}.
 */
public final class Backend {

    /** Key of the table for "any operation". */
    private static final String ANY_OPERATION = "*";

    private static Backend instance;

    private final Object lock = new Object();
    private final Map<String, Map<String, FunctionGroup>> functions = new HashMap<>();
    private final Accounts accounts = new Accounts();
    private State state = new State();
    private Billing billing = Payments.UNPAID;
    private int rideRequestExpiryMinutes = Settings.RIDE_REQUEST_EXPIRY_MINUTES;
    /** Calls per function since the last reset (tests). */
    private final Map<String, Integer> calls = new HashMap<>();
    private RestServer server;

    private Backend() {
        for (FunctionGroup group : groups()) {
            group.register(this);
        }
    }

    /** The groups that answer the Lambda functions. */
    private static FunctionGroup[] groups() {
        return new FunctionGroup[] {
                new TripSetups(), new CarSetups(), new ConfigParameters(), new Users(), new Matcher(),
                new Trips(), new Bookings(), new TripList(), new RideRequests(), new Transactions(),
                new Vouchers(), new Payments(), new Notifications(), new Routes()
        };
    }

    /** The one in-process backend. */
    public static synchronized Backend get() {
        if (instance == null) {
            instance = new Backend();
        }
        return instance;
    }

    /**
     * Routes calls of {@code function} to {@code group}: for each listed operation, or for every
     * call when {@code operations} is null.
     */
    void register(String function, String[] operations, FunctionGroup group) {
        Map<String, FunctionGroup> byOperation = new HashMap<>();
        if (operations == null) {
            byOperation.put(ANY_OPERATION, group);
        } else {
            for (String operation : operations) {
                byOperation.put(operation, group);
            }
        }
        functions.put(function, byOperation);
    }

    /**
     * Runs one Lambda function. {@code functionName} may carry a qualifier (":PROD"); the payload
     * is the Gson JSON of the call's argument. Returns the answer as JSON text ("null" for none).
     */
    public String invoke(String functionName, String payloadJson) throws LambdaFunctionException {
        if (functionName == null) {
            throw new LambdaFunctionException("No function name");
        }
        String name = functionName;
        int colon = name.indexOf(':');
        if (colon >= 0) {
            name = name.substring(0, colon);
        }
        Map<String, FunctionGroup> byOperation = functions.get(name);
        if (byOperation == null) {
            throw new LambdaFunctionException("Function not found: " + name);
        }
        JsonObject body;
        try {
            JsonElement parsed = payloadJson == null ? null : new JsonParser().parse(payloadJson);
            if (parsed == null || !parsed.isJsonObject()) {
                throw new LambdaFunctionException(name + ": the payload is not a JSON object");
            }
            body = parsed.getAsJsonObject();
        } catch (JsonParseException e) {
            throw new LambdaFunctionException(name + ": the payload is not JSON");
        }
        synchronized (lock) {
            Integer count = calls.get(name);
            calls.put(name, count == null ? 1 : count + 1);
            Request request = new Request(state, name, body);
            String operation = request.operation();
            FunctionGroup group = operation == null ? null : byOperation.get(operation);
            if (group == null) {
                group = byOperation.get(ANY_OPERATION);
            }
            if (group == null) {
                throw new LambdaFunctionException(name + ": unknown operation " + operation);
            }
            JsonElement answer;
            try {
                answer = group.answer(request);
            } catch (LambdaFunctionException e) {
                throw e;
            } catch (RuntimeException e) {
                throw new LambdaFunctionException(name + ": bad payload (" + e + ")");
            }
            return new Gson().toJson(answer == null ? JsonNull.INSTANCE : answer);
        }
    }

    /**
     * Merges the device's records into the backend's copy of an identity's dataset and returns
     * the merged records: the device's values win for the keys it sends (a null value removes the
     * key), the backend's copy keeps the keys the device lacks.
     */
    public Map<String, String> syncDataset(String identityId, String datasetName, Map<String, String> localRecords) {
        synchronized (lock) {
            state.user(identityId);
            Map<String, String> records = state.dataset(identityId, datasetName);
            if (localRecords != null) {
                for (Map.Entry<String, String> entry : localRecords.entrySet()) {
                    if (entry.getValue() == null) {
                        records.remove(entry.getKey());
                    } else {
                        records.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            // gender decides ladies-only matches
            state.matchesStale = true;
            return new HashMap<>(records);
        }
    }

    /** Serves the REST routes at the port of Config.API_BASE_URL; does nothing when already serving. */
    public void start() {
        synchronized (lock) {
            if (server == null) {
                URI base = URI.create(Config.API_BASE_URL);
                RestServer started = new RestServer(this, base.getPath());
                started.start(base.getPort());
                server = started;
            }
        }
    }

    /** Stops serving the REST routes. */
    public void stop() {
        RestServer stopping;
        synchronized (lock) {
            stopping = server;
            server = null;
        }
        if (stopping != null) {
            stopping.stop();
        }
    }

    /** Forgets all state and puts back the unpaid billing (tests). */
    public void reset() {
        synchronized (lock) {
            state = new State();
            billing = Payments.UNPAID;
            rideRequestExpiryMinutes = Settings.RIDE_REQUEST_EXPIRY_MINUTES;
            calls.clear();
        }
    }

    /**
     * Replaces the billing that payment CHECKOUT asks (the backend's own declines every
     * checkout); null puts back that one. For tests: no code of the app or the stand-ins calls it.
     */
    public void setBilling(Billing billing) {
        synchronized (lock) {
            this.billing = billing == null ? Payments.UNPAID : billing;
        }
    }

    /** The billing in use; called by the payment group under the lock. */
    Billing billing() {
        return billing;
    }

    /**
     * How long drivers have to answer the ride requests made from now on (minutes; 0: they are
     * expired at once). For tests: reset() puts back Settings.RIDE_REQUEST_EXPIRY_MINUTES.
     */
    public void setRideRequestExpiryMinutes(int minutes) {
        synchronized (lock) {
            rideRequestExpiryMinutes = minutes;
        }
    }

    /** The answer time of new ride requests; called by the ride-request group under the lock. */
    int rideRequestExpiryMinutes() {
        return rideRequestExpiryMinutes;
    }

    /**
     * The path of the last password-reset link sent to an e-mail, "/<email>/<resetToken>" (the
     * app's deep link is ".../reset" + this path), or null when none was sent.
     */
    public String lastResetLink(String email) {
        synchronized (lock) {
            State.Account account = email == null ? null : state.accountsByEmail.get(Accounts.key(email));
            return account == null ? null : account.lastResetLink;
        }
    }

    /** How many times a Lambda function (name without qualifier) was called since the last reset (tests). */
    public int calls(String function) {
        synchronized (lock) {
            Integer count = calls.get(function);
            return count == null ? 0 : count;
        }
    }

    /**
     * The push endpoint ARN that notification REGISTER_USER kept for an identity, or null (tests).
     */
    public String pushEndpoint(String identityId) {
        synchronized (lock) {
            return state.endpoints.get(identityId);
        }
    }

    /** Answers one REST route ("login", "signup", "forgot-password") under the lock. */
    Accounts.Answer rest(String route, JsonObject body) {
        synchronized (lock) {
            return accounts.answer(state, route, body);
        }
    }
}
