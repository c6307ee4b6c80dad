/* Stand-in for PubNub 3.7's PubnubException (checked). */
package com.pubnub.api;

public class PubnubException extends Exception {

    public PubnubException(String message) {
        super(message);
    }
}
