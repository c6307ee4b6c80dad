/*
 * Drives the driver stages of the signup funnel in Robolectric, from a launcher start: the car,
 * the week's schedule, the price per km and the verified-drivers switch. Each helper prepares a
 * user in a fixed order: it signs her up on the backend, stores whatever that stage expects on the
 * backend or in preferences, and only then starts the funnel at a stage number (5, 4 or 6). The
 * tests fill fields with clicks, picker dialogs, seek bars and typed text. They then check the
 * stored car request, the backend's car and trip setup, and the "signup_funnel_stage" preference
 * written after each Continue.
 */
package com.bellelin;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bellelin.activities.SignupFunnelActivity;
import com.bellelin.fragments.CarSetupFragment;
import com.bellelin.fragments.PriceFragment;
import com.bellelin.fragments.ScheduleDetailFragment;
import com.bellelin.fragments.ScheduleFragment;
import com.bellelin.fragments.VerifiedDriverFragment;
import com.bellelin.models.VehicleLambdaItem;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The funnel's driver stages from the launcher: J15 the car, J16 the week's schedule, J17 the
 * price per km, J18 verified drivers only, then home.
 */
public class FunnelCarTest extends FunnelHarness {

	/**
	 * JUnit applies this rule around every test; the schedule tests change the JVM default time
	 * zone, and how that is handled lives in DefaultZone.
	 */
	@Rule
	public final DefaultZone zone = DefaultZone.kept();

	// ---- J15 ----

	/** The choices of the picker dialog that the field opens. */
	private static List<String> choices(View root, int field) {
		// The field must open an AlertDialog or the cast fails; items are read through the adapter
		// so every entry counts, not just the rows laid out on screen.
		click(root, field);
		AlertDialog dialog = (AlertDialog) latestDialog();
		assertTrue(dialog.isShowing());
		ListAdapter adapter = dialog.getListView().getAdapter();
		List<String> items = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			items.add(adapter.getItem(i).toString());
		return items;
	}

	/** Opens the field's picker and picks the item. */
	private static void choose(View root, int field, String item) {
		// Reopens the picker through choices, so the dialog fetched on the next line is the one
		// just opened, and the item's adapter position serves as the click position.
		int index = choices(root, field).indexOf(item);
		if (index < 0)
			fail(item + " is not offered");
		ListView list = ((AlertDialog) latestDialog()).getListView();
		list.performItemClick(list.getChildAt(index), index, list.getItemIdAtPosition(index));
		// Running the main looper lets the dialog's listener finish, for example filling the model
		// picker after a make, before the next step.
		idle();
	}

	/** A new woman (so the ladies-only switch shows) at the car setup stage. */
	private SignupFunnelActivity womanAtCarSetup() throws Exception {
		// The gender preference is written before startAt so the car screen, when created, shows
		// the ladies-only switch; aCarNeedsMakeAndModel starts without it and sees the switch
		// gone.
		account = signUp("Anna Lind", "anna@example.com");
		prefs().putString("gender", "female");
		return startAt(5);
	}

	@Test
	public void theCarIsDescribedFromTheCatalogueAndTheScheduleFollows() throws Exception {
		SignupFunnelActivity funnel = womanAtCarSetup();
		View car = loaded(funnel, CarSetupFragment.class);

		choose(car, R.id.etCarMake, "Volkswagen");
		// The models offered depend on the make just chosen.
		assertEquals(Arrays.asList("Golf", "Passat", "Polo"), choices(car, R.id.etCarModel));
		choose(car, R.id.etCarModel, "Golf");
		assertEquals("2016", choices(car, R.id.etCarYear).get(0));
		choose(car, R.id.etCarYear, "2014");
		assertEquals(Arrays.asList("Black", "Blue", "Brown", "Green", "Grey", "Orange", "Red", "Silver", "White",
				"Yellow", "Other"), choices(car, R.id.etCarColor));
		choose(car, R.id.etCarColor, "Silver");
		((EditText) car.findViewById(R.id.etLicensePlate)).setText("B-AL 34");
		// the label reads 5 minutes more than the bar
		((SeekBar) car.findViewById(R.id.seekBarDiversion)).setProgress(20);
		// This radio button gives maxPassenger 3 in the stored payload.
		click(car, R.id.rbPassenger3);
		assertEquals(View.VISIBLE, car.findViewById(R.id.switchLadiesOnly).getVisibility());
		click(car, R.id.switchLadiesOnly);
		click(car, R.id.btnContinue);

		fragment(funnel, ScheduleFragment.class);
		// The schedule stage is stage 4 even though it follows stage 5, as funnelAtSchedule's
		// startAt(4) also shows.
		assertEquals(4, prefs().getInt("signup_funnel_stage"));
		// Continue does not send the car here; the whole PUT request is kept as JSON in
		// preferences and parsed back to check operation, identity and payload.
		JsonObject request = new JsonParser().parse(prefs().getString("pref_car_setup_call")).getAsJsonObject();
		assertEquals("PUT", request.get("operation").getAsString());
		assertEquals(account.identityId, request.get("identityId").getAsString());
		JsonObject payload = request.getAsJsonObject("payload");
		// Bar progress 20 is stored as 25 minutes of detour.
		assertEquals(25, payload.get("maxDetour").getAsInt());
		assertEquals(3, payload.get("maxPassenger").getAsInt());
		assertTrue(payload.get("ladiesOnly").getAsBoolean());
		// Compared as JSON trees, so key order does not matter, but year must be the number 2014,
		// not a string.
		assertEquals(new JsonParser().parse("{'make':'Volkswagen','model':'Golf','year':2014,'color':'Silver',"
				+ "'licensePlate':'B-AL 34'}"), payload.get("carOwnership"));
		// the car is saved with the schedule (J16)
		assertNull(storedCar().get("carOwnership"));
	}

	@Test
	public void aCarNeedsMakeAndModel() throws Exception {
		// This user has no gender preference, so the ladies-only switch stays hidden.
		SignupFunnelActivity funnel = funnelAt(5);
		View car = loaded(funnel, CarSetupFragment.class);
		assertEquals(View.GONE, car.findViewById(R.id.switchLadiesOnly).getVisibility());

		// With nothing chosen, Continue flags the make field, and tapping model before a make
		// gives a toast instead of a picker.
		click(car, R.id.btnContinue);
		assertEquals(string(R.string.err_empty_make), error(car, R.id.tilCarMake));
		click(car, R.id.etCarModel);
		assertEquals(string(R.string.err_select_car_make), latestToast());

		choose(car, R.id.etCarMake, "Opel");
		click(car, R.id.etCarYear);
		// Once a make is set, the year picker likewise refuses to open until a model is chosen.
		assertEquals(string(R.string.err_select_car_model), latestToast());
		click(car, R.id.btnContinue);
		assertEquals(string(R.string.err_empty_model), error(car, R.id.tilCarModel));

		assertTrue(fragment(funnel, CarSetupFragment.class).isVisible());
		// The request preference still reads empty, so neither refused Continue stored a car.
		assertEquals("", prefs().getString("pref_car_setup_call"));
	}

	@Test
	public void theCarSetupExplainsItsFieldsInTooltips() throws Exception {
		View car = loaded(womanAtCarSetup(), CarSetupFragment.class);

		// Each pair holds a view to tap and the string its tooltip must show; the tooltip shows
		// after a delay, hence the 400 ms passed before looking for it.
		int[][] infos = {{R.id.ivInfoLicense, R.string.info_license_plate},
				{R.id.tvLadiesOnly, R.string.info_ladies_only}, {R.id.tvMaxDetourLabel, R.string.info_max_detour}};
		for (int[] info : infos) {
			click(car, info[0]);
			pass(400);
			PopupWindow tooltip = shadowOf(app).getLatestPopupWindow();
			assertTrue(tooltip.isShowing());
			assertEquals(string(info[1]), ((TextView) tooltip.getContentView()).getText().toString());
			// Dismissed so the next tap's tooltip is the only one showing.
			tooltip.dismiss();
		}
	}

	// ---- J16 ----

	/**
	 * A new user who has given her addresses (J13) and described her car (J15), as the backend
	 * and the device then hold them, at the schedule stage.
	 */
	private SignupFunnelActivity funnelAtSchedule() throws Exception {
		account = signUp("Anna Lind", "anna@example.com");
		// The addresses go to the backend before startAt, because signedInOnDevice copies the
		// backend's trip setup into preferences; no operation days are given yet.
		call("tripsetup", "{'operation':'PUT','identityId':'" + account.identityId + "','payload':{"
				+ "'fromHome':{'latitude':52.4917,'longitude':13.3768,'address':'Hauptstraße 5, 10827 Berlin'},"
				+ "'fromWork':{'latitude':52.52,'longitude':13.405,'address':'Karl-Marx-Allee 90, 10243 Berlin'}}}");
		VehicleLambdaItem.Payload car = new VehicleLambdaItem.Payload(20, 3, null, false,
				new VehicleLambdaItem.CarOwnership("Blue", "Volkswagen", "Golf", 2015, "B-AL 34"));
		// The car request is stored as the car stage would leave it, with 20 minutes' detour and a
		// blue 2015 Golf, for the schedule stage to send.
		prefs().putString("pref_car_setup_call", new Gson().toJson(new VehicleLambdaItem("PUT", account.identityId, car)));
		return startAt(4);
	}

	/** Sets a time field through the time picker it opens. */
	private static void pickTime(View root, int field, int hour, int minute) {
		click(root, field);
		// The field must open a TimePickerDialog; the time is set and confirmed with the positive
		// button, and idle lets the field take it.
		TimePickerDialog picker = (TimePickerDialog) latestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The stored time of one weekday of a schedule, null on a day off. */
	private static String time(JsonArray schedule, int weekday) {
		// Index 0 is Monday; a day off is stored as JSON null, not as a missing entry.
		JsonElement day = schedule.get(weekday);
		return day.isJsonNull() ? null : day.getAsJsonObject().get("time").getAsString();
	}

	@Test
	public void theWeekIsSavedInUtcWithTheFlexibleTimesAndThePriceFollows() throws Exception {
		// India keeps +05:30 all year
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		SignupFunnelActivity funnel = funnelAtSchedule();
		View schedule = fragment(funnel, ScheduleFragment.class).getView();

		pickTime(schedule, R.id.etFromHome, 7, 30);
		pickTime(schedule, R.id.etFromWork, 16, 45);
		click(schedule, R.id.cbFr);
		click(schedule, R.id.cbSa);
		click(schedule, R.id.switchFlexibleTimes);
		((SeekBar) schedule.findViewById(R.id.seekBarTime)).setProgress(25);
		click(schedule, R.id.btnContinue);

		fragment(funnel, PriceFragment.class);
		assertEquals(6, prefs().getInt("signup_funnel_stage"));
		JsonObject setup = storedTripSetup();
		// In the +05:30 zone, 07:30 becomes 02:00 UTC and 16:45 becomes 11:15 UTC; the taps turn
		// Friday (4) off and Saturday (5) on, and Sunday (6) stays off.
		String[] toWork = {"02:00", "02:00", "02:00", "02:00", null, "02:00", null};
		String[] toHome = {"11:15", "11:15", "11:15", "11:15", null, "11:15", null};
		for (int day = 0; day < 7; day++) {
			assertEquals(toWork[day], time(setup.getAsJsonArray("toWorkSchedule"), day));
			assertEquals(toHome[day], time(setup.getAsJsonArray("toHomeSchedule"), day));
		}
		assertEquals("Hauptstraße 5, 10827 Berlin", setup.get("homeAddress").getAsString());
		// The preference copy of the trip setup must equal what the backend returned.
		assertEquals(setup, new JsonParser().parse(prefs().getString("pref_trip_setting_response")));
		JsonObject car = storedCar();
		assertEquals("Golf", car.getAsJsonObject("carOwnership").get("model").getAsString());
		// The detour of 20 comes from the request funnelAtSchedule put in preferences, not from
		// this screen.
		assertEquals(20, car.get("maxDetour").getAsInt());
		assertTrue(car.get("flexibleTimes").getAsBoolean());
		// Flexible-times bar progress 25 is stored as 30 minutes.
		assertEquals(30, car.get("flexibilityInMinutes").getAsInt());
	}

	@Test
	public void theWeekCanBeSetDayByDay() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		SignupFunnelActivity funnel = funnelAtSchedule();
		// tvDetail opens the day-by-day screen, whose Continue saves the week just as the
		// summary's does.
		click(fragment(funnel, ScheduleFragment.class).getView(), R.id.tvDetail);
		View detail = fragment(funnel, ScheduleDetailFragment.class).getView();
		RecyclerView days = (RecyclerView) detail.findViewById(R.id.rcSchedule);

		// rows: the days' title, Monday .. Sunday, the flexible times
		click(row(days, 3), R.id.cbDay);
		// Row 3 is Wednesday and row 2 is Tuesday, by the row order in the comment above.
		pickTime(row(days, 2), R.id.tvFromWork, 18, 0);
		click(detail, R.id.btnContinue);

		fragment(funnel, PriceFragment.class);
		JsonObject setup = storedTripSetup();
		// Monday keeps its default to-work time, 02:30 UTC, which is 08:00 at +05:30; Wednesday
		// (2) is off after its checkbox tap.
		assertEquals("02:30", time(setup.getAsJsonArray("toWorkSchedule"), 0));
		assertNull(time(setup.getAsJsonArray("toWorkSchedule"), 2));
		// Tuesday's 18:00 home trip at +05:30 is stored as 12:30 UTC; Saturday (5) has no home
		// trip.
		assertEquals("12:30", time(setup.getAsJsonArray("toHomeSchedule"), 1));
		assertNull(time(setup.getAsJsonArray("toHomeSchedule"), 5));
		assertEquals("Karl-Marx-Allee 90, 10243 Berlin", setup.get("workAddress").getAsString());
		JsonObject car = storedCar();
		// The flexible-times switch was never touched on this screen, so the car stores false.
		assertFalse(car.get("flexibleTimes").getAsBoolean());
		assertEquals("Volkswagen", car.getAsJsonObject("carOwnership").get("make").getAsString());
	}

	@Test
	public void aWeekAnsweredWhileTheAppIsAwayIsSentAgainFromEitherScreen() throws Exception {
		SignupFunnelActivity funnel = funnelAtSchedule();
		View schedule = fragment(funnel, ScheduleFragment.class).getView();
		// First the summary screen sends while the app is away, then the detail screen does, and
		// only the last Continue moves on.
		sendWhileAway(funnel, schedule);
		click(schedule, R.id.tvDetail);
		View detail = fragment(funnel, ScheduleDetailFragment.class).getView();
		sendWhileAway(funnel, detail);

		click(detail, R.id.btnContinue);

		fragment(funnel, PriceFragment.class);
		assertEquals(6, prefs().getInt("signup_funnel_stage"));
	}

	/** Taps Continue and leaves the app until the answer has come, then comes back. */
	private static void sendWhileAway(SignupFunnelActivity funnel, View stage) {
		// performClick, not click, so the looper does not run and the request is still in flight
		// when the activity pauses and stops.
		stage.findViewById(R.id.btnContinue).performClick();
		leave(funnel);
		// waitFor keeps running the main looper, so the answer is delivered while the activity is
		// stopped; the progress bar disappearing marks its arrival.
		waitFor("the answer", () -> stage.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		comeBack(funnel);
	}

	// ---- J17 ----

	/** A new user whose addresses, schedule and car are saved, at the price stage. */
	private SignupFunnelActivity funnelAtPrice() throws Exception {
		account = signUp("Anna Lind", "anna@example.com");
		// Commute stores homes, work places and every weekday at 08:00 and 17:00 UTC; the car has
		// no base price yet, so the test can see one appear.
		commute(account, 52.4917, 13.3768, 52.52, 13.405);
		call("carsetup", "{'operation':'PUT','identityId':'" + account.identityId + "','payload':{'maxDetour':20,"
				+ "'maxPassenger':3,'ladiesOnly':false,'carOwnership':{'make':'Volkswagen','model':'Golf'}}}");
		return startAt(6);
	}

	/** Enters the price per km once the price stage has loaded and taps Continue; returns the stage's view. */
	private static View enterPrice(SignupFunnelActivity funnel, String price) {
		// Waits until the price stage has fetched the car's price and hidden its progress bar
		// before typing.
		View stage = loaded(funnel, PriceFragment.class);
		((EditText) stage.findViewById(R.id.etPrice)).setText(price);
		click(stage, R.id.btnContinue);
		return stage;
	}

	@Test
	public void thePriceIsSavedAndTheVerifiedDriversQuestionFollows() throws Exception {
		SignupFunnelActivity funnel = funnelAtPrice();

		// A comma decimal is accepted: "0,15" reaches the backend as 0.15 and the base_price
		// preference as a float.
		enterPrice(funnel, "0,15");

		fragment(funnel, VerifiedDriverFragment.class);
		assertEquals(0.15, storedCar().get("baseCostPerKilometer").getAsDouble(), 1e-9);
		assertEquals(0.15f, prefs().getFloat("base_price"), 1e-6);
	}

	@Test
	public void aPriceMustBeAboveZero() throws Exception {
		SignupFunnelActivity funnel = funnelAtPrice();

		// Zero is refused with a field error; the car on the backend gains no base price.
		View price = enterPrice(funnel, "0");

		assertEquals(string(R.string.err_price_invalid), error(price, R.id.tilPrice));
		assertTrue(fragment(funnel, PriceFragment.class).isVisible());
		assertNull(storedCar().get("baseCostPerKilometer"));
	}

	@Test
	public void leavingAtThePriceNeedsASecondBack() throws Exception {
		SignupFunnelActivity funnel = funnelAtPrice();
		fragment(funnel, PriceFragment.class);

		// The first back press only shows a toast and keeps the activity; the second one finishes
		// it.
		funnel.onBackPressed();
		assertEquals(string(R.string.info_press_back_to_leave), latestToast());
		assertFalse(funnel.isFinishing());
		funnel.onBackPressed();
		assertTrue(funnel.isFinishing());
	}

	// ---- J18 ----

	@Test
	public void verifiedDriversOnlyIsSavedAndTheFunnelEndsAtHome() throws Exception {
		SignupFunnelActivity funnel = funnelAtPrice();
		// A dot decimal is accepted too, so the funnel reaches the verified-drivers stage.
		enterPrice(funnel, "0.12");
		View verified = fragment(funnel, VerifiedDriverFragment.class).getView();

		click(verified, R.id.switchVerifiedDriver);
		click(verified, R.id.btnContinue);

		// Ending the funnel starts the home activity; follow launches it so its feed can be
		// watched filling with items.
		waitFor("home", () -> shadowOf(funnel).peekNextStartedActivity() != null);
		RecyclerView feed = follow(funnel).findViewById(R.id.rcHome);
		waitFor("the new driver's feed", () -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0);
		// A stage of -1 marks the funnel as finished, the switch lands on the trip setup, and the
		// matcher was invoked exactly once.
		assertEquals(-1, prefs().getInt("signup_funnel_stage"));
		assertTrue(storedTripSetup().get("matchOnlyVerifiedDrivers").getAsBoolean());
		assertEquals(1, backend.calls("invoke-matcher"));
	}
}
