/*
 * Runs the main screen, where a drawer menu swaps fragments in home_container above a HomeFragment
 * that is added only when there is no saved state. onNavigationItemSelected, onBackPressed, the
 * header click listener and openSettingView all update selectedNavId and the checked drawer item
 * together. Drawer choices and the header click first pop one entry when the back stack holds more
 * than one, so one screen sits on top of HomeFragment, and going back refreshes HomeFragment.
 * While mFetchingData is true, drawer choices and the voucher dialog are ignored. Lifecycle hooks
 * connect the Google API client, register crash reporting, and pass activity results on to
 * ActivityResultBus.
 */
package com.bellelin.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.appsee.Appsee;
import com.bellelin.R;
import com.bellelin.aws.AwsS3LoadImageCallback;
import com.bellelin.aws.AwsS3Manager;
import com.bellelin.aws.AwsSNSManager;
import com.bellelin.fragments.HomeFragment;
import com.bellelin.fragments.MyProfileFragment;
import com.bellelin.fragments.SettingFragment;
import com.bellelin.fragments.TransactionHistoryFragment;
import com.bellelin.interfaces.OnHomeActivityInteraction;
import com.bellelin.interfaces.OnVoucherCodeInteraction;
import com.bellelin.utils.ActivityResultBus;
import com.bellelin.utils.ActivityResultEvent;
import com.bellelin.utils.BookingManager;
import com.bellelin.utils.Config;
import com.bellelin.utils.Constants;
import com.bellelin.utils.WRHelper;
import com.bellelin.utils.WRSharedPrefs;
import com.freshdesk.mobihelp.Mobihelp;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.squareup.picasso.Picasso;

import java.util.List;

import net.hockeyapp.android.CrashManager;

import org.json.JSONObject;

/**
 * Main screen: a navigation drawer over a fragment container whose bottom back-stack entry is
 * HomeFragment. selectedNavId must match the checked drawer item.
 */
public class HomeActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.OnConnectionFailedListener, OnHomeActivityInteraction {

    public static final String BUNDLEKEY_TRIP_DESC_ID = "tripdescid";
    public static final String BUNDLEKEY_MONDAY_DATE = "monday_date";

    @Bind(R.id.drawer_layout) protected DrawerLayout drawer;
    @Bind(R.id.nav_view) protected NavigationView navigationView;
    @Bind(R.id.toolbar) protected Toolbar toolbar;
    @Bind(R.id.coordinateLayout) protected View coordinateLayout;
    @Bind(R.id.progressBar) protected ProgressBar progressBar;

    protected ActionBarDrawerToggle mDrawerToggle;
    private Resources mRes;

    /**
     * Id of the drawer entry whose screen is showing; it starts as home to match the item checked
     * in init.
     */
    private int selectedNavId = R.id.nav_home;
    /**
     * Guard flag, written only through setProgressBar; while true, onNavigationItemSelected
     * returns false and showVoucherAlert does nothing.
     */
    boolean mFetchingData = false;

    /**
     * Used by the drawer header name and avatar. onBackPressed runs first: with the drawer open it
     * only closes it; with the drawer closed it pops the stack and resets selectedNavId to home,
     * so the profile check below then passes.
     */
    private View.OnClickListener mOpenProfileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();

            if (navigationView != null && selectedNavId != R.id.nav_profile) {
                navigationView.getMenu().findItem(R.id.nav_profile).setChecked(true);
                selectedNavId = R.id.nav_profile;

                // Keeps the stack at HomeFragment plus one screen: with [Home, Settings] (count 2)
                // the pop leaves [Home], and the add below gives [Home, Profile].
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getSupportFragmentManager().popBackStack();
                }

                addFragment(getFragmentContainerId(), MyProfileFragment.newInstance(), true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);

        // The Appsee session is started only in the production environment.
        if (Config.environment == Config.ENV.PROD) {
            Appsee.start("YOUR_APPSEE_API_KEY");
        }

        init(savedInstanceState);
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.home_container;
    }

    /**
     * mRes must be set here before any voucher callback reads it. The two prefs writes mark the
     * splash screen as skippable and set the stored refresh-token time to zero on every launch of
     * this screen.
     */
    private void init(Bundle savedInstanceState) {

        mRes = getResources();

        AwsSNSManager.getSNSClient(this);
        WRSharedPrefs sPrefs = WRSharedPrefs.getInstance(this);
        sPrefs.putBoolean("pref_skip_splash", true);
        sPrefs.putLong("pref_refresh_token_time", 0);

        drawer.setFocusableInTouchMode(false);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);

        setupToolbar(getResources().getString(R.string.app_title), toolbar, coordinateLayout);
        setDrawer(toolbar);

        // On recreation the fragment manager restores HomeFragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            addFragment(getFragmentContainerId(), HomeFragment.newInstance(), true);
        }
    }

    /**
     * mGoogleApiClient is inherited from BaseActivity; it is connected on every start and
     * disconnected in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop(){
        super.onStop();
        // Disconnect only when a connection exists, since connect in onStart may still be pending
        // or may have failed.
        if(mGoogleApiClient.isConnected()){
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Back first closes the drawer. Otherwise, with a screen above HomeFragment, it pops that
     * screen and refreshes the home list; when only HomeFragment remains, the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(Gravity.LEFT)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getSupportFragmentManager().popBackStack();

                // popBackStack runs asynchronously, so this list can still hold the fragment being
                // popped; only the first HomeFragment found is refreshed.
                List<Fragment> list = getSupportFragmentManager().getFragments();
                if (list != null) {
                    for (Fragment item : list) {
                        if (item != null && item instanceof HomeFragment) {
                            HomeFragment frag = (HomeFragment) item;

                            frag.refresh();
                            break;
                        }
                    }
                }

                // The header name and picture are reloaded only when leaving the profile screen,
                // where they may have changed.
                if (selectedNavId == R.id.nav_profile) {
                    updateSideMenuData();
                }

                navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
                selectedNavId = R.id.nav_home;
            } else {
                finish();
            }
        }
    }

    /**
     * Views are unbound after super.onDestroy, then AwsSNSManager.saveChannelMap is called with
     * this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        AwsSNSManager.saveChannelMap(this);
    }

    /**
     * Fills the drawer header from prefs. An S3 image named by "imageName" takes priority, then
     * the "pref_user_pic" URL loaded with Picasso and a placeholder. When both are empty the
     * avatar is left as it is.
     */
    @Override
    public void updateSideMenuData() {
        WRSharedPrefs sPrefs = WRSharedPrefs.getInstance(this);
        TextView tvName = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tvTitle);
        ImageView imgAvatar = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.ivProfilePic);
        String name = sPrefs.getString("pref_user_name");
        String imgUrl = sPrefs.getString("pref_user_pic");

        if (!sPrefs.getString("imageName").equals("")) {
            AwsS3Manager.loadImageFromAwsS3(this, sPrefs.getString("imageName"), imgAvatar, new AwsS3LoadImageCallback() {
                @Override
                public void onAwsImageLoadResponse(Bitmap bm, ImageView iv) {
                    if (this != null && bm != null && iv != null)
                        iv.setImageBitmap(bm);

                }
            });
        } else {
            if (!imgUrl.equals("")) {
                Picasso.with(this)
                        .load(imgUrl)
                        .placeholder(R.drawable.male_avatar)
                        .into(imgAvatar);
            }
        }


        // Tapping either the name or the avatar opens the profile through
        // mOpenProfileClickListener.
        imgAvatar.setOnClickListener(mOpenProfileClickListener);
        tvName.setOnClickListener(mOpenProfileClickListener);
        tvName.setText(name);
    }

    /**
     * Ties the toolbar's home button to the drawer; syncState sets the icon to match the drawer's
     * current open or closed state.
     */
    private void setDrawer(Toolbar toolbar) {
        mDrawerToggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's home button is handed to the drawer toggle, which opens or closes the
            // drawer, and the event is always reported as handled.
            case android.R.id.home: {
                mDrawerToggle.onOptionsItemSelected(item);
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returning false leaves the tapped item unchecked while a fetch is running. Choosing home is
     * always processed, even when already selected, so it can refresh the list; choosing the
     * current non-home entry only closes the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (mFetchingData) {
            return false;
        }

        int id = item.getItemId();

        if (id != selectedNavId || id == R.id.nav_home) {

            // Voucher and help open a dialog or support screen over the current fragment, so only
            // the other entries pop the screen above HomeFragment before adding theirs.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1 && id != R.id.nav_voucher && id != R.id.nav_help) {
                getSupportFragmentManager().popBackStack();
            }

            switch (id) {
                case R.id.nav_home: {
                    List<Fragment> list = getSupportFragmentManager().getFragments();
                    if (list != null) {
                        for (Fragment itemFragment : list) {
                            if (itemFragment != null && itemFragment instanceof HomeFragment) {
                                HomeFragment frag = (HomeFragment) itemFragment;

                                frag.refresh();
                                break;
                            }
                        }
                    }

                    selectedNavId = id;
                }
                break;

                case R.id.nav_profile: {
                    selectedNavId = id;
                    addFragment(getFragmentContainerId(), MyProfileFragment.newInstance(), true);
                }
                break;

                case R.id.nav_settings: {
                    selectedNavId = id;
                    addFragment(getFragmentContainerId(), SettingFragment.newInstance(), true);
                }
                break;

                case R.id.nav_history: {
                    selectedNavId = id;
                    addFragment(getFragmentContainerId(), TransactionHistoryFragment.newInstance(), true);
                }
                break;

                // The voucher and help entries leave selectedNavId unchanged.
                case R.id.nav_voucher: {
                    showVoucherAlert(HomeActivity.this);
                }
                break;

                case R.id.nav_help: {
                    Mobihelp.showSupport(HomeActivity.this);
                }
                break;


                default:
            }
        }

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Does nothing while mFetchingData is set. Success and error each show an alert using the
     * context passed in, and cancel clears the progress bar and the fetch flag.
     */
    private void showVoucherAlert(final Context context) {
        if (!mFetchingData) {
            BookingManager.enterVoucherAlert(this, false, new OnVoucherCodeInteraction() {
                @Override
                public void onSuccess(JSONObject jsonResponse) {
                    WRHelper.errorMsgAlertDialog(context, mRes.getString(R.string.title_success), mRes.getString(R.string.msg_enter_voucher_claim_success));
                }

                @Override
                public void onError(String errorMsg) {
                    WRHelper.errorMsgAlertDialog(context, mRes.getString(R.string.title_error), errorMsg);
                }

                @Override
                public void onCancel() {
                    setProgressBar(false);
                }
            }, mRes.getString(R.string.btn_cancel), mRes.getString(R.string.btn_enter));
        }
    }

    /**
     * Registers with HockeyApp's CrashManager on every resume, not only on create.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkForCrashes();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void checkForCrashes() {
        CrashManager.register(this);
    }

    /**
     * Hands each result to ActivityResultBus as an ActivityResultEvent so that fragments in this
     * activity can receive it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultBus.getInstance().postQueue(
                new ActivityResultEvent(requestCode, resultCode, data));
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("loginfrag", "onConnectionFailed:" + connectionResult);
    }

    /**
     * Sets the fetch guard and shows or hides the progress bar; the null check covers calls after
     * unbind, which clears the view but still updates the flag.
     */
    private void setProgressBar(boolean val) {
        mFetchingData = val;
        if (progressBar != null) {
            if (val) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * All four request codes apply the same rule: one denied result out of any count marks the
     * request as failed. An empty grantResults array leaves allRequestResult true, so no dialog
     * opens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case Constants.PERMISSIONS_REQUEST_LOCATION: {
                boolean allRequestResult = true;
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            allRequestResult = false;
                        }
                    }
                }

                // The settings dialog opens only when a permission was denied and
                // WRHelper.shouldShowRequestPermissionRationale is false.
                if (!allRequestResult && !WRHelper.shouldShowRequestPermissionRationale) {
                    WRHelper.openSettingsPermissionDialog(this);
                }
            }
            break;

            case Constants.PERMISSIONS_REQUEST_STORAGE: {
                boolean allRequestResult = true;
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            allRequestResult = false;
                        }
                    }
                }

                if (!allRequestResult && !WRHelper.shouldShowRequestPermissionRationale) {
                    WRHelper.openSettingsPermissionDialog(this);
                }
            }
            break;

            case Constants.PERMISSIONS_REQUEST_CAMERA: {
                boolean allRequestResult = true;
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            allRequestResult = false;
                        }
                    }
                }

                if (!allRequestResult && !WRHelper.shouldShowRequestPermissionRationale) {
                    WRHelper.openSettingsPermissionDialog(this);
                }
            }
            break;

            case Constants.PERMISSIONS_REQUEST_CAMERA_AND_STORAGE: {
                boolean allRequestResult = true;
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            allRequestResult = false;
                        }
                    }
                }

                if (!allRequestResult && !WRHelper.shouldShowRequestPermissionRationale) {
                    WRHelper.openSettingsPermissionDialog(this);
                }
            }
            break;
        }
    }

    /**
     * Updates the checked item only when it changes. Unlike the drawer path, SettingFragment is
     * added without popping first, so the back stack can grow past two entries.
     */
    @Override
    public void openSettingView() {
        if (navigationView != null && selectedNavId != R.id.nav_settings) {
            selectedNavId = R.id.nav_settings;
            navigationView.getMenu().findItem(R.id.nav_settings).setChecked(true);
        }

        addFragment(getFragmentContainerId(), SettingFragment.newInstance(), true);
    }
}
