/*
 * Lets the user set a work arrival time, a departure time, the working days and an optional time
 * tolerance, then saves them through two AWS Lambda calls. Pressing Continue builds a trip setup
 * for both directions and sends it. On success it stores the reply and chains the car setup call
 * (saveFlexibleTimes), whose success opens PriceFragment. The tvDetail path sends nothing: it
 * stores the tolerance in shared preferences and opens ScheduleDetailFragment with the same
 * per-day list. mFetchingData blocks a second Continue while a call is in flight, and
 * selectedTimeView carries the chosen field from showTimePicker to the time-set listener.
 */
package com.bellelin.fragments;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.bellelin.R;
import com.bellelin.activities.BaseActivity;
import com.bellelin.aws.AWSException;
import com.bellelin.aws.AWSResponse;
import com.bellelin.aws.AwsLambdaCallBack;
import com.bellelin.aws.AwsLambdaManager;
import com.bellelin.interfaces.RefreshSessionListener;
import com.bellelin.models.OperationDay;
import com.bellelin.models.Schedule;
import com.bellelin.models.TripSetupLambdaItem;
import com.bellelin.models.TripSetupResponse;
import com.bellelin.models.VehicleLambdaItem;
import com.bellelin.utils.Constants;
import com.bellelin.utils.WRHelper;
import com.bellelin.utils.WRSharedPrefs;
import com.google.gson.Gson;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class ScheduleFragment extends BaseFragment {

    /**
     * Argument key for startForResult. The flag decides whether the signup funnel stage is
     * advanced, and it is passed on to the next fragments.
     */
    private static final String BUNDLEKEY_START_ACTIVITY_FOR_RESULT = "startforresult";
    private boolean startForResult = false;

    @Bind(R.id.etFromHome)
    protected EditText etFromHome;
    @Bind(R.id.etFromWork)
    protected EditText etFromWork;

    @Bind(R.id.tvWorkFlexibleTime)
    protected TextView tvWorkFlexibleTime;
    @Bind(R.id.tvHomeFlexibleTime)
    protected TextView tvHomeFlexibleTime;

    @Bind(R.id.tvDiffTime)
    protected TextView tvDiffTime;
    @Bind(R.id.tvFlexibleTimes)
    protected TextView tvFlexibleTimes;

    @Bind(R.id.seekBarTime)
    protected AppCompatSeekBar seekBarTime;
    /**
     * The seek bar works on an offset scale. Its progress runs from 0 to maxTime - minTime, and
     * the shown tolerance is progress + minTime. For example, progress 10 gives ±15 min, and the
     * full 85 gives ±90 min.
     */
    private int minTime = 5;
    private int maxTime = 90;
    private int defaultProgress = 15;

    @Bind(R.id.switchFlexibleTimes)
    protected SwitchCompat switchFlexibleTimes;

    /**
     * The order matches the binder, so index 0 is Monday and index 6 is Sunday. Continue and
     * showDetailedView use this index as the day number.
     */
    @Bind({R.id.cbMo,R.id.cbTu,R.id.cbWe,R.id.cbTh,R.id.cbFr,R.id.cbSa,R.id.cbSu})
    protected CheckedTextView cbDays[];

    private static String BUNDLE_KEY_FROM_HOME_ID = "fromhomeid";
    private static String BUNDLE_KEY_FROM_WORK_ID = "fromworkid";

    private static final String TAG = "Schedule Frag";


    @Bind(R.id.progressBar)
    protected ProgressBar progressBar;
    /**
     * This is true from the start of Continue until the request chain ends. setProgressBar is the
     * only place it changes.
     */
    private boolean mFetchingData;

    private Resources mRes;


    /**
     * Values stored in the arguments bundle are given back by getArguments after the fragment is
     * recreated. init reads this flag there and defaults to false when no arguments exist.
     */
    public static ScheduleFragment newInstance(boolean startForResult) {
        ScheduleFragment fragment = new ScheduleFragment();
        Bundle args = new Bundle();
        args.putBoolean(BUNDLEKEY_START_ACTIVITY_FOR_RESULT, startForResult);
        fragment.setArguments(args);
        return fragment;
    }

    public  static ScheduleFragment newInstance(String fromHomeId,String fromWorkId){
        ScheduleFragment fragment = new ScheduleFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_FROM_HOME_ID,fromHomeId);
        args.putString(BUNDLE_KEY_FROM_WORK_ID,fromWorkId);
        fragment.setArguments(args);
        return fragment;
    }

    public  static ScheduleFragment newInstance(){
        return new ScheduleFragment();
    }

    public ScheduleFragment(){
        // empty constructor required

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_schedule, container, false);
        // Binding must happen before init, because init writes to the bound views straight away.
        ButterKnife.bind(this, view);

        init(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener passed here has an empty loadViews, so a refreshed session triggers no view
        // reload in this fragment.
        handleRefreshSession(callback);

    }

    RefreshSessionListener callback=new RefreshSessionListener() {
        @Override
        public void loadViews() {

        }
    };

    /**
     * This runs once per inflated view, so every new view starts again from the stored config
     * times and the Monday-to-Friday defaults.
     */
    private void init(View view){

        if (getArguments() != null) {
            startForResult = getArguments().getBoolean(BUNDLEKEY_START_ACTIVITY_FOR_RESULT,false);
        }

        mRes = getResources();
        
        WRSharedPrefs shrdPref=WRSharedPrefs.getInstance(getContext());

       String workArrival = shrdPref.getString("config_work_arrival");
       String workDeparture = shrdPref.getString("config_work_departure");

       // An empty stored value means no arrival time is configured yet, so 08:00 is shown. A
       // stored value is passed through WRHelper.formatScheduleTime first.
       if (workArrival.equals(""))
           workArrival = "08:00";
       else
           workArrival = WRHelper.formatScheduleTime(workArrival);

       // etFromHome holds the work arrival time, and etFromWork below holds the work departure
       // time.
       etFromHome.setText(workArrival);

        if (workDeparture.equals(""))
            workDeparture = "17:00";
        else
            workDeparture = WRHelper.formatScheduleTime(workDeparture);

        etFromWork.setText(workDeparture);

        //Initialize week days
        for (int i = 0; i < 5; i++)
            cbDays[i].setChecked(true);

        //Max-Min time.
        seekBarTime.setMax(maxTime - minTime);
        // The default 15 becomes progress 10 on the offset scale.
        seekBarTime.setProgress(defaultProgress - minTime );
        tvDiffTime.setText("± "+defaultProgress+" min");
        seekBarTime.setOnSeekBarChangeListener(mTimeChangeListener);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // After this the bound fields are null. The Lambda callbacks check isDetached before
        // touching any view.
        ButterKnife.unbind(this);
    }

    @Override
    public int getFragmentContainerId() {
        return 0;
    }

    @Override
    public void noInternetError(String errorMsg) {
        // Only a message containing the HTTP-request failure text shows the snackbar. Any other
        // error message is ignored here.
        if(errorMsg!=null && errorMsg.contains("Unable to execute HTTP request")) {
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

    @OnClick({R.id.etFromHome, R.id.etFromWork})
    protected void showTimePicker(EditText et)
    {
        // The time-set listener writes into whichever field is stored here, so it must be set
        // before the dialog opens.
        selectedTimeView  = et;
        String time = et.getText().toString();
        int hour = 0;
        int minute = 0;

        if (time.equals("")){
            Calendar calendar = Calendar.getInstance();
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        }else {
            // The text is expected as hour:minute, as written by init and by mTimeSetListener. For
            // example, "08:30" opens the picker at 8 and 30.
            String[] parts = time.split(":");
             hour = Integer.parseInt(parts[0]);
             minute = Integer.parseInt(parts[1]);
        }

        // The last argument turns on 24-hour mode, which matches the zero-padded HH:mm text
        // written back.
        TimePickerDialog timeDialog = new TimePickerDialog(getContext(), mTimeSetListener, hour, minute, true);
        timeDialog.show();

    }

    @OnClick({R.id.cbMo, R.id.cbTu, R.id.cbWe, R.id.cbTh, R.id.cbFr, R.id.cbSa, R.id.cbSu})
    public void onDaySelected(CheckedTextView ctv)
    {
        // A CheckedTextView does not toggle itself when clicked, so the handler flips the checked
        // state by hand.
        ctv.setChecked(!ctv.isChecked());
    }

    @OnClick(R.id.btnContinue)
    protected void Continue(){
        // This drops taps while a submission is still running, so the same schedule is not sent
        // twice.
        if (mFetchingData)
            return;

        setProgressBar(true);

        final WRSharedPrefs sharedPref = WRSharedPrefs.getInstance(getContext());

        String fromHomeTime = etFromHome.getText().toString().trim();
        String fromWorkTime = etFromWork.getText().toString().trim();

        // Get all shecduled days with time.
        ArrayList<Schedule> days = new ArrayList<>();
        int i;
        // One Schedule entry is made for each of the seven days. A checked day gets the times on
        // screen and is marked selected. An unchecked day gets the stored config times and is
        // marked not selected.
        for (i = 0; i < cbDays.length; i++)
        {
            if (cbDays[i].isChecked()){
                days.add(new Schedule(i,fromHomeTime,fromWorkTime,true));
            }else {
                days.add(new Schedule(i,sharedPref.getString("config_work_arrival"),
                        sharedPref.getString("config_work_departure"),false));
            }
        }

        ArrayList<OperationDay> fromHomeDays = new ArrayList<>();
        ArrayList<OperationDay> fromWorkDays = new ArrayList<>();
        //Build the operation days for both directions from the selected days
        for (i = 0; i< days.size(); i++){
            // Only selected days become OperationDay entries. Each time is converted to UTC by
            // WRHelper and tagged with the day index i. For example, with Monday to Friday
            // checked, each direction gets five entries for days 0 to 4.
            if (days.get(i).isSelected()) {
                fromWorkDays.add(new OperationDay(WRHelper.convertTimeIntoUTCDayLightSaving(
                        days.get(i).getReturnTime()), i));
                fromHomeDays.add(new OperationDay(WRHelper.convertTimeIntoUTCDayLightSaving(
                        days.get(i).getDriveTime()), i));
            }
        }
        // Get previously saved location details.
        TripSetupResponse tripSetupResponse = new Gson().fromJson(sharedPref.
                getString("pref_trip_setting_response"), TripSetupResponse.class);

        // The stored trip-setup reply supplies the addresses and coordinates. The code reads
        // homeLocation and workLocation directly, so that reply must hold both.
        TripSetupLambdaItem.TripSetup fromHome = new TripSetupLambdaItem.TripSetup(fromHomeDays);
        fromHome.setAddress(tripSetupResponse.homeAddress);
        fromHome.setLatitude(tripSetupResponse.homeLocation.latitude);
        fromHome.setLongitude(tripSetupResponse.homeLocation.longitude);

        TripSetupLambdaItem.TripSetup fromWork = new TripSetupLambdaItem.TripSetup(fromWorkDays);
        fromWork.setAddress(tripSetupResponse.workAddress);
        fromWork.setLatitude(tripSetupResponse.workLocation.latitude);
        fromWork.setLongitude(tripSetupResponse.workLocation.longitude);

        TripSetupLambdaItem.Payload payload = new TripSetupLambdaItem.Payload(fromHome,fromWork, null);
        TripSetupLambdaItem tripsetup = new TripSetupLambdaItem("PUT", WRHelper.getIdentityId(getContext()), payload);

        Log.e(TAG, "schedule params:: "+new Gson().toJson(tripsetup));
        AwsLambdaManager.AwsCallAsync(getContext(), AwsLambdaManager.FUNNEL_TRIP_SETUP, tripsetup, new AwsLambdaCallBack() {
            @Override
            public void onAwsLambdaResponse(AWSResponse response) {
                // The response can arrive after the screen was paused or detached, when the views
                // are gone, so it is dropped. A paused screen clears its progress so Continue can
                // send it again.
                if (getActivity() == null || !isResumed() || isDetached()) {
                    if (getActivity() != null)
                        setProgressBar(false);
                    return;
                }
                // The progress bar stays on after success, because saveFlexibleTimes sends the
                // second call and clears the bar when that call ends.
                if (response.isSuccess()) {
                    //After successfully setup schedule set funnel stage.

                    if (!startForResult)
                        sharedPref.putInt("signup_funnel_stage", Constants.STAGE_PRICE);

                    // The stored trip-setup reply is replaced by the server's reply, so later
                    // reads see the updated schedule.
                    sharedPref.putString("pref_trip_setting_response", response.getResponse());
                    saveFlexibleTimes();
                } else {
                    setProgressBar(false);
                    AWSException exception = response.getException();
                    if (exception.getType() == AWSException.TYPE_AmazonServiceException) {
                        // An access-denied error logs the user out and closes the activity. Every
                        // other error shows the generic error dialog.
                        if (exception.getErrorCode().equals("AccessDeniedException")) {
                            BaseActivity baseActivity = (BaseActivity) getActivity();
                            baseActivity.logout(true, true);
                            getActivity().finish();
                        } else {
                            WRHelper.errorMsgAlertDialog(getContext(), null, null);
                        }
                    } else {
                        WRHelper.errorMsgAlertDialog(getContext(), null, null);
                    }
                    // This runs after the dialog for every failure, and it adds the retry snackbar
                    // only for the HTTP-request failure message.
                    noInternetError(response.getException().getLocalizedMessage());
                    if (response.getException().getMessage() != null) {
                        Log.e(TAG, "error:: " + response.getException().getMessage());
                    }
                    if (response.getException().getDetailedMessage() != null) {
                        Log.e(TAG, "error1:: " + response.getException().getDetailedMessage());
                    }
                }
            }
        });

    }

    private void saveFlexibleTimes(){

        WRSharedPrefs sharedPref = WRSharedPrefs.getInstance(getContext());
        String carSetupCall = sharedPref.getString("pref_car_setup_call");
        // The car setup request saved earlier is read back and sent again with only its
        // flexible-time fields changed.
        VehicleLambdaItem vehicle = new Gson().fromJson(carSetupCall, VehicleLambdaItem.class);
        boolean isFlexibleTimes = switchFlexibleTimes.isChecked();
        vehicle.getPayload().setFlexibleTimes(isFlexibleTimes);
        // The tolerance is written only while the switch is on. For example, progress 10 sends 15
        // minutes. With the switch off, the minutes already in the stored request are kept.
        if (isFlexibleTimes)
            vehicle.getPayload().setFlexibilityInMinutes(seekBarTime.getProgress() + minTime);

        AwsLambdaManager.AwsCallAsync(getContext(), AwsLambdaManager.FUNNEL_CAR_SETUP, vehicle, new AwsLambdaCallBack() {
            @Override
            public void onAwsLambdaResponse(AWSResponse response) {
                if (getActivity() == null || !isResumed() || isDetached()) {
                    if (getActivity() != null)
                        setProgressBar(false);
                    return;
                }
                if (response.isSuccess()){
                    setProgressBar(false);
                    // The second call has now succeeded, so the chain ends by moving to the price
                    // screen with the same startForResult flag.
                    replaceFragment(PriceFragment.newInstance(startForResult),true);
                }else {
                    setProgressBar(false);
                    AWSException exception = response.getException();
                    if (exception.getType() == AWSException.TYPE_AmazonServiceException) {
                        if (exception.getErrorCode().equals("AccessDeniedException")) {
                            BaseActivity baseActivity = (BaseActivity) getActivity();
                            baseActivity.logout(true, true);
                            getActivity().finish();
                        } else {
                            WRHelper.errorMsgAlertDialog(getContext(), null, null);
                        }
                    } else {
                        WRHelper.errorMsgAlertDialog(getContext(), null, null);
                    }
                    noInternetError(response.getException().getLocalizedMessage());
                }
            }
        });
    }



    /**
     * This builds the same seven-day list as Continue but sends nothing. The tolerance goes into
     * shared preferences instead, where the next screen can read it.
     */
    @OnClick(R.id.tvDetail)
    protected void showDetailedView(){

        WRSharedPrefs sharedPref = WRSharedPrefs.getInstance(getContext());
        String fromHomeTime = etFromHome.getText().toString().trim();
        String fromWorkTime = etFromWork.getText().toString().trim();

        ArrayList<Schedule> days = new ArrayList<>();
        int i;
        for (i = 0; i < cbDays.length; i++)
        {
            if (cbDays[i].isChecked()){
                days.add(new Schedule(i,fromHomeTime,fromWorkTime,true));
            }else {
                days.add(new Schedule(i,sharedPref.getString("config_work_arrival"),
                        sharedPref.getString("config_work_departure"),false));
            }
        }

        WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(getContext());
        sharedPrefs.putBoolean("pref_flexible_time",switchFlexibleTimes.isChecked());
        // This is stored with the minTime offset applied, even when the switch is off.
        sharedPrefs.putInt("pref_flexible_time_in_minutes",seekBarTime.getProgress() + minTime);

        replaceFragment(ScheduleDetailFragment.newInstance(days,startForResult),true);
    }

    /**
     * Shows or hides the progress bar and marks whether a request is running.
     */
    private void setProgressBar(boolean showProgress) {
        if (showProgress) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        // This flag is what Continue checks. It is cleared on every failure path and when the car
        // setup call succeeds.
        mFetchingData = showProgress;
    }

    private EditText selectedTimeView;
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {

            // Setting hour and minute on a UTC calendar and reading them back returns the same
            // values the user picked. The calendar is only used to pass them through before
            // formatting.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal.set(Calendar.MINUTE, minute);
            cal.set(Calendar.SECOND,0);

            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int min = cal.get(Calendar.MINUTE);

            // Both parts are zero-padded, so 7 and 5 become "07:05". This is the form
            // showTimePicker can split again.
            String time = String.format("%s:%s",(hour < 10)? "0"+hour:""+hour,(min < 10)? "0"+min:""+min);
            selectedTimeView.setText(time);
            // The tolerance labels depend on both times, so they are recomputed after every
            // change.
            updateFlexibleTimes();

        }
    };

    @OnClick(R.id.tvFlexibleTimes)
    protected void onFlexibleTimeClicked(View view){

        showToolTip(view,mRes.getString(R.string.info_flexible_times));

    }


    private void showToolTip(View anchorView,String message) {
        // The tooltip uses id 101 and sits below the anchor. It closes on a touch inside or
        // outside it, with a 10000 ms timeout given alongside the close policy.
        Tooltip.TooltipView view = Tooltip.make(getContext(),
                new Tooltip.Builder(101)
                        .anchor(anchorView, Tooltip.Gravity.BOTTOM)
                        .closePolicy(new Tooltip.ClosePolicy()
                                .insidePolicy(true, false)
                                .outsidePolicy(true, false), 10000)
                        .activateDelay(900)
                        .showDelay(400)
                        .text(message)
                        .maxWidth(600)
                        .withArrow(true)
                        .withOverlay(true)
                        .build()
        );
        view.show();
    }

    @OnCheckedChanged(R.id.switchFlexibleTimes)
    public void flexibleTimeSwitched(SwitchCompat switchView){

        // Each view is made visible before fadeIn runs, because an alpha animation does not change
        // a view's visibility.
        if (switchView.isChecked()){
            seekBarTime.setVisibility(View.VISIBLE);
            tvDiffTime.setVisibility(View.VISIBLE);
            tvHomeFlexibleTime.setVisibility(View.VISIBLE);
            tvWorkFlexibleTime.setVisibility(View.VISIBLE);
            fadeIn(seekBarTime);
            fadeIn(tvDiffTime);
            fadeIn(tvHomeFlexibleTime);
            fadeIn(tvWorkFlexibleTime);
            updateFlexibleTimes();
        }else {
            // These views stay on screen during the fade and become GONE only when the animation
            // ends.
            fadeOutAndHideView(seekBarTime);
            fadeOutAndHideView(tvDiffTime);
            fadeOutAndHideView(tvHomeFlexibleTime);
            fadeOutAndHideView(tvWorkFlexibleTime);
        }

    }

    SeekBar.OnSeekBarChangeListener mTimeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progressValue, boolean b) {

            seekBar.setProgress(progressValue);
            // The label changes on every progress step while dragging. The range labels wait for
            // onStopTrackingTouch, which calls updateFlexibleTimes.
            tvDiffTime.setText("± "+(minTime + progressValue)+" min"); // Using unicode symbol

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            updateFlexibleTimes();
        }
    };

    private void updateFlexibleTimes(){
        // With the switch off the labels are left unchanged, since they are hidden.
        if (switchFlexibleTimes.isChecked()) {

            // The home label is built from etFromWork's time and the work label from etFromHome's
            // time. Each uses the tolerance in minutes (progress + minTime) and the
            // txt_flexible_time format string.
            tvHomeFlexibleTime.setText(WRHelper.getFlexibleTime(etFromWork.getText().toString(),
                    seekBarTime.getProgress() + minTime, mRes.getString(R.string.txt_flexible_time)));

            tvWorkFlexibleTime.setText(WRHelper.getFlexibleTime(etFromHome.getText().toString(),
                    seekBarTime.getProgress() + minTime, mRes.getString(R.string.txt_flexible_time)));

        }
    }

    private void fadeOutAndHideView(final View view)
    {
        // An alpha animation does not keep its end state. Without the GONE set in onAnimationEnd,
        // the view would appear again at full opacity once the second-long fade finishes.
        Animation fadeOut = new AlphaAnimation(1, 0);  // AlphaAnimation
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(1000);
        fadeOut.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationEnd(Animation animation)
            {
                if (view != null)
                    view.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationStart(Animation animation) {}
        });

        view.startAnimation(fadeOut);
    }

    private void fadeIn(View view)
    {
        // The view must already be VISIBLE for this fade to show. flexibleTimeSwitched makes it
        // visible before calling this method.
        Animation fadeIn = new AlphaAnimation(0, 1);  // AlphaAnimation
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setDuration(1000);

        view.startAnimation(fadeIn);
    }

}
