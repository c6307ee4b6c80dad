/*
 * Exercises signing in from the startup activity with e-mail, Facebook and Google, and the silent
 * Google sign-in at launch. Each test seeds the backend with signUp, profile and commute, then
 * starts from the launcher. It drives one login path through a private helper and checks which
 * activity was opened and what landed in preferences. The Facebook and Google screens are answered
 * by feeding result intents back to the startup activity. identity rebuilds the id a social login
 * gets, so a test can seed or read that user's data before or after signing in.
 */
package com.bellelin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.bellelin.activities.HomeActivity;
import com.bellelin.activities.SignupFunnelActivity;
import com.bellelin.activities.StartupActivity;
import com.bellelin.fragments.SigninFragment;
import com.bellelin.fragments.StartupFragment;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in from the startup screen: e-mail (J04), Facebook (J07), Google (J08) and the silent
 * Google sign-in at launch (J09). A returning user with a trip setup goes home, a new one into the
 * funnel.
 */
public class SignInTest extends Harness {

	// ---- J04 e-mail ----

	@Test
	public void returningEmailUserWithATripSetupGoesHome() throws Exception {
		Account rita = signUp("Rita", "rita@example.com");
		// A profile with gender and username plus a commute is what makes this a returning user
		// who goes home.
		profile(rita, "gender", "female", "username", "Rita", "paypalEmail", "pay@example.com");
		// These are the home and work coordinates, whose home part must show up as homeLocation in
		// the stored trip settings.
		commute(rita, 52.4917, 13.3768, 52.5200, 13.4050);
		StartupActivity startup = startup();

		signInWithEmail(startup, "rita@example.com", "secret1");

		assertOpened(HomeActivity.class, startup);
		assertEquals(rita.identityId, prefs().getString("pref_identityId"));
		// Stage -1 is what a user who goes straight home gets, unlike stages 1 and 2 of the
		// funnel.
		assertEquals(-1, prefs().getInt("signup_funnel_stage"));
		assertEquals("pay@example.com", prefs().getString("paypalemail"));
		assertTrue(prefs().getString("pref_trip_setting_response").contains("homeLocation"));
	}

	@Test
	public void emailUserWithoutTripSetupContinuesAtTheLocationStage() throws Exception {
		// With a profile but no commute, the funnel resumes at stage 2, the location step.
		profile(signUp("Rita", "rita@example.com"), "gender", "female", "username", "Rita");
		StartupActivity startup = startup();

		signInWithEmail(startup, "rita@example.com", "secret1");

		assertEquals(2, assertOpened(SignupFunnelActivity.class, startup).getIntExtra(StartupActivity.BUNDLE_KEY_STAGE, 0));
		assertEquals(2, prefs().getInt("signup_funnel_stage"));
	}

	@Test
	public void emailUserWithoutProfileStartsTheFunnelAtGender() throws Exception {
		// Without any profile, the funnel starts at stage 1, the gender step.
		signUp("Rita", "rita@example.com");
		StartupActivity startup = startup();

		signInWithEmail(startup, "rita@example.com", "secret1");

		assertEquals(1, assertOpened(SignupFunnelActivity.class, startup).getIntExtra(StartupActivity.BUNDLE_KEY_STAGE, 0));
		assertEquals(1, prefs().getInt("signup_funnel_stage"));
	}

	@Test
	public void unknownEmailSaysTheUserDoesNotExist() {
		StartupActivity startup = startup();

		signInWithEmail(startup, "nobody@example.com", "secret1");

		waitFor("error dialog", () -> dialogMessage().equals(string(R.string.err_user_not_exist)));
		// login_type stays 0 when sign-in fails, so no login method is recorded.
		assertEquals(0, prefs().getInt("login_type"));
	}

	@Test
	public void wrongPasswordSaysUserOrPasswordIsInvalid() throws Exception {
		signUp("Rita", "rita@example.com");
		StartupActivity startup = startup();

		signInWithEmail(startup, "rita@example.com", "wrong");

		waitFor("error dialog", () -> dialogMessage().equals(string(R.string.err_invalid_user_or_password)));
		assertEquals(0, prefs().getInt("login_type"));
	}

	@Test
	public void emptyEmailOrPasswordIsRefused() {
		StartupActivity startup = startup();

		View form = signInWithEmail(startup, "", "secret1");
		assertEquals(string(R.string.err_empty_username), error(form, R.id.tilUsername));
		// The second call finds SigninFragment already showing, so it fills the same form without
		// tapping tvSignin again.
		signInWithEmail(startup, "rita@example.com", "");

		assertEquals(string(R.string.err_empty_password), error(form, R.id.tilPassword));
	}

	// ---- J07 Facebook ----

	@Test
	public void newFacebookUserIsStoredAndOpensTheFunnelAtTheLocationStage() {
		StartupActivity startup = startup();

		facebookLogin(startup, "1001", "Finn Face", "finn@example.com", "male");

		assertEquals(2, assertOpened(SignupFunnelActivity.class, startup).getIntExtra(StartupActivity.BUNDLE_KEY_STAGE, 0));
		// The profile is read under the id derived from the Facebook provider and the token that
		// login 1001 yields, and the empty map adds nothing to the sync.
		Map<String, String> profile = backend.syncDataset(identity("graph.facebook.com", "fb-token-1001"), "profile",
				new HashMap<String, String>());
		assertEquals("male", profile.get("gender"));
		assertEquals("Finn Face", profile.get("username"));
		// 42 comes from the friends_count extra, which facebookLogin always sends.
		assertEquals("42", profile.get("fbFriends"));
		// 101 marks the Facebook login here, and the Google tests expect 102.
		assertEquals(101, prefs().getInt("login_type"));
		assertEquals("finn@example.com", prefs().getString("email"));
	}

	@Test
	public void returningFacebookUserWithATripSetupGoesHome() throws Exception {
		Account finn = new Account();
		// The id a Facebook login of user 1001 derives, so the profile and commute seeded here
		// belong to that login.
		finn.identityId = identity("graph.facebook.com", "fb-token-1001");
		profile(finn, "gender", "male", "username", "Finn Face", "age", "33", "paypalEmail", "pay@example.com");
		commute(finn, 52.4917, 13.3768, 52.5200, 13.4050);
		StartupActivity startup = startup();

		facebookLogin(startup, "1001", "Finn Face", "finn@example.com", "male");

		assertOpened(HomeActivity.class, startup);
		assertEquals(finn.identityId, prefs().getString("pref_identityId"));
		assertEquals("33", prefs().getString("age"));
		assertEquals("male", prefs().getString("gender"));
		assertEquals("pay@example.com", prefs().getString("paypalemail"));
	}

	@Test
	public void cancelledFacebookLoginSaysSoAndStaysOnStartup() {
		StartupActivity startup = startup();
		click(startup.getWindow().getDecorView(), R.id.btnLoginFacebook);

		// The Facebook screen answers RESULT_CANCELED with no data.
		shadowOf(startup).receiveResult(shadowOf(startup).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

		assertEquals(string(R.string.err_fb_login_cancelled), latestToast());
		// No further activity may start after a cancel.
		assertNull(shadowOf(startup).getNextStartedActivity());
		assertEquals(0, prefs().getInt("login_type"));
	}

	// ---- J08 Google ----

	@Test
	public void newGoogleUserIsStoredAndOpensTheFunnelAtGenderAlsoAfterARestart() {
		StartupActivity startup = startup();

		googleSignIn(startup, "g-77", "gina@example.com", "Gina Goog");

		assertEquals(1, assertOpened(SignupFunnelActivity.class, startup).getIntExtra(StartupActivity.BUNDLE_KEY_STAGE, 0));
		// The id expected in preferences is derived from the Google provider and account g-77.
		String identityId = identity("accounts.google.com", "g-77");
		assertEquals(identityId, prefs().getString("pref_identityId"));
		Map<String, String> profile = backend.syncDataset(identityId, "profile", new HashMap<String, String>());
		assertEquals("Gina Goog", profile.get("username"));
		assertEquals("gina@example.com", profile.get("email"));
		assertEquals(102, prefs().getInt("login_type"));

		// leaving at the gender step: the next launch asks for it again
		Activity again = startFromLauncher();
		assertEquals(1, assertOpened(SignupFunnelActivity.class, again).getIntExtra(StartupActivity.BUNDLE_KEY_STAGE, 0));
	}

	@Test
	public void returningGoogleUserWithATripSetupGoesHome() throws Exception {
		Account gina = new Account();
		gina.identityId = identity("accounts.google.com", "g-77");
		profile(gina, "gender", "female", "username", "Gina Goog", "paypalEmail", "pay@example.com");
		commute(gina, 52.4917, 13.3768, 52.5200, 13.4050);
		StartupActivity startup = startup();

		googleSignIn(startup, "g-77", "gina@example.com", "Gina Goog");

		assertOpened(HomeActivity.class, startup);
		assertEquals(-1, prefs().getInt("signup_funnel_stage"));
		assertEquals("pay@example.com", prefs().getString("paypalemail"));
		assertEquals("female", prefs().getString("gender"));
	}

	// ---- J09 silent Google sign-in at launch ----

	@Test
	public void rememberedGoogleSessionGoesHomeFromTheLauncher() {
		// the device still holds the Google account of an earlier sign-in
		Auth.GoogleSignInApi.getSignInResultFromIntent(new Intent(GoogleSignInApi.ACTION_SIGN_IN)
				.putExtra("id", "g-77").putExtra("email", "gina@example.com").putExtra("displayName", "Gina Goog"));
		// Login type 102 with stage -1 records a Google user who finished the funnel; together
		// with the held account this should let the launch sign in silently.
		prefs().putInt("login_type", 102);
		prefs().putInt("signup_funnel_stage", -1);

		Activity startup = startFromLauncher();

		// The launcher first shows StartupActivity, and that activity then opens home itself.
		assertTrue(startup instanceof StartupActivity);
		assertOpened(HomeActivity.class, startup);
		assertEquals(identity("accounts.google.com", "g-77"), prefs().getString("pref_identityId"));
	}

	// ---- helpers ----

	private StartupActivity startup() {
		return (StartupActivity) startFromLauncher();
	}

	/** Opens the sign-in form from the startup screen (once), fills it and submits it. */
	private static View signInWithEmail(StartupActivity startup, String email, String password) {
		// Taps tvSignin only while the startup fragment is showing, which keeps repeated calls on
		// the same open form.
		if (startup.getSupportFragmentManager().findFragmentById(R.id.startup_container) instanceof StartupFragment)
			click(startup.getWindow().getDecorView(), R.id.tvSignin);
		View form = fragment(startup, SigninFragment.class).getView();
		((EditText) form.findViewById(R.id.etLoginEmail)).setText(email);
		((EditText) form.findViewById(R.id.etLoginPassword)).setText(password);
		click(form, R.id.btnLoginMail);
		return form;
	}

	/** Taps the Facebook button; the Facebook login screen answers with the given user. */
	private static void facebookLogin(StartupActivity startup, String id, String name, String email, String gender) {
		click(startup.getWindow().getDecorView(), R.id.btnLoginFacebook);
		Intent login = shadowOf(startup).getNextStartedActivity();
		// The started intent must carry the Facebook login action before a result is fed back to
		// it.
		assertEquals(LoginManager.ACTION_LOGIN, login.getAction());
		shadowOf(startup).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("id", id)
				.putExtra("name", name).putExtra("email", email).putExtra("gender", gender).putExtra("friends_count", 42));
	}

	/** Taps the Google button; the Google sign-in screen answers with the given account. */
	private static void googleSignIn(StartupActivity startup, String id, String email, String name) {
		click(startup.getWindow().getDecorView(), R.id.btnLoginGoogle);
		Intent signIn = shadowOf(startup).getNextStartedActivity();
		assertEquals(GoogleSignInApi.ACTION_SIGN_IN, signIn.getAction());
		shadowOf(startup).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("id", id)
				.putExtra("email", email).putExtra("displayName", name));
	}

	/** The Cognito identity of a social login: the same provider and user always get the same one. */
	private static String identity(String provider, String subject) {
		// Hashes "provider:subject" in UTF-8 into a name-based UUID and prefixes the region; for
		// example, accounts.google.com and g-77 always give the same id.
		return "eu-west-1:" + UUID.nameUUIDFromBytes((provider + ":" + subject).getBytes(StandardCharsets.UTF_8));
	}

	/** Waits until the activity starts the given one, and returns its intent. */
	private static Intent assertOpened(Class<? extends Activity> type, Activity from) {
		// started waits until the activity has started another one and returns that intent.
		Intent next = started(from);
		assertEquals(type.getName(), next.getComponent().getClassName());
		// Nothing else may have been started after it, so a second navigation fails the test.
		assertNull(shadowOf(from).getNextStartedActivity());
		return next;
	}
}
