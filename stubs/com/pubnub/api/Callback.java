/* Stand-in for PubNub 3.7's Callback. */
package com.pubnub.api;

/**
 * The SDK calls these on its own thread; subclasses override the ones they need.
 */
public class Callback {

    public void successCallback(String channel, Object message) {
    }

    public void errorCallback(String channel, PubnubError error) {
    }

    public void connectCallback(String channel, Object message) {
    }

    public void disconnectCallback(String channel, Object message) {
    }

    public void reconnectCallback(String channel, Object message) {
    }
}
