/* Stand-in for the Facebook SDK's GraphRequest. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers "me" with the profile that came with the user's login (only the fields asked for in the
 * "fields" parameter, when given) and "/me/friends" with an empty list whose summary has the
 * user's friend count.
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    /** Profiles and friend counts of the users who logged in, by user id. */
    private static final Map<String, JSONObject> profiles = new HashMap<>();
    private static final Map<String, Integer> friendCounts = new HashMap<>();

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    /**
     * The httpMethod argument is ignored in this stub, unlike the SDK, which sends the request
     * with that method.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject object = null;
                try {
                    object = new JSONObject(response.getRawResponse());
                    if (object.has("error")) {
                        object = null;
                    }
                } catch (JSONException e) {
                    // Not an object: no result.
                }
                callback.onCompleted(object, response);
            }
        });
    }

    static synchronized void putProfile(String userId, JSONObject profile, int friendCount) {
        profiles.put(userId, profile);
        friendCounts.put(userId, friendCount);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * The answer arrives on the main looper.
     */
    public void executeAsync() {
        // The answer is built right away on the calling thread and only the callback is posted,
        // unlike the SDK, which runs the request over the network on a background thread.
        final String answer = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(new GraphResponse(answer));
                }
            }
        });
    }

    private String answer() {
        JSONObject profile;
        int friendCount;
        synchronized (GraphRequest.class) {
            String userId = accessToken != null && !accessToken.isExpired() ? accessToken.getUserId() : null;
            profile = userId != null ? profiles.get(userId) : null;
            friendCount = userId != null && friendCounts.containsKey(userId) ? friendCounts.get(userId) : 0;
        }
        if (profile == null) {
            return error("An active access token must be used to query information about the current user.");
        }
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        try {
            if (path.equals("me")) {
                String fields = parameters != null ? parameters.getString("fields") : null;
                if (fields == null) {
                    return profile.toString();
                }
                JSONObject answer = new JSONObject();
                for (String field : fields.split(",")) {
                    field = field.trim();
                    if (profile.has(field)) {
                        answer.put(field, profile.get(field));
                    }
                }
                return answer.toString();
            } else if (path.equals("me/friends")) {
                return new JSONObject()
                        .put("data", new org.json.JSONArray())
                        .put("summary", new JSONObject().put("total_count", friendCount))
                        .toString();
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // Any path other than "me" and "me/friends" gets this error in this stub, unlike the SDK,
        // which sends every path to the Graph API.
        return error("Unknown path components: /" + path);
    }

    private static String error(String message) {
        try {
            return new JSONObject().put("error", new JSONObject()
                    .put("message", message).put("type", "OAuthException")).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
