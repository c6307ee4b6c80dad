/*
 * Drives the settings tabs of the home screen under Robolectric and checks what the backend stores
 * afterwards. Each test takes one account of the driver-and-rider pair. Index 0 has a car and
 * index 1 has none, as the tab counts assert. It opens settings through the settings helper and
 * selects a page with tab. It then edits views and taps Save through the toolbar's action view.
 * Results are read back from the trip setup and car setup, from toasts and from backend call
 * counts. The geocoder shadow named in @Config is primed before each test.
 */
package com.bellelin;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.bellelin.activities.AddCarActivity;
import com.bellelin.fragments.AddCarFragment;
import com.bellelin.fragments.CarSetupFragment;
import com.bellelin.fragments.MyProfileFragment;
import com.bellelin.fragments.PriceFragment;
import com.bellelin.fragments.ScheduleDetailFragment;
import com.bellelin.fragments.ScheduleFragment;
import com.bellelin.fragments.SettingFragment;
import com.bellelin.fragments.TripSettingFragment;
import com.bellelin.utils.Constants;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J40–J44: the settings tabs of home (schedule and addresses, car, car photo, price, adding a car),
 * and their rules: Save only with unsaved edits, a Price tab only with a car.
 */
@Config(shadows = FedGeocoder.class)
public class SettingsTest extends FeedHarness {

	/** The device's geocoder: every position is on a street in Germany. */
	@Before
	public void germanStreets() {
		// Runs before each test, so the answer is in place before any screen that looks up a
		// position is opened.
		FedGeocoder.finds("DE", "Friedrichstraße");
	}

	/** Signs the account in, opens home from the launcher and settings from the drawer. */
	private SettingFragment settings(Account account) throws Exception {
		openHome(account);
		drawer(R.id.nav_settings);
		SettingFragment settings = fragment(home, SettingFragment.class);
		TabLayout tabs = (TabLayout) settings.getView().findViewById(R.id.tab_layout);
		// The tab count can still be zero when the fragment's view first exists, so callers wait
		// here before selecting a tab.
		waitFor("tabs", () -> tabs.getTabCount() > 0);
		return settings;
	}

	/** Taps the settings tab and returns its page. */
	private static <F extends Fragment> F tab(SettingFragment settings, int index, Class<F> type) {
		((TabLayout) settings.getView().findViewById(R.id.tab_layout)).getTabAt(index).select();
		// Lets the tab selection reach the pager before its child fragments are searched.
		idle();
		ViewPager pager = (ViewPager) settings.getView().findViewById(R.id.vpSetting);
		// A one-element array lets the lambda hand the found page out, because a lambda can only
		// capture effectively final locals.
		Fragment[] page = new Fragment[1];
		waitFor(type.getSimpleName(), () -> {
			// A page counts only when its view sits directly in this ViewPager and it is the
			// visible one, so neighbouring pages the pager keeps alive are skipped.
			for (Fragment f : settings.getChildFragmentManager().getFragments())
				if (f.getView() != null && f.getView().getParent() == pager && f.getUserVisibleHint())
					page[0] = f;
			return page[0] != null;
		});
		// cast throws ClassCastException if the visible page is of another type, so selecting a
		// wrong tab fails the test here.
		return type.cast(page[0]);
	}

	/** Taps the toolbar's Save. */
	private static void save(Activity activity) {
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
		// Save is a custom action view inside the menu item, so the click goes to its tvSave child
		// rather than to the menu item.
		toolbar.getMenu().findItem(R.id.action_save).getActionView().findViewById(R.id.tvSave).performClick();
		idle();
	}

	@Test
	public void addressAndScheduleEditsAreSavedWithFlexibleTimes() throws Exception {
		Account driver = driverAndRider()[0];
		// Tab 0 is the page with the addresses and the day-by-day schedule.
		TripSettingFragment schedule = tab(settings(driver), 0, TripSettingFragment.class);
		RecyclerView list = (RecyclerView) schedule.getView().findViewById(R.id.rcSchedule);

		// a new work place (row 0) from the places screen
		click(row(list, 0), R.id.etWorkAddress);
		// Tapping the work field starts a screen for a result; the answer fed back carries name,
		// address and coordinates, and the assertions below expect them stored unchanged.
		ShadowActivity.IntentForResult places = shadowOf(home).getNextStartedActivityForResult();
		shadowOf(home).receiveResult(places.intent, Activity.RESULT_OK, new Intent().putExtra("name", "Friedrichstraße 100")
				.putExtra("address", "Friedrichstraße 100, 10117 Berlin").putExtra("lat", 52.5200).putExtra("lng", 13.3880));
		// Monday (row 2): to work at 07:30; flexible times on (footer, row 9)
		click(row(list, 2), R.id.tvFromHome);
		// The click opens a time picker, and setting 7:30 and pressing OK fills Monday's to-work
		// time.
		TimePickerDialog picker = (TimePickerDialog) latestDialog();
		picker.updateTime(7, 30);
		picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		((SwitchCompat) row(list, 9).findViewById(R.id.switchFlexibleTimes)).setChecked(true);
		// Counts matcher calls before Save, so the wait below can require exactly one more.
		int matcherRuns = backend.calls("invoke-matcher");
		// Save opens a confirmation dialog, and the setup is sent only after its positive button
		// is pressed.
		save(schedule.getActivity());
		((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		waitFor("saved", () -> string(R.string.info_save_success).equals(latestToast()));
		waitFor("the matcher", () -> backend.calls("invoke-matcher") == matcherRuns + 1);
		JsonObject setup = tripSetup(driver).getAsJsonObject();
		assertEquals("Friedrichstraße 100, 10117 Berlin", setup.get("workAddress").getAsString());
		assertEquals(13.3880, setup.getAsJsonObject("workLocation").get("longitude").getAsDouble(), 1e-9);
		// The home address was not touched, so it must come back as the account already had it.
		assertEquals("Home street 1, Berlin", setup.get("homeAddress").getAsString());
		assertEquals("07:30", setup.getAsJsonArray("toWorkSchedule").get(0).getAsJsonObject().get("time").getAsString());
		// Entry 1 keeps 08:00, which shows that only the edited entry changed.
		assertEquals("08:00", setup.getAsJsonArray("toWorkSchedule").get(1).getAsJsonObject().get("time").getAsString());
		assertTrue(carSetup(driver).get("flexibleTimes").getAsBoolean());
		// No minutes were chosen in this test, yet 15 must be stored along with the switch.
		assertEquals(15, carSetup(driver).get("flexibilityInMinutes").getAsInt());
	}

	@Test
	public void flexibleTimesSwitchedOnShowTheStoredMinutes() throws Exception {
		Account driver = driverAndRider()[0];
		// Stores 30 minutes with the switch off, so turning the switch on in the UI must show the
		// stored value.
		call("carsetup", "{'operation':'PUT','identityId':'" + driver.identityId + "','payload':{'flexibleTimes':false,"
				+ "'flexibilityInMinutes':30}}");
		RecyclerView list = (RecyclerView) loaded(tab(settings(driver), 0, TripSettingFragment.class)).getView()
				.findViewById(R.id.rcSchedule);

		((SwitchCompat) row(list, 9).findViewById(R.id.switchFlexibleTimes)).setChecked(true);

		assertEquals("± 30 min", text(row(list, 9), R.id.tvDiffTime));
	}

	@Test
	public void theScheduleTabFetchesWhatTheDeviceLacksAndASaveAnsweredWhileAwayIsSentAgain() throws Exception {
		Account driver = driverAndRider()[0];
		openHome(driver);
		// a device that keeps no trip settings yet
		prefs().putString("pref_trip_setting_response", "");
		drawer(R.id.nav_settings);
		SettingFragment settings = fragment(home, SettingFragment.class);
		TabLayout tabs = (TabLayout) settings.getView().findViewById(R.id.tab_layout);
		waitFor("tabs", () -> tabs.getTabCount() > 0);
		TripSettingFragment schedule = loaded(tab(settings, 0, TripSettingFragment.class));
		RecyclerView list = (RecyclerView) schedule.getView().findViewById(R.id.rcSchedule);
		// Monday (row 2): to work at 07:30
		click(row(list, 2), R.id.tvFromHome);
		TimePickerDialog picker = (TimePickerDialog) latestDialog();
		picker.updateTime(7, 30);
		picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();

		save(home);
		((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Leaves home right after confirming, so the answer to this save arrives while the
		// activity is away.
		leave(home);
		loaded(schedule);
		comeBack(home);
		// Back on home, a second Save must still see the edit as unsaved and send it; the stored
		// 07:30 then proves it.
		save(home);
		((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		waitFor("saved", () -> string(R.string.info_save_success).equals(latestToast()));
		assertEquals("07:30", tripSetup(driver).getAsJsonObject().getAsJsonArray("toWorkSchedule").get(0)
				.getAsJsonObject().get("time").getAsString());
	}

	@Test
	public void saveDoesNothingWithoutEdits() throws Exception {
		Account driver = driverAndRider()[0];
		TripSettingFragment schedule = loaded(tab(settings(driver), 0, TripSettingFragment.class));
		// Remembers the dialog showing now; if the same one is still latest after Save, no
		// confirmation dialog appeared.
		Dialog before = latestDialog();
		int sent = backend.calls("tripsetup");

		save(schedule.getActivity());

		assertSame(before, latestDialog());
		// a save would show the progress bar until the backend answers
		loaded(schedule);
		// An unchanged tripsetup call count shows that nothing was sent.
		assertEquals(sent, backend.calls("tripsetup"));
	}

	@Test
	public void carDetailsAreShownAndSaved() throws Exception {
		Account driver = driverAndRider()[0];
		// Tab 1 is the car setup for a driver with a car, prefilled with the stored make and
		// model.
		CarSetupFragment car = loaded(tab(settings(driver), 1, CarSetupFragment.class));
		View form = car.getView();
		assertEquals("Volkswagen", ((EditText) form.findViewById(R.id.etCarMake)).getText().toString());
		assertEquals("Golf", ((EditText) form.findViewById(R.id.etCarModel)).getText().toString());

		((EditText) form.findViewById(R.id.etLicensePlate)).setText("B-DD 456");
		// one step more than the stored 15 minutes' detour
		SeekBar detour = (SeekBar) form.findViewById(R.id.seekBarDiversion);
		detour.setProgress(detour.getProgress() + 1);
		// The label follows the seek bar: the stored 15 plus one step reads 16 min, and 16 is what
		// is saved as maxDetour.
		assertEquals("16 min", text(form, R.id.tvMaxDetour));
		save(car.getActivity());

		waitFor("saved", () -> string(R.string.info_save_success).equals(latestToast()));
		JsonObject ownership = carSetup(driver).getAsJsonObject("carOwnership");
		assertEquals("B-DD 456", ownership.get("licensePlate").getAsString());
		assertEquals("Golf", ownership.get("model").getAsString());
		assertEquals(16, carSetup(driver).get("maxDetour").getAsInt());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes files as a device does
	public void aGalleryItemWithoutAFileIsRefused() throws Exception {
		Account driver = driverAndRider()[0];
		// The permissions are granted up front so that the photo chooser opens without a
		// permission prompt.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		CarSetupFragment car = loaded(tab(settings(driver), 1, CarSetupFragment.class));

		click(car.getView(), R.id.tvTap);
		((AlertDialog) latestDialog()).getListView().performItemClick(null, 1, 1);
		idle();
		ShadowActivity.IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
		// The gallery answers with an item made without a file, so the image cannot be loaded and
		// the refusal toast is expected.
		shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(galleryItem(null)));
		idle();

		assertEquals(string(R.string.err_couldnt_load_image), latestToast());
	}

	@Test
	public void aCarPhotoIsUploadedAndShownOnTheProfile() throws Exception {
		Account driver = driverAndRider()[0];
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		CarSetupFragment car = loaded(tab(settings(driver), 1, CarSetupFragment.class));

		click(car.getView(), R.id.tvTap);
		ListView choices = ((AlertDialog) latestDialog()).getListView();
		choices.performItemClick(null, 0, 0);
		idle();
		ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera result is a 40×30 bitmap in the data extra.
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, photo);

		// The upload key is car_ followed by the car ownership id and .jpg, and the same key must
		// appear both in storage and in carImage.
		String key = "car_" + carSetup(driver).getAsJsonObject("carOwnership").get("carOwnershipId").getAsString() + ".jpg";
		waitFor("uploaded", () -> string(R.string.info_car_pic_upload_success).equals(latestToast()));
		assertTrue(s3Object("bellelin-prod", key).isFile());
		assertEquals(key, carSetup(driver).getAsJsonObject("carOwnership").get("carImage").getAsString());

		drawer(R.id.nav_profile);
		ImageView picture = (ImageView) fragment(home, MyProfileFragment.class).getView().findViewById(R.id.ivCarPic);
		// The profile's car picture counts as shown once its scale type becomes CENTER_CROP.
		waitFor("car picture", () -> picture.getScaleType() == ImageView.ScaleType.CENTER_CROP);
	}

	@Test
	public void thePriceTabShowsAndSavesThePricePerKilometre() throws Exception {
		Account driver = driverAndRider()[0];
		PriceFragment price = tab(settings(driver), 2, PriceFragment.class);
		EditText field = (EditText) price.getView().findViewById(R.id.etPrice);
		// The page opens with the stored price per kilometre already filled in.
		assertEquals("0.20", field.getText().toString());

		field.setText("0.35");
		save(price.getActivity());

		waitFor("saved", () -> string(R.string.info_save_success).equals(latestToast()));
		assertEquals(0.35, carSetup(driver).get("baseCostPerKilometer").getAsDouble(), 1e-9);
	}

	@Test
	public void withoutACarThereIsNoPriceTabButAddCar() throws Exception {
		SettingFragment settings = settings(driverAndRider()[1]);

		// A rider without a car gets two tabs, and tab 1 must then be AddCarFragment, because the
		// cast in tab fails on any other type.
		assertEquals(2, ((TabLayout) settings.getView().findViewById(R.id.tab_layout)).getTabCount());
		tab(settings, 1, AddCarFragment.class);
	}

	@Test
	public void leavingTheDayByDayScheduleOfANewCarKeepsTheScheduleTabsRows() throws Exception {
		SettingFragment settings = settings(driverAndRider()[1]);
		RecyclerView list = (RecyclerView) loaded(tab(settings, 0, TripSettingFragment.class)).getView()
				.findViewById(R.id.rcSchedule);
		click(tab(settings, 1, AddCarFragment.class).getView(), R.id.btnAddCar);
		// The add-car activity is launched by hand from the intent that home started for a result.
		AddCarActivity addCar = launch(AddCarActivity.class, shadowOf(home).getNextStartedActivityForResult().intent);
		View form = fragment(addCar, CarSetupFragment.class).getView();
		pickFirst(form, R.id.etCarMake);
		pickFirst(form, R.id.etCarModel);
		click(form, R.id.btnContinue);
		click(fragment(addCar, ScheduleFragment.class).getView(), R.id.tvDetail);
		fragment(addCar, ScheduleDetailFragment.class);
		// Leaves the flow while the day-by-day schedule screen is showing.
		addCar.finish();

		// the addresses alone, as before
		assertEquals(1, list.getAdapter().getItemCount());
	}

	/** Taps the field until its single-choice dialog opens (the catalogue loads first) and picks the first entry. */
	private static void pickFirst(View form, int field) {
		// The click is repeated inside the wait, because taps made before the catalogue has loaded
		// open no dialog.
		waitFor("choices", () -> {
			click(form, field);
			return latestDialog() != null && latestDialog().isShowing();
		});
		ListView list = ((AlertDialog) latestDialog()).getListView();
		// A real row view is passed so that any listener reading the clicked view gets one.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idle();
	}

	@Test
	public void aCarIsAddedFromSettings() throws Exception {
		Account rider = driverAndRider()[1];
		SettingFragment settings = settings(rider);
		click(tab(settings, 1, AddCarFragment.class).getView(), R.id.btnAddCar);
		ShadowActivity.IntentForResult start = shadowOf(home).getNextStartedActivityForResult();
		// Home must start the add-car screen with REQUEST_CODE_ADD_CAR, because that code routes
		// the result back.
		assertEquals(Constants.REQUEST_CODE_ADD_CAR, start.requestCode);
		AddCarActivity addCar = launch(AddCarActivity.class, start.intent);

		// car setup: make and model from the catalogue
		View form = fragment(addCar, CarSetupFragment.class).getView();
		pickFirst(form, R.id.etCarMake);
		pickFirst(form, R.id.etCarModel);
		click(form, R.id.btnContinue);
		// schedule, then price
		click(fragment(addCar, ScheduleFragment.class).getView(), R.id.btnContinue);
		PriceFragment price = loaded(fragment(addCar, PriceFragment.class));
		((EditText) price.getView().findViewById(R.id.etPrice)).setText("0.25");
		click(price.getView(), R.id.btnContinue);

		waitFor("added", addCar::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(addCar).getResultCode());
		assertTrue(carSetup(rider).has("carOwnership"));
		assertEquals(0.25, carSetup(rider).get("baseCostPerKilometer").getAsDouble(), 1e-9);
		// Home reacts to the new car only when it receives the add-car result, which is delivered
		// here by hand.
		shadowOf(home).receiveResult(start.intent, Activity.RESULT_OK, null);
		TabLayout tabs = (TabLayout) settings.getView().findViewById(R.id.tab_layout);
		// With a car, the tab count goes back to three, because the price tab returns.
		waitFor("price tab", () -> tabs.getTabCount() == 3);
		// Tab 1 turns from adding a car into car setup, with the car photo frame visible.
		assertEquals(View.VISIBLE, tab(settings, 1, CarSetupFragment.class).getView().findViewById(R.id.flCarPic).getVisibility());
	}
}
