/* Stand-in for PubNub 3.7's PubnubError: an error code with a message. */
package com.pubnub.api;

public class PubnubError {

    public final int errorCode;
    private final String message;

    public PubnubError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public String toString() {
        return "PubnubError{errorCode=" + errorCode + ", message=" + message + "}";
    }
}
