/*
 * Lets the user pick commute days and times and sends them to the backend in two chained Lambda
 * calls. init builds the day list from the arguments, or from seven defaults, and gives it to
 * ScheduleDetailAdapter. Continue reads the selected days from that list and sends the trip setup;
 * on success, saveFlexibleTimes updates the stored car setup with the adapter's flexibility
 * settings and moves on to PriceFragment. setProgressBar keeps the spinner and mFetchingData in
 * step, and that flag blocks a new Continue while a chain runs. Both calls handle failure the same
 * way: an access denial logs the user out; anything else shows an error dialog and maybe a
 * no-internet snack bar.
 */
package com.bellelin.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bellelin.R;
import com.bellelin.activities.BaseActivity;
import com.bellelin.aws.AWSException;
import com.bellelin.aws.AWSResponse;
import com.bellelin.aws.AwsLambdaCallBack;
import com.bellelin.aws.AwsLambdaManager;
import com.bellelin.interfaces.RefreshSessionListener;
import com.bellelin.interfaces.ScheduleTimeListener;
import com.bellelin.models.OperationDay;
import com.bellelin.models.Schedule;
import com.bellelin.models.TripSetupLambdaItem;
import com.bellelin.models.VehicleLambdaItem;
import com.bellelin.utils.Constants;
import com.bellelin.utils.WRHelper;
import com.bellelin.utils.WRSharedPrefs;
import com.bellelin.views.adapters.ScheduleDetailAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;

public class ScheduleDetailFragment extends BaseFragment {

	private static final String TAG = "ScheduleD Frag";

	/**
	 * Keys for the arguments Bundle, written by the newInstance factories and read back in init.
	 */
	private static String BUNDLEKEY_DAYS = "days";
	private static String BUNDLEKEY_SETTING_VIEW = "setting_view";
	private static final String BUNDLEKEY_START_ACTIVITY_FOR_RESULT = "startforresult";

	/**
	 * The same list reference is passed to the adapter and later read by Continue to find the
	 * selected days.
	 */
	private ArrayList<Schedule> days;
	/**
	 * When true, init hides the continue button.
	 */
	private boolean settingView;
	/**
	 * When true, a successful trip setup does not move the signup funnel stage, and the flag is
	 * passed on to PriceFragment.
	 */
	private boolean startForResult = false;

	/**
	 * True while the spinner is shown; Continue does nothing while it is set.
	 */
	private boolean mFetchingData;
	private RecyclerView.LayoutManager mLayoutManager;
	private Resources mRes;

	private ScheduleDetailAdapter mAdapter;

	@Bind(R.id.btnContinue)
	Button btnContinue;

	@Bind(R.id.rcSchedule)
	RecyclerView mRecyclerView;

	@Bind(R.id.progressBar)
	protected ProgressBar progressBar;

	public static ScheduleDetailFragment newInstance() {
		return new ScheduleDetailFragment();
	}

	/**
	 * The setting-view flag is not stored here, so init reads it as false.
	 */
	public static ScheduleDetailFragment newInstance(ArrayList<Schedule> days, boolean startForResult) {
		ScheduleDetailFragment fragment = new ScheduleDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable(BUNDLEKEY_DAYS, days);
		args.putBoolean(BUNDLEKEY_START_ACTIVITY_FOR_RESULT, startForResult);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Only the setting-view flag is stored, so init falls back to the seven default days and
	 * startForResult stays false.
	 */
	public static ScheduleDetailFragment newInstance(boolean settingView){
		ScheduleDetailFragment fragment = new ScheduleDetailFragment();
		Bundle args = new Bundle();
		args.putBoolean(BUNDLEKEY_SETTING_VIEW, settingView);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Binding has to happen before init, which uses btnContinue and mRecyclerView.
		View view = inflater.inflate(R.layout.fragment_schedule_detail, container, false);
		ButterKnife.bind(this, view);
		init(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The callback's loadViews is empty, so nothing here rebuilds the list on resume.
		handleRefreshSession(callback);
	}

	RefreshSessionListener callback = new RefreshSessionListener() {
		@Override
		public void loadViews() {
		}
	};

	private void init(View view){

		mRes = getResources();

		Bundle args = getArguments();
		if (args != null){
			// Missing keys read as false. For example, arguments from newInstance(days, true) give
			// settingView false and startForResult true.
			settingView = getArguments().getBoolean(BUNDLEKEY_SETTING_VIEW, false);
			startForResult = getArguments().getBoolean(BUNDLEKEY_START_ACTIVITY_FOR_RESULT, false);
			if(args.getSerializable(BUNDLEKEY_DAYS)!=null){
				days = (ArrayList<Schedule>)args.getSerializable(BUNDLEKEY_DAYS);
			}
		}
		// With no days argument, one entry is made for each day index 0 to 6, each from 08:00 to
		// 17:00 and unselected.
		if(days == null) {
			days = new ArrayList<>();
			days.add(new Schedule(0, "08:00", "17:00", false));
			days.add(new Schedule(1, "08:00", "17:00", false));
			days.add(new Schedule(2, "08:00", "17:00", false));
			days.add(new Schedule(3, "08:00", "17:00", false));
			days.add(new Schedule(4, "08:00", "17:00", false));
			days.add(new Schedule(5, "08:00", "17:00", false));
			days.add(new Schedule(6, "08:00", "17:00", false));
		}

		if (settingView)
			btnContinue.setVisibility(View.GONE);

		// use this setting to improve performance if you know that changes
		// in content do not change the layout size of the RecyclerView
		mRecyclerView.setHasFixedSize(true);
		// use a linear layout manager
		mLayoutManager = new LinearLayoutManager(getContext());
		mRecyclerView.setLayoutManager(mLayoutManager);

		mAdapter = new ScheduleDetailAdapter(getContext(), days, false);
		// The listener lets the adapter ask the fragment to scroll; its other two callbacks do
		// nothing here.
		mAdapter.addScheduleChangeListener(mScheduleChangeListener);
		mRecyclerView.setAdapter(mAdapter);

	}

	ScheduleTimeListener mScheduleChangeListener = new ScheduleTimeListener() {
		@Override
		public void scheduleChanged() {

		}

		@Override
		public void scrollToBottom() {
			// Scrolls to the last row, which is position 6 for the default seven days.
			mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
		}

		@Override
		public void onLocationEditTextClick(boolean isHome) {

		}

	};

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Nulls the three bound views through the binder's unbind.
		ButterKnife.unbind(this);
	}

	@Override
	public int getFragmentContainerId() {
		return 0;
	}

	@Override
	public void noInternetError(String errorMsg) {
		// Only an error whose message contains the HTTP-request failure text shows the snack bar,
		// and its action calls refresh.
		if (errorMsg != null){
			if (errorMsg.contains("Unable to execute HTTP request")){
				showNoInternetSnackBar(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						refresh();
					}
				});
			}
		}

	}

	@Override
	public void refresh() {

	}

	/**
	 * Double taps are also filtered by the click binding. mFetchingData stays true until the
	 * second request finishes, either request fails, or an answer comes while the screen is paused.
	 */
	@OnClick(R.id.btnContinue)
	protected void Continue(){

		if(!mFetchingData){
			// Sets mFetchingData first, so repeat taps return at the check above until
			// setProgressBar(false) runs.
			setProgressBar(true);

			final WRSharedPrefs sharedPref = WRSharedPrefs.getInstance(getContext());

			ArrayList<OperationDay> fromHomeDays = new ArrayList<>();
			ArrayList<OperationDay> fromWorkDays = new ArrayList<>();

			// Each selected day adds one entry to both lists, using the list position i as its
			// day. The from-work entry takes the return time and the from-home entry takes the
			// drive time, both passed through WRHelper.convertTimeIntoUTCDayLightSaving. For
			// example, with days 1 and 3 selected, each list holds two entries, for days 1 and 3.
			for (int i = 0; i < days.size(); i++) {
				if(days.get(i).isSelected()) {
					fromWorkDays.add(new OperationDay(WRHelper.convertTimeIntoUTCDayLightSaving(days.get(i).getReturnTime()), i));
					fromHomeDays.add(new OperationDay(WRHelper.convertTimeIntoUTCDayLightSaving(days.get(i).getDriveTime()), i));
				}
			}

			TripSetupLambdaItem.Payload payload = new TripSetupLambdaItem.Payload(
					new TripSetupLambdaItem.TripSetup(fromHomeDays),
					new TripSetupLambdaItem.TripSetup(fromWorkDays),
					null);

			// The request is a PUT keyed by the current identity id, and the third payload part is
			// left null.
			TripSetupLambdaItem tripsetup = new TripSetupLambdaItem("PUT",
					WRHelper.getIdentityId(getContext()), payload);

			AwsLambdaManager.AwsCallAsync(getContext(), AwsLambdaManager.FUNNEL_TRIP_SETUP, tripsetup, new AwsLambdaCallBack() {
				@Override
				public void onAwsLambdaResponse(AWSResponse response) {
					// With no activity the response is ignored entirely, and the spinner is left
					// as it is.
					if (getActivity() != null){
						// Responses that arrive while the fragment is not resumed are dropped;
						// only the spinner is cleared, so Continue can send them again.
						if (!(isResumed() && !isDetached())) {
							setProgressBar(false);
							return;
						}

						if (response.isSuccess()) {

							// The funnel stage only moves to the price stage in the signup flow,
							// not when the screen was opened for a result.
							if(!startForResult)
								sharedPref.putInt("signup_funnel_stage", Constants.STAGE_PRICE);

							// The raw response is stored before the second call starts, and the
							// spinner stays on through saveFlexibleTimes.
							sharedPref.putString("pref_trip_setting_response", response.getResponse());
							saveFlexibleTimes();
						}else{
							setProgressBar(false);
							AWSException exception = response.getException();
							// A service AccessDeniedException logs the user out and closes the
							// activity; any other failure shows the generic error dialog.
							if (exception.getType() == AWSException.TYPE_AmazonServiceException){
								if (exception.getErrorCode().equals("AccessDeniedException")){
									BaseActivity activity = (BaseActivity)getActivity();
									activity.logout(true, true);
									getActivity().finish();
								}else{
									WRHelper.errorMsgAlertDialog(getContext(), null, null);
								}
							}else{
								WRHelper.errorMsgAlertDialog(getContext(), null, null);
							}
							// This runs after the dialog, so a failed HTTP request can show both
							// the dialog and the snack bar.
							noInternetError(response.getException().getLocalizedMessage());
							if (response.getException().getMessage() != null){
								Log.e(TAG, "error:: " + response.getException().getMessage());
							}

							if (response.getException().getDetailedMessage() != null){
								Log.e(TAG, "error1:: " + response.getException().getDetailedMessage());
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Every path that ends a request chain calls this with false, which lets Continue run again.
	 */
	private void setProgressBar(boolean enable){
		if (enable)
			progressBar.setVisibility(View.VISIBLE);
		else
			progressBar.setVisibility(View.GONE);
		mFetchingData = enable;
	}

	/**
	 * Second step of Continue. It parses the car setup JSON saved under pref_car_setup_call, sets
	 * its flexible-times flag from the adapter, and sends the whole item back with the car setup
	 * call.
	 */
	private void saveFlexibleTimes(){
		String carSetupCall = WRSharedPrefs.getInstance(getContext()).getString("pref_car_setup_call");
		VehicleLambdaItem vehicle = new Gson().fromJson(carSetupCall, VehicleLambdaItem.class);

		boolean isFlexibleTimes = mAdapter.isFlexibleTimes();
		vehicle.getPayload().setFlexibleTimes(isFlexibleTimes);
		// When times are not flexible, the minutes keep the value parsed from the stored JSON.
		if (isFlexibleTimes)
			vehicle.getPayload().setFlexibilityInMinutes(mAdapter.getFlexibleTime());

		AwsLambdaManager.AwsCallAsync(getContext(), AwsLambdaManager.FUNNEL_CAR_SETUP, vehicle, new AwsLambdaCallBack() {
			@Override
			public void onAwsLambdaResponse(AWSResponse response) {
				if (getActivity() != null){
					// Same rule as the first call: if the fragment is not resumed, the answer is
					// dropped and only the spinner is cleared.
					if (!(isResumed() && !isDetached())) {
						setProgressBar(false);
						return;
					}

					if (response.isSuccess()) {
						// The spinner is cleared before the screen is replaced with PriceFragment,
						// which receives the same startForResult flag.
						setProgressBar(false);
						// Go to Price Page
						replaceFragment(PriceFragment.newInstance(startForResult), true);

					}else{
						setProgressBar(false);
						AWSException exception = response.getException();
						if (exception.getType() == AWSException.TYPE_AmazonServiceException){
							if (exception.getErrorCode().equals("AccessDeniedException")){
								BaseActivity activity = (BaseActivity)getActivity();
								activity.logout(true, true);
								getActivity().finish();
							}else{
								WRHelper.errorMsgAlertDialog(getContext(), null, null);
							}
						}else{
							WRHelper.errorMsgAlertDialog(getContext(), null, null);
						}
						// Same failure handling as in Continue, but without the log lines.
						noInternetError(response.getException().getLocalizedMessage());
					}
				}
			}
		});
	}

}
