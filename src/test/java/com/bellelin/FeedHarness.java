package com.bellelin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.bellelin.activities.HomeActivity;
import com.bellelin.activities.MapActivity;
import com.bellelin.activities.MatchActivity;
import com.bellelin.fragments.HomeFragment;
import com.bellelin.fragments.MatchFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests from the home feed share: the app opened on the home feed of a signed-in user, the
 * feed's rows and the screens they open. Local days are UTC days while a test runs, as the
 * backend's are.
 */
public abstract class FeedHarness extends Harness {

	// HomeViewAdapter's row types
	static final int TODAY = 7, NO_SCHEDULE = 2, RIDING = 3, DRIVING = 4, RIDING_BOOKED = 5, DRIVING_BOOKED = 6;

	@Rule
	public final DefaultZone zone = DefaultZone.utc();

	protected HomeActivity home;
	protected RecyclerView feed;

	/** Ride requests are for today (UTC): a test started in the day's last 40 minutes waits for the next day. */
	@Before
	public void notNearMidnight() throws InterruptedException {
		long left = 86400000L - System.currentTimeMillis() % 86400000L;
		if (left < 40 * 60000L)
			Thread.sleep(left + 60000L);
	}

	// ---- the feed ----

	/** Opens home as {@link Harness#openHome} does and waits for its feed. */
	@Override
	protected HomeActivity openHome(Account account) {
		home = super.openHome(account);
		feed = (RecyclerView) fragment(home, HomeFragment.class).getView().findViewById(R.id.rcHome);
		waitForFeed(1);
		return home;
	}

	protected void drawer(int item) {
		drawer(home, item);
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
		return text(row(row), id);
	}

	/** A finger tap on the right end (the role) of the sticky day header drawn above the row. */
	protected void tapDayHeader(int row) {
		tap(feed.getWidth() - 20, feed.getLayoutManager().getDecoratedTop(row(row)) + 5);
	}

	/** A finger tap on the feed as it is drawn. */
	protected void tap(float x, float y) {
		feed.draw(new Canvas(Bitmap.createBitmap(feed.getWidth(), feed.getHeight(), Bitmap.Config.ARGB_8888)));
		long now = SystemClock.uptimeMillis();
		feed.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		feed.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Taps the row: the matches screen it opens. */
	protected MatchActivity matches(int row) {
		row(row).performClick();
		return (MatchActivity) follow(home);
	}

	protected static RecyclerView matchList(MatchActivity matches) {
		return (RecyclerView) fragment(matches, MatchFragment.class).getView().findViewById(R.id.rcMatch);
	}

	/**
	 * Starts an activity as Android does: its window is attached in the same step as the resume,
	 * so an answer that arrives at once finds the screen shown (the screens drop answers that come
	 * while they are not visible).
	 */
	protected static <T extends Activity> T show(Class<T> type, Intent intent) {
		return showing(type, intent).get();
	}

	/** {@link #show}, giving the activity's controller to take it through its lifecycle. */
	protected static <T extends Activity> ActivityController<T> showing(Class<T> type, Intent intent) {
		assertTrue("an activity was started", intent != null || type == HomeActivity.class);
		return Robolectric.buildActivity(type, intent).create().start().postCreate(null).visible().resume();
	}

	/** Hands what the finished activity answered to the one that started it, as Android does. */
	protected static void answer(Activity caller, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		idle();
	}

	/** The map of a map screen, once it is ready. */
	protected static GoogleMap map(MapActivity activity) {
		GoogleMap[] map = {null};
		((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(
				new OnMapReadyCallback() {
					@Override
					public void onMapReady(GoogleMap googleMap) {
						map[0] = googleMap;
					}
				});
		waitFor("the map", () -> map[0] != null);
		return map[0];
	}

	// ---- backend set-up ----

	/** The pickup time (UTC "HH:mm") the time bar gives for that many minutes after its base. */
	protected static String pickupIn(int minutes) {
		long base = System.currentTimeMillis() + 300000;
		base -= base % 300000;
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(base + minutes * 60000L));
	}

	/** Sets the user's days (all but the day off) with this arrival time at work and 17:00 home. */
	protected void workDays(Account account, String toWorkTime, int dayOff) {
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
