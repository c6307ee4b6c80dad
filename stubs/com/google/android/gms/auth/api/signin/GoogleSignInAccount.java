/* Stand-in for Google Play services' GoogleSignInAccount. */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * A signed-in Google user. Its id token is an unsigned JWT (header {"alg":"none","typ":"JWT"},
 * claims sub, email, iat, exp = now + 1 h), each part base64url with padding.
 */
public class GoogleSignInAccount {

    private static final long ID_TOKEN_LIFETIME_SECONDS = 3600;

    private final String id;
    private final String email;
    private final String displayName;
    private final Uri photoUrl;
    private final String idToken;

    public GoogleSignInAccount(String id, String email, String displayName, Uri photoUrl) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.idToken = makeIdToken(id, email);
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public String getIdToken() {
        return idToken;
    }

    private static String makeIdToken(String id, String email) {
        long now = System.currentTimeMillis() / 1000;
        StringBuilder payload = new StringBuilder("{\"sub\":").append(jsonString(id));
        if (email != null) {
            payload.append(",\"email\":").append(jsonString(email));
        }
        payload.append(",\"iat\":").append(now)
                .append(",\"exp\":").append(now + ID_TOKEN_LIFETIME_SECONDS).append('}');
        return encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + encode(payload.toString())
                + "." + encode("standin");
    }

    private static String encode(String text) {
        return Base64.getUrlEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A JSON string literal in plain ASCII without '>', '?' and '~' (written as \\u escapes):
     * then the base64url text has no '-' or '_', and Android's default decoder, which skips
     * those two, reads it as well as a base64url decoder does.
     */
    private static String jsonString(String value) {
        StringBuilder out = new StringBuilder("\"");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20 || c >= 0x7e || c == '>' || c == '?') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}
