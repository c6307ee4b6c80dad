/*
 * Tests of today's on-demand rides, with both sides played on one device. Backend state comes from
 * call with JSON operations: PUT, LIST, CANCEL and CONFIRM on ride-request, plus carsetup and
 * tripsetup. signIn switches the device user. Screens open either by tapping a today row on the
 * home feed (openToday) or through the intent a notification sends (fromNotification). A typical
 * flow runs like this: driverAndRiderSoon makes the driver's drives pass the rider's pickup in
 * about 15 minutes, ask posts a request, then requestList and answer work the driver's list and
 * its dialogs. showHome reassigns the shared home and feed fields, so row helpers read the feed
 * last shown.
 */
package com.bellelin;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.bellelin.activities.HomeActivity;
import com.bellelin.activities.RideRequestActivity;
import com.bellelin.fragments.DriverRideRequestsFragment;
import com.bellelin.fragments.GetRideFragment;
import com.bellelin.fragments.PassengerRideRequestsFragment;
import com.bellelin.utils.WRHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On-demand rides for today: J34 a rider asks from the home feed's today row, J35 the rider's
 * requests, J36 the driver's answers; and the checks they rest on.
 */
public class RideRequestTest extends FeedHarness {

	@Test
	public void riderAsksDriverOfThatDirectionConfirmsAndRidersHomeShowsTheBooking() throws Exception {
		Account[] ab = driverAndRiderSoon();
		Account dan = signUp("Dan Driver", "dan@example.com");
		profile(dan, "username", "Dan Driver", "gender", "male");
		golf(dan);
		// Dan's drives pass at pickupIn(75), an hour after Dora's pickupIn(15), each with 10
		// minutes of flexibility.
		drivesAt(dan, pickupIn(75));
		claim(ab[1], "WELCOME10");
		// A home request at pickupIn(45) falls outside both drives' windows, so it is expected to
		// name no real driver and come back with "stub".
		assertEquals("stub", ask(ab[1], "HOME", pickupIn(45)).get("notifiedDriverId").getAsString());
		signIn(ab[1]);
		// pickupIn(15) is read before and after the tap, so a minute that changes in between still
		// matches the stored time.
		String[] pickup = {pickupIn(15), null};

		RideRequestActivity ask = openToday("WORK");
		GetRideFragment getRide = fragment(ask, GetRideFragment.class);
		waitFor("the price", () -> text(getRide.getView(), R.id.tvCost).length() > 0);
		assertTrue(text(getRide.getView(), R.id.tvCost).endsWith(WRHelper.getFormattedCurrency(0.62)));
		assertEquals("Home street 1, Berlin", text(getRide.getView(), R.id.tvPickupAddress));
		assertEquals("Work street 2, Berlin", text(getRide.getView(), R.id.tvDropoffAddress));
		((SeekBar) getRide.getView().findViewById(R.id.seekBarTime)).setProgress(0);
		click(getRide.getView(), R.id.btnGetRides);
		answer(string(R.string.btn_okay));
		pickup[1] = pickupIn(15);
		PassengerRideRequestsFragment asked = fragment(ask, PassengerRideRequestsFragment.class);
		waitFor("the driver asked", () -> "Dora".equals(text(asked.getView(), R.id.tvName)));
		JsonArray requests = ownRequests(ab[1], "WORK");
		// Dora's to-work time is pickupIn(15) + 5, inside 10 minutes of the pickup; Dan's is
		// pickupIn(75) + 5, which is not.
		assertEquals("only Dora's drive fits the time", 1, requests.size());
		String time = requests.get(0).getAsJsonObject().get("preferredPickupTime").getAsString();
		assertTrue(Arrays.asList(pickup).contains(time));

		signIn(ab[0]);
		RideRequestActivity answer = openToday("WORK");
		RecyclerView list = requestList(answer, 1);
		assertEquals("Rick", text(list.getChildAt(0), R.id.tvName));
		click(list.getChildAt(0), R.id.btnConfirm);
		answer(string(R.string.btn_yes));
		// Confirming is expected to close the driver's screen.
		waitFor("the confirmation", answer::isFinishing);

		signIn(ab[1]);
		showHome();
		assertEquals(string(R.string.tab_to_work), text(firstRow(RIDING_BOOKED), R.id.tvDirection));
		// The backend stores the time in UTC; the row shows it in local time.
		assertEquals(WRHelper.formatScheduleTimeInLocalTime(time), text(firstRow(RIDING_BOOKED), R.id.tvTime));
	}

	@Test
	public void riderSeesTheAskedDriverAndCancelsAfterConfirming() throws Exception {
		Account[] ab = driverAndRiderSoon();
		ask(ab[1], "HOME");
		signIn(ab[1]);

		PassengerRideRequestsFragment requests = fragment(openToday("HOME"), PassengerRideRequestsFragment.class);
		View view = requests.getView();
		assertEquals("Dora", text(view, R.id.tvName));
		assertEquals("Volkswagen", text(view, R.id.tvCar));
		assertEquals(WRHelper.getFormattedCurrency(0.62), text(view, R.id.tvCost));
		// One second passes, so the expiry text must be refreshed by a timer.
		pass(1000);
		assertTrue(text(view, R.id.tvExpireTime).matches("1[45]:\\d\\d"));
		click(view, R.id.btnCancel);
		answer(string(R.string.btn_yes));
		// The wait ends when the fragment is detached or its activity is finishing.
		waitFor("the cancel", () -> requests.getActivity() == null || requests.getActivity().isFinishing());

		assertEquals(string(R.string.info_ride_request_cancelled_successfully), latestToast());
		// LIST leaves out cancelled requests, so none remain.
		assertEquals(0, ownRequests(ab[1], "HOME").size());
	}

	@Test
	public void driverDeclinesAfterConfirmingAndTheRiderSeesIt() throws Exception {
		Account[] ab = driverAndRiderSoon();
		ask(ab[1], "WORK");
		signIn(ab[0]);

		RideRequestActivity answer = openToday("WORK");
		RecyclerView list = requestList(answer, 1);
		// The driver's cancel button declines the request.
		click(list.getChildAt(0), R.id.btnCancel);
		answer(string(R.string.btn_yes));
		DriverRideRequestsFragment requests = fragment(answer, DriverRideRequestsFragment.class);
		waitFor("the list reloaded empty",
				() -> requests.getView().findViewById(R.id.llEmpty).getVisibility() == View.VISIBLE);
		assertEquals(0, list.getChildCount());
		// Declining reloads the list and keeps the screen open, unlike confirming.
		assertFalse(answer.isFinishing());
		showHome();
		assertEquals(string(R.string.label_no_ride_requests_yet), text(todayRow("WORK"), R.id.tvRidesLabel));

		signIn(ab[1]);
		PassengerRideRequestsFragment asked = fragment(openToday("WORK"), PassengerRideRequestsFragment.class);
		// The rider's cost field is expected to show the decline instead of a price.
		assertEquals(string(R.string.txt_driver_declined), text(asked.getView(), R.id.tvCost));
	}

	@Test
	public void expiredRequestCannotBeAnswered() throws Exception {
		Account[] ab = driverAndRiderSoon();
		// With zero minutes of expiry, the request is expired as soon as it is made.
		backend.setRideRequestExpiryMinutes(0);
		String id = ask(ab[1], "WORK");
		signIn(ab[0]);

		View row = requestList(fromNotification("WORK", id), 1).getChildAt(0);
		assertEquals(string(R.string.txt_expired), text(row, R.id.tvExpireTime));
		assertEquals(0.5f, row.findViewById(R.id.btnConfirm).getAlpha(), 0);
		// The dimmed buttons must open no dialog for either action.
		click(row, R.id.btnConfirm);
		click(row, R.id.btnCancel);
		assertNull(latestDialog());
	}

	@Test
	public void confirmingARequestTheRiderCancelledMeanwhileIsRefused() throws Exception {
		Account[] ab = driverAndRiderSoon();
		String id = ask(ab[1], "HOME");
		signIn(ab[0]);
		RideRequestActivity answer = fromNotification("HOME", id);
		View row = requestList(answer, 1).getChildAt(0);

		// The rider cancels through the backend after the driver's list has loaded, so the app's
		// confirm hits a request that is already cancelled.
		call("ride-request", "{'identityId':'" + ab[1].identityId + "','operation':'CANCEL','payload':{'direction':'HOME'}}");
		click(row, R.id.btnConfirm);
		answer(string(R.string.btn_yes));
		waitFor("the refusal", () -> string(R.string.err_ride_request_not_cancellable).equals(latestToast()));

		// The refusal keeps the screen open.
		assertFalse(answer.isFinishing());
	}

	@Test
	public void aRiderWhoAppearsOnRefreshIsNamed() throws Exception {
		Account[] ab = driverAndRiderSoon();
		String id = ask(ab[1], "WORK");
		Account second = signUp("Rita Rider", "rita@example.com");
		profile(second, "username", "Rita Rider", "gender", "female");
		commute(second, 52.4930, 13.3800, 52.5195, 13.4030);
		signIn(ab[0]);
		RideRequestActivity answer = fromNotification("WORK", id);
		RecyclerView list = requestList(answer, 1);

		ask(second, "WORK");
		click(fragment(answer, DriverRideRequestsFragment.class).getView(), R.id.btnRefresh);
		waitFor("both requests", () -> list.getChildCount() == 2);

		String[] names = {text(list.getChildAt(0), R.id.tvName), text(list.getChildAt(1), R.id.tvName)};
		// The refreshed order is not asserted, so the names are sorted first.
		Arrays.sort(names);
		assertEquals(Arrays.asList("Rick", "Rita"), Arrays.asList(names));
	}

	@Test
	public void askedDriversFillTheSlotsAroundTheCentreAndTakeTurnsThere() throws Exception {
		Account[] ab = driverAndRiderSoon();
		List<Account> drivers = new ArrayList<>(Arrays.asList(ab[0], nearDriver("Dan"), nearDriver("Don"),
				nearDriver("Dirk")));
		ask(ab[1], "WORK");
		signIn(ab[1]);

		// four: the right four slots, the centre one's driver named
		View four = fragment(openToday("WORK"), PassengerRideRequestsFragment.class).getView();
		// Four drivers are expected to leave the first slot empty and fill the four to its right.
		assertNull(four.findViewById(R.id.iv0).getTag());
		assertTrue(four.findViewById(R.id.iv4).getTag() != null);
		// A slot's tag holds the driver's identity id; the centre slot's driver is the one named.
		assertEquals(firstName(drivers, four.findViewById(R.id.iv2).getTag()), text(four, R.id.tvName));

		// six: after ten seconds on each, the one not shown comes into the last slot
		drivers.add(nearDriver("Dino"));
		drivers.add(nearDriver("Dave"));
		// A new request with six drivers reopens the screen with five slots for six drivers.
		ask(ab[1], "WORK");
		View six = fragment(openToday("WORK"), PassengerRideRequestsFragment.class).getView();
		List<Object> shown = new ArrayList<>();
		for (int slot : new int[] {R.id.iv0, R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4})
			shown.add(six.findViewById(slot).getTag());
		// Twelve seconds is more than the ten each driver stays, so at least one rotation has
		// happened.
		pass(12000);
		Object last = six.findViewById(R.id.iv4).getTag();
		// The last slot must now hold a driver who was not among the five shown before.
		assertTrue(last != null && !shown.contains(last));
		assertEquals(firstName(drivers, six.findViewById(R.id.iv2).getTag()), text(six, R.id.tvName));
	}

	@Test
	public void backOnGetARideOnlyTheNewPriceShows() throws Exception {
		Account[] ab = driverAndRiderSoon();
		signIn(ab[1]);
		showHome();
		todayRow("WORK").performClick();
		idle();
		ActivityController<RideRequestActivity> screen = showing(RideRequestActivity.class,
				shadowOf(home).getNextStartedActivity());
		View view = fragment(screen.get(), GetRideFragment.class).getView();
		waitFor("the price", () -> text(view, R.id.tvCost).length() > 0);
		String cost = text(view, R.id.tvCost);
		call("carsetup", "{'operation':'PUT','identityId':'" + ab[0].identityId
				+ "','payload':{'baseCostPerKilometer':0.4}}");

		// The activity is stopped and restarted so that it reloads the price on its return.
		screen.pause().stop().restart().start().resume();

		waitFor("the new price", () -> !text(view, R.id.tvCost).equals(cost));
		// Only the amount is expected to change, from 0.62 to 1.23; the rest of the text stays the
		// same.
		assertEquals(cost.replace(WRHelper.getFormattedCurrency(0.62), WRHelper.getFormattedCurrency(1.23)),
				text(view, R.id.tvCost));
	}

	@Test
	public void withNoTripTheRequestGoesOutWithoutADriver() throws Exception {
		Account rider = signUp("Rick Rider", "rick@example.com");
		profile(rider, "username", "Rick Rider", "gender", "male");
		commute(rider, 52.4935, 13.3833, 52.5190, 13.4010);
		claim(rider, "WELCOME10");
		signIn(rider);

		RideRequestActivity ask = openToday("WORK");
		GetRideFragment getRide = fragment(ask, GetRideFragment.class);
		waitFor("the addresses", () -> text(getRide.getView(), R.id.tvPickupAddress).length() > 0);
		assertEquals("Home street 1, Berlin", text(getRide.getView(), R.id.tvPickupAddress));
		assertEquals("Work street 2, Berlin", text(getRide.getView(), R.id.tvDropoffAddress));
		// With no trip to price, the cost stays invisible.
		assertEquals(View.INVISIBLE, getRide.getView().findViewById(R.id.tvCost).getVisibility());
		click(getRide.getView(), R.id.btnGetRides);
		answer(string(R.string.btn_okay));

		PassengerRideRequestsFragment asked = fragment(ask, PassengerRideRequestsFragment.class);
		// No driver was asked, so the images and the name stay hidden.
		assertEquals(View.INVISIBLE, asked.getView().findViewById(R.id.llImages).getVisibility());
		assertEquals(View.INVISIBLE, asked.getView().findViewById(R.id.tvName).getVisibility());
		assertEquals("stub", ownRequests(rider, "WORK").get(0).getAsJsonObject().get("notifiedDriverId").getAsString());
	}

	@Test
	public void aDriverBookedToWorkWhoDrivesNoneHomeSeesTodaysRowHomeWithoutRequests() throws Exception {
		Account[] ab = driverAndRiderSoon();
		claim(ab[1], "WELCOME10");
		String id = ask(ab[1], "WORK");
		// The request is confirmed through the backend, so the driver is booked to work.
		call("ride-request", "{'identityId':'" + ab[0].identityId + "','operation':'CONFIRM',"
				+ "'payload':{'rideRequestId':'" + id + "'}}");
		// the driver goes home another way every day
		call("tripsetup", "{'operation':'PUT','identityId':'" + ab[0].identityId + "','payload':{"
				+ "'fromWork':{'latitude':0,'longitude':0,'address':null,'operationDays':[]}}}");
		signIn(ab[0]);
		showHome();

		View row = todayRow("HOME");
		assertEquals(string(R.string.label_no_ride_requests_yet), text(row, R.id.tvRidesLabel));
		row.performClick();
		idle();
		// The home row must open nothing.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	// ---- helpers ----

	/** The account signed in on the device, as e-mail sign-in leaves it after the last user logged out. */
	private void signIn(Account account) {
		// Preferences are cleared first so nothing of the previous user remains.
		prefs().clearSharedPreference();
		signedInOnDevice(account, -1);
	}

	/** The rider asks for a ride today in about 15 minutes (set-up through the backend); returns the first request's id. */
	private String ask(Account rider, String direction) throws Exception {
		return ask(rider, direction, pickupIn(15)).get("rideRequestId").getAsString();
	}

	/** The rider asks for a ride today at that time (UTC "HH:mm"); returns the first request. */
	private JsonObject ask(Account rider, String direction, String time) throws Exception {
		JsonObject answer = call("ride-request", "{'identityId':'" + rider.identityId + "','operation':'PUT',"
				+ "'payload':{'direction':'" + direction + "','preferredPickupTime':'" + time + "'}}").getAsJsonObject();
		// The first entry of the rideRequests array is returned.
		return answer.getAsJsonArray("rideRequests").get(0).getAsJsonObject();
	}

	/** driverAndRider, with the driver's drives of today passing the rider's pickup in about 15 minutes. */
	private Account[] driverAndRiderSoon() throws Exception {
		Account[] ab = driverAndRider();
		// Drives are set only after both accounts exist.
		drivesAt(ab[0], pickupIn(15));
		return ab;
	}

	/**
	 * The driver's drives, from driverAndRider's places, pass its rider's pickup at that time (UTC
	 * "HH:mm"), give or take 10 minutes.
	 */
	private void drivesAt(Account driver, String pickup) {
		String[] hm = pickup.split(":");
		// The to-work time is the pickup plus 5 minutes, wrapped past midnight: "23:58" gives 1443
		// minutes, which is 24 % 24 = 0 hours and 1443 % 60 = 3 minutes, so "00:03".
		int minutes = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]) + 5;
		String toWork = String.format("%02d:%02d", minutes / 60 % 24, minutes % 60);
		commute(driver, 52.4917, 13.3768, 52.5200, 13.4050, toWork, pickup);
		// Ten minutes of flexibility around each time is what lets a drive match a nearby pickup.
		call("carsetup", "{'operation':'PUT','identityId':'" + driver.identityId + "','payload':{'flexibleTimes':true,"
				+ "'flexibilityInMinutes':10}}");
	}

	/** The rider's own requests of today that are not cancelled, as the backend lists them. */
	private JsonArray ownRequests(Account rider, String direction) throws Exception {
		return call("ride-request", "{'identityId':'" + rider.identityId + "','operation':'LIST',"
				+ "'payload':{'direction':'" + direction + "'}}").getAsJsonObject().getAsJsonArray("rideRequests");
	}

	/** Clicks the button of the showing dialog that has that label. */
	private static void answer(String label) {
		waitFor("a dialog", () -> latestDialog() != null && latestDialog().isShowing());
		Dialog dialog = latestDialog();
		// Only the positive and negative buttons are searched; contentEquals compares the label
		// with the button's CharSequence text.
		for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
			Button button = ((AlertDialog) dialog).getButton(which);
			if (button != null && label.contentEquals(button.getText())) {
				button.performClick();
				idle();
				return;
			}
		}
		// No matching label fails the test.
		throw new AssertionError("no button " + label);
	}

	/** One more driver as driverAndRiderSoon's: the same places, car and times. */
	private Account nearDriver(String name) throws Exception {
		// The e-mail is the lower-cased name, so each name must be unique.
		Account driver = signUp(name + " Driver", name.toLowerCase() + "@example.com");
		profile(driver, "username", name + " Driver", "gender", "male");
		golf(driver);
		drivesAt(driver, pickupIn(15));
		return driver;
	}

	/** The first name of the account with that identity id. */
	private static String firstName(List<Account> accounts, Object identityId) {
		for (Account account : accounts)
			if (account.identityId.equals(identityId))
				return account.name.split(" ")[0];
		throw new AssertionError("no account " + identityId);
	}

	/** The driver's request list once it holds that many rows. */
	private static RecyclerView requestList(RideRequestActivity activity, int rows) {
		DriverRideRequestsFragment requests = fragment(activity, DriverRideRequestsFragment.class);
		RecyclerView list = (RecyclerView) requests.getView().findViewById(R.id.rcvRequests);
		// The wait ends only when the count equals rows exactly.
		waitFor(rows + " requests", () -> list.getChildCount() == rows);
		return list;
	}

	/** The signed-in user's home feed, shown as Android shows it and loaded. */
	private void showHome() {
		home = show(HomeActivity.class, null);
		feed = (RecyclerView) home.findViewById(R.id.rcHome);
		// The wait ensures at least one row before rows are read.
		waitForFeed(1);
	}

	/** Taps today's row of that direction on the home feed; returns the screen it opens. */
	private RideRequestActivity openToday(String direction) {
		showHome();
		todayRow(direction).performClick();
		idle();
		// The intent the tap started is shown as its activity.
		return show(RideRequestActivity.class, shadowOf(home).getNextStartedActivity());
	}

	/** Today's row of that direction on the home feed shown. */
	private View todayRow(String direction) {
		String label = string("WORK".equals(direction) ? R.string.tab_to_work : R.string.tab_to_home);
		View today = null;
		// The last TODAY row with that direction's label wins.
		for (int i = 0; i < rows(); i++)
			if (type(i) == TODAY && label.equals(text(i, R.id.tvDirection)))
				today = row(i);
		assertTrue("today's row " + direction, today != null);
		return today;
	}

	/** RideRequestActivity as the ride-request notification opens it. */
	private RideRequestActivity fromNotification(String direction, String rideRequestId) {
		Intent intent = new Intent(app, RideRequestActivity.class);
		intent.putExtra("bundlekey_type", 5);
		intent.putExtra("bundlekey_direction", direction);
		intent.putExtra("bundle_key_ride_request_id", rideRequestId);
		return show(RideRequestActivity.class, intent);
	}
}
