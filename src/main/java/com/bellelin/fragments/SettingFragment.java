/*
 * Shows settings as tabbed pages, and which pages appear depends on whether a car is registered.
 * On first resume, init fetches the car setup with a GET Lambda call, caches price and flexibility
 * values in shared preferences, and then setTabLayoutAndPager builds the Schedule and Car tabs,
 * plus a Price tab when a car exists. init first clears the tabs, pager and child fragments, so
 * refresh and a successful add-car result can run it again. Activity results reach
 * onActivityResult through ActivityResultBus only between onStart and onStop.
 */
package com.bellelin.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bellelin.R;
import com.bellelin.aws.AWSResponse;
import com.bellelin.aws.AwsLambdaCallBack;
import com.bellelin.aws.AwsLambdaManager;
import com.bellelin.aws.CognitoSyncClientManager;
import com.bellelin.interfaces.RefreshSessionListener;
import com.bellelin.models.VehicleLambdaItem;
import com.bellelin.utils.ActivityResultBus;
import com.bellelin.utils.ActivityResultEvent;
import com.bellelin.utils.Constants;
import com.bellelin.utils.WRHelper;
import com.bellelin.utils.WRSharedPrefs;
import com.bellelin.views.adapters.SettingPageAdapter;
import com.bellelin.views.customviews.WRViewPager;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.util.List;

public class SettingFragment extends BaseFragment {

	private static final String TAG = "Setting Frag";

	private SettingPageAdapter pageAdapter;

	@Bind(R.id.vpSetting)
	protected WRViewPager viewPager;

	@Bind(R.id.progressBar)
	protected ProgressBar progressBar;

	@Bind(R.id.tab_layout)
	TabLayout tabLayout;

	/**
	 * Set at the start of init, so a non-null value also marks that init has already run.
	 */
	private Resources mRes;
	private boolean mFetchingData;

	public static SettingFragment newInstance() {
		return new SettingFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu would not be called, and the menu would not be
		// cleared.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, container, false);
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		handleRefreshSession(callback);
	}

	RefreshSessionListener callback = new RefreshSessionListener() {
		@Override
		public void loadViews() {
			// Runs init only the first time; later resumes keep the pages already built.
			if (mRes == null)
				init();
		}
	};

	private void init(){

		mRes = getResources();

		// Asks the activity to rebuild its menu so that onCreateOptionsMenu clears it.
		ActivityCompat.invalidateOptionsMenu(getActivity());

		// Clear view pager when calling twice
		tabLayout.removeAllTabs();
		// Removing the pager views, the adapter and then the old child fragments keeps a second
		// run from stacking new tabs and pages on top of the old ones.
		viewPager.removeAllViews();
		viewPager.setAdapter(null);

		mFetchingData = true;
		clearFragmentManager();

		progressBar.setVisibility(View.VISIBLE);
		CognitoSyncClientManager.init(getContext());
		VehicleLambdaItem data = new VehicleLambdaItem("GET", WRHelper.getIdentityId(getContext()), null);

		AwsLambdaManager.AwsCallAsync(getContext(), AwsLambdaManager.FUNNEL_CAR_SETUP, data, new AwsLambdaCallBack() {
			@Override
			public void onAwsLambdaResponse(AWSResponse response) {
				boolean hasCar = false;
				if (getActivity() != null){
					// A detached fragment returns here without hiding the spinner, while a
					// fragment that is only paused still updates its views.
					if (isDetached())
						return;

					if (response.isSuccess()) {
						Gson gson = new Gson();
						VehicleLambdaItem.Payload carSetupResponse = gson.fromJson(response.getResponse(), VehicleLambdaItem.Payload.class);
						// Car ownership decides the case. With it, the base cost per kilometer and
						// the flexibility settings are cached and three tabs are built. Without
						// it, hasCar stays false and the payload, possibly null, is still passed
						// on.
						if (carSetupResponse!=null && carSetupResponse.getCarOwnership()!=null){ // If Car exist
							hasCar = true;
							WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(getContext());
							sharedPrefs.putFloat("base_price", (float) carSetupResponse.getBaseCostPerKilometer());
							sharedPrefs.putBoolean("pref_flexible_time", carSetupResponse.getFlexibleTimes());
							sharedPrefs.putInt("pref_flexible_time_in_minutes", carSetupResponse.getFlexibilityInMinutes());
						}
						mFetchingData = false;
						progressBar.setVisibility(View.GONE);
						setTabLayoutAndPager(hasCar, carSetupResponse);

					}else{
						boolean showErrorMsg = false;
						// An expired token shows the error dialog. An exception with the message
						// "Handled" still builds the two no-car tabs, with no dialog. Any other
						// message shows the dialog and builds no tabs.
						if (response.getException().isTokenExpired()){
							showErrorMsg = true;
						}else{
							if (response.getException().getMessage().equals("Handled"))
								setTabLayoutAndPager(hasCar, null);
							else
								showErrorMsg = true;
						}

						if (showErrorMsg)
							WRHelper.errorMsgAlertDialog(getContext(), null, null);
						noInternetError(response.getException().getLocalizedMessage());
						Log.e(TAG, "error:: " + response.getException().getMessage());
						mFetchingData = false;
						progressBar.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * Each non-null child fragment is removed in its own committed transaction; the list may be
	 * null or contain null entries.
	 */
	private void clearFragmentManager(){
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		if (fragments != null){
			for(Fragment frag : fragments){
				if (frag != null){
					getChildFragmentManager().beginTransaction().remove(frag).commit();
				}
			}
		}
	}

	public void setTabLayoutAndPager(boolean hasCar, VehicleLambdaItem.Payload carSetupResponse){

		// Tab order matches the pager positions: Schedule at 0, Car at 1, and Price at 2 only when
		// hasCar is true.
		tabLayout.addTab(tabLayout.newTab().setText(mRes.getString(R.string.tab_title_schedule)));
		tabLayout.addTab(tabLayout.newTab().setText(mRes.getString(R.string.tab_title_car)));
		if (hasCar){
			tabLayout.addTab(tabLayout.newTab().setText(mRes.getString(R.string.tab_title_price)));
			pageAdapter = new SettingPageAdapter(getChildFragmentManager(), carSetupResponse);
		} else{
			pageAdapter = new SettingPageAdapter(getChildFragmentManager());
		}

		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

		// A limit of 2 keeps up to two pages on each side, so all three pages stay alive whichever
		// one is shown.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setPagingEnabled(true);

		viewPager.setAdapter(pageAdapter);

		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Hides the keyboard before changing page. Any exception, such as a missing
				// context, is swallowed so the page still changes.
				try {
					InputMethodManager imm = (InputMethodManager) getContext().
							getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(viewPager.getWindowToken(), 0);
				} catch (Exception e) {
				}

				viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

		// Syncs the other direction: swiping the pager selects the matching tab.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	/**
	 * Otto calls this for each ActivityResultEvent posted while it is registered, and it passes
	 * the event's fields to onActivityResult.
	 */
	private Object mActivityResultSubscriber = new Object() {
		@Subscribe
		public void onActivityResultReceived(ActivityResultEvent event) {
			int requestCode = event.getRequestCode();
			int resultCode = event.getResultCode();
			Intent data = event.getData();
			SettingFragment.this.onActivityResult(requestCode, resultCode, data);
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		// Registered only while the fragment is started, so results posted while it is stopped are
		// not received.
		ActivityResultBus.getInstance().register(mActivityResultSubscriber);
	}

	@Override
	public void onStop() {
		super.onStop();
		ActivityResultBus.getInstance().unregister(mActivityResultSubscriber);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		Activity activity = getActivity();
		// Only RESULT_OK with REQUEST_CODE_ADD_CAR does anything. It reruns init, so the tabs are
		// rebuilt from a fresh car setup fetch.
		switch (resultCode){
			case Activity.RESULT_OK:
				if (requestCode == Constants.REQUEST_CODE_ADD_CAR){
					init();
				}

				break;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		ButterKnife.unbind(this);
		// Rebuilds the host menu now that this fragment no longer clears it.
		if (getActivity() != null)
			getActivity().invalidateOptionsMenu();
	}

	@Override
	public int getFragmentContainerId() {
		return R.id.setting_container;
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes items already in the menu before the superclass call.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void noInternetError(String errorMsg) {
		// Only messages containing the HTTP-request failure text show the snack bar, and its
		// action reruns init through refresh.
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
	public void refresh(){
		init();
	}
}
