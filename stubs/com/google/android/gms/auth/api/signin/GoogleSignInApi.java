/* Stand-in for Google Play services' GoogleSignInApi. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * The sign-in screen is the host's: the intent has action "standin.google.SIGN_IN" and the account
 * comes back in the result's extras "id", "email", "displayName", "photoUrl". The last successful
 * account is remembered for silent sign-in until signOut.
 */
public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "standin.google.SIGN_IN";

    /** Status codes of the real API for a failed sign-in and a sign-in that needs the user. */
    private static final int SIGN_IN_FAILED = 12500;
    private static final int SIGN_IN_REQUIRED = 4;

    private static GoogleSignInAccount lastAccount;

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    /**
     * No data or no "id" extra is an unsuccessful result (the user left the screen).
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_FAILED, "Sign-in failed"));
        }
        String photoUrl = data.getStringExtra("photoUrl");
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra("id"),
                data.getStringExtra("email"), data.getStringExtra("displayName"),
                photoUrl != null ? Uri.parse(photoUrl) : null);
        synchronized (GoogleSignInApi.class) {
            lastAccount = account;
        }
        return new GoogleSignInResult(account, new Status(Status.SUCCESS, null));
    }

    /**
     * Answers at once: the remembered account with a fresh id token, or an unsuccessful result
     * when nobody is signed in.
     */
    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        GoogleSignInAccount last;
        synchronized (GoogleSignInApi.class) {
            last = lastAccount;
        }
        if (last == null) {
            return new OptionalPendingResult<>(new GoogleSignInResult(null,
                    new Status(SIGN_IN_REQUIRED, "Sign-in required")));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(last.getId(), last.getEmail(),
                last.getDisplayName(), last.getPhotoUrl());
        return new OptionalPendingResult<>(new GoogleSignInResult(account, new Status(Status.SUCCESS, null)));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        synchronized (GoogleSignInApi.class) {
            lastAccount = null;
        }
        return new PendingResult<>(new Status(Status.SUCCESS, null));
    }
}
