/*
 * Drives the funnel's first stages in Robolectric from a launcher start: gender, age and name at
 * stage 1, home and work at stage 2, and the car-or-not question at stage 3. It also checks that
 * the default configuration is copied into preferences. A FedGeocoder shadow stands in for
 * geocoding; each test or the @Before method sets the country and street it finds, so picked
 * places pass or fail the street and service-area checks. Each test then checks the backend's
 * profile dataset or trip setup, the preferences, and the stage number written after Continue.
 */
package com.bellelin;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.bellelin.activities.HomeActivity;
import com.bellelin.activities.SignupFunnelActivity;
import com.bellelin.fragments.AddCarFragment;
import com.bellelin.fragments.CarSetupFragment;
import com.bellelin.fragments.GenderFragment;
import com.bellelin.fragments.HasVehicleFragment;
import com.bellelin.fragments.SettingFragment;
import com.bellelin.fragments.TripLocationFragment;
import com.bellelin.utils.Constants;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The funnel's first stages from the launcher: J12 name, gender and age, J13 home and work, J14
 * car or not; J45 the default configuration it fetches.
 */
@Config(shadows = FedGeocoder.class)
public class FunnelTest extends FunnelHarness {

	/**
	 * Before every test, the geocoder finds country DE with a street, so picked places are
	 * accepted unless a test sets another answer.
	 */
	@Before
	public void germanStreets() {
		FedGeocoder.finds("DE", "Hauptstraße");
	}

	/**
	 * Passing no records reads the profile dataset back as the backend holds it.
	 */
	private Map<String, String> storedProfile() {
		return backend.syncDataset(account.identityId, "profile", new HashMap<String, String>());
	}

	// ---- J12 ----

	@Test
	public void genderAndAgeAreSavedAndTheAddressesFollow() throws Exception {
		SignupFunnelActivity funnel = funnelAt(1);
		View gender = fragment(funnel, GenderFragment.class).getView();

		click(gender, R.id.rbFemale);
		((EditText) gender.findViewById(R.id.etAge)).setText("34");
		// Gender is chosen by radio button, age is typed, and name and e-mail come from the
		// signup.
		click(gender, R.id.btnContinue);

		fragment(funnel, TripLocationFragment.class);
		Map<String, String> profile = storedProfile();
		assertEquals("female", profile.get("gender"));
		assertEquals("34", profile.get("age"));
		assertEquals("Anna Lind", profile.get("username"));
		assertEquals("anna@example.com", profile.get("email"));
		assertEquals("female", prefs().getString("gender"));
		assertEquals("34", prefs().getString("age"));
		// Stage 2 is the address stage that follows.
		assertEquals(2, prefs().getInt("signup_funnel_stage"));
	}

	@Test
	public void noGenderIsRefused() throws Exception {
		SignupFunnelActivity funnel = funnelAt(1);

		// Continue without a gender only toasts: nothing reaches the profile, and the stage stays
		// at 1.
		click(fragment(funnel, GenderFragment.class).getView(), R.id.btnContinue);

		assertEquals(string(R.string.err_select_gender), latestToast());
		assertNull(storedProfile().get("gender"));
		assertEquals(1, prefs().getInt("signup_funnel_stage"));
	}

	@Test
	public void aMissingNameIsAskedFor() throws Exception {
		account = signUp("Anna Lind", "anna@example.com");
		// The name is emptied before startAt, so signedInOnDevice stores an empty user name and
		// the stage shows its username field.
		account.name = "";
		View gender = fragment(startAt(1), GenderFragment.class).getView();
		assertEquals(View.VISIBLE, gender.findViewById(R.id.tilUsername).getVisibility());

		click(gender, R.id.rbMale);
		click(gender, R.id.btnContinue);

		// Even with a gender chosen, an empty name blocks saving.
		assertEquals(string(R.string.err_empty_username), error(gender, R.id.tilUsername));
		assertNull(storedProfile().get("gender"));
		assertEquals(1, prefs().getInt("signup_funnel_stage"));
	}

	// ---- J13 ----

	/** Taps an address field and picks a place on the autocomplete screen it opens. */
	private static void pickPlace(SignupFunnelActivity funnel, int field, String address, double lat, double lng) {
		click(fragment(funnel, TripLocationFragment.class).getView(), field);
		// Tapping the field starts the place-autocomplete screen for a result; the test answers
		// that request itself.
		ShadowActivity.IntentForResult request = shadowOf(funnel).getNextStartedActivityForResult();
		assertEquals(PlaceAutocomplete.ACTION_AUTOCOMPLETE, request.intent.getAction());
		// The name is the address up to its first comma, for example "Hauptstraße 5" from
		// "Hauptstraße 5, 10827 Berlin".
		Intent picked = new Intent().putExtra("name", address.split(",")[0]).putExtra("address", address)
				.putExtra("lat", lat).putExtra("lng", lng);
		shadowOf(funnel).receiveResult(request.intent, Activity.RESULT_OK, picked);
		// Idle lets the fragment handle the result, including the geocoder check.
		idle();
	}

	@Test
	public void homeAndWorkAreSavedAndTheCarQuestionFollows() throws Exception {
		SignupFunnelActivity funnel = funnelAt(2);

		pickPlace(funnel, R.id.etHomeAddress, "Hauptstraße 5, 10827 Berlin", 52.4917, 13.3768);
		pickPlace(funnel, R.id.etWorkAddress, "Karl-Marx-Allee 90, 10243 Berlin", 52.5200, 13.4050);
		click(fragment(funnel, TripLocationFragment.class).getView(), R.id.btnContinue);

		fragment(funnel, HasVehicleFragment.class);
		JsonObject setup = storedTripSetup();
		assertEquals("Hauptstraße 5, 10827 Berlin", setup.get("homeAddress").getAsString());
		assertEquals("Karl-Marx-Allee 90, 10243 Berlin", setup.get("workAddress").getAsString());
		assertEquals(52.4917, setup.getAsJsonObject("homeLocation").get("latitude").getAsDouble(), 1e-9);
		assertEquals(13.4050, setup.getAsJsonObject("workLocation").get("longitude").getAsDouble(), 1e-9);
		// The preference copy must equal the backend's trip setup, and stage 3 follows.
		assertEquals(setup, new JsonParser().parse(prefs().getString("pref_trip_setting_response")));
		assertEquals(3, prefs().getInt("signup_funnel_stage"));
	}

	@Test
	public void addressesAnsweredWhileTheAppIsAwayAreSentAgain() throws Exception {
		SignupFunnelActivity funnel = funnelAt(2);
		pickPlace(funnel, R.id.etHomeAddress, "Hauptstraße 5, 10827 Berlin", 52.4917, 13.3768);
		pickPlace(funnel, R.id.etWorkAddress, "Karl-Marx-Allee 90, 10243 Berlin", 52.5200, 13.4050);
		View locations = fragment(funnel, TripLocationFragment.class).getView();

		// performClick without idling keeps the request in flight while the activity pauses and
		// stops; the answer arrives while it is away, and a second Continue must still go through.
		locations.findViewById(R.id.btnContinue).performClick();
		leave(funnel);
		waitFor("the answer", () -> locations.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		comeBack(funnel);
		click(locations, R.id.btnContinue);

		fragment(funnel, HasVehicleFragment.class);
		assertEquals(3, prefs().getInt("signup_funnel_stage"));
	}

	@Test
	public void aMissingAddressIsNamed() throws Exception {
		SignupFunnelActivity funnel = funnelAt(2);
		View locations = fragment(funnel, TripLocationFragment.class).getView();

		click(locations, R.id.btnContinue);
		// With neither address set, the toast names both; with only home set, it names work.
		assertEquals(string(R.string.err_location_both), latestToast());

		pickPlace(funnel, R.id.etHomeAddress, "Hauptstraße 5, 10827 Berlin", 52.4917, 13.3768);
		click(locations, R.id.btnContinue);
		assertEquals(string(R.string.err_location_work), latestToast());

		// The backend still answers JSON null, so no partial trip setup was stored.
		assertTrue(tripSetup(account).isJsonNull());
	}

	@Test
	public void placesWithoutStreetOrOutsideTheServiceAreaAreRefused() throws Exception {
		SignupFunnelActivity funnel = funnelAt(2);
		TripLocationFragment locations = fragment(funnel, TripLocationFragment.class);

		// A French answer lies outside the service area.
		FedGeocoder.finds("FR", "Rue de Rivoli");
		pickPlace(funnel, R.id.etHomeAddress, "Rue de Rivoli 1, Paris", 48.8606, 2.3376);
		assertEquals(string(R.string.err_location_out_of_bound), latestToast());

		// A German answer with no street is refused as an invalid street.
		FedGeocoder.finds("DE", null);
		pickPlace(funnel, R.id.etHomeAddress, "Tiergarten, Berlin", 52.5145, 13.3501);
		assertEquals(string(R.string.err_location_invalid_street), latestToast());

		// An empty geocoder answer is refused as an invalid place.
		FedGeocoder.answer = new ArrayList<>();
		pickPlace(funnel, R.id.etHomeAddress, "Ostsee", 54.5, 13.8);
		assertEquals(string(R.string.err_location_invalid), latestToast());

		// After all three refusals the home field is still empty.
		assertEquals("", locations.etHomeAddress.getText().toString());
	}

	// ---- J14 ----

	@Test
	public void withoutACarTheFunnelEndsAtHome() throws Exception {
		SignupFunnelActivity funnel = funnelAt(3);
		View hasVehicle = fragment(funnel, HasVehicleFragment.class).getView();

		click(hasVehicle, R.id.rbNo);
		click(hasVehicle, R.id.btnContinue);

		// Answering no ends the funnel: home opens, the funnel activity finishes, the stage
		// becomes -1 and the matcher runs once.
		opens(funnel, HomeActivity.class);
		assertEquals(-1, prefs().getInt("signup_funnel_stage"));
		assertEquals(1, backend.calls("invoke-matcher"));
	}

	@Test
	public void withACarTheCarSetupFollows() throws Exception {
		SignupFunnelActivity funnel = funnelAt(3);
		View hasVehicle = fragment(funnel, HasVehicleFragment.class).getView();

		// Continue with no option chosen only toasts.
		click(hasVehicle, R.id.btnContinue);
		assertEquals(string(R.string.err_select_an_option), latestToast());

		click(hasVehicle, R.id.rbYes);
		click(hasVehicle, R.id.btnContinue);

		fragment(funnel, CarSetupFragment.class);
		// Stage 5 is car setup; the matcher call is polled for until the backend has counted
		// exactly one.
		assertEquals(5, prefs().getInt("signup_funnel_stage"));
		waitFor("invoke-matcher", () -> backend.calls("invoke-matcher") == 1);
	}

	// ---- J45 ----

	@Test
	public void theDefaultConfigurationIsFetchedInTheFunnel() throws Exception {
		// Reaching the address stage is enough for the configuration to be fetched.
		fragment(funnelAt(2), TripLocationFragment.class);

		assertConfigurationStored();
	}

	@Test
	public void theDefaultConfigurationIsFetchedToAddACar() throws Exception {
		account = signUp("Anna Lind", "anna@example.com");
		// The user has a trip setup but no car, and opens home signed in with the funnel finished.
		commute(account, 52.4917, 13.3768, 52.52, 13.405);
		HomeActivity home = openHome(account);
		NavigationView drawer = (NavigationView) home.findViewById(R.id.nav_view);

		// the drawer answers once the week has loaded
		waitFor("settings", () -> home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_settings)));

		SettingFragment settings = fragment(home, SettingFragment.class);
		// The add-car tab is looked for among the settings screen's child fragments until one
		// appears.
		waitFor("add car tab", () -> {
			for (Fragment tab : settings.getChildFragmentManager().getFragments())
				if (tab instanceof AddCarFragment)
					return true;
			return false;
		});
		assertConfigurationStored();
	}

	private void assertConfigurationStored() throws Exception {
		// Waits for the flag marking the fetch as done, then asks the backend for the DE MOBILE
		// configuration to compare against.
		waitFor("configuration", () -> prefs().getBoolean(Constants.PREF_FETCH_DEFAULT_CONFIG_DATA));
		JsonObject config = call("config-parameter", "{'country':'DE','environment':'MOBILE'}").getAsJsonObject();
		// Each pair maps a preference key to its configuration key; values are compared as
		// strings, with the preference key as the failure message.
		String[][] keys = {{"config_work_arrival", "SIGNUP_DEFAULT_WORK_ARRIVAL_TIME"},
				{"config_work_departure", "SIGNUP_DEFAULT_WORK_DEPARTURE_TIME"},
				{"config_passangers", "SIGNUP_DEFAULT_SELECTED_PASSENGERS"},
				{"config_detour", "SIGNUP_DEFAULT_DRIVER_DETOUR"},
				{"config_trip_changes_locked", "TRIP_CHANGES_LOCKED_HOURS"},
				{"config_trip_insurance_hour", "TRIP_INSURANCE_WITHIN_HOURS"},
				{"config_etd_motion_listening", "START_MOTION_LISTENING_BEFORE_ETD"}};
		for (String[] key : keys)
			assertEquals(key[0], config.get(key[1]).getAsString(), prefs().getString(key[0]));
	}
}
