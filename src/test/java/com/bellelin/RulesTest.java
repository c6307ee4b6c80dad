package com.bellelin;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bellelin.models.TripBookingDay;
import com.bellelin.utils.WRHelper;
import com.bellelin.views.adapters.SingleTripGridAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/**
 * The WRHelper rules the jobs rest on: schedule times between local and UTC, the weekday index,
 * and the booking calendar's first page of a year.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Rule
	public final DefaultZone zone = DefaultZone.kept();

	// ---- schedule times: the app stores UTC "HH:mm" and shows local time ----

	@Test
	public void localTimesGoToUtcAcrossTheDateLine() {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		assertEquals("23:00", WRHelper.convertTimeIntoUTCDayLightSaving("08:00"));
		TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Honolulu"));
		assertEquals("06:00", WRHelper.convertTimeIntoUTCDayLightSaving("20:00"));
	}

	@Test
	public void utcTimesShowInLocalTimeAcrossTheDateLine() {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		assertEquals("08:00", WRHelper.formatScheduleTimeInLocalTime("23:00"));
		TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Honolulu"));
		assertEquals("20:00", WRHelper.formatScheduleTimeInLocalTime("06:00"));
	}

	// ---- weekday index: Monday 0 .. Sunday 6, so a date minus its index is its week's Monday ----

	@Test
	public void everyDayOfAWeekLeadsBackToItsMonday() {
		for (int day = 1; day <= 7; day++) {
			Calendar date = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US);
			date.clear();
			date.set(2024, Calendar.JANUARY, day); // Monday 1 .. Sunday 7
			int index = WRHelper.getCurrentDayOfWeek(date.get(Calendar.DAY_OF_WEEK));
			assertEquals(day - 1, index);
			date.add(Calendar.DATE, -index);
			assertEquals(1, date.get(Calendar.DAY_OF_MONTH));
		}
	}

	// ---- the booking calendar (SingleTripFragment) ----

	@Test
	public void aJanuaryPageOffersNoDayOfTheDecemberBefore() {
		Context screen = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
		SingleTripGridAdapter january = new SingleTripGridAdapter(screen, 1, 2030,
				new HashMap<Integer, ArrayList<TripBookingDay>>());
		// the page starts on Monday, 31 December 2029
		View monday = january.getView(0, null, new FrameLayout(screen));
		assertEquals(ContextCompat.getColor(screen, R.color.yellow_opaque_30),
				((TextView) monday.findViewById(R.id.tvDay)).getCurrentTextColor());
	}
}
