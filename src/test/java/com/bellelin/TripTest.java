/*
 * Exercises a booked trip from both the driver's and the rider's side: the chat, the cancel and
 * confirm prompts, the live map, shared locations and the itinerary. booked() takes a driver and a
 * rider from driverAndRider and books the rider DAY days ahead toward work. Most tests reach
 * ChatActivity through the booked row of the home feed (chatIntent). Others use a copy of that
 * intent whose date and start time are rewritten (trip, tripToday) to hit the app's time rules.
 * Messages arrive on PubNub channels named tdId + "_chat" and "_map". The screens are polled with
 * waitFor, and their content is compared with the backend's get-trips answer (segment, booking).
 */
package com.bellelin;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.bellelin.activities.ChatActivity;
import com.bellelin.activities.MapActivity;
import com.bellelin.activities.TripItineraryActivity;
import com.bellelin.fragments.DriverChatFragment;
import com.bellelin.fragments.PassengerChatFragment;
import com.bellelin.fragments.TripItineraryFragment;
import com.bellelin.models.HomeItem;
import com.bellelin.models.TripDescription;
import com.bellelin.utils.PubnubHelper;
import com.bellelin.utils.WRHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pubnub.api.Pubnub;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * J28 chat, J29 cancel, J30 confirm, J31 live map, J32 shared location, J33 itinerary: a driver
 * and a rider, the rider booked on the drive to work two days from today (UTC), the screens
 * opened from the booked row of the home feed.
 */
public class TripTest extends FeedHarness {

	/** The booked day, in days from today. */
	private static final int DAY = 2;

	private Account driver, rider;
	/**
	 * The id of the booked trip description; the chat and map channel names are built from it.
	 */
	private String tdId;

	/**
	 * Runs before every test, so each test starts with exactly one booking: the rider's, on the
	 * DAY drive to work.
	 */
	@Before
	public void booked() throws Exception {
		Account[] ab = driverAndRider();
		driver = ab[0];
		rider = ab[1];
		// book returns the booked trip description's id. A second rider booked onto the same drive
		// gets the same id, as the two-rider test asserts.
		tdId = book(rider, DAY, "WORK");
		// Both location permissions are granted up front, so the map screens' permission checks
		// pass without a prompt.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	// ---- J28 chat ----

	@Test
	public void riderChatShowsTheTripAndOnlyTheMessagesForEverybody() {
		ChatActivity chat = chatFromFeed(rider);

		PassengerChatFragment fragment = fragment(chat, PassengerChatFragment.class);
		View header = fragment.getView();
		assertEquals("Volkswagen Golf", text(header, R.id.tvCar));
		assertEquals(string(R.string.driver_picks_you_up, "Dora"), text(header, R.id.tvLabelTime));
		// Segment 0 is the rider's pick-up, as the itinerary test shows. Its backend time is shown
		// converted to local time, so the expected text goes through the same formatter.
		assertEquals(WRHelper.formatScheduleTimeInLocalTime(segment(0).get("time").getAsString()), text(header, R.id.tvTime));
		// The chat channel holds three rows from the booking, but the rider sees only one; the
		// other two are for the driver.
		RecyclerView list = messages(chat, 1);
		// Waiting 300 ms more gives late rows a chance to appear, so the count of one is not
		// checked too early.
		pass(300);
		assertEquals(1, list.getAdapter().getItemCount());
		assertTrue(rowText(list, 0).startsWith("Rick booked a seat on the drive to work"));
	}

	@Test
	public void driverChatShowsEarningsAndTheBookingRows() {
		ChatActivity chat = chatFromFeed(driver);

		View header = fragment(chat, DriverChatFragment.class).getView();
		assertEquals("Home street 1, Berlin", text(header, R.id.tvLocation));
		// The driver's earning is the price on segment 1, the rider's drop-off. It is formatted
		// with the app's own formatter, so locale differences cancel out.
		double price = segment(1).get("price").getAsDouble();
		assertEquals(WRHelper.getFormattedCurrency(price), text(header, R.id.tvEarning));
		// The driver sees all three booking rows; row 2 is the confirm prompt with its tick and
		// cross buttons.
		RecyclerView list = messages(chat, 3);
		assertTrue(rowText(list, 0).startsWith("Rick booked a seat"));
		assertTrue(rowText(list, 2).startsWith("Please confirm the drive to work"));
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.btnPositive).getVisibility());
		// the booking summary links the rider's pick-up address to navigation there
		TextView summary = (TextView) row(list, 1).findViewById(R.id.txtMessage);
		Spanned text = (Spanned) summary.getText();
		// Exactly one span must exist, and it must cover only the address text.
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(1, links.length);
		assertEquals("Home street 1, Berlin", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
		// Calls the span's handler directly, as a tap on the link would.
		links[0].onClick(summary);
		Intent navigation = shadowOf(chat).getNextStartedActivity();
		// The expected URI uses Java's default double-to-string conversion of segment 0's
		// coordinates, so the app must print them the same way.
		assertEquals("http://maps.google.com/maps?daddr=" + segment(0).get("latitude").getAsDouble() + ","
				+ segment(0).get("longitude").getAsDouble(), navigation.getDataString());
	}

	@Test
	public void riderMessageShowsInTheDriversOpenChatAndOnceInTheRiders() {
		// The driver's chat is opened first and stays open, so its list shows whether the rider's
		// message arrives live.
		RecyclerView driverList = messages(chatFromFeed(driver), 3);
		ChatActivity riderChat = chatFromFeed(rider);
		RecyclerView riderList = messages(riderChat, 1);

		TextView input = (TextView) riderChat.findViewById(R.id.msg);
		// The leading and trailing spaces must be trimmed in both lists.
		input.setText("  Running 5 minutes late  ");
		click(riderChat.findViewById(R.id.coordinateLayout), R.id.sendBtn);

		waitFor("the message in the driver's chat", () -> driverList.getAdapter().getItemCount() == 4);
		assertEquals("Running 5 minutes late", rowText(driverList, 3));
		// After 300 ms the rider's list must still have exactly 2 rows: the sent message appears
		// once, not again when it comes back from the channel.
		pass(300);
		assertEquals(2, riderList.getAdapter().getItemCount());
		assertEquals("Running 5 minutes late", rowText(riderList, 1));
		// The input is cleared after a send.
		assertEquals("", input.getText().toString());
	}

	@Test
	public void aMessageForAnotherUserIsHidden() throws Exception {
		RecyclerView driverList = messages(chatFromFeed(driver), 3);
		RecyclerView riderList = messages(chatFromFeed(rider), 1);

		// The backend posts a system notice addressed to the rider into the trip's chat channel.
		call("notification", "{'identityId':'" + driver.identityId + "','operation':'SEND','type':'APPROACHES_PASSENGER',"
				+ "'payload':{'userId':'" + rider.identityId + "','locale':'en','tripDescriptionId':'" + tdId + "'}}");

		waitFor("the notice in the rider's chat", () -> riderList.getAdapter().getItemCount() == 2);
		assertTrue(rowText(riderList, 1).startsWith("Dora is about to arrive"));
		pass(300);
		// The driver's list stays at 3 after the wait, so a notice for another user never shows.
		assertEquals(3, driverList.getAdapter().getItemCount());
	}

	@Test
	public void olderMessagesLoadWhenScrolledToTheTop() throws Exception {
		// Twenty driver messages are published straight onto the chat channel, after the three
		// booking rows.
		for (int i = 1; i <= 20; i++)
			new Pubnub("", "", "").publish(tdId + "_chat", new JSONObject("{'medium':'TEXT','sender':'" + driver.identityId
					+ "','date_created':'" + System.currentTimeMillis() + "','data':{'message':'message " + i + "'}}"), null);
		ChatActivity chat = chatFromFeed(rider);
		// The first page shows twelve rows, messages 9 to 20.
		RecyclerView list = messages(chat, 12);

		// ten older: messages 1 to 8 and the two rows for the driver, which stay hidden
		waitFor("the older page", () -> {
			if (list.getAdapter().getItemCount() == 20)
				return true;
			// Each poll scrolls 300 px up; reaching the top makes the chat load the older page.
			list.scrollBy(0, -300);
			return false;
		});
		// Rows run oldest first: index 0 is message 1, index 8 is message 9, index 19 is message
		// 20.
		assertEquals("message 1", rowText(list, 0));
		assertEquals("message 9", rowText(list, 8));
		assertEquals("message 20", rowText(list, 19));

		// then the booking notice, then nothing older: the top asked again later adds nothing
		View progress = chat.findViewById(R.id.progressBar);
		// The next older page holds only the rider's booking notice, which makes 21 rows.
		olderPage(list, progress);
		assertEquals(21, list.getAdapter().getItemCount());
		// Asking beyond the oldest message adds nothing. Later, with a live message in (22 rows),
		// the top is asked once more: the count stays 22 and the booking notice stays first, so
		// rows are neither duplicated nor reordered.
		olderPage(list, progress);
		new Pubnub("", "", "").publish(tdId + "_chat", new JSONObject("{'medium':'TEXT','sender':'" + driver.identityId
				+ "','date_created':'" + System.currentTimeMillis() + "','data':{'message':'message 21'}}"), null);
		waitFor("the new message", () -> list.getAdapter().getItemCount() == 22);
		olderPage(list, progress);
		assertEquals(22, list.getAdapter().getItemCount());
		assertTrue(rowText(list, 0).startsWith("Rick booked a seat"));
	}

	@Test
	public void anEmptyMessageIsNotSent() {
		ChatActivity chat = chatFromFeed(rider);
		RecyclerView list = messages(chat, 1);

		((TextView) chat.findViewById(R.id.msg)).setText("   ");
		click(chat.findViewById(R.id.coordinateLayout), R.id.sendBtn);

		pass(300);
		assertEquals(1, list.getAdapter().getItemCount());
		// The channel still holds only the three booking messages, so nothing was published.
		assertEquals(3, history(tdId + "_chat").size());
	}

	// ---- J29 cancel, J30 confirm ----

	@Test
	public void riderCancelsFromChatSettingsAndTheFeedReloads() throws Exception {
		ChatActivity chat = chatFromFeed(rider);
		messages(chat, 1);

		// Settings opens a list dialog whose first item is the cancel action; it is clicked by
		// position with no view.
		click(chat.findViewById(R.id.coordinateLayout), R.id.settings);
		AlertDialog items = (AlertDialog) latestDialog();
		assertEquals(string(R.string.item_cancel_trips), items.getListView().getAdapter().getItem(0));
		items.getListView().performItemClick(null, 0, 0);
		idle();
		answerYes(string(R.string.msg_confirm_cancel_ride));

		// A cancel that goes through closes the chat.
		waitFor("the chat to close", chat::isFinishing);
		assertNull(booking(rider));
		assertEquals(Activity.RESULT_OK, shadowOf(chat).getResultCode());
		// answer hands the chat's OK result back to the home screen. The feed must then reload,
		// with rows but none of them booked.
		answer(home, chat);
		waitFor("the feed without the booking", () -> feed.getAdapter().getItemCount() > 0 && bookedRow() < 0);
	}

	@Test
	public void driverCancelsWithTheCrossOnTheConfirmPrompt() throws Exception {
		ChatActivity chat = chatFromFeed(driver);
		RecyclerView list = messages(chat, 3);

		// The cross on the driver's confirm prompt cancels the drive, which also removes the
		// rider's booking.
		row(list, 2).findViewById(R.id.btnNegative).performClick();
		idle();
		answerYes(string(R.string.msg_confirm_cancel_drive));

		waitFor("the chat to close", chat::isFinishing);
		assertNull(booking(rider));
	}

	@Test
	public void driverConfirmsWithTheTickOnThePrompt() throws Exception {
		ChatActivity chat = chatFromFeed(driver);
		RecyclerView list = messages(chat, 3);

		row(list, 2).findViewById(R.id.btnPositive).performClick();
		idle();
		answerYes(string(R.string.msg_confirm_drive));

		waitFor("the chat to close", chat::isFinishing);
		// After confirming, the driver's get-trips shows the booking in the CONFIRMED state.
		assertEquals("CONFIRMED", booking(driver).get("state").getAsString());
	}

	@Test
	public void cancellingAfterTheStartIsRefused() throws Exception {
		// -24·60 minutes clamps to 00:00 today. At 10:15 UTC, for example, 615 − 1440 gives −825,
		// which is clamped to 0. The start is therefore already past, and the cancel is refused.
		ChatActivity chat = launch(ChatActivity.class, tripToday(rider, -24 * 60));
		messages(chat, 1);

		click(chat.findViewById(R.id.coordinateLayout), R.id.settings);
		((AlertDialog) latestDialog()).getListView().performItemClick(null, 0, 0);
		idle();

		assertEquals(string(R.string.err_cannot_cancel_ride), latestToast());
		assertEquals("BOOKED", booking(rider).get("state").getAsString());
	}

	@Test
	public void aRideOnTheFirstOfJanuaryCanBeCancelledInTheYearBefore() throws Exception {
		// its start is earlier in the day than now, but next year
		String date = (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1) + "-01-01";
		// 00:00 on the first of January next year. Its minute of the day is earlier than now, but
		// its date is ahead, so the ordinary confirm prompt must appear.
		ChatActivity chat = launch(ChatActivity.class, trip(rider, date, -24 * 60));
		messages(chat, 1);

		click(chat.findViewById(R.id.coordinateLayout), R.id.settings);
		((AlertDialog) latestDialog()).getListView().performItemClick(null, 0, 0);
		idle();

		assertEquals(string(R.string.msg_confirm_cancel_ride), dialogMessage());
	}

	@Test
	public void cancellingWithinTheHourWarns() throws Exception {
		// At 10:15 UTC the start becomes "10:45". Near midnight it clamps to 23:59, which is still
		// within the hour.
		ChatActivity chat = launch(ChatActivity.class, tripToday(rider, 30));
		messages(chat, 1);

		click(chat.findViewById(R.id.coordinateLayout), R.id.settings);
		((AlertDialog) latestDialog()).getListView().performItemClick(null, 0, 0);
		idle();

		assertEquals(string(R.string.msg_confirm_cancel_ride_banned),
				dialogMessage());
	}

	@Test
	public void confirmingAfterTheStartIsRefused() throws Exception {
		// A start already past makes the driver's tick show an error toast; the booking stays
		// BOOKED.
		ChatActivity chat = launch(ChatActivity.class, tripToday(driver, -24 * 60));
		RecyclerView list = messages(chat, 3);

		row(list, 2).findViewById(R.id.btnPositive).performClick();
		idle();

		assertEquals(string(R.string.err_cannot_confirm_drive), latestToast());
		assertEquals("BOOKED", booking(driver).get("state").getAsString());
	}

	// ---- J31 live map, J32 shared location ----

	@Test
	public void liveMapMovesTheDriverPinAndSetsTheToolbar() throws Exception {
		ChatActivity chat = chatFromFeed(rider);
		messages(chat, 1);
		shadowOf(chat).clickMenuItem(R.id.action_open_rt_map);
		// follow launches the activity the chat started, here the live map.
		MapActivity map = (MapActivity) follow(chat);
		GoogleMap googleMap = map(map);
		// The progress bar disappears once the route has loaded.
		waitFor("the route", () -> map.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		PubnubHelper pubnub = PubnubHelper.getInstance(app);
		String channel = tdId + "_map";

		pubnub.publishLatLng(channel, location(52.4900, 13.3700), 0);
		waitFor("the driver pin", () -> markersAt(googleMap, 52.4900, 13.3700) == 1);
		pubnub.publishLatLng(channel, location(52.4910, 13.3750), 0);
		waitFor("the driver pin to move", () -> markersAt(googleMap, 52.4910, 13.3750) == 1);
		// The old position has no marker left, so the pin moved rather than a second one being
		// added.
		assertEquals(0, markersAt(googleMap, 52.4900, 13.3700));

		// Keeps the day from changing between reading the minute and the checks that use it.
		awayFromMinute(1439);
		int before = utcMinuteOfDay();
		int pickup = minutes(segment(0).get("time").getAsString());
		// The offset, in seconds, added to the pick-up time lands 10 minutes 30 seconds after the
		// start of the current minute. For example, pick-up at 08:00 (480) and now 07:30 (450)
		// give (450 − 480)·60 + 630 = −1170 s.
		pubnub.publishETOffset(channel, (before - pickup) * 60 + 10 * 60 + 30);
		waitFor("the arrival estimate", () -> text(map.getWindow().getDecorView(), R.id.toolbar_subtitle)
				.equals(string(R.string.toolbar_subtitle_until_driver_arrives, "Dora")));
		// If a minute ticks over before the title is read, the expected count drops by one, e.g.
		// 9.
		int minutesLeft = 10 - (utcMinuteOfDay() - before);
		String title = text(map.getWindow().getDecorView(), R.id.toolbar_title);
		assertTrue(title, title.equals(app.getResources().getQuantityString(R.plurals.toolbar_title_time, 10, 10))
				|| title.equals(app.getResources().getQuantityString(R.plurals.toolbar_title_time, minutesLeft, minutesLeft)));

		// A segment change to -1 ends the trip; both screens must show the finished title, because
		// the chat stays alive behind the map.
		pubnub.publishSegmentChange(channel, -1);
		for (Activity screen : new Activity[] {map, chat})
			waitFor("the end of the trip", () -> text(screen.getWindow().getDecorView(), R.id.toolbar_title)
					.equals(string(R.string.toolbar_title_trip_finished)));

		// an estimate after the end leaves the titles; neither screen's PubNub thread crashes on it
		String[] crash = {null};
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Errors on PubNub callback threads go to the default handler, so they are caught here;
		// the original handler is put back afterwards.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e.toString());
		pubnub.publishETOffset(channel, 0);
		history(channel); // answered after the estimate's delivery
		// Gives both screens time to handle the estimate.
		Thread.sleep(200);
		Thread.setDefaultUncaughtExceptionHandler(handler);
		assertNull(crash[0]);
		for (Activity screen : new Activity[] {map, chat})
			assertEquals(string(R.string.toolbar_title_trip_finished), text(screen.getWindow().getDecorView(), R.id.toolbar_title));
	}

	@Test
	public void sharedLocationOpensAMapWithOneMarker() throws Exception {
		JSONObject shared = new JSONObject("{'medium':'MAP','sender':'" + driver.identityId + "','date_created':'"
				+ System.currentTimeMillis() + "','data':{'lat':52.5005,'lng':13.4015}}");
		// A MAP message carrying coordinates, published before the rider's chat opens.
		new Pubnub("", "", "").publish(tdId + "_chat", shared, null);
		ChatActivity chat = chatFromFeed(rider);
		// The booking notice plus the shared-location row.
		RecyclerView list = messages(chat, 2);

		row(list, 1).findViewById(R.id.imgPhoto).performClick();
		MapActivity map = (MapActivity) follow(chat);

		GoogleMap googleMap = map(map);
		waitFor("the marker", () -> googleMap.markers.size() == 1);
		assertEquals(1, markersAt(googleMap, 52.5005, 13.4015));
		// The map centres on the shared point at zoom 15.
		assertEquals(15f, googleMap.cameraPosition.zoom, 0f);
	}

	@Test
	public void aSharedLocationWithoutCoordinatesShowsNoMapAndOpensNone() throws Exception {
		// A MAP message whose data has no coordinates.
		new Pubnub("", "", "").publish(tdId + "_chat", new JSONObject("{'medium':'MAP','sender':'" + driver.identityId
				+ "','date_created':'" + System.currentTimeMillis() + "','data':{}}"), null);
		ChatActivity chat = chatFromFeed(rider);
		RecyclerView list = messages(chat, 2);

		row(list, 1).findViewById(R.id.imgPhoto).performClick();
		idle();

		// Tapping its image starts nothing.
		assertNull(shadowOf(chat).getNextStartedActivity());
	}

	// ---- J33 itinerary ----

	@Test
	public void itineraryFromTheFeedListsTheDriverStartAndEachStop() {
		RecyclerView rows = itineraryFromFeed();
		// One row for the driver's start, then one per segment, so row i + 1 shows segment i.
		assertEquals(4, rows.getAdapter().getItemCount());
		assertEquals(string(R.string.itinerary_driver_starts, "Dora"), text(row(rows, 0), R.id.tvTitle));
		assertEquals("Rick at home: Home street 1, Berlin", text(row(rows, 1), R.id.tvTitle));
		assertEquals("Rick at work: Work street 2, Berlin", text(row(rows, 2), R.id.tvTitle));
		assertEquals("Dora at work: Work street 2, Berlin", text(row(rows, 3), R.id.tvTitle));
		// The last stop's time is checked against segment 2's time, converted the way the screen
		// converts it.
		assertEquals(WRHelper.formatScheduleTimeInLocalTime(segment(2).get("time").getAsString()), text(row(rows, 3), R.id.tvTime));
	}

	// ---- a drive with several riders ----

	@Test
	public void twoRidersOnOneDriveShareItsChatItineraryAndEarningAndFillItsSeats() throws Exception {
		Account ida = signUp("Ida Rider", "ida@example.com");
		profile(ida, "username", "Ida Rider", "gender", "female");
		commute(ida, 52.4930, 13.3800, 52.5195, 13.4030);
		// Ida joins the same drive, so she gets the same trip description id.
		assertEquals(tdId, book(ida, DAY, "WORK"));

		ChatActivity doraChat = chatFromFeed(driver);
		// Row counts before any new message: 6 for the driver, 2 for each rider.
		RecyclerView doraList = messages(doraChat, 6);
		RecyclerView rickList = messages(chatFromFeed(rider), 2);
		ChatActivity idaChat = chatFromFeed(ida);
		RecyclerView idaList = messages(idaChat, 2);
		// Ida's message must reach Dora's chat and Rick's: Rick's list reaches 4 only if both
		// Ida's message and Dora's show.
		send(idaChat, "Ida is ready");
		waitFor("Ida's message in Dora's chat", () -> doraList.getAdapter().getItemCount() == 7);
		send(doraChat, "Leaving now");
		waitFor("Dora's message in Rick's chat", () -> rickList.getAdapter().getItemCount() == 4);
		waitFor("Dora's message in Ida's chat", () -> idaList.getAdapter().getItemCount() == 4);
		assertEquals("Leaving now", rowText(idaList, 3));

		RecyclerView rows = itineraryFromFeed();
		// The booked row's earning must be the two riders' amounts added together before
		// formatting.
		assertEquals(WRHelper.getFormattedCurrency(0.62 + 0.67), text(row(bookedRow()), R.id.tvEarning));
		// Stops follow the route: Ida is picked up before Rick and dropped after Rick's work.
		String[] stops = {"Ida at home", "Rick at home", "Rick at work", "Ida at work", "Dora at work"};
		assertEquals(stops.length + 1, rows.getAdapter().getItemCount());
		for (int i = 0; i < stops.length; i++)
			assertTrue(text(row(rows, i + 1), R.id.tvTitle), text(row(rows, i + 1), R.id.tvTitle).startsWith(stops[i] + ":"));

		// The seat limit is lowered to 2 after both bookings, so a third booking must be rejected.
		call("carsetup", "{'operation':'PUT','identityId':'" + driver.identityId + "','payload':{'maxPassenger':2}}");
		Account max = signUp("Max Rider", "max@example.com");
		commute(max, 52.4933, 13.3820, 52.5192, 13.4020);
		try {
			// The booking call surfaces a backend error as LambdaFunctionException; reaching fail
			// means no error was raised.
			call("booking", "{'operation':'PUT','identityId':'" + max.identityId + "','payload':[{'tripDescriptionId':'"
					+ tdId + "','date':" + day(DAY) + "}]}");
			fail("a third rider booked two seats");
		} catch (LambdaFunctionException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("is full"));
		}
	}

	@Test
	public void driverChatHeaderAndToolbarTitleOpenTheItinerary() {
		ChatActivity chat = chatFromFeed(driver);
		View screen = chat.getWindow().getDecorView();

		// Both the location in the driver's chat header and the toolbar title open the itinerary
		// of this same trip.
		click(fragment(chat, DriverChatFragment.class).getView(), R.id.tvLocation);
		assertEquals(tdId, itineraryOf(shadowOf(chat).getNextStartedActivity()));
		click(screen, R.id.llToolbarTitle);
		assertEquals(tdId, itineraryOf(shadowOf(chat).getNextStartedActivity()));
	}

	@Test
	public void itineraryWithoutStopsShowsTheEmptyText() {
		Intent intent = new Intent(app, TripItineraryActivity.class);
		// A trip description with an empty segments list, built directly instead of taken from the
		// feed.
		intent.putExtra(TripItineraryActivity.BUNDLE_KEY_TRIP_DESC_OBJECT, new Gson().fromJson(
				"{'tripDescriptionId':'" + tdId + "','driverId':'" + driver.identityId + "','direction':'WORK','segments':[]}",
				TripDescription.class));
		signedInOnDevice(driver, -1);

		TripItineraryActivity itinerary = launch(TripItineraryActivity.class, intent);

		fragment(itinerary, TripItineraryFragment.class);
		assertEquals(View.VISIBLE, itinerary.findViewById(R.id.tvEmpty).getVisibility());
		// With no stops, no adapter is set and the empty text is shown instead.
		assertNull(((RecyclerView) itinerary.findViewById(R.id.rvTripItinerary)).getAdapter());
	}

	// ---- helpers ----

	/** The intent the booked row of the user's home feed opens the chat with. */
	private Intent chatIntent(Account who) {
		// Opens the feed and taps the booked row, but only reads the started intent without
		// launching it, so callers can change it first.
		openHome(who);
		waitFor("the booked row", () -> bookedRow() >= 0);
		row(bookedRow()).performClick();
		idle();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private ChatActivity chatFromFeed(Account who) {
		return launch(ChatActivity.class, chatIntent(who));
	}

	/**
	 * The chat intent of the booked row, changed to a trip today (UTC) that starts the given
	 * minutes from now, kept within the day.
	 */
	private Intent tripToday(Account who, int minutesFromNow) throws InterruptedException {
		// The date is formatted in the default time zone, while the start minute comes from UTC.
		return trip(who, new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis())),
				minutesFromNow);
	}

	/** The same on the given date ("yyyy-MM-dd"), at that time of its day. */
	private Intent trip(Account who, String date, int minutesFromNow) throws InterruptedException {
		// The intent is fetched before the clock is read, because fetching it waits on the feed.
		Intent intent = chatIntent(who);
		// the app compares minutes of one UTC day: keep clear of the day's last and first minutes
		for (int minute : new int[] {1438, 1439, 0})
			awayFromMinute(minute);
		// Clamped to the day. For example, at 10:15 (615) with +30 the start is 645 → "10:45"; at
		// 23:50 (1430) +30 gives 1460 → 1439 → "23:59"; −1440 gives 0 → "00:00".
		int start = Math.max(0, Math.min(utcMinuteOfDay() + minutesFromNow, 1439));
		Gson gson = new Gson();
		// The home item is turned into JSON so that its date and start time can be edited. It is
		// then parsed back into a new HomeItem that replaces the extra.
		JsonObject item = new JsonParser().parse(gson.toJson(intent.getSerializableExtra(ChatActivity.BUNDLEKEY_HOME_ITEM)))
				.getAsJsonObject();
		JsonObject schedule = item.getAsJsonObject("tripSchedule");
		schedule.getAsJsonObject("tripData").addProperty("date", date);
		// Only the first trip description's start time is changed.
		schedule.getAsJsonArray("tripDescriptions").get(0).getAsJsonObject().addProperty("startingDate",
				String.format("%02d:%02d", start / 60, start % 60));
		intent.putExtra(ChatActivity.BUNDLEKEY_HOME_ITEM, gson.fromJson(item, HomeItem.class));
		return intent;
	}

	/** The itinerary that the location of the driver's booked row opens, once it shows its stops. */
	private RecyclerView itineraryFromFeed() {
		openHome(driver);
		waitFor("the booked row", () -> bookedRow() >= 0);
		row(bookedRow()).findViewById(R.id.tvLocation).performClick();
		// The driver's location tap starts the itinerary activity, which is then launched.
		TripItineraryActivity itinerary = (TripItineraryActivity) follow(home);
		fragment(itinerary, TripItineraryFragment.class);
		RecyclerView rows = (RecyclerView) itinerary.findViewById(R.id.rvTripItinerary);
		// The adapter is set only once the stops are in.
		waitFor("the stops", () -> rows.getAdapter() != null);
		return rows;
	}

	/** Scrolls down a little and up to the top until the chat asks for an older page; waits for it. */
	private static void olderPage(RecyclerView list, View progress) {
		waitFor("an older page asked for", () -> {
			// Moving down and then far up reaches the top afresh on every poll; the progress bar
			// turning visible marks a request for an older page.
			list.scrollBy(0, 300);
			list.scrollBy(0, -3000);
			return progress.getVisibility() == View.VISIBLE;
		});
		// The progress bar is hidden again once that page has been handled.
		waitFor("the older page", () -> progress.getVisibility() == View.GONE);
	}

	/** Types a message into the chat and sends it. */
	private static void send(ChatActivity chat, String message) {
		((TextView) chat.findViewById(R.id.msg)).setText(message);
		click(chat.findViewById(R.id.coordinateLayout), R.id.sendBtn);
	}

	/** The first booked row of the feed, or -1. */
	private int bookedRow() {
		// rows and type read the feed; a riding or a driving booking both count.
		for (int row = 0; row < rows(); row++)
			if (type(row) == RIDING_BOOKED || type(row) == DRIVING_BOOKED)
				return row;
		return -1;
	}

	/** The chat's message list once it shows the given number of rows. */
	private static RecyclerView messages(Activity chat, int count) {
		RecyclerView list = (RecyclerView) chat.findViewById(R.id.lv);
		// The count must match exactly, so extra rows fail the wait.
		waitFor(count + " messages", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
		return list;
	}

	private static String rowText(RecyclerView list, int position) {
		return text(row(list, position), R.id.txtMessage);
	}

	/** Clicks "Yes" on the confirmation dialog after checking its message. */
	private static void answerYes(String message) {
		AlertDialog dialog = (AlertDialog) latestDialog();
		assertEquals(message, dialogMessage());
		// The message is checked first, so the wrong dialog is never accepted.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** A segment of the booked trip as the backend describes it. */
	private JsonObject segment(int index) {
		// Read from the driver's get-trips for DAY: the first trip description in the to-work
		// schedule.
		return tripsOn(driver, DAY).getAsJsonObject("toWorkSchedule").getAsJsonArray("tripDescriptions").get(0)
				.getAsJsonObject().getAsJsonArray("segments").get(index).getAsJsonObject();
	}

	/** The user's booking on the booked day as get-trips shows it, or null. */
	private JsonObject booking(Account who) {
		return booking(who, DAY, "toWorkSchedule");
	}

	private static int markersAt(GoogleMap map, double lat, double lng) {
		int count = 0;
		for (Marker marker : map.markers) {
			LatLng at = marker.getPosition();
			// A tolerance of 1e-9 degrees means an exact match, give or take double rounding.
			if (Math.abs(at.latitude - lat) < 1e-9 && Math.abs(at.longitude - lng) < 1e-9)
				count++;
		}
		return count;
	}

	private static Location location(double lat, double lng) {
		// Only latitude and longitude are set; the publish helpers need nothing more.
		Location location = new Location("gps");
		location.setLatitude(lat);
		location.setLongitude(lng);
		return location;
	}

	private static String itineraryOf(Intent intent) {
		assertEquals(TripItineraryActivity.class.getName(), intent.getComponent().getClassName());
		// The itinerary intent carries the TripDescription whose id is returned.
		return ((TripDescription) intent.getSerializableExtra(TripItineraryActivity.BUNDLE_KEY_TRIP_DESC_OBJECT))
				.getTripDescriptionId();
	}

	private static int utcMinuteOfDay() {
		// Epoch milliseconds divided into minutes, modulo 1440, give the UTC minute of the day;
		// for example, 10:15 UTC gives 615.
		return (int) (System.currentTimeMillis() / 60000 % 1440);
	}

	private static int minutes(String hhmm) {
		String[] parts = hhmm.split(":");
		// Expects "HH:mm"; for example, "08:30" gives 8·60 + 30 = 510.
		return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
	}

	/** Waits out the given UTC minute of the day (the app's start-time rules compare minutes of one day). */
	private static void awayFromMinute(int minute) throws InterruptedException {
		// Polls once a second, so it waits at most about a minute.
		while (utcMinuteOfDay() == minute)
			Thread.sleep(1000);
	}
}
