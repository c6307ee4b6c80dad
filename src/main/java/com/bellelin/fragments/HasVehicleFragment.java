/*
 * Lets the user answer whether they have a vehicle and sends the sign-up flow down one of two
 * paths. Views are bound in onCreateView and released in onDetach. Continue checks that an answer
 * is selected and calls AwsLambdaManager.InvokeMatcher on either answer. It then records a
 * signup_funnel_stage value in WRSharedPrefs and moves either to CarSetupFragment at once or,
 * after a delay, to HomeActivity. setProgressBar shows the spinner and sets mFetchingData
 * together, and that flag keeps Continue from starting twice.
 */
package com.bellelin.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bellelin.R;
import com.bellelin.activities.HomeActivity;
import com.bellelin.aws.AwsLambdaManager;
import com.bellelin.utils.Constants;
import com.bellelin.utils.WRSharedPrefs;

import java.util.Timer;
import java.util.TimerTask;

public class HasVehicleFragment extends BaseFragment {


    @Bind(R.id.rgCar)
    protected RadioGroup rgCar;

    /**
     * True while a Continue action is in progress; it is changed only through setProgressBar.
     */
    private boolean mFetchingData;
    @Bind(R.id.progressBar)
    protected ProgressBar progressBar;

    public static HasVehicleFragment newInstance() {
        return new HasVehicleFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_has_vehicle, container, false);
        // Binding has to happen before init or any click handler touches rgCar or progressBar;
        // ButterKnife.unbind in onDetach sets them back to null.
        ButterKnife.bind(this, rootView);
        init();
        return rootView;
    }

    private void init() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ButterKnife.unbind(this);
    }

    @Override
    public int getFragmentContainerId() {
        return 0;
    }

    @Override
    public void noInternetError(String errorMsg) {
        // Only a failed HTTP request, recognised by its message text, offers the retry snackbar; a
        // null or any other message is ignored.
        if (errorMsg != null && errorMsg.contains("Unable to execute HTTP request")) {
            showNoInternetSnackBar(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refresh();
                }
            });
        }
    }

    @Override
    public void refresh() {

    }

    /**
     * Reached through the view binder for clicks on either rbYes or rbNo, with the clicked button
     * as the argument.
     */
    @OnClick({R.id.rbYes, R.id.rbNo})
    protected void onCarSelection(RadioButton rb) {
        if (rb.getId()==R.id.rbYes){

        }
    }

    @OnClick(R.id.btnContinue)
    protected void Continue() {
        // View.NO_ID means no answer is checked yet, so the user only gets a toast and nothing
        // else runs.
        if (rgCar.getCheckedRadioButtonId()==View.NO_ID){
            Toast.makeText(getContext(),getResources().getString(R.string.err_select_an_option),Toast.LENGTH_LONG).show();
            return;
        }
        // Drops repeat taps while an earlier answer is still being handled; the flag is raised by
        // setProgressBar(true) just below.
        if (mFetchingData)return;
        setProgressBar(true);
        if (rgCar.getCheckedRadioButtonId()==R.id.rbYes){
            AwsLambdaManager.InvokeMatcher(getContext());
            // The yes path records STAGE_CAR_SETUP and swaps in CarSetupFragment straight away, so
            // the spinner can be hidden at once.
            WRSharedPrefs.getInstance(getContext()).putInt("signup_funnel_stage", Constants.STAGE_CAR_SETUP);
            replaceFragment(CarSetupFragment.newInstance(), true);
            setProgressBar(false);
        }else {
           AwsLambdaManager.InvokeMatcher(getContext());
           // The "no" path leaves after a 4000 ms (4 s) delay. The TimerTask runs on the Timer's
           // own thread, so the UI work is posted back with runOnUiThread, unless the screen is
           // gone by then.
           Timer timer = new Timer();
           timer.schedule(new TimerTask() {
               public void run() {

                   // This check runs on the timer thread. The screen can still be torn down before
                   // the posted Runnable runs, which is why the Runnable checks getActivity again.
                   if (getActivity() == null)
                       return;
                   getActivity().runOnUiThread(new Runnable() {
                       public void run() {
                           if (getActivity() == null)
                               return;
                           // STAGE_COMPLETE is stored before HomeActivity starts, and finish then
                           // closes the hosting activity.
                           WRSharedPrefs.getInstance(getContext()).putInt("signup_funnel_stage",Constants.STAGE_COMPLETE);
                           startActivity(new Intent(getContext(), HomeActivity.class));
                           setProgressBar(false);
                           getActivity().finish();
                       }
                   });
               }
           }, 4000);

       }
    }
    /**
     * Changes the spinner visibility and mFetchingData in the same call, so a visible spinner and
     * the Continue guard always agree.
     */
    private void setProgressBar(boolean enable) {
        if (enable){
            progressBar.setVisibility(View.VISIBLE);
        }else {
            progressBar.setVisibility(View.GONE);
        }
        mFetchingData=enable;
    }

}
