package com.bellelin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bellelin.activities.SplashActivity;
import com.bellelin.aws.CognitoSyncClientManager;
import com.bellelin.network.RetrofitService;
import com.bellelin.network.WebServices;
import com.bellelin.utils.Config;
import com.bellelin.utils.ActivityResultBus;
import com.bellelin.utils.Constants;
import com.bellelin.utils.NotificationHandlingBus;
import com.bellelin.utils.WRHelper;
import com.bellelin.utils.WRSharedPrefs;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pubnub.api.Pubnub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import retrofit2.Response;
import standin.Backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every app test shares: a fresh stand-in backend and stand-in state, waiting for the app's
 * background work, starting activities as Android does, and users set up on the backend.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

	protected Application app;
	protected Backend backend;

	/** A user known to the backend. */
	protected static class Account {
		public String name, email, password, identityId, token;
	}

	@Before
	public void setUpHarness() throws Exception {
		app = RuntimeEnvironment.getApplication();
		System.setProperty("standin.s3.dir", Files.createTempDirectory("s3").toString());
		backend = Backend.get();
		backend.reset();
		backend.start();
		Pubnub.reset();
		CognitoSyncClientManager.resetSyncClient();
		LoginManager.getInstance().logOut();
		Auth.GoogleSignInApi.signOut(null);
		WRHelper.DRIVERS_HASHMAP.clear();
		WRHelper.SELECTED_TRIP_DESC_OBJECT = null;
		// The app's process ends between runs on a device: forget subscribers and transfers of
		// the screens an earlier test left open.
		setStatic(ActivityResultBus.class, "instance", null);
		setStatic(NotificationHandlingBus.class, "instance", null);
		((List<?>) getStatic(TransferUtility.class, "OBSERVERS")).clear();
	}

	private static Object getStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	@After
	public void tearDownHarness() {
		backend.stop();
	}

	// ---- waiting ----

	/** Runs the main looper until the condition holds (background threads run meanwhile). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets the given time pass on the main looper (delayed posts run). */
	protected static void pass(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ---- activities ----

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type)
				: Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** The launcher as Android starts it; returns the activity the splash screen opened. */
	protected Activity startFromLauncher() {
		SplashActivity splash = launch(SplashActivity.class, null);
		pass(1300);
		return follow(splash);
	}

	/** Starts the activity that the given one started last, as Android would. */
	@SuppressWarnings("unchecked")
	protected static Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null)
			fail(from.getClass().getSimpleName() + " started no activity");
		try {
			return launch((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits until the activity shows a fragment of the given type, and returns it. */
	protected static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
		final Fragment[] found = new Fragment[1];
		waitFor(type.getSimpleName(), () -> {
			for (Fragment f : activity.getSupportFragmentManager().getFragments())
				if (type.isInstance(f) && f.isVisible())
					found[0] = f;
			return found[0] != null;
		});
		return type.cast(found[0]);
	}

	protected static void click(View root, int id) {
		View view = root.findViewById(id);
		if (view == null)
			fail("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
		view.performClick();
		idle();
	}

	protected static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static android.app.Dialog latestDialog() {
		return ShadowAlertDialog.getLatestDialog();
	}

	protected String string(int id, Object... args) {
		return app.getString(id, args);
	}

	protected WRSharedPrefs prefs() {
		return WRSharedPrefs.getInstance(app);
	}

	// ---- backend set-up ----

	protected JsonElement call(String function, Object payload) throws Exception {
		String json = payload instanceof String ? (String) payload : new Gson().toJson(payload);
		return new JsonParser().parse(backend.invoke(function, json));
	}

	/** Signs up an e-mail user over the app's REST client. */
	protected Account signUp(String name, String email) throws Exception {
		HashMap<String, String> body = new HashMap<>();
		body.put("name", name);
		body.put("email", email);
		body.put("password", "secret1");
		Response<Object> response = RetrofitService.createService(WebServices.class).signup(body).execute();
		JsonObject answer = new JsonParser().parse(new Gson().toJson(response.body())).getAsJsonObject();
		Account account = new Account();
		account.name = name;
		account.email = email;
		account.password = "secret1";
		account.identityId = answer.get("IdentityId").getAsString();
		account.token = answer.get("Token").getAsString();
		return account;
	}

	/** Puts records into the backend's copy of the user's profile dataset. */
	protected void profile(Account account, String... keysAndValues) {
		Map<String, String> records = new HashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			records.put(keysAndValues[i], keysAndValues[i + 1]);
		backend.syncDataset(account.identityId, "profile", records);
	}

	/** Stores on the device what an e-mail sign-in stores, at the given funnel stage. */
	protected void signedInOnDevice(Account account, int stage) {
		WRSharedPrefs prefs = prefs();
		prefs.putString("email", account.email);
		prefs.putString("password", account.password);
		prefs.putString("pref_user_name", account.name);
		prefs.putInt("login_type", 100);
		prefs.putString(Constants.PREF_TOKEN, account.token);
		prefs.putString("pref_identityId", account.identityId);
		prefs.putLong("token_expiry_time", System.currentTimeMillis() + 3600000L);
		prefs.putLong("pref_refresh_token_time", System.currentTimeMillis());
		prefs.putInt("signup_funnel_stage", stage);
		CognitoSyncClientManager.addLogins(app, Config.developerProvider, account.token);
	}

	/**
	 * A driver (a car, the given price per km) and a rider who live and work near each other and
	 * commute every day at 08:00 to work and 17:00 home (UTC), so the matcher pairs them.
	 */
	protected Account[] driverAndRider() throws Exception {
		Account driver = signUp("Dora Driver", "dora@example.com");
		profile(driver, "username", "Dora Driver", "gender", "female");
		commute(driver, 52.4917, 13.3768, 52.5200, 13.4050);
		call("carsetup", "{'operation':'PUT','identityId':'" + driver.identityId + "','payload':{'maxDetour':15,"
				+ "'maxPassenger':3,'ladiesOnly':false,'baseCostPerKilometer':0.2,'carOwnership':{'make':'Volkswagen',"
				+ "'model':'Golf','year':2015,'color':'Blue','licensePlate':'B-DD 123'}}}");
		Account rider = signUp("Rick Rider", "rick@example.com");
		profile(rider, "username", "Rick Rider", "gender", "male");
		commute(rider, 52.4935, 13.3833, 52.5190, 13.4010);
		call("invoke-matcher", "{'identityId':'" + rider.identityId + "'}");
		return new Account[] {driver, rider};
	}

	/** Stores a trip setup: home and work places, every weekday 08:00 to work and 17:00 home (UTC). */
	protected void commute(Account account, double homeLat, double homeLng, double workLat, double workLng) throws Exception {
		StringBuilder toWork = new StringBuilder(), toHome = new StringBuilder();
		for (int day = 0; day < 7; day++) {
			toWork.append(day == 0 ? "" : ",").append("{'time':'08:00','weekday':").append(day).append('}');
			toHome.append(day == 0 ? "" : ",").append("{'time':'17:00','weekday':").append(day).append('}');
		}
		call("tripsetup", "{'operation':'PUT','identityId':'" + account.identityId + "','payload':{"
				+ "'fromHome':{'latitude':" + homeLat + ",'longitude':" + homeLng + ",'address':'Home street 1, Berlin',"
				+ "'operationDays':[" + toWork + "]},"
				+ "'fromWork':{'latitude':" + workLat + ",'longitude':" + workLng + ",'address':'Work street 2, Berlin',"
				+ "'operationDays':[" + toHome + "]}}}");
	}

	/** A file of the S3 stand-in's bucket folder. */
	protected static File s3Object(String bucket, String key) {
		return new File(System.getProperty("standin.s3.dir"), bucket + "/" + key);
	}
}
