/* Part of the stand-in for the app's backend: the transaction function and the ledger it reads. */
package standin;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The ledger is State.transactions: one record per event and per user who sees it, with
 * "identityId" (whose record it is), type, amount, dateCreated (ms) and the app's fields
 * (voucher{code, amount}, tripDescription, booking, cancelledByUserId), plus the ledger's own
 * bookingId, voucherUsed (voucher credit a booking used) and voucherRefunded (given back by a
 * cancellation). The records written:
 * <ul>
 * <li>VOUCHER_CLAIM (voucher): the claimer.</li>
 * <li>a booking: the rider gets MADE_BOOKING and USER_DEBT (the price paid to the driver), the
 * driver MADE_BOOKING and USER_CREDIT (the price earned); booking.userId is the rider.</li>
 * <li>CANCELLED_BOOKING (the rider cancelled) and CANCELLED_TRIP (the driver cancelled): rider
 * and driver, with cancelledByUserId.</li>
 * </ul>
 * The voucher credit of a user is what its claims are worth minus what its bookings used plus
 * what cancellations gave back.
 * <p>
 * transaction GET {identityId} answers {transactions:[{type, amount, dateCreated, voucher?,
 * tripDescription?, booking?, cancelledByUserId?}] newest first, users:{id:User} for the caller
 * and everybody the entries name}.
 */
final class Transactions implements FunctionGroup {

    /** The fields of a record that the app reads. */
    private static final String[] ANSWERED = {
            "type", "amount", "dateCreated", "voucher", "tripDescription", "booking", "cancelledByUserId"
    };

    @Override
    public void register(Backend backend) {
        backend.register("transaction", new String[] {"GET"}, this);
    }

    @Override
    public JsonElement answer(Request request) throws LambdaFunctionException {
        String me = request.identityId();
        State state = request.state;
        Set<String> userIds = new LinkedHashSet<>();
        userIds.add(me);
        JsonArray transactions = new JsonArray();
        for (int i = state.transactions.size() - 1; i >= 0; i--) {
            JsonObject record = state.transactions.get(i);
            if (!me.equals(record.get("identityId").getAsString())) {
                continue;
            }
            JsonObject transaction = new JsonObject();
            for (String key : ANSWERED) {
                if (record.has(key)) {
                    transaction.add(key, record.get(key));
                }
            }
            transactions.add(transaction);
            addUser(userIds, record.get("cancelledByUserId"));
            if (record.has("booking")) {
                addUser(userIds, record.getAsJsonObject("booking").get("userId"));
            }
            if (record.has("tripDescription")) {
                addUser(userIds, record.getAsJsonObject("tripDescription").get("driverId"));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("transactions", transactions);
        answer.add("users", Users.map(state, userIds));
        return answer;
    }

    /** Adds a record of one user to the ledger and returns it for its other fields. */
    static JsonObject record(State state, String identityId, String type) {
        JsonObject record = new JsonObject();
        record.addProperty("identityId", identityId);
        record.addProperty("type", type);
        record.addProperty("dateCreated", System.currentTimeMillis());
        state.transactions.add(record);
        return record;
    }

    /** The voucher credit of a user in euros. */
    static double voucherCredit(State state, String identityId) {
        double credit = 0;
        for (JsonObject record : state.transactions) {
            if (identityId.equals(record.get("identityId").getAsString())) {
                if ("VOUCHER_CLAIM".equals(record.get("type").getAsString())) {
                    credit += number(record, "amount");
                }
                credit -= number(record, "voucherUsed");
                credit += number(record, "voucherRefunded");
            }
        }
        return Geo.roundCents(credit);
    }

    /** The rider's MADE_BOOKING record of a booking (its amount is the price, voucherUsed the credit it took). */
    static JsonObject madeBooking(State state, State.Booking booking) {
        for (JsonObject record : state.transactions) {
            if ("MADE_BOOKING".equals(record.get("type").getAsString())
                    && booking.userId.equals(record.get("identityId").getAsString())
                    && record.has("bookingId") && booking.bookingId.equals(record.get("bookingId").getAsString())) {
                return record;
            }
        }
        return null;
    }

    private static double number(JsonObject record, String key) {
        JsonElement value = record.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsDouble();
    }

    private static void addUser(Set<String> userIds, JsonElement userId) {
        if (userId != null && !userId.isJsonNull()) {
            userIds.add(userId.getAsString());
        }
    }
}
