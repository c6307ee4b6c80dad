/* Stand-in for Google Play services' OptionalPendingResult. */
package com.google.android.gms.common.api;

/**
 * A PendingResult whose result may be read at once when it is done.
 */
public class OptionalPendingResult<R> extends PendingResult<R> {

    public OptionalPendingResult(R result) {
        super(result);
    }

    public boolean isDone() {
        return result != null;
    }

    public R get() {
        if (result == null) {
            throw new IllegalStateException("Result is not ready");
        }
        return result;
    }
}
