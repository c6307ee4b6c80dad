/* Part of the stand-in for the app's backend: the billing behind the payment function's CHECKOUT. */
package standin;

import com.google.gson.JsonObject;

/**
 * Decides whether a payment CHECKOUT goes through. The backend's billing answers unpaid (every
 * checkout declined); only test code installs another one, with {@link Backend#setBilling}.
 */
public interface Billing {

    /**
     * Whether the checkout of {@code identityId} with the app's CHECKOUT payload (null when the
     * call has none) is paid.
     */
    boolean checkout(String identityId, JsonObject payload);
}
