/*
 * Robolectric tests that book a driver's ride as the matched rider and then check both the screens
 * and the backend's bookings. The flows covered are the booking alert, the voucher and deduction
 * dialogs, the payment screen, the multi-ride calendar and the route map. Before each test the
 * driver and rider accounts are set; the profile is then opened either through the home feed's
 * match list or straight by intent through bookingProfile. Dialogs are chained with next, which
 * waits until a newer dialog shows. Finished activities hand their results back with answer, in
 * the order Android would. The default zone is UTC through FeedHarness's rule, unless a test sets
 * its own.
 */
package com.bellelin;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.bellelin.activities.BookingActivity;
import com.bellelin.activities.MapActivity;
import com.bellelin.activities.MatchActivity;
import com.bellelin.activities.PaymentActivity;
import com.bellelin.activities.ProfileActivity;
import com.bellelin.fragments.BookingProfileFragment;
import com.bellelin.fragments.SingleTripFragment;
import com.bellelin.models.User;
import com.bellelin.utils.WRHelper;
import com.bellelin.views.adapters.SingleTripGridAdapter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import hirondelle.date4j.DateTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Booking from a match as a rider does it: J24 one trip (with J38's voucher dialog inside), J25 more
 * rides on the calendar, J26 the payment, J27 the route on the map; and the checks they rest on.
 * Trips are booked two or more days ahead, so none has started whatever the time of day.
 */
public class BookingTest extends FeedHarness {

	/**
	 * Set anew before every test; the driver owns the drive being booked and the rider is the
	 * signed-in booker in every flow here.
	 */
	private Account driver, rider;

	@Before
	public void driverAndRiderMatched() throws Exception {
		// Element 0 of the pair is taken as the driver and element 1 as the rider, the same order
		// DrawerTest uses.
		Account[] pair = driverAndRider();
		driver = pair[0];
		rider = pair[1];
	}

	// ---- J24 one trip ----

	@Test
	public void aMatchBookedWithAClaimedVoucherShowsAsBookedAtHome() throws Exception {
		openHome(rider);
		// The row four below the first today-type row; the test expects it to be a riding row that
		// becomes RIDING_BOOKED, while the row after it stays RIDING.
		int row = firstRow(TODAY) + 4;
		MatchActivity matches = matches(row);
		ProfileActivity profile = firstMatch(matches);

		Dialog alert = bookingAlert(profile);
		assertEquals(string(R.string.booking_alert_title, "Dora"), text(alert, R.id.tvTitle));
		// No credit has been claimed yet, so Book now leads to the voucher prompt rather than
		// straight to the deduction.
		Dialog voucher = next(alert, () -> alert.findViewById(R.id.tvBookNow).performClick());
		assertEquals(string(R.string.title_voucher_code_payment), title(voucher));
		((EditText) voucher.findViewById(R.id.etInput)).setText("WELCOME10");
		Dialog claimed = next(voucher, () -> press(voucher, DialogInterface.BUTTON_POSITIVE));
		assertEquals(string(R.string.msg_enter_voucher_claim_success), dialogMessage());
		Dialog deducted = next(claimed, () -> press(claimed, DialogInterface.BUTTON_POSITIVE));
		// The deduction equals the rider's drop-off price for the ride to work two days ahead, as
		// the backend lists it.
		assertEquals(string(R.string.msg_amount_dudction_from_voucher_credit, WRHelper.getFormattedCurrency(price(2))),
				dialogMessage());
		press(deducted, DialogInterface.BUTTON_POSITIVE);

		// The profile finishing is the sign that the booking went through; no PaymentActivity is
		// started because the voucher credit covers the cost.
		waitFor("the booking", profile::isFinishing);
		assertEquals(string(R.string.info_booking_checkout_success), latestToast());
		assertNull("no payment", shadowOf(profile).getNextStartedActivity());
		// Results travel back up the chain: the profile's answer makes matches finish, and the
		// matches' answer makes home reload its feed.
		answer(matches, profile);
		assertTrue(matches.isFinishing());
		answer(home, matches);
		waitForFeed(1);
		assertEquals(RIDING_BOOKED, type(row));
		assertEquals(RIDING, type(row + 1));
	}

	@Test
	public void eastOfUtcTheChosenDayIsBooked() throws Exception {
		// the chosen day is a local date; it is booked as the same date in UTC, however far east
		TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
		// Credit claimed up front means Book now goes straight to the deduction dialog, with no
		// voucher prompt.
		claim(rider, "WELCOME10");
		Calendar chosen = Calendar.getInstance();
		chosen.add(Calendar.DAY_OF_MONTH, 3);
		ProfileActivity profile = bookingProfile(chosen);

		Dialog alert = bookingAlert(profile);
		Dialog deducted = next(alert, () -> alert.findViewById(R.id.tvBookNow).performClick());
		press(deducted, DialogInterface.BUTTON_POSITIVE);

		waitFor("the booking", profile::isFinishing);
		// The UTC midnight of the same year, month and day as the chosen local date. At 11:00 UTC
		// on the 10th, local time is 01:00 on the 11th, so chosen is the 14th while UTC today is
		// the 10th; milliseconds become seconds, as day(0) is compared in, and 4 days × 86400
		// gives daysFromToday = 4.
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH));
		int daysFromToday = (int) ((utc.getTimeInMillis() / 1000 - day(0)) / 86400);
		assertNotNull(booking(rider, daysFromToday, "toWorkSchedule"));
	}

	@Test
	public void aTripNoLongerOfferedIsNotBooked() throws Exception {
		ProfileActivity profile = bookingProfile(2);
		Dialog alert = bookingAlert(profile);
		// meanwhile the rider got a seat on that drive some other way
		book(rider, 2, "WORK");

		next(alert, () -> alert.findViewById(R.id.tvBookNow).performClick());

		assertEquals(string(R.string.msg_no_trip_to_book), dialogMessage());
		assertFalse(profile.isFinishing());
	}

	@Test
	public void aVoucherCodeTheBackendRejectsShowsItsErrorAndBooksNothing() throws Exception {
		ProfileActivity profile = bookingProfile(2);
		Dialog alert = bookingAlert(profile);
		Dialog voucher = next(alert, () -> alert.findViewById(R.id.tvBookNow).performClick());
		((EditText) voucher.findViewById(R.id.etInput)).setText("NOSUCHCODE");

		next(voucher, () -> press(voucher, DialogInterface.BUTTON_POSITIVE));

		assertEquals(string(R.string.title_error), title(latestDialog()));
		// The error dialog shows the backend's own message text, and neither a payment nor a
		// booking follows.
		assertEquals("This voucher code is not valid.", dialogMessage());
		assertNull(shadowOf(profile).getNextStartedActivity());
		assertNull(booking(rider, 2, "toWorkSchedule"));
	}

	// ---- J26 payment ----

	@Test
	public void withoutCreditADeclinedPaymentBooksNothing() throws Exception {
		// No billing handler is set here, unlike aPaidPaymentMakesTheBooking; the checkout then
		// ends with RESULT_FIRST_USER, which the profile reports as a failed checkout.
		ProfileActivity profile = bookingProfile(2);
		PaymentActivity payment = paymentFor(profile);

		pay(payment);

		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(payment).getResultCode());
		answer(profile, payment);
		assertEquals(string(R.string.err_booking_checkout_failed), latestToast());
		assertFalse(profile.isFinishing());
		assertNull(booking(rider, 2, "toWorkSchedule"));
	}

	@Test
	public void backingOutOfThePaymentCancelsTheBooking() throws Exception {
		ProfileActivity profile = bookingProfile(2);
		PaymentActivity payment = paymentFor(profile);

		// Backing out finishes the payment with RESULT_CANCELED, and the profile turns that into
		// the payment-cancelled toast.
		payment.onBackPressed();

		assertTrue(payment.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
		answer(profile, payment);
		assertEquals(string(R.string.err_payment_cancelled), latestToast());
		assertNull(booking(rider, 2, "toWorkSchedule"));
	}

	@Test
	public void aPaidPaymentMakesTheBooking() throws Exception {
		// A billing handler that accepts every charge, so the checkout returns RESULT_OK.
		backend.setBilling((identityId, payload) -> true);
		ProfileActivity profile = bookingProfile(2);
		PaymentActivity payment = paymentFor(profile);

		pay(payment);

		assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
		answer(profile, payment);
		waitFor("the booking", profile::isFinishing);
		assertEquals(string(R.string.info_booking_checkout_success), latestToast());
		assertNotNull(booking(rider, 2, "toWorkSchedule"));
	}

	// ---- J25 calendar ----

	@Test
	public void moreRidesAreBookedOnTheCalendar() throws Exception {
		// The voucher credit pays for the calendar rides, so Next leads to the deduction dialog
		// rather than to a payment.
		claim(rider, "WELCOME10");
		ProfileActivity profile = bookingProfile(2);
		BookingActivity booking = calendar(profile);
		assertEquals("Single Rides", text(booking.getWindow().getDecorView(), R.id.toolbar_title));
		SingleTripFragment calendar = fragment(booking, SingleTripFragment.class);
		// The pager holds two pages; calendar() also waits for two children before it returns.
		assertEquals(2, ((ViewPager) booking.findViewById(R.id.gridViewPager)).getAdapter().getCount());

		// Next with no ride selected only shows a toast.
		click(calendar.getView(), R.id.btnNext);
		assertEquals(string(R.string.err_select_trips_to_proceed), latestToast());

		// Selecting both rides of the day, from home and from work; the deduction then comes to
		// twice price(2), which holds only when the ride home costs the same as the ride to work.
		View day = cell(calendar, 2);
		day.findViewById(R.id.tvFromHome).performClick();
		day.findViewById(R.id.tvFromWork).performClick();
		// Kept so that the next assertion proves Next opened a new dialog.
		Dialog before = latestDialog();
		click(calendar.getView(), R.id.btnNext);
		Dialog deducted = latestDialog();
		assertTrue(deducted != before);
		assertEquals(string(R.string.msg_amount_dudction_from_voucher_credit,
				WRHelper.getFormattedCurrency(price(2) * 2)), dialogMessage());
		press(deducted, DialogInterface.BUTTON_POSITIVE);

		// A tap on from-home books toWorkSchedule and a tap on from-work books toHomeSchedule; the
		// profile then closes with bundlekey_refresh true in its result.
		waitFor("the bookings", booking::isFinishing);
		assertNotNull(booking(rider, 2, "toWorkSchedule"));
		assertNotNull(booking(rider, 2, "toHomeSchedule"));
		answer(profile, booking);
		assertTrue(profile.isFinishing());
		assertTrue(shadowOf(profile).getResultIntent().getBooleanExtra("bundlekey_refresh", false));
	}

	@Test
	public void theCalendarLoadsAndBooksThoughTheUserLeavesMeanwhile() throws Exception {
		claim(rider, "WELCOME10");
		ProfileActivity profile = bookingProfile(2);
		bookingAlert(profile).findViewById(R.id.tvBookMore).performClick();
		idle();
		// The controller is kept so the test can move the screen through pause, stop and restart
		// itself.
		ActivityController<BookingActivity> screen = showing(BookingActivity.class, shadowOf(profile).getNextStartedActivity());

		// away while the rides load: they load again on return
		screen.pause().stop();
		SingleTripFragment calendar = fragment(screen.get(), SingleTripFragment.class);
		View progress = calendar.getView().findViewById(R.id.progressBar);
		waitFor("the rides answered", () -> progress.getVisibility() == View.GONE);
		screen.restart().start().resume();
		ViewPager pager = (ViewPager) calendar.getView().findViewById(R.id.gridViewPager);
		waitFor("the calendar", () -> pager.getAdapter() != null && pager.getChildCount() == 2);

		// away while the booking goes out: the screen still closes booked
		cell(calendar, 2).findViewById(R.id.tvFromHome).performClick();
		click(calendar.getView(), R.id.btnNext);
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Main-looper tasks run one at a time only until the progress bar shows, that is, until
		// the booking request has gone out; the screen is then stopped before the answer arrives.
		while (progress.getVisibility() != View.VISIBLE)
			shadowOf(Looper.getMainLooper()).runOneTask();
		screen.pause().stop();
		waitFor("the booking", screen.get()::isFinishing);
		assertNotNull(booking(rider, 2, "toWorkSchedule"));
	}

	@Test
	public void theCalendarOffersOnlyRidesStillFreeAndNoneInThePast() throws Exception {
		// a Sunday, the last cell of its calendar row, with its ride to work taken already
		int sunday = 2;
		// Steps from two days ahead to the first day whose weekday() is 6, the value the comment
		// above calls Sunday.
		while (weekday(sunday) != 6)
			sunday++;
		book(rider, sunday, "WORK");
		BookingActivity booking = calendar(bookingProfile(2));
		SingleTripFragment calendar = fragment(booking, SingleTripFragment.class);

		// The ride to work is taken, so the cell shows "-" with no listener, while the 17:00 ride
		// home stays offered and clickable.
		View taken = cell(calendar, sunday);
		assertEquals("-", text(taken, R.id.tvFromHome));
		assertFalse(taken.findViewById(R.id.tvFromHome).hasOnClickListeners());
		assertEquals(WRHelper.formatScheduleTimeInLocalTime("17:00"), text(taken, R.id.tvFromWork));
		assertTrue(taken.findViewById(R.id.tvFromWork).hasOnClickListeners());

		// today's drive to work is less than 12 h away (or gone) at any time of day
		assertFalse(cell(calendar, 0).findViewById(R.id.tvFromHome).hasOnClickListeners());
		// Walks back from yesterday while the day stays in the current UTC month; on the 1st of a
		// month the body never runs. Each past cell has an empty from-home text and no listeners.
		for (int past = -1; month(past) == month(0); past--) {
			View cell = cell(calendar, past);
			assertEquals("", text(cell, R.id.tvFromHome));
			assertFalse(cell.findViewById(R.id.tvFromHome).hasOnClickListeners());
			assertFalse(cell.findViewById(R.id.tvFromWork).hasOnClickListeners());
		}
	}

	@Test
	public void cellsScrolledIntoTheCalendarShowTheirOwnDay() throws Exception {
		// next month's page, where the driver takes Mondays off and the rider has the fourth row's
		// Saturday to work
		workDays(driver, "08:00", 0);
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.add(Calendar.MONTH, 1);
		// The days of next month's page, padded to whole weeks. Index 26 is the seventh day of the
		// fourth row, which the comment above calls Saturday; its UTC seconds minus day(0),
		// divided by 86400, give the day offset that book takes.
		ArrayList<DateTime> days = SingleTripGridAdapter.getFullWeeks(utc.get(Calendar.MONTH) + 1, utc.get(Calendar.YEAR));
		book(rider, (int) (days.get(26).getMilliseconds(TimeZone.getTimeZone("UTC")) / 1000 - day(0)) / 86400, "WORK");
		// Two days ahead is used unless that day has weekday 0, the driver's day off; then three
		// days ahead is used.
		SingleTripFragment calendar = fragment(calendar(bookingProfile(weekday(2) == 0 ? 3 : 2)), SingleTripFragment.class);
		ViewPager pager = (ViewPager) calendar.getView().findViewById(R.id.gridViewPager);
		// Child 1 is next month's page, which the assertion below confirms through its first day.
		GridView grid = (GridView) pager.getChildAt(1).findViewById(R.id.gridView);
		assertEquals(days.get(0), grid.getAdapter().getItem(0));

		// two rows down, the fourth row takes the second row's cells, the Monday's for the Sunday
		for (int row = 0; row < 2; row++) {
			grid.scrollListBy(grid.getChildAt(0).getHeight() + grid.getVerticalSpacing());
			idle();
		}
		// Positions 27 and 26 of the adapter are turned into child indexes by subtracting the
		// first visible position.
		View sunday = grid.getChildAt(27 - grid.getFirstVisiblePosition());
		assertEquals(View.VISIBLE, sunday.findViewById(R.id.tvFromWork).getVisibility());
		View saturday = grid.getChildAt(26 - grid.getFirstVisiblePosition());
		assertEquals("-", text(saturday, R.id.tvFromHome));
		assertFalse(saturday.findViewById(R.id.tvFromHome).hasOnClickListeners());
	}

	// ---- J27 route ----

	@Test
	public void theRouteOfMyRideShowsOnTheMapAndAMarkerOpensItsProfile() throws Exception {
		// Location permissions are granted up front so the map screen can use the location.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		openHome(rider);
		ProfileActivity profile = firstMatch(matches(firstRow(TODAY) + 4));

		click(profile.getWindow().getDecorView(), R.id.tvRoute);
		MapActivity map = (MapActivity) follow(profile);
		GoogleMap googleMap = map(map);
		waitFor("the route", () -> map.findViewById(R.id.progressBar).getVisibility() == View.GONE);

		// the rider's own leg: from the pickup at home to the drop-off at work
		assertEquals(1, googleMap.polylines.size());
		List<LatLng> route = googleMap.polylines.get(0).getPoints();
		assertAt(52.4935, 13.3833, route.get(0));
		assertAt(52.5190, 13.4010, route.get(route.size() - 1));
		// the drive's start and end, and the rider's pickup and drop-off
		assertEquals(4, googleMap.markers.size());

		// Tapping the first marker's info window opens ProfileActivity for the driver, as the user
		// id in its extras shows.
		googleMap.onInfoWindowClickListener.onInfoWindowClick(googleMap.markers.get(0));
		Intent next = shadowOf(map).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(driver.identityId, ((User) next.getSerializableExtra(ProfileActivity.BUNDLEKEY_USER)).getUserId());
	}

	// ---- helpers ----

	/** The driver's booking profile as a match row opens it, for the day that many days from today, to work. */
	private ProfileActivity bookingProfile(int daysFromToday) throws Exception {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, daysFromToday);
		return bookingProfile(day);
	}

	/**
	 * Midnight is set in the calendar's own zone, so bundlekey_date carries the start of that
	 * local day; the rider is signed in before the profile is launched.
	 */
	private ProfileActivity bookingProfile(Calendar day) throws Exception {
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		Intent intent = new Intent(app, ProfileActivity.class);
		intent.putExtra(ProfileActivity.BUNDLEKEY_USER, user(driver));
		intent.putExtra("bundlekey_is_driver_match_profile", true);
		intent.putExtra("bundlekey_direction", "WORK");
		intent.putExtra("bundlekey_date", day.getTimeInMillis());
		intent.putExtra("bundlekey_weekday", WRHelper.getCurrentDayOfWeek(day.get(Calendar.DAY_OF_WEEK)));
		signedInOnDevice(rider, -1);
		ProfileActivity profile = launch(ProfileActivity.class, intent);
		loaded(profile);
		return profile;
	}

	/** Taps the first match of the list: the driver's booking profile, loaded. */
	private static ProfileActivity firstMatch(MatchActivity matches) {
		matchList(matches).getChildAt(0).performClick();
		// Idle first, so that the start of the profile is recorded before follow reads it.
		idle();
		ProfileActivity profile = (ProfileActivity) follow(matches);
		loaded(profile);
		return profile;
	}

	/** Waits until the booking profile shows the cost of the ride. */
	private static void loaded(ProfileActivity profile) {
		BookingProfileFragment fragment = fragment(profile, BookingProfileFragment.class);
		View page = fragment.getView();
		// The fetch is over only when the cost no longer ends in "-" and the fragment's
		// mFetchingData is false.
		waitFor("the driver's profile", () -> !text(page, R.id.tvCost).endsWith("-") && !fragment.mFetchingData);
	}

	/** The booking button, and the dialog it opens. */
	private static Dialog bookingAlert(ProfileActivity profile) {
		click(profile.getWindow().getDecorView(), R.id.btnBooking);
		Dialog alert = latestDialog();
		// Makes sure latestDialog returned the booking alert and not an older dialog.
		assertNotNull(alert.findViewById(R.id.tvBookNow));
		return alert;
	}

	/** Book now, no credit: the voucher dialog skipped, then the payment proceeded to. */
	private static PaymentActivity paymentFor(ProfileActivity profile) {
		Dialog alert = bookingAlert(profile);
		Dialog voucher = next(alert, () -> alert.findViewById(R.id.tvBookNow).performClick());
		// The negative button skips the voucher; the next dialog is about too little credit, and
		// its positive button leads on to the payment screen.
		Dialog notEnough = next(voucher, () -> press(voucher, DialogInterface.BUTTON_NEGATIVE));
		press(notEnough, DialogInterface.BUTTON_POSITIVE);
		return (PaymentActivity) follow(profile);
	}

	/** Pay, once the payment form has its token; waits for the answer. */
	private static void pay(PaymentActivity payment) {
		View pay = payment.findViewById(R.id.btnPay);
		// The Pay button stays disabled until the form has its token; the helper then waits until
		// the payment finishes.
		waitFor("the payment token", pay::isEnabled);
		pay.performClick();
		waitFor("the checkout", payment::isFinishing);
	}

	/** The calendar that "book more" opens, once it shows the driver's rides. */
	private static BookingActivity calendar(ProfileActivity profile) {
		Dialog alert = bookingAlert(profile);
		alert.findViewById(R.id.tvBookMore).performClick();
		idle();
		BookingActivity booking = (BookingActivity) follow(profile);
		ViewPager pager = (ViewPager) fragment(booking, SingleTripFragment.class).getView().findViewById(R.id.gridViewPager);
		// The calendar counts as ready once the pager has an adapter and both of its pages.
		waitFor("the calendar", () -> pager.getAdapter() != null && pager.getChildCount() == 2);
		return booking;
	}

	/** The calendar cell of the day that many days from today, scrolled into view. */
	private static View cell(SingleTripFragment calendar, int daysFromToday) {
		// Today plus daysFromToday in UTC becomes the page's DateTime. If that date falls in
		// another month (say daysFromToday 3 on the 30th), the date's own month and year choose
		// the page. The page is found by matching its count and first day against getFullWeeks.
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		int month = utc.get(Calendar.MONTH) + 1, year = utc.get(Calendar.YEAR);
		utc.add(Calendar.DAY_OF_MONTH, daysFromToday);
		DateTime date = new DateTime(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH) + 1, utc.get(Calendar.DAY_OF_MONTH), 0, 0, 0, 0);
		if (date.getMonth() != month) {
			month = date.getMonth();
			year = date.getYear();
		}
		ArrayList<DateTime> days = SingleTripGridAdapter.getFullWeeks(month, year);
		int position = days.indexOf(date);
		ViewPager pager = (ViewPager) calendar.getView().findViewById(R.id.gridViewPager);
		for (int page = 0; page < pager.getChildCount(); page++) {
			GridView grid = (GridView) pager.getChildAt(page).findViewById(R.id.gridView);
			if (grid.getAdapter().getCount() == days.size() && days.get(0).equals(grid.getAdapter().getItem(0))) {
				// setSelection scrolls the cell into view; the child index is the cell's position
				// minus the first visible one.
				grid.setSelection(position);
				idle();
				return grid.getChildAt(position - grid.getFirstVisiblePosition());
			}
		}
		throw new AssertionError("no calendar page shows " + date);
	}

	private static int month(int daysFromToday) {
		// The zero-based Calendar month of that UTC day.
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.add(Calendar.DAY_OF_MONTH, daysFromToday);
		return utc.get(Calendar.MONTH);
	}

	/** Does something, and returns the next dialog it shows. */
	private static Dialog next(Dialog previous, Runnable action) {
		action.run();
		// The new dialog must differ from the old one and be showing; waitFor keeps running until
		// that holds.
		waitFor("the next dialog", () -> latestDialog() != previous && latestDialog().isShowing());
		return latestDialog();
	}

	private static void press(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		// Idle, so the work posted by the click has run before the caller checks anything.
		idle();
	}

	private static String title(Dialog dialog) {
		return text(dialog.getWindow().getDecorView(), R.id.alertTitle);
	}

	private static String text(Dialog dialog, int id) {
		return text(dialog.getWindow().getDecorView(), id);
	}

	/** The rider's price of a ride to work, the day that many days from today, as the backend lists it. */
	private double price(int daysFromToday) throws Exception {
		double price = 0;
		for (JsonElement segment : tripsOn(rider, daysFromToday).getAsJsonObject("toWorkSchedule")
				.getAsJsonArray("tripDescriptions").get(0).getAsJsonObject().getAsJsonArray("segments")) {
			JsonObject leg = segment.getAsJsonObject();
			if (rider.identityId.equals(leg.get("userId").getAsString()) && "DROPOFF".equals(leg.get("type").getAsString()))
				price += leg.get("price").getAsDouble();
		}
		return price;
	}

	private static void assertAt(double lat, double lng, LatLng at) {
		assertEquals(lat, at.latitude, 1e-6);
		assertEquals(lng, at.longitude, 1e-6);
	}
}
