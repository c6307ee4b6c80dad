/* Stand-in for PubNub 3.7's Pubnub client. */
package com.pubnub.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * In-process channels shared by every Pubnub instance of the process. A publish is kept in the
 * channel's history with a timetoken and reaches every subscriber of the channel. Callbacks run in
 * order on one background thread of the process, as the SDK's do.
 */
public class Pubnub {

    private static final int INVALID_ARGUMENTS = 131;

    private static final Map<String, Channel> channels = new HashMap<>();
    private static long lastTimetoken;
    private static final Executor delivery = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "pubnub-standin");
            thread.setDaemon(true);
            return thread;
        }
    });

    private static class Channel {
        /** This process's subscribers: one callback per Pubnub instance. */
        final Map<Pubnub, Callback> subscribers = new LinkedHashMap<>();
        /** Messages oldest first; each as JSON text, so every reader gets its own copy. */
        final List<Message> history = new ArrayList<>();
    }

    private static class Message {
        final long timetoken;
        final String json;

        Message(long timetoken, String json) {
            this.timetoken = timetoken;
            this.json = json;
        }
    }

    /**
     * The in-process channels do not check keys.
     */
    public Pubnub(String publishKey, String subscribeKey, String secretKey) {
    }

    /**
     * Forgets every channel, its subscribers and its history (for the host's tests).
     */
    public static void reset() {
        synchronized (channels) {
            channels.clear();
        }
    }

    /**
     * Subscribing again to a channel replaces this instance's callback for it.
     */
    public void subscribe(final String channel, final Callback callback) throws PubnubException {
        if (channel == null || channel.isEmpty() || callback == null) {
            throw new PubnubException("Invalid arguments: channel and callback are required");
        }
        synchronized (channels) {
            channel(channel).subscribers.put(this, callback);
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                callback.connectCallback(channel, "connected");
            }
        });
    }

    public void unsubscribe(String channel) {
        synchronized (channels) {
            Channel ch = channels.get(channel);
            if (ch != null) {
                ch.subscribers.remove(this);
            }
        }
    }

    /**
     * Tells this instance's callbacks that each of its channels is connected again.
     */
    public void disconnectAndResubscribe() {
        synchronized (channels) {
            for (Map.Entry<String, Channel> entry : channels.entrySet()) {
                final String channel = entry.getKey();
                final Callback callback = entry.getValue().subscribers.get(this);
                if (callback != null) {
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            callback.connectCallback(channel, "connected");
                        }
                    });
                }
            }
        }
    }

    /**
     * Delivers a copy of the message to every subscriber of the channel, then answers the
     * publisher with [1, "Sent", "<timetoken>"].
     */
    public void publish(final String channel, JSONObject message, final Callback callback) {
        if (channel == null || channel.isEmpty() || message == null) {
            if (callback != null) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        callback.errorCallback(channel, new PubnubError(INVALID_ARGUMENTS,
                                "Invalid arguments: channel and message are required"));
                    }
                });
            }
            return;
        }
        final String json = message.toString();
        final long timetoken;
        synchronized (channels) {
            timetoken = nextTimetoken();
            Channel ch = channel(channel);
            ch.history.add(new Message(timetoken, json));
            for (final Callback subscriber : ch.subscribers.values()) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        subscriber.successCallback(channel, toJsonObject(json));
                    }
                });
            }
        }
        if (callback != null) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    callback.successCallback(channel,
                            new JSONArray().put(1).put("Sent").put(String.valueOf(timetoken)));
                }
            });
        }
    }

    /**
     * The newest count messages (the oldest count when reverse), answered as
     * [[messages oldest first], startTimetoken, endTimetoken].
     */
    public void history(String channel, int count, boolean reverse, Callback callback) {
        List<Message> page;
        synchronized (channels) {
            List<Message> all = historyOf(channel);
            int size = Math.min(Math.max(count, 0), all.size());
            page = reverse ? new ArrayList<>(all.subList(0, size))
                    : new ArrayList<>(all.subList(all.size() - size, all.size()));
        }
        answerHistory(channel, page, callback);
    }

    /**
     * The count messages just older than the timetoken start, same answer as above.
     */
    public void history(String channel, long start, int count, Callback callback) {
        List<Message> page = new ArrayList<>();
        synchronized (channels) {
            for (Message message : historyOf(channel)) {
                if (message.timetoken < start) {
                    page.add(message);
                }
            }
        }
        int size = Math.min(Math.max(count, 0), page.size());
        answerHistory(channel, new ArrayList<>(page.subList(page.size() - size, page.size())), callback);
    }

    /**
     * The in-process channels send no pushes, so there is nothing to register; the answer is the
     * SDK's success.
     */
    public void enablePushNotificationsOnChannel(final String channel, String gcmRegistrationId,
                                                 final Callback callback) {
        deliver(new Runnable() {
            @Override
            public void run() {
                callback.successCallback(channel, new JSONArray().put(1).put("Modified Channels"));
            }
        });
    }

    private void answerHistory(final String channel, final List<Message> page, final Callback callback) {
        deliver(new Runnable() {
            @Override
            public void run() {
                JSONArray messages = new JSONArray();
                for (Message message : page) {
                    messages.put(toJsonObject(message.json));
                }
                long start = page.isEmpty() ? 0 : page.get(0).timetoken;
                long end = page.isEmpty() ? 0 : page.get(page.size() - 1).timetoken;
                callback.successCallback(channel, new JSONArray().put(messages).put(start).put(end));
            }
        });
    }

    /** Call with the channels lock held. */
    private static Channel channel(String name) {
        Channel ch = channels.get(name);
        if (ch == null) {
            ch = new Channel();
            channels.put(name, ch);
        }
        return ch;
    }

    /** Call with the channels lock held. */
    private static List<Message> historyOf(String name) {
        Channel ch = channels.get(name);
        return ch != null ? ch.history : new ArrayList<Message>();
    }

    /** Epoch milliseconds x 10000, made strictly increasing. Call with the channels lock held. */
    private static long nextTimetoken() {
        lastTimetoken = Math.max(System.currentTimeMillis() * 10000, lastTimetoken + 1);
        return lastTimetoken;
    }

    private static JSONObject toJsonObject(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void deliver(Runnable call) {
        delivery.execute(call);
    }
}
