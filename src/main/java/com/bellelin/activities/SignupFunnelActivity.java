/*
 * Runs the signup funnel by showing the fragment for one funnel stage. On creation it sets up the
 * Cognito client, reads the stage from the launch extras and posts a delayed FUNNEL_STAGE_FRAG
 * message to a FunnelHandler, which replaces the container contents with
 * WRHelper.getSignupFunnelFrag(stage). The handler follows the lifecycle: onPause pauses it,
 * onResume attaches the activity and resumes it, and onDestroy detaches it, so the fragment change
 * waits until the activity is resumed. Back presses pop the fragment back stack; on the price
 * fragment, or with an empty back stack, a second press within three seconds is needed to leave.
 */
package com.bellelin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.appsee.Appsee;
import com.bellelin.R;
import com.bellelin.aws.CognitoSyncClientManager;
import com.bellelin.fragments.PriceFragment;
import com.bellelin.interfaces.OnSignupFunnelInteraction;
import com.bellelin.utils.Config;
import com.bellelin.utils.Constants;
import com.bellelin.utils.PauseHandler;
import com.bellelin.utils.WRHelper;

import java.util.Iterator;
import java.util.List;

import net.hockeyapp.android.CrashManager;

public class SignupFunnelActivity extends BaseActivity implements OnSignupFunnelInteraction {

    /**
     * Looked up in preInit and null before that, which is why setProgressBar checks it for null.
     */
    ProgressBar progressBar;

    public static final String BUNDLE_KEY_STAGE = "stage";
    /**
     * Message code handled by FunnelHandler; also the stage used when launch extras exist but lack
     * BUNDLE_KEY_STAGE.
     */
    public static final int FUNNEL_STAGE_FRAG = 1;
    /**
     * Delay in milliseconds before the first fragment message is delivered.
     */
    static final int DELAY = 200;
    private  String TAG = "Funnel Activity";
    Bundle mSavedInstanceState;
    /**
     * Set in init and read later by FunnelHandler.processMessage, so the stage in effect when the
     * message runs is the one shown.
     */
    int stage = 0;
    /**
     * While true, preInit skips all setup; only setProgressBar changes it.
     */
    private boolean mFetchingData = false;
    /**
     * Inner-class handler; its activity reference starts null and is set in onResume before
     * resume() lets messages through.
     */
    public FunnelHandler pauseHandler = new FunnelHandler();

    /**
     * Set by the first qualifying back press and cleared 3000 ms later by a delayed runnable, so
     * two presses must fall within that window.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_funnel);

        if (Config.environment == Config.ENV.PROD){
            Appsee.start("YOUR_APPSEE_API_KEY");
        }

        // Kept so init can tell a fresh start (null) from a recreation, where the fragment manager
        // already holds the stage fragment.
        mSavedInstanceState = savedInstanceState;

        // onCreate passes true for the full setup; onResume passes false, which redoes only the
        // Cognito init and progress bar lookup.
        preInit(true);
    }

    private void preInit(boolean init) {
        if (!mFetchingData) {
            CognitoSyncClientManager.init(this);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            init(init);
        }
    }

    private void init(boolean init) {

        if (init) {

            try {
                // When the Play Services check returns false or throws, the activity is finished.
                if (!WRHelper.checkPlayServices(this))
                    finish();
            } catch (Exception e) {
                finish();
                e.printStackTrace();
            }

            getWindow().setBackgroundDrawable(null);

            Bundle extras = getIntent().getExtras();
            // Without extras the funnel starts at STAGE_GENDER; with extras but no stage key,
            // getInt falls back to FUNNEL_STAGE_FRAG (1).
            stage = Constants.STAGE_GENDER;
            if (extras != null) {
                stage = extras.getInt(BUNDLE_KEY_STAGE, FUNNEL_STAGE_FRAG);
            }

            // Posting only on a fresh start avoids stacking a second stage fragment on top of the
            // restored one after recreation.
            if (mSavedInstanceState == null) {
                pauseHandler.sendMessageDelayed(pauseHandler.obtainMessage(FUNNEL_STAGE_FRAG, 0, 0), DELAY);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, incoming messages are held by the PauseHandler, since storeMessage always
        // returns true.
        pauseHandler.pause();
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.funnel_container;
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkForCrashes();
        // The activity must be attached before resume() replays held messages, or processMessage
        // would see null and drop them.
        pauseHandler.setActivity(this);
        pauseHandler.resume();

        preInit(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the reference makes any later message a no-op instead of a fragment change on a
        // destroyed activity.
        pauseHandler.setActivity(null);
    }

    private void checkForCrashes() {
        CrashManager.register(this);
    }

    @Override
    public void openSignupFragment() {

    }

    @Override
    public void openLoginFragment() {

    }

    @Override
    public void openHomeActivity() {

        Intent intent = new Intent(SignupFunnelActivity.this, HomeActivity.class);
        startActivity(intent);
        // Finishing removes the funnel, so back from home does not return here.
        finish();
    }

    @Override
    public void openFunnelActivity(int stage) {


    }

    @Override
    public void loginUsingGoogle() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }

    private void setProgressBar(boolean enable) {

        // The flag follows the progress bar state, so preInit is skipped while a fetch is shown as
        // running.
        mFetchingData = enable;
        if (progressBar != null) {
            if (enable)
                progressBar.setVisibility(View.VISIBLE);
            else
                progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Handler that holds fragment transactions back while the activity is paused
     */
    public class FunnelHandler extends PauseHandler {

        final void setActivity(AppCompatActivity aActivity) {
            // Called with this in onResume and with null in onDestroy.
            mActivity = aActivity;
        }

        protected AppCompatActivity mActivity;

        @Override
        final protected boolean storeMessage(Message message) {
            // Returning true keeps every message that arrives while paused.
            return true;
        }

        @Override
        final protected void processMessage(Message msg) {

            // A local copy keeps the null check and the switch on one consistent value.
            AppCompatActivity activity = mActivity;
            if (activity != null) {

                switch (msg.what) {
                    case FUNNEL_STAGE_FRAG:

                        // The fragment comes from the activity's stage field, read at delivery
                        // time rather than when the message was posted.
                        replaceFragment(getFragmentContainerId(), WRHelper.getSignupFunnelFrag(stage), false);
                        break;

                    default:
                        break;
                }
            }

        }
    }


    @Override
    public void onBackPressed() {
        // With back-stack entries, the first visible fragment in the list decides the action and
        // the loop then stops.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            List<Fragment> list = getSupportFragmentManager().getFragments();
            if (list != null) {
                for (Fragment frag : list) {
                    if (frag != null
                            && frag.isVisible()) {

                        // The price fragment is treated as an exit point: back there never pops,
                        // it uses the press-twice-to-leave rule.
                        if (frag instanceof PriceFragment) {

                            if (doubleBackToExitPressedOnce) {
                                finish();
                                return;
                            }

                            doubleBackToExitPressedOnce = true;
                            Toast.makeText(this, getResources().getString(R.string.info_press_back_to_leave), Toast.LENGTH_SHORT).show();

                            // new Handler() binds to the main looper here, so the flag reset runs
                            // on the UI thread.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    doubleBackToExitPressedOnce = false;
                                }
                            }, 3000);
                        } else
                            getSupportFragmentManager().popBackStack();

                        break;
                    }
                }
            } else
                super.onBackPressed();
        } else {

            // With an empty back stack the second press within 3000 ms goes to the default
            // handling, which closes the activity.
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }

            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getResources().getString(R.string.info_press_back_to_leave), Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 3000);
        }
    }
}
