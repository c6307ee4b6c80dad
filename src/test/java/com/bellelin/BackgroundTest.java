/*
 * Exercises the app's push, notification and broadcast receiver code with no screen, calling
 * services and receivers directly through Robolectric. Before each test an account is created and
 * marked as signed in on the device, and a listener is put on NotificationHandlingBus so refresh
 * events can be counted. Push messages are built as Bundles and fed to
 * WRGcmListenerService.onMessageReceived; results are read from the shadow NotificationManager,
 * the notification-id map kept by NotificationBroadcastReceiver and the captured events. The
 * static view flags on WRHelper and the shadow ActivityManager's process list decide whether a
 * message becomes a notification or a refresh event.
 */
package com.bellelin;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.bellelin.activities.HomeActivity;
import com.bellelin.activities.RideRequestActivity;
import com.bellelin.broadcast.NotificationBroadcastReceiver;
import com.bellelin.services.MyInstanceIDListenerService;
import com.bellelin.services.RTLocationService;
import com.bellelin.services.RegistrationIntentService;
import com.bellelin.services.WRGcmListenerService;
import com.bellelin.utils.NotificationEvent;
import com.bellelin.utils.NotificationHandlingBus;
import com.bellelin.utils.WRHelper;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What runs without a screen: J46 push registration, J47 push messages, J48 a dismissed ride
 * request notification, J49 the boot and network receivers.
 */
public class BackgroundTest extends Harness {

	/**
	 * The signed-in account; its identityId is sent as forUserId and used to look up the push
	 * endpoint.
	 */
	private Account me;
	/**
	 * Every NotificationEvent posted on the bus while this test runs, in order of arrival.
	 */
	private final List<NotificationEvent> refreshEvents = new ArrayList<>();
	private final Object refreshListener = new Object() {
		@Subscribe
		public void onEvent(NotificationEvent event) {
			refreshEvents.add(event);
		}
	};

	@Before
	public void signedIn() throws Exception {
		// These WRHelper fields are static, so each is reset here to keep a value set by one test
		// from reaching the next.
		WRHelper.endpointArnCreated = false;
		WRHelper.IS_CHAT_VIEW_IN_FOREGROUND = false;
		WRHelper.IS_HOME_FEED_VIEW_IN_FOREGROUND = false;
		WRHelper.IS_RIDE_REQUEST_VIEW_IN_FOREGROUND = false;
		me = signUp("Dora Driver", "dora@example.com");
		signedInOnDevice(me, -1);
		NotificationHandlingBus.getInstance().register(refreshListener);
	}

	@After
	public void unregister() {
		// Without this the listener would stay on the bus getInstance returns and could count
		// events from later tests.
		NotificationHandlingBus.getInstance().unregister(refreshListener);
	}

	// ---- J46 push registration ----

	@Test
	public void registrationMakesAnEndpointForTheTokenAndRegistersItWithTheBackend() {
		// handleIntent runs the intent service's work synchronously on the test thread, so the
		// preferences can be checked right after.
		Robolectric.buildIntentService(RegistrationIntentService.class,
				new Intent(app, RegistrationIntentService.class)).create().handleIntent();

		assertFalse(prefs().getString("gcm_registration_id").isEmpty());
		String arn = prefs().getString("pref_sns_end_point_arn");
		// The ARN is passed as the failure message so a wrong value shows in the report.
		assertTrue(arn, arn.startsWith("arn:aws:sns:eu-west-1:000000000000:endpoint/GCM/"));
		// The backend learns the endpoint later, so waitFor polls until it stores the same ARN for
		// this identity.
		waitFor("the endpoint at the backend", () -> arn.equals(backend.pushEndpoint(me.identityId)));
	}

	@Test
	public void tokenRefreshStartsTheRegistrationWhichClearsTheFlag() {
		Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();

		// Robolectric records a started service instead of running it, so the test runs the
		// recorded intent itself to finish the chain.
		assertTrue(prefs().getBoolean("gcm_token_refresh"));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
		// Handling the registration clears the refresh flag that onTokenRefresh set.
		assertFalse(prefs().getBoolean("gcm_token_refresh"));
		waitFor("the endpoint at the backend", () -> backend.pushEndpoint(me.identityId) != null);
	}

	// ---- J47 push messages ----

	@Test
	public void messageForMeIsANotificationOpeningHome() {
		// This type is read from the keys Message and tripDescriptionId, while CHAT messages use
		// message and tdId.
		receive("Message", "Rick booked your drive to work.", "forUserId", me.identityId,
				"tripDescriptionId", "td-1", "type", "TRIP_BOOKED");

		Notification notification = onlyNotification();
		assertEquals("Rick booked your drive to work.", shadowOf(notification).getContentText());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
		// The flag is tested by masking, since other flags may be set on the intent too.
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}

	@Test
	public void cancelledRideIsANotification() {
		// forUserId names another user, and a notification is still shown for this type.
		receive("Message", "Rick cancelled his ride.", "forUserId", "someone-else",
				"tripDescriptionId", "td-1", "type", "PASSENGER_CANCEL_RIDE");

		assertEquals("Rick cancelled his ride.", shadowOf(onlyNotification()).getContentText());
	}

	@Test
	public void chatMessageIsANotificationUnlessTheChatIsShowing() {
		// While the chat screen is flagged as in front the message is dropped; with the flag
		// cleared the same message becomes a notification.
		WRHelper.IS_CHAT_VIEW_IN_FOREGROUND = true;
		receive("message", "Rick: running late", "tdId", "td-1", "type", "CHAT");
		assertTrue(notifications().isEmpty());

		WRHelper.IS_CHAT_VIEW_IN_FOREGROUND = false;
		receive("message", "Rick: running late", "tdId", "td-1", "type", "CHAT");
		assertEquals("Rick: running late", shadowOf(onlyNotification()).getContentText());
	}

	@Test
	public void eachNotificationOpeningHomeOpensItWhenTapped() throws Exception {
		receive("Message", "Rick booked your drive to work.", "forUserId", me.identityId,
				"tripDescriptionId", "td-1", "type", "TRIP_BOOKED");
		receive("message", "Rick: running late", "tdId", "td-1", "type", "CHAT");

		assertEquals(2, notifications().size());
		for (Notification shown : notifications()) {
			// Sending each content intent records an activity start; reading it inside the loop
			// pairs each start with its notification.
			shown.contentIntent.send();
			assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void rideRequestInTheBackgroundIsANotificationWithItsSoundOpeningTheRequests() {
		// Marks the app's process as cached so the request arrives while the app is in the
		// background.
		inBackground();
		rideRequest("Rick asks for a ride home.", "rr-1", "HOME");

		Notification notification = onlyNotification();
		// The sound is the frenzy raw resource addressed by package name and resource id.
		assertEquals("android.resource://com.bellelin/" + R.raw.frenzy, notification.sound.toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(RideRequestActivity.class.getName(), open.getComponent().getClassName());
		// The request screen is opened with type 5 plus the direction and request id taken from
		// the message.
		assertEquals(5, open.getIntExtra("bundlekey_type", 0));
		assertEquals("HOME", open.getStringExtra("bundlekey_direction"));
		assertEquals("rr-1", open.getStringExtra("bundle_key_ride_request_id"));
		// The map links each request id to its notification's id; here rr-1 must map to the one
		// active notification.
		assertEquals(notificationIds().get(0), NotificationBroadcastReceiver.getNotificationIdMap(app).get("rr-1"));
	}

	@Test
	public void eachRideRequestNotificationOpensItsOwnRequest() {
		inBackground();
		rideRequest("Rick asks for a ride to work.", "rr-1", "WORK");
		rideRequest("Rita asks for a ride home.", "rr-2", "HOME");

		// Looking up the second request's own id shows each request gets a notification of its
		// own, carrying its own extras.
		Integer second = NotificationBroadcastReceiver.getNotificationIdMap(app).get("rr-2");
		Notification notification = shadowOf(notificationManager()).getNotification(second);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("rr-2", open.getStringExtra("bundle_key_ride_request_id"));
		assertEquals("HOME", open.getStringExtra("bundlekey_direction"));
	}

	@Test
	public void rideRequestRefreshesTheRequestsWhenTheyAreShowing() {
		WRHelper.IS_RIDE_REQUEST_VIEW_IN_FOREGROUND = true;
		rideRequest("Rick asks for a ride home.", "rr-1", "HOME");
		// idle runs queued main-thread work so any posted bus event is delivered before the
		// checks.
		idle();

		assertTrue(notifications().isEmpty());
		assertEquals(1, refreshEvents.size());
		assertEquals(NotificationEvent.TYPE_REFRESH_VIEW, refreshEvents.get(0).getRequestType());
	}

	@Test
	public void answerToARideRequestRemovesItsNotificationAndRefreshesTheHomeFeed() {
		inBackground();
		rideRequest("Rick asks for a ride home.", "rr-1", "HOME");
		// The answer arrives with the app in the foreground and the home feed flagged as shown.
		inForeground();
		WRHelper.IS_HOME_FEED_VIEW_IN_FOREGROUND = true;

		receive("Message", "Dan took the ride.", "tripDescriptionId", "rr-1", "type", "RIDE_REQUEST_RESPONSE");
		idle();

		assertTrue(notifications().isEmpty());
		// Both the notification and its map entry go; the request, sent in the background, posted
		// no event, so the single event comes from the answer.
		assertNull(NotificationBroadcastReceiver.getNotificationIdMap(app).get("rr-1"));
		assertEquals(1, refreshEvents.size());
	}

	@Test
	public void signedOutDeviceIgnoresMessages() {
		// login_type 0 marks the device as signed out, so the booking message produces nothing.
		prefs().putInt("login_type", 0);
		receive("Message", "Rick booked your drive to work.", "forUserId", me.identityId, "type", "TRIP_BOOKED");

		assertTrue(notifications().isEmpty());
	}

	// ---- J48 dismissed ride request notification ----

	@Test
	public void dismissingARideRequestNotificationForgetsItAlone() throws Exception {
		inBackground();
		rideRequest("Rick asks for a ride to work.", "rr-1", "WORK");
		rideRequest("Rita asks for a ride home.", "rr-2", "HOME");
		Integer first = NotificationBroadcastReceiver.getNotificationIdMap(app).get("rr-1");

		// Dismissing a notification fires its deleteIntent; sending it directly does the same, and
		// idle lets the receiver run.
		shadowOf(notificationManager()).getNotification(first).deleteIntent.send();
		idle();

		// Only the dismissed request's entry is dropped; rr-2 stays in the map.
		assertEquals(Collections.singleton("rr-2"), NotificationBroadcastReceiver.getNotificationIdMap(app).keySet());
	}

	// ---- J49 boot and network receivers ----

	@Test
	public void bootStartsTheTrackingService() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// idle runs the receiver that the boot broadcast queued.
		idle();

		assertTrackingServiceStarted();
	}

	@Test
	public void networkBackStartsTheTrackingServiceAndNetworkLostDoesNot() {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the receiver sets isInternetConnected to false and starts no
		// service.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertFalse(WRHelper.isInternetConnected);
		assertNull(shadowOf(app).getNextStartedService());

		// A connected Wi-Fi network then sets the flag true and starts the tracking service.
		shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertTrue(WRHelper.isInternetConnected);
		assertTrackingServiceStarted();
	}

	// ---- helpers ----

	private void assertTrackingServiceStarted() {
		// Takes the oldest recorded service start, which must be RTLocationService.
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull("no service started", started);
		assertEquals(RTLocationService.class.getName(), started.getComponent().getClassName());
	}

	/** A ride request's push message. */
	private void rideRequest(String message, String rideRequestId, String direction) {
		// Ride requests carry their id as tripDescriptionId plus a direction such as WORK or HOME.
		receive("Message", message, "tripDescriptionId", rideRequestId, "direction", direction, "type", "RIDE_REQUEST");
	}

	/** A push message, as Google Play services hands it to the app's listener service. */
	private void receive(String... keysAndValues) {
		Bundle data = new Bundle();
		// Arguments come in key, value pairs: (type, CHAT) puts type=CHAT; an odd count fails with
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < keysAndValues.length; i += 2)
			data.putString(keysAndValues[i], keysAndValues[i + 1]);
		// A fresh service is built and created for each message, then handed the bundle directly.
		Robolectric.buildService(WRGcmListenerService.class).create().get().onMessageReceived("sender", data);
	}

	private void inBackground() {
		appProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
	}

	private void inForeground() {
		appProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
	}

	/** The app's process as the activity manager lists it, with that importance. */
	private void appProcess(int importance) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = app.getPackageName();
		process.importance = importance;
		// Replaces the shadow activity manager's process list with this single entry named after
		// the package, so a running-process check sees only this importance.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private List<Notification> notifications() {
		return shadowOf(notificationManager()).getAllNotifications();
	}

	private List<Integer> notificationIds() {
		List<Integer> ids = new ArrayList<>();
		// getActiveNotifications yields each shown notification with its id, which the plain
		// Notification list from getAllNotifications does not carry.
		for (android.service.notification.StatusBarNotification shown : notificationManager().getActiveNotifications())
			ids.add(shown.getId());
		return ids;
	}

	private Notification onlyNotification() {
		List<Notification> shown = notifications();
		// Fails unless exactly one notification is shown.
		assertEquals(1, shown.size());
		return shown.get(0);
	}
}
