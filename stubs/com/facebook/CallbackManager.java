/* Stand-in for the Facebook SDK's CallbackManager. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * Reads the result of the host's Facebook login screen (request code LOGIN_REQUEST_CODE).
 * RESULT_OK with extras "id", "name", "email", "gender", "birthday", "hometown", "bio" and int
 * "friends_count" signs the user in; RESULT_OK with an "error" extra is a failed login;
 * RESULT_CANCELED a cancelled one.
 */
public class CallbackManager {

    /** The request code of the SDK's login. */
    public static final int LOGIN_REQUEST_CODE = 64206;

    private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;
    private static final String[] PROFILE_FIELDS = {"id", "name", "email", "gender", "birthday", "hometown", "bio"};

    private FacebookCallback<LoginResult> loginCallback;

    private CallbackManager() {
    }

    /**
     * Set by LoginManager.registerCallback.
     */
    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    /**
     * Returns whether the result was the login's.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return false;
        }
        Bundle extras = data != null ? data.getExtras() : null;
        if (resultCode == Activity.RESULT_OK && extras != null && extras.getString("error") != null) {
            if (loginCallback != null) {
                loginCallback.onError(new FacebookException(extras.getString("error")));
            }
        } else if (resultCode == Activity.RESULT_OK && extras != null && extras.getString("id") != null) {
            String userId = extras.getString("id");
            JSONObject profile = new JSONObject();
            try {
                for (String field : PROFILE_FIELDS) {
                    if (extras.getString(field) != null) {
                        profile.put(field, extras.getString(field));
                    }
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            GraphRequest.putProfile(userId, profile, extras.getInt("friends_count", 0));
            AccessToken accessToken = new AccessToken("fb-token-" + userId, userId,
                    new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS));
            AccessToken.setCurrentAccessToken(accessToken);
            if (loginCallback != null) {
                loginCallback.onSuccess(new LoginResult(accessToken));
            }
        } else if (loginCallback != null) {
            loginCallback.onCancel();
        }
        return true;
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
