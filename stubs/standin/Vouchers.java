/* Part of the stand-in for the app's backend: the voucher function. */
package standin;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * voucher CLAIM {identityId, payload{code}}: a code of Settings.VOUCHERS (any case, blanks
 * around ignored) that the user has not claimed yet writes a VOUCHER_CLAIM transaction, which
 * adds its amount to the user's voucher credit, and answers {success:true}. An unknown or already claimed code answers
 * {error:"..."} (no "success": the app shows the error text only then).
 */
final class Vouchers implements FunctionGroup {

    @Override
    public void register(Backend backend) {
        backend.register("voucher", new String[] {"CLAIM"}, this);
    }

    @Override
    public JsonElement answer(Request request) throws LambdaFunctionException {
        String identityId = request.identityId();
        String code = request.requiredString(request.payload(), "code").trim().toUpperCase(Locale.ROOT);
        State state = request.state;
        JsonObject answer = new JsonObject();
        Double amount = Settings.VOUCHERS.get(code);
        if (amount == null) {
            answer.addProperty("error", "This voucher code is not valid.");
            return answer;
        }
        for (JsonObject record : state.transactions) {
            if (identityId.equals(record.get("identityId").getAsString()) && record.has("voucher")
                    && code.equals(record.getAsJsonObject("voucher").get("code").getAsString())) {
                answer.addProperty("error", "You have already claimed this voucher.");
                return answer;
            }
        }
        JsonObject record = Transactions.record(state, identityId, "VOUCHER_CLAIM");
        record.addProperty("amount", amount);
        JsonObject voucher = new JsonObject();
        voucher.addProperty("code", code);
        voucher.addProperty("amount", amount);
        record.add("voucher", voucher);

        answer.addProperty("success", true);
        return answer;
    }
}
