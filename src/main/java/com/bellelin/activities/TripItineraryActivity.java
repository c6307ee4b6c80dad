package com.bellelin.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.appsee.Appsee;
import com.bellelin.R;
import com.bellelin.fragments.TripItineraryFragment;
import com.bellelin.models.TripDescription;
import com.bellelin.utils.Config;

/**
 * Shows the itinerary of one TripDescription passed in the extras.
 */
public class TripItineraryActivity extends BaseActivity {

    /**
     * Field to store TripDescription object bundle key
     */
    public static final String BUNDLE_KEY_TRIP_DESC_OBJECT = "tripdescobject";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The container returned by getFragmentContainerId must exist in this layout.
        setContentView(R.layout.activity_trip_history);
        if (Config.environment == Config.ENV.PROD) {
            Appsee.start("YOUR_APPSEE_API_KEY");
        }
        init(savedInstanceState);

    }

    /**
     * function to initialize objects, resources and GUI
     *
     * @param savedInstanceState saved activity state
     */
    private void init(Bundle savedInstanceState) {

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        View coordinateLayout = findViewById(R.id.coordinateLayout);
        setupToolbar(getResources().getString(R.string.title_activity_trip_itinerary), toolbar, coordinateLayout);


        // Stays null when there are no extras or the key is absent, and is passed to the fragment
        // as is.
        TripDescription tripDescObject = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            tripDescObject = (TripDescription) extras.getSerializable(BUNDLE_KEY_TRIP_DESC_OBJECT);

        }
        // Fresh create only; a restored fragment keeps the arguments it was created with.
        if (savedInstanceState == null)
            addFragment(getFragmentContainerId(), TripItineraryFragment.newInstance(tripDescObject), false);
    }

    /**
     * function to get main fragment container
     *
     * @return the main fragment container
     */
    @Override
    public int getFragmentContainerId() {
        return R.id.tripHistoryContainer;
    }


    /**
     * function to handle options menu item selection
     *
     * @param item selected item from options menu
     * @return handle item selection
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {

            // Up finishes this activity, returning to the caller instead of a declared parent.
            case android.R.id.home:
                finish();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;

        }
        return handled;
    }
}
