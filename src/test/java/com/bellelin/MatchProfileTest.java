/*
 * Tests that start from the home feed and open a day's matches, another user's profile and the
 * user's own profile. matches opens the MatchActivity of a feed row, and matchList reads its list.
 * Profiles open either by following the activity that a click starts or by an explicit
 * ProfileActivity intent carrying a User. waitFor polls until text or a picture that is filled in
 * after the screen opens has arrived.
 */
package com.bellelin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bellelin.activities.MatchActivity;
import com.bellelin.activities.ProfileActivity;
import com.bellelin.fragments.BaseProfileFragment;
import com.bellelin.fragments.BookingProfileFragment;
import com.bellelin.fragments.MyProfileFragment;
import com.bellelin.models.User;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

/**
 * From the home feed: J21 the matches of a day, J22 another user's profile, J23 my own profile,
 * and the order of the matches.
 */
public class MatchProfileTest extends FeedHarness {

	@Test
	public void aRidingRowListsItsMatchesAndAMatchOpensTheDriversBookingProfile() throws Exception {
		openHome(driverAndRider()[1]);

		// Tomorrow's to-work row, two rows after today's first.
		MatchActivity matches = matches(firstRow(TODAY) + 2);
		RecyclerView list = matchList(matches);
		// The only match is the driver that driverAndRider set up.
		assertEquals(1, list.getAdapter().getItemCount());
		View match = list.getChildAt(0);
		assertEquals("Dora", text(match, R.id.name));
		match.performClick();
		idle();

		// follow returns the activity that the match click started.
		ProfileActivity profile = (ProfileActivity) follow(matches);
		View page = fragment(profile, BookingProfileFragment.class).getView();
		waitFor("the driver's profile", () -> "Dora Driver".equals(text(page, R.id.tvUsername)));
	}

	@Test
	public void matchesAreOrderedByMyTimeThenByPrice() throws Exception {
		Account[] driverAndRider = driverAndRider();
		// Erik arrives at 08:00 at 0.5 per km. Finn arrives at 08:12 at 0.1 per km, the cheapest.
		driver("Erik Expensive", "erik@example.com", 0.5, "08:00");
		driver("Finn Late", "finn@example.com", 0.1, "08:12");
		openHome(driverAndRider[1]);

		RecyclerView list = matchList(matches(firstRow(TODAY) + 2));

		// Finn is expected last although he is cheapest, so time ranks before price; Erik is
		// expected after Dora.
		assertEquals(3, list.getAdapter().getItemCount());
		String[] names = {"Dora", "Erik", "Finn"};
		for (int i = 0; i < 3; i++)
			assertEquals(names[i], text(list.getChildAt(i), R.id.name));
	}

	@Test
	public void anotherUsersProfileShowsTheUserTheCarAndThePictureFromS3() throws Exception {
		Account[] driverAndRider = driverAndRider();
		Account driver = driverAndRider[0];
		profile(driver, "imageName", "dora.png");
		// The picture is written as a real 6x4 PNG under the object name the profile's imageName
		// points at.
		File picture = s3Object("bellelin-prod", "dora.png");
		// Parent folders are created first so the output stream can open the file.
		picture.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The rider is the signed-in user, so the page opened is another user's profile.
		signedInOnDevice(driverAndRider[1], -1);
		// the User from a users map, as the chat, itinerary, history and ride-request screens pass it
		User user = user(driver);

		ProfileActivity profile = launch(ProfileActivity.class,
				new Intent(app, ProfileActivity.class).putExtra(ProfileActivity.BUNDLEKEY_USER, user));

		View page = fragment(profile, BaseProfileFragment.class).getView();
		assertEquals("Dora Driver", text(page, R.id.tvUsername));
		assertEquals("Blue Volkswagen Golf, 2015", text(page, R.id.tvMake));
		assertEquals("B-DD 123", text(page, R.id.tvLicensePlate));
		ImageView photo = (ImageView) page.findViewById(R.id.profilePic);
		waitFor("the picture", () -> photo.getDrawable() instanceof BitmapDrawable);
		// A width of 6 shows the bitmap came from the written file, not from a placeholder.
		assertEquals(6, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void myProfileOpensFromTheDrawerHeaderAndTheHeaderFollowsOnReturn() throws Exception {
		Account rider = driverAndRider()[1];
		openHome(rider);
		// The phone is stored before the profile opens; the phone row is then expected visible.
		prefs().putString("phone", "+49 30 1234567");
		View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);

		click(header, R.id.tvTitle);
		View page = fragment(home, MyProfileFragment.class).getView();
		waitFor("my profile", () -> "Rick Rider".equals(text(page, R.id.tvUsername)));
		assertEquals("rick@example.com", text(page, R.id.tvMyEmail));
		assertEquals(View.VISIBLE, page.findViewById(R.id.rlPhone).getVisibility());

		// The name changes while the profile is open; after back, the drawer header must show the
		// new name.
		prefs().putString("pref_user_name", "Rick R.");
		home.onBackPressed();
		idle();
		assertEquals("Rick R.", text(header, R.id.tvTitle));
	}

	/** Another driver with the first driver's commute and car, this price per km and arrival at work. */
	private Account driver(String name, String email, double pricePerKm, String arrival) throws Exception {
		Account driver = signUp(name, email);
		profile(driver, "username", name, "gender", "male");
		commute(driver, 52.4917, 13.3768, 52.5200, 13.4050);
		workDays(driver, arrival, -1);
		// The price goes in as baseCostPerKilometer, which the match order uses after the time.
		call("carsetup", "{'operation':'PUT','identityId':'" + driver.identityId + "','payload':{'maxDetour':15,"
				+ "'maxPassenger':3,'ladiesOnly':false,'baseCostPerKilometer':" + pricePerKm + ",'carOwnership':{"
				+ "'make':'Skoda','model':'Octavia','year':2016,'color':'Red','licensePlate':'B-XX 1'}}}");
		return driver;
	}
}
