/*
 * Shows the chat for one trip, choosing a driver or passenger chat fragment for chat_container.
 * init reads a HomeItem from the extras, initialises Cognito sync, then compares the driver id of
 * the trip's first description with the current identity id to pick the fragment. The toolbar gets
 * the trip date as its title and the trip direction as its subtitle. The static
 * WRHelper.IS_CHAT_VIEW_IN_FOREGROUND flag is set true in onResume and false in onPause, so code
 * elsewhere can tell whether the chat is visible.
 */
package com.bellelin.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.appsee.Appsee;
import com.bellelin.R;
import com.bellelin.aws.CognitoSyncClientManager;
import com.bellelin.fragments.DriverChatFragment;
import com.bellelin.fragments.PassengerChatFragment;
import com.bellelin.models.HomeItem;
import com.bellelin.utils.Config;
import com.bellelin.utils.WRHelper;

public class ChatActivity extends BaseActivity {

    public final static String BUNDLEKEY_HOME_ITEM = "bundlekey_home_item";


    @Bind(R.id.toolbar)
    protected Toolbar toolbar;

    @Bind(R.id.coordinateLayout)
    protected View coordinateLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Fields are bound before init, which hands them to setupToolbar.
        ButterKnife.bind(this);
        if (Config.environment == Config.ENV.PROD)
            Appsee.start("YOUR_APPSEE_API_KEY");

        init(savedInstanceState);
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.chat_container;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    /**
     * Initialize ChatActivity.
     *
     * @param savedInstanceState state to restore, or null on a fresh start
     */
    private void init(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        String title = getResources().getString(R.string.app_title);

        if (extras != null) {
            HomeItem homeItem = (HomeItem) extras.getSerializable(BUNDLEKEY_HOME_ITEM);
            // Cognito sync is initialised before the identity id is read on the next line.
            CognitoSyncClientManager.init(this);
            String identityId = WRHelper.getIdentityId(this);
            // The chat fragment is added only on a fresh start, but the toolbar below is set up on
            // every creation because the views are new each time.
            if (savedInstanceState == null) {
                // the driver of the trip gets the driver chat, everyone else the passenger chat
                String driverId = homeItem.getTripSchedule().getTripDescriptions().get(0).getDriverId();
                // Only the first trip description's driver is compared; a match adds
                // DriverChatFragment, and any other identity gets PassengerChatFragment.
                if (driverId.equals(identityId)){
                    addFragment(getFragmentContainerId(),
                            DriverChatFragment.newInstance(homeItem.getTripSchedule()),true);
                }else{
                    addFragment(getFragmentContainerId(),
                            PassengerChatFragment.newInstance(homeItem.getTripSchedule()),true);
                }
            }
            setupToolbar(title, toolbar, coordinateLayout);
            // The title shows the trip date as abbreviated weekday, abbreviated month, day and
            // four-digit year.
            String dateTitle = WRHelper.formatDate(homeItem.getDate(), "EEE, MMM d, yyyy");
            // The subtitle defaults to the to-work text, and only a direction exactly equal to
            // "HOME" switches it to the to-home text.
            String subTitle = getResources().getString(R.string.tab_to_work);
            if (homeItem.getDirection().equals("HOME"))
                subTitle = getResources().getString(R.string.tab_to_home);
            setupToolbarTitle(dateTitle, subTitle);
        } else {
            // Without extras, only the app title is shown and no chat fragment is added.
            setupToolbar(title, toolbar, coordinateLayout);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
            default:

                return super.onOptionsItemSelected(item);


        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        WRHelper.IS_CHAT_VIEW_IN_FOREGROUND = true;
    }

    @Override
    public void onBackPressed() {
        // finish runs after the default back handling, so the activity closes even when back has
        // only popped a fragment from the back stack.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause, so the flag is true only between onResume and onPause.
        WRHelper.IS_CHAT_VIEW_IN_FOREGROUND = false;
    }
}
