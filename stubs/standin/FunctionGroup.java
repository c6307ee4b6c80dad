/* Part of the stand-in for the app's backend: one group of Lambda functions (see Backend for how a group registers). */
package standin;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.google.gson.JsonElement;

/**
 * A group of backend functions kept in one class. The group tells the dispatch table which
 * functions and operations it answers ({@link #register}); the table then hands it every call of
 * those, under the backend's lock.
 */
interface FunctionGroup {

    /**
     * Adds this group's functions to the table with
     * {@link Backend#register(String, String[], FunctionGroup)}.
     */
    void register(Backend backend);

    /**
     * Answers one call. {@code request.function()} and {@code request.operation()} say which one.
     * Returns the answer (JsonNull for the JSON text "null"); a function error is thrown.
     */
    JsonElement answer(Request request) throws LambdaFunctionException;
}
