package com.bellelin;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.bellelin.models.RTTrip;
import com.bellelin.services.ActivityRecognitionIntentService;
import com.bellelin.services.RTLocationService;
import com.bellelin.utils.WRHelper;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J50 live tracking of the driver's trip and J51 the driver's start, with RTLocationService and
 * ActivityRecognitionIntentService run as Android runs them: Dora drives home from work today a
 * few minutes from now and Rick, who works and lives on her way, has booked the drive.
 */
public class TrackingTest extends Harness {

	/** Metres north of Dora's work along one street: Rick's work (pick-up), Rick's home, Dora's home. */
	private static final int PICKUP = 300, DROPOFF = 600, DRIVER_HOME = 900;

	private Account driver, rider;
	private String tdId;
	private int weekday;
	/** Dora's and Rick's time to leave work today (UTC "HH:mm"). */
	private String leaves;
	private ServiceController<RTLocationService> service;
	private int startId;

	@Before
	public void driveHomeBookedToday() throws Exception {
		// The service takes the day and the time from the clock (UTC): the drive (two minutes from
		// now, under two minutes long) has to end today, so in the day's last four minutes this
		// waits for the next day.
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		if (minute >= 1436) {
			Thread.sleep((1440 - minute) * 60000L - now.get(Calendar.SECOND) * 1000L + 1000L);
			now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		}
		weekday = WRHelper.getCurrentDayOfWeek(now.get(Calendar.DAY_OF_WEEK));
		leaves = String.format(Locale.ROOT, "%02d:%02d", (minute + 2) / 60, (minute + 2) % 60);

		driver = signUp("Dora Driver", "dora@example.com");
		profile(driver, "username", "Dora Driver", "gender", "female");
		rider = signUp("Rick Rider", "rick@example.com");
		profile(rider, "username", "Rick Rider", "gender", "male");
		goesHome(driver, 0, DRIVER_HOME, weekday, leaves);
		goesHome(rider, PICKUP, DROPOFF, weekday, leaves);
		golf(driver);
		call("invoke-matcher", "{'identityId':'" + rider.identityId + "'}");
		tdId = book(rider, 0, "HOME");

		signedInOnDevice(driver, -1);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// the service last ran yesterday
		prefs().putInt("current_weekday", (weekday + 6) % 7);
	}

	@Test
	public void drivingPublishesPositionEtaAndStopsAndTellsThePassenger() throws Exception {
		startTracking();

		driverAt(100);
		waitFor("the position on the map", () -> !data(tdId + "_map", "lat").isEmpty());
		JSONObject position = data(tdId + "_map", "lat").get(0);
		assertEquals(north(100), position.getDouble("lat"), 1e-9);
		assertEquals(0, position.getInt("s"));
		long eta = prefs().getLong("pref_calculate_route_eta");
		assertTrue("eta " + eta, eta > 0 && eta < 60);
		assertEquals(trip().getOffset(), data(tdId + "_map", "eto").get(0).getLong("eto"));
		assertEquals(5000L, prefs().getLong("pref_start_service_interval"));
		assertEquals(5000L, shadowOf(alarmManager()).peekNextScheduledAlarm().interval);

		// started, and under two minutes from the pick-up: Rick is told
		activityDetected(DetectedActivity.IN_VEHICLE);
		waitFor("the start sent", () -> prefs().getBoolean("pref_rt_driver_start_notification"));
		alarm();
		waitFor("Rick told", () -> !systemMessages("APPROACHES_PASSENGER").isEmpty());
		assertEquals(rider.identityId, systemMessages("APPROACHES_PASSENGER").get(0).getString("forUserId"));
		assertEquals(1000L, prefs().getLong("pref_start_service_interval"));

		driverAt(PICKUP);
		alarm();
		assertEquals(1, trip().getActiveSegmentIndex());
		List<Integer> segmentChanges = new ArrayList<>();
		for (JSONObject data : data(tdId + "_map", "s"))
			if (!data.has("lat"))
				segmentChanges.add(data.getInt("s"));
		assertEquals(Collections.singletonList(-1), segmentChanges);
	}

	@Test
	public void aSecondRiderIsTrackedOnTheDrivesOneChannel() throws Exception {
		Account ida = signUp("Ida Rider", "ida@example.com");
		profile(ida, "username", "Ida Rider", "gender", "female");
		goesHome(ida, PICKUP + 100, DROPOFF - 100, weekday, leaves);
		assertEquals(tdId, book(ida, 0, "HOME"));
		startTracking();

		assertEquals(5, trip().getSegments().size());
		driverAt(100);
		waitFor("the position on the drive's map channel", () -> !data(tdId + "_map", "lat").isEmpty());
	}

	@Test
	public void aStopIsReachedWithin200Metres() {
		startTracking();

		driverAt(PICKUP - 210);
		alarm();
		assertEquals(0, trip().getActiveSegmentIndex());

		driverAt(PICKUP - 190);
		alarm();
		assertEquals(1, trip().getActiveSegmentIndex());
		assertTrue(trip().getSegments().get(0).isCompleted());
	}

	@Test
	public void driverInAVehicleTellsThePassengersOnce() throws Exception {
		startTracking();

		activityDetected(DetectedActivity.ON_FOOT);
		settle();
		assertFalse(prefs().getBoolean("pref_rt_driver_start_notification"));

		activityDetected(DetectedActivity.IN_VEHICLE);
		waitFor("the start sent", () -> prefs().getBoolean("pref_rt_driver_start_notification"));
		activityDetected(DetectedActivity.IN_VEHICLE);
		settle();

		assertEquals(1, systemMessages("DRIVER_STARTS").size());
	}

	@Test
	public void aNewDayFetchesItsTripsWhateverTheLastDayWas() {
		// last ran six days ago, e.g. on a Sunday (6) before today, a Saturday (5)
		prefs().putInt("current_weekday", (weekday + 1) % 7);

		Robolectric.buildService(RTLocationService.class, new Intent(app, RTLocationService.class)).create()
				.startCommand(0, 1);

		waitFor("today's trips", () -> prefs().getBoolean("pref_gettrip_data_from_server"));
		assertEquals(weekday, prefs().getInt("current_weekday"));
	}

	// ---- helpers ----

	/** Both go home from work on that weekday at that time (UTC); places are metres north of Dora's work. */
	private void goesHome(Account account, int work, int home, int weekday, String time) throws Exception {
		call("tripsetup", "{'operation':'PUT','identityId':'" + account.identityId + "','payload':{"
				+ "'fromHome':{'latitude':" + north(home) + ",'longitude':13.405,'address':'Home " + home + ", Berlin'},"
				+ "'fromWork':{'latitude':" + north(work) + ",'longitude':13.405,'address':'Work " + work + ", Berlin',"
				+ "'operationDays':[{'time':'" + time + "','weekday':" + weekday + "}]}}}");
	}

	private static double north(int metres) {
		return 52.52 + metres / 111195.0;
	}

	/**
	 * Starts the service at Dora's work as after boot: the first run fetches today's trips, the
	 * next sets up the trip, the third starts tracking; waits for the ETA to the pick-up.
	 */
	private void startTracking() {
		service = Robolectric.buildService(RTLocationService.class, new Intent(app, RTLocationService.class)).create();
		service.startCommand(0, ++startId);
		waitFor("today's trips", () -> prefs().getBoolean("pref_gettrip_data_from_server"));
		alarm();
		driverAt(0);
		alarm();
		waitFor("the ETA", () -> prefs().getLong("pref_calculate_route_eta") > 0);
	}

	/** The alarm the service set goes off: Android runs the service again. */
	private void alarm() {
		ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarmManager()).peekNextScheduledAlarm();
		assertNotNull("no alarm", next);
		assertEquals(RTLocationService.class.getName(),
				shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
		service.startCommand(0, ++startId);
		idle();
	}

	/**
	 * Dora is that many metres north of her work: a fix from the location provider, and the
	 * pinned point (J52) that the route and the distance to a stop are measured from.
	 */
	private void driverAt(int metres) {
		prefs().putFloat("mylat", (float) north(metres));
		prefs().putFloat("mylng", 13.405f);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(north(metres));
		location.setLongitude(13.405);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
	}

	/** Play services report an activity: the PendingIntent the service asked updates with, filled in. */
	private void activityDetected(int type) throws Exception {
		PendingIntent updates = ActivityRecognition.ActivityRecognitionApi.getRequestedIntent();
		assertNotNull("no activity updates asked for", updates);
		shadowOf(app).clearStartedServices();
		updates.send(app, 0, new Intent().putExtra(ActivityRecognitionResult.EXTRA_TYPE, type)
				.putExtra(ActivityRecognitionResult.EXTRA_CONFIDENCE, 90));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ActivityRecognitionIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(ActivityRecognitionIntentService.class, started).create().handleIntent();
		idle();
	}

	private AlarmManager alarmManager() {
		return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	private RTTrip trip() {
		return new Gson().fromJson(prefs().getString("pref_to_home_pickup_times"), RTTrip.class);
	}

	/** Lets the app's background calls finish. */
	private static void settle() {
		long end = System.currentTimeMillis() + 500;
		waitFor("", () -> System.currentTimeMillis() > end);
	}

	/** The "data" of each message on the channel that has the key, oldest first. */
	private static List<JSONObject> data(String channel, String key) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject message : history(channel)) {
			JSONObject data = message.optJSONObject("data");
			if (data != null && data.has(key))
				found.add(data);
		}
		return found;
	}

	/** The backend's system messages of a type on the trip's chat channel. */
	private List<JSONObject> systemMessages(String type) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject message : history(tdId + "_chat"))
			if ("SYSTEM".equals(message.optString("sender")) && type.equals(message.optString("type")))
				found.add(message);
		return found;
	}
}
