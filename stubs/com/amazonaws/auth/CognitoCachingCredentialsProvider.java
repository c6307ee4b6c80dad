/* Stand-in for the AWS SDK's CognitoCachingCredentialsProvider: keeps the logins map and gives one Cognito identity id per login, cached (also in SharedPreferences) until clear(). */
package com.amazonaws.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.model.NotAuthorizedException;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Identity ids: the e-mail provider "mailsignup.weride" gives its JWT's
 * "sub" and refuses a token that is no JWT or whose "exp" is past; any other provider gives
 * "eu-west-1:" + nameUUID(provider + ":" + subject), subject being the JWT's "sub" or else the
 * token itself. With no login the identity is an unauthenticated one made from the pool id and a
 * random UUID that is kept until clear(). With several logins the e-mail one counts, else the
 * first provider name in alphabetical order.
 */
public class CognitoCachingCredentialsProvider {

	private static final String PREFS_NAME = "standin-cognito-identity";
	private static final String MAIL_PROVIDER = "mailsignup.weride";
	private static final String ID_PREFIX = "eu-west-1:";
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private final String identityPoolId;
	private final SharedPreferences prefs;
	private Map<String, String> logins = new HashMap<>();
	private String identityId;

	public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
		this.identityPoolId = identityPoolId;
		this.prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		this.identityId = prefs.getString(identityKey(), null);
	}

	/** A copy: change it and hand it to setLogins. */
	public synchronized Map<String, String> getLogins() {
		return new HashMap<>(logins);
	}

	/** Other logins than the current ones drop the cached identity id. */
	public synchronized void setLogins(Map<String, String> newLogins) {
		Map<String, String> copy = new HashMap<>(newLogins);
		if (!copy.equals(logins)) {
			logins = copy;
			identityId = null;
			prefs.edit().remove(identityKey()).apply();
		}
	}

	/** Resolves the identity of the current logins; throws NotAuthorizedException for a bad e-mail token. */
	public synchronized void refresh() {
		identityId = resolveIdentityId();
		prefs.edit().putString(identityKey(), identityId).apply();
	}

	public synchronized String getIdentityId() {
		if (identityId == null) {
			refresh();
		}
		return identityId;
	}

	/** Forgets the logins, the identity id and the unauthenticated identity. */
	public synchronized void clear() {
		logins = new HashMap<>();
		identityId = null;
		prefs.edit().remove(identityKey()).remove(unauthKey()).apply();
	}

	private String resolveIdentityId() {
		if (logins.isEmpty()) {
			String random = prefs.getString(unauthKey(), null);
			if (random == null) {
				random = UUID.randomUUID().toString();
				prefs.edit().putString(unauthKey(), random).apply();
			}
			return ID_PREFIX + UUID.nameUUIDFromBytes((identityPoolId + ":" + random).getBytes(UTF_8));
		}
		if (logins.containsKey(MAIL_PROVIDER)) {
			JSONObject claims = jwtClaims(logins.get(MAIL_PROVIDER));
			String sub = claims == null ? "" : claims.optString("sub", "");
			if (sub.isEmpty()) {
				throw new NotAuthorizedException("Invalid login token. Not a valid OpenId Connect identity token.");
			}
			long exp = claims.optLong("exp", 0L);
			long now = System.currentTimeMillis() / 1000L;
			if (exp <= now) {
				throw new NotAuthorizedException("Invalid login token. Token expired: " + now + " >= " + exp);
			}
			return sub;
		}
		String provider = new TreeMap<>(logins).firstKey();
		String token = logins.get(provider);
		JSONObject claims = jwtClaims(token);
		String subject = claims != null && claims.has("sub") ? claims.optString("sub") : token;
		return ID_PREFIX + UUID.nameUUIDFromBytes((provider + ":" + subject).getBytes(UTF_8));
	}

	/** The payload of a JWT "header.payload.signature" (base64url, padded or not), or null. */
	private static JSONObject jwtClaims(String token) {
		if (token == null) {
			return null;
		}
		String[] parts = token.split("\\.");
		if (parts.length != 3) {
			return null;
		}
		try {
			return new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), UTF_8));
		} catch (IllegalArgumentException | JSONException e) {
			return null;
		}
	}

	private String identityKey() {
		return identityPoolId + ".identityId";
	}

	private String unauthKey() {
		return identityPoolId + ".unauthenticated";
	}
}
