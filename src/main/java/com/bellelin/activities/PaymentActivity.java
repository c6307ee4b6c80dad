package com.bellelin.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.appsee.Appsee;
import com.bellelin.R;
import com.bellelin.aws.AWSResponse;
import com.bellelin.aws.AwsLambdaCallBack;
import com.bellelin.aws.AwsLambdaManager;
import com.bellelin.utils.Config;

import java.util.HashMap;

import net.hockeyapp.android.CrashManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays for a booking (BookingProfileFragment, SingleTripFragment) or an on-demand ride request
 * (GetRideFragment, extra bundlekey_is_on_demand). It asks the billing backend for a client token
 * first, then checks out when Pay is pressed. Results: RESULT_OK paid, RESULT_CANCELED the user
 * backed out, RESULT_FIRST_USER the payment could not be made (declined or failed).
 */
public class PaymentActivity extends BaseActivity {

    private static final String TAG = "Payment";

    public static final String BUNDLEKEY_IS_ON_DEMAND = "bundlekey_is_on_demand";

    private TextView tvMessage;
    private Button btnPay;
    private ProgressBar progressBar;

    private boolean isOnDemand;

    /**
     * Set once the token call has answered; Pay stays disabled until then.
     */
    private boolean tokenReceived;
    private boolean mFetchingData;
    /**
     * While the checkout runs, back is ignored, so the caller never sees "cancelled" for a
     * payment that may still go through.
     */
    private boolean checkoutRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        if (Config.environment == Config.ENV.PROD) {
            Appsee.start("YOUR_APPSEE_API_KEY");
        }

        init();
    }

    private void init() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        View coordinateLayout = findViewById(R.id.coordinateLayout);
        setupToolbar(getResources().getString(R.string.title_activity_payment), toolbar, coordinateLayout);

        tvMessage = (TextView) findViewById(R.id.tvMessage);
        btnPay = (Button) findViewById(R.id.btnPay);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
            isOnDemand = extras.getBoolean(BUNDLEKEY_IS_ON_DEMAND, false);

        if (isOnDemand)
            tvMessage.setText(getResources().getString(R.string.payment_msg_on_demand));
        else
            tvMessage.setText(getResources().getString(R.string.payment_msg_booking));

        btnPay.setEnabled(false);
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkout();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkForCrashes();
        // The token is asked for once; later resumes keep it. The caller's screen has just
        // refreshed the session.
        if (!tokenReceived && !mFetchingData)
            getToken();
    }

    private void checkForCrashes() {
        CrashManager.register(this);
    }

    private void getToken() {
        setProgressBar(true);
        AwsLambdaManager.getBraintreeToken(this, null, new AwsLambdaCallBack() {
            @Override
            public void onAwsLambdaResponse(AWSResponse response) {
                if (isFinishing())
                    return;
                setProgressBar(false);

                if (response != null && response.isSuccess()) {
                    tokenReceived = true;
                    btnPay.setEnabled(true);
                } else {
                    String errorMsg = null;
                    if (response != null && response.getException() != null)
                        errorMsg = response.getException().getLocalizedMessage();
                    Log.e(TAG, "token error:: " + errorMsg);

                    // Without a connection the user may try again; any other failure ends the
                    // payment as failed.
                    if (errorMsg != null && errorMsg.contains("Unable to execute HTTP request")) {
                        showNoInternetConnectionSnackBar(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!tokenReceived && !mFetchingData)
                                    getToken();
                            }
                        });
                    } else {
                        finishWithResult(Activity.RESULT_FIRST_USER);
                    }
                }
            }
        });
    }

    /**
     * Sends what is paid for: whether it is an on-demand ride request. Only an answer with success
     * true counts as paid.
     */
    private void checkout() {
        if (mFetchingData || !tokenReceived)
            return;

        setProgressBar(true);
        checkoutRunning = true;
        btnPay.setEnabled(false);

        HashMap<String, Object> payload = new HashMap<>();
        payload.put("onDemand", isOnDemand);

        AwsLambdaManager.getBraintreeCheckout(this, payload, new AwsLambdaCallBack() {
            @Override
            public void onAwsLambdaResponse(AWSResponse response) {
                checkoutRunning = false;
                if (isFinishing())
                    return;
                setProgressBar(false);

                boolean paid = false;
                if (response != null && response.isSuccess()) {
                    try {
                        JSONObject jObj = new JSONObject(response.getResponse());
                        paid = jObj.optBoolean("success", false);
                        if (!paid)
                            Log.e(TAG, "checkout declined:: " + jObj.optString("error"));
                    } catch (JSONException e) {
                        Log.e(TAG, "checkout answer unreadable:: " + response.getResponse());
                    }
                } else if (response != null && response.getException() != null) {
                    Log.e(TAG, "checkout error:: " + response.getException().getLocalizedMessage());
                }

                finishWithResult(paid ? Activity.RESULT_OK : Activity.RESULT_FIRST_USER);
            }
        });
    }

    private void finishWithResult(int resultCode) {
        setResult(resultCode);
        finish();
    }

    private void setProgressBar(boolean enable) {
        mFetchingData = enable;
        if (progressBar != null) {
            if (enable)
                progressBar.setVisibility(View.VISIBLE);
            else
                progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        if (checkoutRunning)
            return;
        finishWithResult(Activity.RESULT_CANCELED);
    }

    @Override
    public int getFragmentContainerId() {
        return 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up is the same as back: the payment is cancelled.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
