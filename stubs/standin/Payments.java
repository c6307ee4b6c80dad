/* Part of the stand-in for the app's backend: the payment function (client token and checkout). */
package standin;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * payment, by operation (both {identityId, operation, sandbox}):
 * <ul>
 * <li>TOKEN: {token: a client token for the payment form}.</li>
 * <li>CHECKOUT {payload}: asks the backend's {@link Billing}. Declined (the billing stand-in
 * always declines): {success:false, error:"Payment declined (billing stand-in)"}. Paid:
 * {success:true}, and from then on the user has a payment method (State.paid: booking AVAILABLE
 * answers needNonce false and bookings may cost more than the voucher credit).</li>
 * </ul>
 */
final class Payments implements FunctionGroup {

    /** The billing of the stand-in: nothing is ever paid. */
    static final Billing UNPAID = new Billing() {
        @Override
        public boolean checkout(String identityId, JsonObject payload) {
            return false;
        }
    };

    private Backend backend;

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        backend.register("payment", new String[] {"TOKEN", "CHECKOUT"}, this);
    }

    @Override
    public JsonElement answer(Request request) throws LambdaFunctionException {
        String identityId = request.identityId();
        JsonObject answer = new JsonObject();
        if ("TOKEN".equals(request.operation())) {
            answer.addProperty("token", "client-token-" + UUID.randomUUID());
            return answer;
        }
        if (!backend.billing().checkout(identityId, request.object(request.body(), "payload"))) {
            answer.addProperty("success", false);
            answer.addProperty("error", "Payment declined (billing stand-in)");
            return answer;
        }
        request.state.paid.add(identityId);
        answer.addProperty("success", true);
        return answer;
    }
}
