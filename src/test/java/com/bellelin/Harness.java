package com.bellelin;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bellelin.activities.HomeActivity;
import com.bellelin.activities.SplashActivity;
import com.bellelin.aws.CognitoSyncClientManager;
import com.bellelin.models.User;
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
import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;

import org.json.JSONArray;
import org.json.JSONObject;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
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
	/** The controllers of the activities the test launched, to take them through their lifecycle. */
	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

	/** A user known to the backend. */
	protected static class Account {
		public String name, email, password, identityId, token;
	}

	@Before
	public void setUpHarness() throws Exception {
		app = RuntimeEnvironment.getApplication();
		System.setProperty("standin.s3.dir", Files.createTempDirectory("s3").toString());
		controllers.clear();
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
		T activity = controller.setup().get();
		controllers.put(activity, controller);
		return activity;
	}

	/** The user leaves the app from the activity (Home): it pauses and stops. */
	protected static void leave(Activity activity) {
		controllers.get(activity).pause().stop();
	}

	/** The user comes back to the activity left with {@link #leave}. */
	protected static void comeBack(Activity activity) {
		controllers.get(activity).restart().resume();
		idle();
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

	/** Waits until the activity starts another one, and returns its intent. */
	protected static Intent started(Activity from) {
		waitFor("a started activity", () -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Signs the account in on the device as a returning e-mail sign-in leaves it and opens home from the launcher. */
	protected HomeActivity openHome(Account account) {
		signedInOnDevice(account, -1);
		return (HomeActivity) startFromLauncher();
	}

	/** Taps an item of home's drawer. */
	protected static void drawer(HomeActivity home, int item) {
		((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
		idle();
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

	/** Waits until the page has loaded what it fetches on opening (its progress bar is gone). */
	protected static <F extends Fragment> F loaded(F page) {
		waitFor(page.getClass().getSimpleName() + " loaded",
				() -> page.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
		return page;
	}

	/** The view of a list row, scrolled into place. */
	protected static View row(RecyclerView list, int position) {
		list.scrollToPosition(position);
		waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
		return list.findViewHolderForAdapterPosition(position).itemView;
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

	/** The message of the dialog showing last, or "". */
	protected static String dialogMessage() {
		android.app.Dialog dialog = latestDialog();
		TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(android.R.id.message);
		return message == null ? "" : message.getText().toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The error a text field's layout shows, or null. */
	protected static String error(View root, int inputLayout) {
		CharSequence error = ((TextInputLayout) root.findViewById(inputLayout)).getError();
		return error == null ? null : error.toString();
	}

	protected String string(int id, Object... args) {
		return app.getString(id, args);
	}

	protected WRSharedPrefs prefs() {
		return WRSharedPrefs.getInstance(app);
	}

	// ---- backend set-up ----

	protected JsonElement call(String function, Object payload) {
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

	/**
	 * Stores on the device what an e-mail sign-in stores, at the given funnel stage: with the trip
	 * setup the backend has for the user, if any.
	 */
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
		JsonElement setup = tripSetup(account);
		if (!setup.isJsonNull())
			prefs.putString("pref_trip_setting_response", setup.toString());
	}

	/** The backend's trip setup of the user (JSON null while it has none). */
	protected JsonElement tripSetup(Account account) {
		return call("tripsetup", "{'operation':'GET','identityId':'" + account.identityId + "'}");
	}

	protected JsonObject carSetup(Account account) {
		return call("carsetup", "{'operation':'GET','identityId':'" + account.identityId + "'}").getAsJsonObject();
	}

	/** The user as the backend's get-user answers it (as the screens pass users on). */
	protected User user(Account account) {
		return new Gson().fromJson(call("get-user", "{'operation':'GET','payload':{'userId':'" + account.identityId + "'}}"),
				User.class);
	}

	/**
	 * A driver (a car, the given price per km) and a rider who live and work near each other and
	 * commute every day at 08:00 to work and 17:00 home (UTC), so the matcher pairs them.
	 */
	protected Account[] driverAndRider() throws Exception {
		Account driver = signUp("Dora Driver", "dora@example.com");
		profile(driver, "username", "Dora Driver", "gender", "female");
		commute(driver, 52.4917, 13.3768, 52.5200, 13.4050);
		golf(driver);
		Account rider = signUp("Rick Rider", "rick@example.com");
		profile(rider, "username", "Rick Rider", "gender", "male");
		commute(rider, 52.4935, 13.3833, 52.5190, 13.4010);
		call("invoke-matcher", "{'identityId':'" + rider.identityId + "'}");
		return new Account[] {driver, rider};
	}

	/** The driver's car: a blue 2015 Volkswagen Golf, 0.20 per km, up to 3 passengers and 15 minutes' detour. */
	protected void golf(Account driver) {
		call("carsetup", "{'operation':'PUT','identityId':'" + driver.identityId + "','payload':{'maxDetour':15,"
				+ "'maxPassenger':3,'ladiesOnly':false,'baseCostPerKilometer':0.2,'carOwnership':{'make':'Volkswagen',"
				+ "'model':'Golf','year':2015,'color':'Blue','licensePlate':'B-DD 123'}}}");
	}

	/** Stores a trip setup: home and work places, every weekday 08:00 to work and 17:00 home (UTC). */
	protected void commute(Account account, double homeLat, double homeLng, double workLat, double workLng) {
		commute(account, homeLat, homeLng, workLat, workLng, "08:00", "17:00");
	}

	/** Stores a trip setup: home and work places, every weekday these times to work and home (UTC). */
	protected void commute(Account account, double homeLat, double homeLng, double workLat, double workLng,
			String toWorkTime, String toHomeTime) {
		StringBuilder toWork = new StringBuilder(), toHome = new StringBuilder();
		for (int day = 0; day < 7; day++) {
			toWork.append(day == 0 ? "" : ",").append("{'time':'" + toWorkTime + "','weekday':").append(day).append('}');
			toHome.append(day == 0 ? "" : ",").append("{'time':'" + toHomeTime + "','weekday':").append(day).append('}');
		}
		call("tripsetup", "{'operation':'PUT','identityId':'" + account.identityId + "','payload':{"
				+ "'fromHome':{'latitude':" + homeLat + ",'longitude':" + homeLng + ",'address':'Home street 1, Berlin',"
				+ "'operationDays':[" + toWork + "]},"
				+ "'fromWork':{'latitude':" + workLat + ",'longitude':" + workLng + ",'address':'Work street 2, Berlin',"
				+ "'operationDays':[" + toHome + "]}}}");
	}

	/** The user claims a voucher code: its credit pays the user's bookings. */
	protected void claim(Account account, String voucherCode) {
		call("voucher", "{'operation':'CLAIM','identityId':'" + account.identityId + "','payload':{'code':'" + voucherCode + "'}}");
	}

	/** The UTC midnight, in epoch seconds, of the day that many days from today. */
	protected static long day(int daysFromToday) {
		Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		day.add(Calendar.DAY_OF_MONTH, daysFromToday);
		return day.getTimeInMillis() / 1000;
	}

	/** The weekday (0 = Monday) of the day that many days from today. */
	protected static int weekday(int daysFromToday) {
		return (int) Math.floorMod(day(daysFromToday) / 86400 + 3, 7L);
	}

	/** get-trips' entry of the user for the day that many days from today. */
	protected JsonObject tripsOn(Account account, int daysFromToday) {
		long monday = day(daysFromToday) - weekday(daysFromToday) * 86400L;
		return call("get-trips", "{'identityId':'" + account.identityId + "','monday':" + monday + "}")
				.getAsJsonObject().getAsJsonObject("trips").getAsJsonObject(String.valueOf(weekday(daysFromToday)));
	}

	/**
	 * Books the rider on the first match of that day and direction (WORK or HOME), paid from the
	 * credit of a voucher claimed for it; returns the trip description's id.
	 */
	protected String book(Account rider, int daysFromToday, String direction) {
		claim(rider, "WELCOME10");
		String tripDescriptionId = tripsOn(rider, daysFromToday)
				.getAsJsonObject("WORK".equals(direction) ? "toWorkSchedule" : "toHomeSchedule")
				.getAsJsonArray("tripDescriptions").get(0).getAsJsonObject().get("tripDescriptionId").getAsString();
		call("booking", "{'operation':'PUT','identityId':'" + rider.identityId + "','payload':[{'tripDescriptionId':'"
				+ tripDescriptionId + "','date':" + day(daysFromToday) + "}]}");
		return tripDescriptionId;
	}

	/** The user's booking that day in that schedule (toWorkSchedule, toHomeSchedule) as get-trips shows it, or null. */
	protected JsonObject booking(Account account, int daysFromToday, String schedule) {
		JsonObject day = tripsOn(account, daysFromToday).getAsJsonObject(schedule);
		return day.get("booking") == null || day.get("booking").isJsonNull() ? null : day.getAsJsonObject("booking");
	}

	/** The messages on a PubNub channel, oldest first. */
	protected static List<JSONObject> history(String channel) {
		List<JSONObject> messages = new ArrayList<>();
		CountDownLatch answered = new CountDownLatch(1);
		new Pubnub("", "", "").history(channel, 100, false, new Callback() {
			@Override
			public void successCallback(String ch, Object answer) {
				JSONArray page = ((JSONArray) answer).optJSONArray(0);
				for (int i = 0; i < page.length(); i++)
					messages.add(page.optJSONObject(i));
				answered.countDown();
			}
		});
		try {
			if (!answered.await(15, TimeUnit.SECONDS))
				fail("no history of " + channel);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		return messages;
	}

	/** An item of the gallery: a content URI whose MediaStore DATA column names the file; no row for null. */
	protected static Uri galleryItem(String path) {
		Gallery.path = path;
		Robolectric.setupContentProvider(Gallery.class, "gallery.test");
		return Uri.parse("content://gallery.test/images/1");
	}

	/** The gallery's content provider: one item, its file path in MediaStore's DATA column. */
	public static class Gallery extends ContentProvider {
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
			if (path != null)
				cursor.addRow(new Object[] {path});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A file of the S3 stand-in's bucket folder. */
	protected static File s3Object(String bucket, String key) {
		return new File(System.getProperty("standin.s3.dir"), bucket + "/" + key);
	}
}
