package com.bellelin;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bellelin.fragments.CarSetupFragment;
import com.bellelin.fragments.GenderFragment;
import com.bellelin.fragments.HasVehicleFragment;
import com.bellelin.fragments.PriceFragment;
import com.bellelin.fragments.ScheduleFragment;
import com.bellelin.fragments.TripLocationFragment;
import com.bellelin.models.TripBookingDay;
import com.bellelin.models.TripSchedule;
import com.bellelin.utils.Constants;
import com.bellelin.utils.WRHelper;
import com.bellelin.views.adapters.SingleTripGridAdapter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/**
 * The WRHelper rules the jobs rest on: schedule times between local and UTC, the weekday index,
 * the booking state of a day, the address check of a picked place and the funnel's stage screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FedGeocoder.class)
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

	@Test
	public void timesFollowTodaysDaylightSaving() {
		TimeZone berlin = TimeZone.getTimeZone("Europe/Berlin");
		TimeZone.setDefault(berlin);

		assertEquals(summerToday(berlin, 8, 30) ? "06:30" : "07:30", WRHelper.convertTimeIntoUTCDayLightSaving("08:30"));
		assertEquals(summerToday(TimeZone.getTimeZone("UTC"), 17, 15) ? "19:15" : "18:15",
				WRHelper.formatScheduleTimeInLocalTime("17:15"));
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

	// ---- booking state of a feed day ----

	@Test
	public void bookingStateTellsRidingFromDrivingFromFree() {
		TripSchedule free = schedule("{'time':'08:00','weekday':0,'drives':true}");
		TripSchedule mine = schedule("{'time':'08:00','weekday':0,'booking':{'userId':'me','tripDescriptionId':'td1'}}");
		TripSchedule myDrive = schedule("{'time':'08:00','weekday':0,'drives':true,"
				+ "'booking':{'userId':'rider','tripDescriptionId':'td1'}}");

		assertEquals(Constants.NOT_BOOKED, WRHelper.isBooked(free, "me"));
		assertEquals(Constants.NOT_BOOKED, WRHelper.isBooked(null, "me"));
		assertEquals(Constants.BOOKED_RIDING, WRHelper.isBooked(mine, "me"));
		assertEquals(Constants.BOOKED_DRIVING, WRHelper.isBooked(myDrive, "me"));
	}

	// ---- address check of a picked place (TripLocationFragment, TripSettingFragment) ----

	@Test
	public void streetInAServedCountryIsValid() {
		FedGeocoder.finds("DE", "Potsdamer Straße");

		assertEquals(Constants.VALID_LOCATION, WRHelper.validateMapAddress(RuntimeEnvironment.getApplication(), picked()));
	}

	@Test
	public void placeInAnotherCountryIsOutOfBounds() {
		FedGeocoder.finds("FR", "Rue de Rivoli");

		assertEquals(Constants.INVALID_COUNTRY, WRHelper.validateMapAddress(RuntimeEnvironment.getApplication(), picked()));
	}

	@Test
	public void placeWithoutStreetIsRefused() {
		FedGeocoder.finds("DE", null);

		assertEquals(Constants.INVALID_STREET, WRHelper.validateMapAddress(RuntimeEnvironment.getApplication(), picked()));
	}

	@Test
	public void placeTheGeocoderDoesNotKnowIsInvalid() {
		FedGeocoder.answer = new ArrayList<>();

		assertEquals(Constants.INVALID_LOCATION, WRHelper.validateMapAddress(RuntimeEnvironment.getApplication(), picked()));
	}

	// ---- funnel stage to its screen (SignupFunnelActivity) ----

	@Test
	public void eachFunnelStageOpensItsScreen() {
		Class<?>[] screens = {GenderFragment.class, TripLocationFragment.class, HasVehicleFragment.class,
				ScheduleFragment.class, CarSetupFragment.class, PriceFragment.class};
		for (int stage = 1; stage <= 6; stage++)
			assertEquals("stage " + stage, screens[stage - 1], WRHelper.getSignupFunnelFrag(stage).getClass());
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

	// ---- helpers ----

	/** Whether Berlin keeps summer time at that time of today (today in the given zone). */
	private static boolean summerToday(TimeZone today, int hour, int minute) {
		Calendar time = Calendar.getInstance(today);
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, minute);
		return TimeZone.getTimeZone("Europe/Berlin").inDaylightTime(time.getTime());
	}

	private static TripSchedule schedule(String json) {
		return new Gson().fromJson(json, TripSchedule.class);
	}

	/** A place as the autocomplete screen hands it back. */
	private static Place picked() {
		return PlaceAutocomplete.getPlace(RuntimeEnvironment.getApplication(), new Intent()
				.putExtra("name", "Office").putExtra("address", "Potsdamer Platz 1, Berlin")
				.putExtra("lat", 52.5096).putExtra("lng", 13.3760));
	}
}
