/*
 * Shows one trip's match screen. It reads a HomeItem from the launching intent and hands its trip
 * descriptions, date and direction to a MatchFragment. The toolbar's title shows the formatted
 * date and "to home" or "to work" by direction, and both back and the toolbar's home button close
 * the activity.
 */
package com.bellelin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.appsee.Appsee;
import com.bellelin.R;
import com.bellelin.fragments.MatchFragment;
import com.bellelin.models.HomeItem;
import com.bellelin.utils.ActivityResultBus;
import com.bellelin.utils.ActivityResultEvent;
import com.bellelin.utils.Config;
import com.bellelin.utils.WRHelper;

public class MatchActivity extends BaseActivity {

    /**
     * Intent extra key under which the launching screen stores the HomeItem as a Serializable.
     */
    public static final String BUNDLEKEY_HOME_ITEM = "bundlekey_home_item";

    @Bind(R.id.toolbar) protected Toolbar toolbar;
    @Bind(R.id.coordinateLayout) protected View coordinateLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_match);
        ButterKnife.bind(this);

        if (Config.environment == Config.ENV.PROD) {
            Appsee.start("YOUR_APPSEE_API_KEY");
        }

        init(savedInstanceState);
    }

    /**
     * With no extras, only the app-title toolbar is set up and no fragment is added.
     */
    private void init(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String toolbarTitle = getResources().getString(R.string.app_title);
        if (bundle != null) {
            HomeItem homeItem = (HomeItem) bundle.getSerializable(BUNDLEKEY_HOME_ITEM);
            String direction = homeItem.getDirection();

            // The fragment is added only on first creation, because the fragment manager restores
            // it after recreation.
            if (savedInstanceState == null) {
                addFragment(getFragmentContainerId(), MatchFragment.newInstance(homeItem.getTripSchedule().getTripDescriptions(), homeItem.getDate(), direction), true);
            }
            // The toolbar is set up with the app title before setupToolbarTitle replaces it with
            // the date and direction text.
            setupToolbar(toolbarTitle, toolbar, coordinateLayout);
            String date = WRHelper.formatDate(homeItem.getDate(), "EEE, MMM d, yyyy");
            toolbarTitle = getResources().getString(R.string.tab_to_work);
            // Only the exact value "HOME" picks the "to home" title; any other direction keeps "to
            // work".
            if (direction.equals("HOME")) {
                toolbarTitle = getResources().getString(R.string.tab_to_home);
            }
            setupToolbarTitle(date, toolbarTitle);
        }
        else {
            setupToolbar(toolbarTitle, toolbar, coordinateLayout);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        ActivityResultBus.getInstance().postQueue(
                new ActivityResultEvent(requestCode, resultCode, intent));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.match_container;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * finish runs after super, so the activity closes even when super only popped a fragment from
     * the back stack.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home button finishes the activity directly, with the same effect as
            // back.
            case android.R.id.home: {
                finish();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
