package com.bellelin.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.appsee.Appsee;
import com.bellelin.R;
import com.bellelin.aws.AwsLambdaManager;
import com.bellelin.fragments.CarSetupFragment;
import com.bellelin.fragments.PriceFragment;
import com.bellelin.utils.ActivityResultBus;
import com.bellelin.utils.ActivityResultEvent;
import com.bellelin.utils.Config;

import net.hockeyapp.android.CrashManager;

/**
 * Adds a car for a user who has none (settings, Car tab). The car setup, schedule and price steps
 * of the sign-up funnel run in their started-for-result form: CarSetupFragment keeps the car,
 * ScheduleFragment saves the schedule and the car, PriceFragment saves the price and returns
 * RESULT_OK, on which the settings reload with the car.
 */
public class AddCarActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car);

        if (Config.environment == Config.ENV.PROD) {
            Appsee.start("YOUR_APPSEE_API_KEY");
        }

        init(savedInstanceState);
    }

    private void init(Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        View coordinateLayout = findViewById(R.id.coordinateLayout);
        setupToolbar(getResources().getString(R.string.title_activity_add_car), toolbar, coordinateLayout);

        // The schedule step builds its request from the cached trip setup (addresses); it is
        // fetched now when the cache is empty.
        AwsLambdaManager.getTripSettingData(this);

        // A restored step keeps its own arguments.
        if (savedInstanceState == null) {
            replaceFragment(getFragmentContainerId(), CarSetupFragment.newInstance(true), false);
        }
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.add_car_container;
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkForCrashes();
    }

    private void checkForCrashes() {
        CrashManager.register(this);
    }

    /**
     * CarSetupFragment listens for activity results on the ActivityResultBus.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultBus.getInstance().postQueue(
                new ActivityResultEvent(requestCode, resultCode, data));
    }

    /**
     * On the price step the car and schedule are already saved, so leaving there still reports
     * RESULT_OK and the settings show the car; earlier, leaving cancels.
     */
    @Override
    public void onBackPressed() {
        if (isOnPriceStep()) {
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }
        super.onBackPressed();
    }

    private boolean isOnPriceStep() {
        return getSupportFragmentManager().findFragmentById(getFragmentContainerId()) instanceof PriceFragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up button leaves the whole flow.
            case android.R.id.home:
                if (isOnPriceStep())
                    setResult(Activity.RESULT_OK);
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
