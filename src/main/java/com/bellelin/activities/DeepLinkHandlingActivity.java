/*
 * Opens the password-reset screen from a link held in the intent's data URI. init reads the URI's
 * host and path segments, takes an e-mail and a token from them when the host is "reset", and on a
 * fresh start sets the toolbar title and shows EditPasswordFragment with those values. Fields are
 * bound in onCreate before init and unbound in onDestroy. Crash reporting is registered on each
 * resume, and the home button closes the activity.
 */
package com.bellelin.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.appsee.Appsee;
import com.bellelin.R;
import com.bellelin.fragments.EditPasswordFragment;
import com.bellelin.utils.Config;

import java.util.List;

import net.hockeyapp.android.CrashManager;

public class DeepLinkHandlingActivity extends BaseActivity {


    @Bind(R.id.toolbar)
    protected Toolbar toolbar;

    @Bind(R.id.coordinateLayout)
    protected View coordinateLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_link_handling);
        ButterKnife.bind(this);
        // Appsee recording starts only in the PROD environment.
        if (Config.environment == Config.ENV.PROD)
            Appsee.start("YOUR_APPSEE_API_KEY");

        init(savedInstanceState);
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.deep_link_container;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    /**
     * Initialize DeepLinkHandlingActivity.
     *
     * @param savedInstanceState state to restore, or null on a fresh start
     */
    private void init(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Uri data = intent.getData();
        data.getScheme();
        String host = data.getHost();
        List<String> params = data.getPathSegments();
        // Both stay null unless the link matches, and EditPasswordFragment.newInstance then
        // receives nulls.
        String email = null;
        String token = null;
        // reset links carry the e-mail and the reset token as path segments
        if (host.equals("reset") && params.size() >= 2) {
            // For host "reset" with segments [e, t, x], email becomes e and token t, and extra
            // segments are ignored; with only [e], both values stay null.
            email = params.get(0);
            token = params.get(1);
        }
        // Both the toolbar setup and the fragment happen only on a fresh start, so a recreated
        // activity runs neither here.
        if (savedInstanceState == null) {
            setupToolbar(getResources().getString(R.string.title_activity_reset_password), toolbar, coordinateLayout);
            replaceFragment(getFragmentContainerId(), EditPasswordFragment.newInstance(email, token), false);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the crash manager each time the activity resumes.
        checkForCrashes();
    }

    private void checkForCrashes() {
        CrashManager.register(this);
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
}
