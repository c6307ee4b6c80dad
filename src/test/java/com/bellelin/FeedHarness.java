package com.bellelin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bellelin.activities.HomeActivity;
import com.bellelin.fragments.HomeFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * What the home feed tests (HomeTest, MatchProfileTest) share: the app opened on the home feed of a
 * signed-in user, the feed's rows, and trips set up on the backend by days from today. Local days
 * are UTC days while a test runs, as the backend's are.
 */
public abstract class FeedHarness extends Harness {

	// HomeViewAdapter's row types
	static final int TODAY = 7, NO_SCHEDULE = 2, RIDING = 3, DRIVING = 4, RIDING_BOOKED = 5, DRIVING_BOOKED = 6;

	private TimeZone zone;
	protected HomeActivity home;
	protected RecyclerView feed;

	@Before
	public void utc() {
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	// ---- the feed ----

	/** Signs the user in on the device as a returning e-mail sign-in leaves it and opens the app. */
	protected HomeActivity openHome(Account account) throws Exception {
		signedInOnDevice(account, -1);
		prefs().putString("pref_trip_setting_response",
				call("tripsetup", "{'operation':'GET','identityId':'" + account.identityId + "'}").toString());
		home = (HomeActivity) startFromLauncher();
		feed = (RecyclerView) fragment(home, HomeFragment.class).getView().findViewById(R.id.rcHome);
		waitForFeed(1);
		return home;
	}

	/** Waits until the feed has at least that many rows and loads nothing more. */
	protected void waitForFeed(int rows) {
		View progress = ((View) feed.getParent()).findViewById(R.id.progressBar);
		waitFor("the feed", () -> feed.getAdapter() != null && feed.getAdapter().getItemCount() >= rows
				&& progress.getVisibility() == View.GONE);
	}

	protected int rows() {
		return feed.getAdapter().getItemCount();
	}

	protected int type(int row) {
		return feed.getAdapter().getItemViewType(row);
	}

	protected int firstRow(int type) {
		for (int row = 0; row < rows(); row++)
			if (type(row) == type)
				return row;
		throw new AssertionError("no row of type " + type);
	}

	/** The row, scrolled to the top of the list. */
	protected View row(int row) {
		((LinearLayoutManager) feed.getLayoutManager()).scrollToPositionWithOffset(row, 0);
		idle();
		return feed.getLayoutManager().findViewByPosition(row);
	}

	protected String text(int row, int id) {
		return ((TextView) row(row).findViewById(id)).getText().toString();
	}

	/** A finger tap on the right end (the role) of the sticky day header drawn over the row. */
	protected void tapDayHeader(int row) {
		float y = row(row).getY() + 5;
		float x = feed.getWidth() - 20;
		feed.draw(new Canvas(Bitmap.createBitmap(feed.getWidth(), feed.getHeight(), Bitmap.Config.ARGB_8888)));
		long now = SystemClock.uptimeMillis();
		feed.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		feed.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	protected String dialogMessage() {
		return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	// ---- backend set-up ----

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
	protected JsonObject tripsOn(Account account, int daysFromToday) throws Exception {
		long monday = day(daysFromToday) - weekday(daysFromToday) * 86400L;
		return call("get-trips", "{'identityId':'" + account.identityId + "','monday':" + monday + "}")
				.getAsJsonObject().getAsJsonObject("trips").getAsJsonObject(String.valueOf(weekday(daysFromToday)));
	}

	/** Books the rider on the first match of that day and direction, paid from voucher credit. */
	protected void book(Account rider, int daysFromToday, String direction) throws Exception {
		call("voucher", "{'operation':'CLAIM','identityId':'" + rider.identityId + "','payload':{'code':'WELCOME10'}}");
		String tripDescriptionId = tripsOn(rider, daysFromToday)
				.getAsJsonObject("WORK".equals(direction) ? "toWorkSchedule" : "toHomeSchedule")
				.getAsJsonArray("tripDescriptions").get(0).getAsJsonObject().get("tripDescriptionId").getAsString();
		call("booking", "{'operation':'PUT','identityId':'" + rider.identityId + "','payload':[{'tripDescriptionId':'"
				+ tripDescriptionId + "','date':" + day(daysFromToday) + "}]}");
	}

	/** Sets the user's days (all but the day off) with this arrival time at work and 17:00 home. */
	protected void workDays(Account account, String toWorkTime, int dayOff) throws Exception {
		StringBuilder toWork = new StringBuilder(), toHome = new StringBuilder();
		for (int day = 0; day < 7; day++) {
			if (day != dayOff) {
				toWork.append(toWork.length() == 0 ? "" : ",").append("{'time':'" + toWorkTime + "','weekday':" + day + "}");
				toHome.append(toHome.length() == 0 ? "" : ",").append("{'time':'17:00','weekday':" + day + "}");
			}
		}
		call("tripsetup", "{'operation':'PUT','identityId':'" + account.identityId + "','payload':{"
				+ "'fromHome':{'latitude':0,'longitude':0,'address':null,'operationDays':[" + toWork + "]},"
				+ "'fromWork':{'latitude':0,'longitude':0,'address':null,'operationDays':[" + toHome + "]}}}");
	}
}
