/*
 * Drives the app's account screens end to end under Robolectric, using Harness helpers to launch
 * activities, fetch fragments and dialogs, and read the preferences through prefs(). Each test
 * acts on the UI, then checks up to three places: the intent the activity started, the preferences
 * written, and the state held by the backend object or returned by a direct Retrofit login call.
 * Several tests first create an account with signUp so the backend already knows the e-mail. Where
 * the result shows up later, waitFor polls for it instead of asserting at once.
 */
package com.bellelin;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellelin.activities.DeepLinkHandlingActivity;
import com.bellelin.activities.HomeActivity;
import com.bellelin.activities.SignupFunnelActivity;
import com.bellelin.activities.StartupActivity;
import com.bellelin.fragments.EditPasswordFragment;
import com.bellelin.fragments.SigninFragment;
import com.bellelin.fragments.SignupFragment;
import com.bellelin.fragments.StartupFragment;
import com.bellelin.network.RetrofitService;
import com.bellelin.network.WebServices;
import com.bellelin.utils.Constants;
import com.facebook.AccessToken;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs on the startup screen and around the session: terms links (J02), e-mail sign-up
 * with its checks (J03), forgotten and reset password (J05, J06), session refresh (J10) and the
 * forced logout (J11).
 */
public class AccountTest extends Harness {

	// ---- J02 terms and privacy ----

	@Test
	public void termsAndPrivacyLinksOpenTheChooserThenTheBrowser() {
		StartupActivity startup = (StartupActivity) startFromLauncher();
		TextView text = (TextView) fragment(startup, StartupFragment.class).getView().findViewById(R.id.tvTermsAndCondition);
		// Each span opens a chooser dialog; the test picks item 0 after the first span and item 1
		// after the second.
		ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(2, links.length);

		links[0].onClick(text);
		ListView items = ((AlertDialog) latestDialog()).getListView();
		assertEquals(string(R.string.item_terms_and_condition), items.getAdapter().getItem(0));
		assertEquals(string(R.string.item_privacy_policy), items.getAdapter().getItem(1));
		items.performItemClick(null, 0, 0);
		// getNextStartedActivity removes the oldest recorded start, so taking it right after each
		// click pairs each intent with its link.
		Intent terms = shadowOf(startup).getNextStartedActivity();

		links[1].onClick(text);
		((AlertDialog) latestDialog()).getListView().performItemClick(null, 1, 1);
		Intent privacy = shadowOf(startup).getNextStartedActivity();

		// Both must be plain VIEW intents carrying the English URLs from Constants.
		assertEquals(Intent.ACTION_VIEW, terms.getAction());
		assertEquals(Constants.URL_TERMS_AND_CONDITION_EN, terms.getDataString());
		assertEquals(Intent.ACTION_VIEW, privacy.getAction());
		assertEquals(Constants.URL_PRIVACY_POLICY_EN, privacy.getDataString());
	}

	// ---- J03 e-mail sign-up ----

	@Test
	public void emailSignUpStoresTheProfileAndOpensTheFunnelAtTheLocationStage() {
		StartupActivity startup = (StartupActivity) startFromLauncher();

		submitSignUp(startup, "Sara Signup", "sara@example.com", "secret1", R.id.rbSignupFemale);

		// The funnel must open with stage 2 in its extras, the same value the signup_funnel_stage
		// preference is checked for below.
		Intent funnel = started(startup);
		assertEquals(SignupFunnelActivity.class.getName(), funnel.getComponent().getClassName());
		assertEquals(2, funnel.getIntExtra(StartupActivity.BUNDLE_KEY_STAGE, 0));
		String identityId = prefs().getString("pref_identityId");
		// syncDataset is given an empty map and its returned map is read, so the test sees the
		// profile fields the backend holds under the identity the app saved.
		Map<String, String> profile = backend.syncDataset(identityId, "profile", new HashMap<String, String>());
		assertEquals("female", profile.get("gender"));
		assertEquals("Sara Signup", profile.get("username"));
		assertEquals("sara@example.com", profile.get("email"));
		// login_type and signup_funnel_stage are compared to the exact values the app writes after
		// an e-mail sign-up.
		assertEquals(100, prefs().getInt("login_type"));
		assertEquals(2, prefs().getInt("signup_funnel_stage"));
	}

	@Test
	public void signUpWithAGalleryPhotoShowsItAndUploadsItUnderTheIdentity() throws Exception {
		// Camera and storage permissions are granted up front, so the test never has to answer a
		// permission prompt.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		StartupActivity startup = (StartupActivity) startFromLauncher();
		click(startup.getWindow().getDecorView(), R.id.btnSignupMail);
		View form = fragment(startup, SignupFragment.class).getView();

		click(form, R.id.uploadPic);
		((AlertDialog) latestDialog()).getListView().performItemClick(null, 1, 1);
		// Item 1 of the photo-source dialog is the gallery choice; the picker intent it starts is
		// answered with RESULT_OK and a content URI from galleryPhoto.
		Intent pick = shadowOf(startup).getNextStartedActivity();
		shadowOf(startup).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPhoto()));
		// the form shows the photo, still drawable
		assertFalse(((BitmapDrawable) ((ImageView) form.findViewById(R.id.uploadPic)).getDrawable()).getBitmap().isRecycled());
		submitSignUp(startup, "Sara Signup", "sara@example.com", "secret1", R.id.rbSignupFemale);

		assertEquals(SignupFunnelActivity.class.getName(), started(startup).getComponent().getClassName());
		String identityId = prefs().getString("pref_identityId");
		// The upload is checked by reading the object back: for identity id X the key is X.jpg in
		// the bellelin-prod bucket, and it must hold at least one byte.
		assertTrue(s3Object("bellelin-prod", identityId + ".jpg").length() > 0);
		// The same X.jpg name must appear both in the preferences and in the backend profile.
		assertEquals(identityId + ".jpg", prefs().getString("imageName"));
		assertEquals(identityId + ".jpg",
				backend.syncDataset(identityId, "profile", new HashMap<String, String>()).get("imageName"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes files as a device does
	public void signUpGoesOnWithoutAPhotoWhenTheGalleryItemHasNoFile() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		StartupActivity startup = (StartupActivity) startFromLauncher();
		click(startup.getWindow().getDecorView(), R.id.btnSignupMail);
		View form = fragment(startup, SignupFragment.class).getView();

		click(form, R.id.uploadPic);
		((AlertDialog) latestDialog()).getListView().performItemClick(null, 1, 1);
		Intent pick = shadowOf(startup).getNextStartedActivity();
		// galleryItem(null) yields a content URI whose data column names no file, so there is no
		// picture to decode.
		shadowOf(startup).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryItem(null)));
		submitSignUp(startup, "Sara Signup", "sara@example.com", "secret1", R.id.rbSignupFemale);

		assertEquals(SignupFunnelActivity.class.getName(), started(startup).getComponent().getClassName());
		// No upload took place: imageName reads as the empty string, the same as an unset key.
		assertEquals("", prefs().getString("imageName"));
	}

	@Test
	public void signUpRefusesAMissingGenderNameEmailOrPasswordAndAMalformedEmail() {
		StartupActivity startup = (StartupActivity) startFromLauncher();

		// genderId 0 skips the radio click, so the first refusal is the gender toast; the form
		// view is kept because later calls refill this same form.
		View form = submitSignUp(startup, "Sara", "sara@example.com", "secret1", 0);
		assertEquals(string(R.string.err_select_gender), latestToast());
		// Each later call makes exactly one other field invalid while the rest stay valid, so each
		// error seen belongs to that field: name, e-mail, malformed e-mail, then password.
		submitSignUp(startup, "", "sara@example.com", "secret1", R.id.rbSignupFemale);
		assertEquals(string(R.string.err_empty_username), error(form, R.id.tilName));
		submitSignUp(startup, "Sara", "", "secret1", R.id.rbSignupFemale);
		assertEquals(string(R.string.err_empty_email), error(form, R.id.tilEmail));
		// An address without a dot in its domain is reported on the e-mail field as invalid, not
		// as empty.
		submitSignUp(startup, "Sara", "sara@example", "secret1", R.id.rbSignupFemale);
		assertEquals(string(R.string.err_invalid_email), error(form, R.id.tilEmail));
		submitSignUp(startup, "Sara", "sara@example.com", "", R.id.rbSignupFemale);

		assertEquals(string(R.string.err_empty_password), error(form, R.id.tilPassword));
		// A 404 from login for both addresses shows that none of the refused submits created an
		// account.
		assertNoAccount("sara@example.com");
		assertNoAccount("sara@example");
	}

	@Test
	public void signUpWithAKnownEmailSaysTheUserExists() throws Exception {
		// signUp registers the address with the backend before the app starts, so the second
		// sign-up with it has to be turned down.
		signUp("Sara", "sara@example.com");
		StartupActivity startup = (StartupActivity) startFromLauncher();

		submitSignUp(startup, "Sara Again", "sara@example.com", "other12", R.id.rbSignupFemale);

		// The refusal arrives later, so waitFor polls until the dialog text matches; afterwards no
		// next activity may have been started.
		waitFor("error dialog", () -> dialogMessage().equals(string(R.string.err_user_already_exist)));
		assertNull(shadowOf(startup).getNextStartedActivity());
	}

	// ---- J05 forgotten password ----

	@Test
	public void forgotPasswordSendsTheResetMail() throws Exception {
		signUp("Sara", "sara@example.com");

		askForReset("sara@example.com");

		waitFor("reset mail message", () -> dialogMessage().equals(string(R.string.msg_reset_email_sent)));
		// The backend recorded a reset link for this account whose path starts with /<e-mail>/.
		assertTrue(backend.lastResetLink("sara@example.com").startsWith("/sara@example.com/"));
	}

	@Test
	public void forgotPasswordForAnUnknownEmailSaysItIsInvalid() {
		askForReset("nobody@example.com");

		// An unknown address gets the same invalid-email text as the sign-up form check.
		waitFor("error dialog", () -> dialogMessage().equals(string(R.string.err_invalid_email)));
	}

	// ---- J06 reset from the mailed link ----

	@Test
	public void resetLinkSetsTheNewPasswordAndSignsIn() throws Exception {
		Account sara = signUp("Sara", "sara@example.com");
		profile(sara, "gender", "female", "username", "Sara");
		commute(sara, 52.4917, 13.3768, 52.5200, 13.4050);
		HashMap<String, String> body = new HashMap<>();
		body.put("email", sara.email);
		// The reset mail is requested straight through WebServices rather than the UI; only the
		// recorded link is needed here.
		RetrofitService.createService(WebServices.class).forgotPassword(body).execute();
		Uri link = Uri.parse("https://reset" + backend.lastResetLink(sara.email));

		DeepLinkHandlingActivity reset = launch(DeepLinkHandlingActivity.class, new Intent(Intent.ACTION_VIEW, link));
		View form = reset.findViewById(R.id.deep_link_container);
		((EditText) form.findViewById(R.id.etResetPassword)).setText("newSecret");
		click(form, R.id.btnResetPassword);

		// Saving the new password signs in: home opens and this account's identity id is stored.
		assertEquals(HomeActivity.class.getName(), started(reset).getComponent().getClassName());
		assertEquals(sara.identityId, prefs().getString("pref_identityId"));
		// The server must now accept the new password with 200 and reject secret1 with 401.
		assertEquals(200, login(sara.email, "newSecret"));
		assertEquals(401, login(sara.email, "secret1"));
	}

	@Test
	public void aResetLinkCutShortStillOpensTheForm() {
		// The link keeps only the e-mail segment; the test holds as long as the
		// EditPasswordFragment can still be fetched afterwards.
		DeepLinkHandlingActivity reset = launch(DeepLinkHandlingActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("https://reset/sara@example.com")));

		fragment(reset, EditPasswordFragment.class);
	}

	// ---- J10 session refresh ----

	/** The funnel's gender screen resumes with a session refreshed 46 minutes ago. */
	@Test
	public void screenResumedAfter45MinutesRefreshesTheEmailSession() throws Exception {
		Account sara = signUp("Sara", "sara@example.com");
		signedInOnDevice(sara, 1);
		// A stale token plus a refresh time 46 minutes back (46 × 60 × 1000 = 2,760,000 ms) puts
		// the session past the 45-minute mark in the test name.
		prefs().putString(Constants.PREF_TOKEN, "stale");
		long before = System.currentTimeMillis();
		prefs().putLong("pref_refresh_token_time", before - 46 * 60 * 1000L);

		startFromLauncher();
		pass(300);

		// The refresh time is rewritten at or after before, which shows a refresh ran during this
		// test.
		waitFor("new token", () -> prefs().getLong("pref_refresh_token_time") >= before);
		String token = prefs().getString(Constants.PREF_TOKEN);
		assertNotEquals("stale", token);
		// The new token is a dot-separated JWT: its middle part, Base64-decoded, is JSON whose sub
		// claim must equal this account's identity id.
		assertEquals(sara.identityId, new JSONObject(new String(Base64.decode(token.split("\\.")[1], Base64.DEFAULT)))
				.getString("sub"));
		// The expiry written with the new token lies after the moment the test began.
		assertTrue(prefs().getLong("token_expiry_time") > before);
	}

	/** A notification opens home for a Facebook user whose Facebook session is gone. */
	@Test
	public void facebookSessionWithoutItsTokenLogsOutOnRefresh() {
		prefs().putInt("login_type", 101);
		prefs().putInt("signup_funnel_stage", -1);

		HomeActivity home = launch(HomeActivity.class, null);

		assertEquals(StartupActivity.class.getName(), started(home).getComponent().getClassName());
		// Unlike the expired-token case below, no dialog remains showing.
		assertFalse(latestDialog().isShowing());
	}

	// ---- J11 forced logout ----

	@Test
	public void expiredFacebookSessionLogsOutToStartupWithAccessDenied() {
		prefs().putInt("login_type", 101);
		prefs().putInt("signup_funnel_stage", -1);
		prefs().putString("email", "fay@example.com");
		prefs().putBoolean("pref_show_notification_button", true);
		// The token expired one second before the test ran, which is the condition that leads to
		// the logout checked below.
		AccessToken.setCurrentAccessToken(new AccessToken("fb-token-7", "7", new Date(System.currentTimeMillis() - 1000)));

		// the splash screen opens startup, then logs out, which opens startup again on top
		Activity startup = startFromLauncher();

		assertTrue(startup instanceof StartupActivity);
		// Logout resets login_type to 0 and the e-mail to empty, keeps the notification-button
		// flag set above, and drops the current access token.
		assertEquals(0, prefs().getInt("login_type"));
		assertEquals("", prefs().getString("email"));
		assertTrue(prefs().getBoolean("pref_show_notification_button"));
		assertNull(AccessToken.getCurrentAccessToken());
		// The startup screen then shows the access-denied message.
		assertEquals(string(R.string.msg_access_denied), dialogMessage());
	}

	// ---- helpers ----

	/** Opens the sign-up form from the startup screen (once), fills it and submits it. */
	private View submitSignUp(StartupActivity startup, String name, String email, String password, int genderId) {
		// The form is opened only while StartupFragment fills the container, so repeated calls
		// reuse and refill the same SignupFragment.
		if (startup.getSupportFragmentManager().findFragmentById(R.id.startup_container) instanceof StartupFragment)
			click(startup.getWindow().getDecorView(), R.id.btnSignupMail);
		View form = fragment(startup, SignupFragment.class).getView();
		((EditText) form.findViewById(R.id.etSignupName)).setText(name);
		((EditText) form.findViewById(R.id.etSignupEmail)).setText(email);
		((EditText) form.findViewById(R.id.etSignupPassword)).setText(password);
		// 0 means no gender is chosen, which the refusal test uses for its first case.
		if (genderId != 0)
			click(form, genderId);
		click(form, R.id.btnSignupMail);
		return form;
	}

	/** Startup → sign in → "forgot password" → the e-mail → Continue. */
	private void askForReset(String email) {
		StartupActivity startup = (StartupActivity) startFromLauncher();
		click(startup.getWindow().getDecorView(), R.id.tvSignin);
		click(fragment(startup, SigninFragment.class).getView(), R.id.tvForgotPassword);
		// The forgot-password link opens an input dialog; the address is typed into its etInput
		// field and the positive button sends it.
		AlertDialog ask = (AlertDialog) latestDialog();
		((EditText) ask.findViewById(R.id.etInput)).setText(email);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Nothing was sent: the backend knows no such account. */
	private static void assertNoAccount(String email) {
		try {
			// The check is a raw login call: 404 means the backend has no account for the address.
			assertEquals(404, login(email, "secret1"));
		} catch (Exception e) {
			// Wrapping the checked exception lets callers use this without a throws clause while
			// still failing the test.
			throw new AssertionError(e);
		}
	}

	private static int login(String email, String password) throws Exception {
		HashMap<String, String> body = new HashMap<>();
		body.put("email", email);
		body.put("password", password);
		// Returns only the HTTP status code, e.g. 200 for a correct password and 401 for a wrong
		// one, as the reset test expects.
		return RetrofitService.createService(WebServices.class).login(body).execute().code();
	}

	/** A picture in the gallery: a content URI whose DATA column names a JPEG file. */
	private Uri galleryPhoto() throws Exception {
		File file = new File(app.getCacheDir(), "holiday.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank 40 × 30 ARGB bitmap compressed to JPEG at quality 90 gives the file real
			// image data to decode.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// galleryItem wraps the absolute path of the file just written, so the URI leads to it.
		return galleryItem(file.getAbsolutePath());
	}
}
