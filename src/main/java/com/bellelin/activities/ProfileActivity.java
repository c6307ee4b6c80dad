package com.bellelin.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.appsee.Appsee;
import com.bellelin.R;
import com.bellelin.fragments.BaseProfileFragment;
import com.bellelin.fragments.BookingProfileFragment;
import com.bellelin.models.User;
import com.bellelin.utils.Config;

import net.hockeyapp.android.CrashManager;

/**
 * Shows another user's profile, passed as a Serializable User under BUNDLEKEY_USER. From a driver
 * match (bundlekey_is_driver_match_profile true, with bundlekey_direction, bundlekey_date and
 * bundlekey_weekday) it is the booking profile of that driver; otherwise the plain profile.
 * The booking profile returns RESULT_OK with bundlekey_refresh after a booking.
 */
public class ProfileActivity extends BaseActivity {

    public static final String BUNDLEKEY_USER = "bundlekey_user";
    private static final String BUNDLEKEY_IS_DRIVER_MATCH_PROFILE = "bundlekey_is_driver_match_profile";
    private static final String BUNDLEKEY_DIRECTION = "bundlekey_direction";
    private static final String BUNDLEKEY_DATE = "bundlekey_date";
    private static final String BUNDLEKEY_WEEKDAY = "bundlekey_weekday";

    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        if (Config.environment == Config.ENV.PROD) {
            Appsee.start("YOUR_APPSEE_API_KEY");
        }

        init(savedInstanceState);
    }

    private void init(Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        View coordinateLayout = findViewById(R.id.coordinateLayout);

        boolean isDriverMatchProfile = false;
        String direction = null;
        long date = 0;
        int weekday = 0;

        // The user may be null when the caller's user map did not hold that id; the profile then
        // shows the fetch error.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            user = (User) extras.getSerializable(BUNDLEKEY_USER);
            isDriverMatchProfile = extras.getBoolean(BUNDLEKEY_IS_DRIVER_MATCH_PROFILE, false);
            direction = extras.getString(BUNDLEKEY_DIRECTION);
            date = extras.getLong(BUNDLEKEY_DATE);
            weekday = extras.getInt(BUNDLEKEY_WEEKDAY);
        }

        // The fragment replaces this title with the user's name once the profile is shown.
        String title = getResources().getString(R.string.app_title);
        if (user != null && user.getDisplayName() != null)
            title = user.getDisplayName();
        setupToolbar(title, toolbar, coordinateLayout);

        if (savedInstanceState == null) {
            if (isDriverMatchProfile && user != null && direction != null) {
                // The booking profile loads the driver's week itself (get-profile) from the id.
                addFragment(getFragmentContainerId(), BookingProfileFragment.newInstance(user.getUserId(),
                        user.getUsername(), direction, weekday, date), false);
            } else {
                BaseProfileFragment profileFragment = (BaseProfileFragment) BaseProfileFragment.newInstance();
                setProfileUser(profileFragment);
                addFragment(getFragmentContainerId(), profileFragment, false);
            }
        } else {
            // A restored plain profile has lost the user it was given; it is set again before the
            // fragment resumes and loads.
            Fragment fragment = getSupportFragmentManager().findFragmentById(getFragmentContainerId());
            if (fragment instanceof BaseProfileFragment && !(fragment instanceof BookingProfileFragment)) {
                setProfileUser((BaseProfileFragment) fragment);
            }
        }
    }

    /**
     * With a user object the profile is shown as it is; its id is also set so that a later fetch
     * asks for the same user.
     */
    private void setProfileUser(BaseProfileFragment profileFragment) {
        if (user != null) {
            profileFragment.setUser(user);
            profileFragment.setUserId(user.getUserId());
        }
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.profile_container;
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkForCrashes();
    }

    private void checkForCrashes() {
        CrashManager.register(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up button closes the profile.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
