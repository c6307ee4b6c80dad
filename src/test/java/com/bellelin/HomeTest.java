/*
 * Robolectric tests of the home screen for accounts built through the harness's backend calls.
 * Each test first sets up accounts, schedules and bookings, then opens home, then reads feed rows
 * by position counted from the first TODAY row. Today takes two rows, so firstRow(TODAY) + 2 is
 * tomorrow's first row, and each further day adds two more. Role switches are checked twice: once
 * by the dialog message, and once by reading the driver's trips back with tripsOn, whose day
 * offset matches the row.
 */
package com.bellelin;

import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.bellelin.activities.MatchActivity;
import com.bellelin.fragments.MyProfileFragment;
import com.bellelin.fragments.SettingFragment;
import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen from the launcher for a user whose funnel is done: the drawer (its history,
 * voucher and help items: DrawerTest), J19 the week feed, J20 switching drive/ride for a day, and
 * the rules they rest on (booking state as row type, no switch while booked or while a ride
 * request waits).
 */
public class HomeTest extends FeedHarness {

	@Test
	public void drawerShowsTheUserOverTheProfileAndSettingsAndHomeIsAlwaysAtTheBottom() throws Exception {
		openHome(driverAndRider()[1]);
		NavigationView drawer = (NavigationView) home.findViewById(R.id.nav_view);

		assertEquals("Rick Rider", text(drawer.getHeaderView(0), R.id.tvTitle));
		drawer(R.id.nav_profile);
		fragment(home, MyProfileFragment.class);
		drawer(R.id.nav_settings);
		fragment(home, SettingFragment.class);
		// Profile, then settings, leaves two back-stack entries; choosing home is expected to pop
		// down to one rather than push another.
		assertEquals(2, home.getSupportFragmentManager().getBackStackEntryCount());
		drawer(R.id.nav_home);
		assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void ridersWeekShowsTodayAndTheDaysWithTheirMatches() throws Exception {
		openHome(driverAndRider()[1]);

		int today = firstRow(TODAY);
		// Today's to-work and to-home rows sit next to each other, so both must be TODAY.
		assertEquals(TODAY, type(today + 1));
		// every other day: to work and home, each with the one driver the matcher found
		for (int row = 0; row < rows(); row++) {
			// Every row outside today's two is expected to be a riding row, counting exactly one
			// driver through the singular plural form.
			if (row != today && row != today + 1) {
				assertEquals(RIDING, type(row));
				assertEquals(app.getResources().getQuantityString(R.plurals.num_of_drivers_plural, 1, 1),
						text(row, R.id.tvNumOfDrivers));
			}
		}
	}

	@Test
	public void eachDaysHeaderStandsAboveItsFirstRowSoTheRowsTopOpensItsMatches() throws Exception {
		openHome(driverAndRider()[1]);
		int tomorrow = firstRow(TODAY) + 2;
		row(tomorrow);
		// This is the day after tomorrow's first row, two rows past tomorrow's.
		View dayAfter = feed.getLayoutManager().findViewByPosition(tomorrow + 2);

		// Tapping 5 px inside that row's top edge must open its matches and not the day header
		// above it.
		tap(feed.getWidth() / 2, dayAfter.getY() + 5);

		assertTrue(follow(home) instanceof MatchActivity);
	}

	@Test
	public void driversWeekShowsDrivingDaysAndADayOffAsNotSetUp() throws Exception {
		Account driver = driverAndRider()[0];
		int tomorrow = weekday(1);
		// Tomorrow's weekday goes to workDays; the assertions below then expect tomorrow's two
		// rows as not set up and the day after as driving.
		workDays(driver, "08:00", tomorrow);

		openHome(driver);

		int today = firstRow(TODAY);
		assertEquals(TODAY, type(today + 1));
		assertEquals(NO_SCHEDULE, type(today + 2));
		assertEquals(NO_SCHEDULE, type(today + 3));
		assertEquals(DRIVING, type(today + 4));
		assertEquals(string(R.string.txt_no_passengers_yet), text(today + 4, R.id.tvNumOfDrivers));
	}

	@Test
	public void scrollingLoadsTheNextAndThePreviousWeekAndTodayScrollsBack() throws Exception {
		Account rider = driverAndRider()[1];
		// booked a week from today: shows once that week is loaded, on its day
		book(rider, 7, "WORK");
		openHome(rider);
		// Rows before scrolling; each new week adds 14 rows, 7 days times 2 directions.
		int loaded = rows();

		feed.scrollBy(0, 100000);
		waitForFeed(loaded + 14);
		int today = firstRow(TODAY);
		// Scrolling down appends a week, so the same weekday next week is 14 rows on; its to-work
		// row carries the booking and the car.
		assertEquals(RIDING_BOOKED, type(today + 14));
		assertEquals("Volkswagen Golf", text(today + 14, R.id.tvCar));
		assertEquals(RIDING, type(today + 15));

		feed.scrollBy(0, -100000);
		waitForFeed(loaded + 28);
		// Scrolling up inserts a week above, so today's first row moves down by 14.
		assertEquals(today + 14, firstRow(TODAY));

		shadowOf(home).clickMenuItem(R.id.action_today);
		idle();
		// The Today menu item must bring today's first row back to the top as the first fully
		// visible item.
		assertEquals(today + 14, ((LinearLayoutManager) feed.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
	}

	@Test
	public void tappingADayHeaderSwitchesTheDriverToRidingBothWays() throws Exception {
		Account driver = driverAndRider()[0];
		openHome(driver);
		int tomorrow = firstRow(TODAY) + 2;
		assertEquals(DRIVING, type(tomorrow));

		tapDayHeader(tomorrow);
		assertEquals(string(R.string.msg_toggle_role, string(R.string.role_passenger)), dialogMessage());
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the switch reloads the feed; wait for it before reading the row.
		waitForFeed(1);

		assertEquals(RIDING, type(tomorrow));
		JsonObject day = tripsOn(driver, 1);
		// Tomorrow is day offset 1; both directions must have stopped driving.
		assertFalse(day.getAsJsonObject("toWorkSchedule").get("drives").getAsBoolean());
		assertFalse(day.getAsJsonObject("toHomeSchedule").get("drives").getAsBoolean());
	}

	@Test
	public void aBookedDayShowsAsBookedAndItsRoleCannotBeSwitched() throws Exception {
		Account[] driverAndRider = driverAndRider();
		// The rider books tomorrow's to-work trip, so only the driver's to-work row becomes
		// booked.
		book(driverAndRider[1], 1, "WORK");
		openHome(driverAndRider[0]);
		int tomorrow = firstRow(TODAY) + 2;
		assertEquals(DRIVING_BOOKED, type(tomorrow));
		assertEquals(DRIVING, type(tomorrow + 1));

		tapDayHeader(tomorrow);

		assertEquals(string(R.string.msg_toggle_role_with_booking), dialogMessage());
		// With a booking, the header shows a refusal message and the to-work drive stays on.
		assertTrue(tripsOn(driverAndRider[0], 1).getAsJsonObject("toWorkSchedule").get("drives").getAsBoolean());
	}

	@Test
	public void aPendingRideRequestKeepsTodaysRole() throws Exception {
		Account[] driverAndRider = driverAndRider();
		// Requests go to drives of today that have not started.
		commute(driverAndRider[0], 52.4917, 13.3768, 52.5200, 13.4050, "08:00", pickupIn(15));
		call("ride-request", "{'operation':'PUT','identityId':'" + driverAndRider[1].identityId
				+ "','payload':{'direction':'HOME','preferredPickupTime':'" + pickupIn(15) + "'}}");
		openHome(driverAndRider[0]);

		tapDayHeader(firstRow(TODAY));

		assertEquals(string(R.string.msg_toggle_role_ride_request), dialogMessage());
		// Day offset 0 is today; the home drive stays on because a request is pending.
		assertTrue(tripsOn(driverAndRider[0], 0).getAsJsonObject("toHomeSchedule").get("drives").getAsBoolean());
	}
}
