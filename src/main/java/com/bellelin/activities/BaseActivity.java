/*
 * Base activity that bundles what every screen shares: a Google API client for sign-in and last
 * known location, Cognito session refresh for email, Google or Facebook logins, runtime permission
 * requests with an optional rationale dialog, a custom toolbar title, fragment transactions, one
 * progress dialog, and a broadcast that finishes activities. Session work starts at
 * handleRefreshSession, which stores a RefreshSessionListener and either calls refreshToken or
 * reports ready at once. Each refresh path ends by dismissing the progress dialog and calling
 * loadViews, or by logging out to StartupActivity. Permission requests fill needPermission and the
 * shared WRHelper rationale flag before convertIntoArrayAndAskPermission acts on both.
 */
package com.bellelin.activities;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellelin.R;
import com.bellelin.aws.AwsLambdaManager;
import com.bellelin.aws.CognitoSyncClientManager;
import com.bellelin.fragments.BaseFragment;
import com.bellelin.interfaces.RefreshSessionListener;
import com.bellelin.utils.Constants;
import com.bellelin.utils.WRHelper;
import com.bellelin.utils.WRSharedPrefs;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Also acts as the connection-failure listener handed to the Google API client in onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity implements
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Shared by showProgressDialog and dismissProgressDialog, so only one dialog is shown at a
	 * time.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Cleared at the start of each askPermissions call and then filled for the requested flag, so
	 * it describes the last request rather than the current grant state.
	 */
	private ArrayList<String> needPermission = new ArrayList<>();
	/**
	 * Set only for the storage, location, camera, and camera-plus-storage flags; the ALL and
	 * MISSING flags keep whatever message an earlier call left.
	 */
	private String permissionMsg;
	Toolbar toolbar;
	public GoogleApiClient mGoogleApiClient;
	/**
	 * Anchor for the no-internet Snackbar; while it is null, a Toast is shown instead.
	 */
	private View coordinatorLayout;

	// For toolbar
	private TextView tvToolbarTitle, tvToolbarSubTitle;
	private LinearLayout llToolbarTitle;
	/**
	 * Filled on the first non-null result from getLocation and then returned unchanged on later
	 * calls.
	 */
	private Location mLastLocation;

	public static final String FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION = "com.weride.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION";
	/**
	 * Filter holding only the finish-all action that BaseActivityReceiver responds to.
	 */
	public static final IntentFilter INTENT_FILTER = createIntentFilter();
	/**
	 * One receiver per activity instance, so registering and unregistering act on this activity
	 * alone.
	 */
	private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver();

	public abstract int getFragmentContainerId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Builds the client with the sign-in API, which asks for an ID token and email, and with
		// the location API. enableAutoManage makes this activity the failure listener.
		super.onCreate(savedInstanceState);

		// Configure sign-in to request the user's ID, email address, and basic
		// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
				GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(
						"YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
				.requestEmail().build();

		// Build a GoogleApiClient with access to the Google Sign-In API and the
		// options specified by gso.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.enableAutoManage(this, this)
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
				.addApi(LocationServices.API).build();

		// TaskDescription needs API 21; it sets the launcher icon and primary colour that the
		// recent-apps screen shows for this task.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_black);
			int color = ContextCompat.getColor(BaseActivity.this, R.color.colorPrimary);
			ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(
					null, icon, color);
			setTaskDescription(taskDescription);
			icon.recycle();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Set by handleRefreshSession; every refresh path that succeeds or finishes in the background
	 * calls loadViews on it when it is non-null.
	 */
	RefreshSessionListener mCallback;

	/**
	 * Branches on the stored login_type. It shows the progress dialog first, and each email,
	 * Google and Facebook path later dismisses it. Any other login type leaves for StartupActivity
	 * and finishes this activity.
	 */
	protected void refreshToken() {
		final WRSharedPrefs shrdPref = WRSharedPrefs.getInstance(this);
		CognitoSyncClientManager.init(this);
		showProgressDialog(null,
				getResources().getString(R.string.refreshing_session));
		int loginType = shrdPref.getInt("login_type");
		if (loginType == Constants.EMAIL_LOGIN) {
			// The response body arrives as a generic Object, so it is serialised back to JSON text
			// with Gson to read its fields.
			AwsLambdaManager.refreshToken(this, new retrofit2.Callback<Object>() {

				@Override
				public void onResponse(Call<Object> call, Response<Object> response) {

					Gson gson = new Gson();
					String str = gson.toJson(response.body());

					try {
						final JSONObject jObj = new JSONObject(str);
						String token = "";

						// Both IdentityId and Token must be present; a JSONException skips the
						// remaining stores, but loadViews and the dialog dismissal below still
						// run.
						String identityId = jObj.getString("IdentityId");
						token = jObj.getString("Token");
						// The token is split on dots into header, payload and signature. Part 1 is
						// URL-safe Base64 JSON whose exp is in seconds, so exp 1000 is stored as
						// 1,000,000 ms.
						String[] jwtParts = token.split("\\.");

						JSONObject jwtPayload = new JSONObject(new String(Base64.decode(jwtParts[1], Base64.URL_SAFE)));
						long expi = jwtPayload.getLong("exp") * 1000;
						shrdPref.putLong("token_expiry_time", expi);

						shrdPref.putString(Constants.PREF_TOKEN, token);
						shrdPref.putString("pref_identityId", identityId);
						// The first amr entry is read and discarded; if the array is missing or
						// empty, this throws, and the login registration and refresh timestamp
						// below are skipped.
						jwtPayload.getJSONArray("amr").get(0);
						CognitoSyncClientManager.addLogins(BaseActivity.this.getApplicationContext(), "mailsignup.weride", token);
						// Written last, so the timestamp only advances after a full parse;
						// handleRefreshSession compares against it.
						shrdPref.putLong("pref_refresh_token_time", System.currentTimeMillis());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					if (mCallback != null) {
						mCallback.loadViews();
					}

					dismissProgressDialog();
				}

				@Override
				public void onFailure(Call<Object> call, Throwable t) {
					// A failed call only logs and closes the dialog. loadViews is not called and
					// the refresh time is not advanced, so the next handleRefreshSession tries
					// again.
					Log.e("error", t.getMessage() + "  msg");
					dismissProgressDialog();
				}
			});
		} else if (loginType == Constants.GOOGLE_LOGIN) {
			// Silent sign-in may already be resolved from cached credentials; otherwise the result
			// arrives in the callback. Both cases end in handleSignInResult.
			OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi
					.silentSignIn(mGoogleApiClient);
			if (opr.isDone()) {
				GoogleSignInResult result = opr.get();
				handleSignInResult(result);
			} else {
				opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
					@Override
					public void onResult(GoogleSignInResult googleSignInResult) {
						handleSignInResult(googleSignInResult);
					}
				});
			}
		} else if (loginType == Constants.FACEBOOK_LOGIN) {
			// The Cognito credential refresh runs on a background thread. onPostExecute returns to
			// the main thread to close the dialog and call loadViews.
			final AccessToken fbAccessToken = AccessToken.getCurrentAccessToken();
			if (fbAccessToken != null) {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							CognitoSyncClientManager.addLogins(getApplicationContext(), "graph.facebook.com", fbAccessToken.getToken());
							CognitoSyncClientManager.getCredentialsProvider().refresh();
							// Sits after refresh() inside the try, so a failed refresh leaves the
							// old timestamp in place while loadViews still runs.
							shrdPref.putLong("pref_refresh_token_time", System.currentTimeMillis());
						} catch (Exception e) {
							e.printStackTrace();
						}

						return null;
					}

					@Override
					protected void onPostExecute(Void aVoid) {
						dismissProgressDialog();
						if (mCallback != null) {
							mCallback.loadViews();
						}
					}
				}.execute();
			} else {
				// Without a Facebook token the session cannot be refreshed, as when Google's fails.
				dismissProgressDialog();
				logout(true, true);
			}
		} else {
			// Reached for any login type other than email, Google or Facebook.
			startActivity(new Intent(this, StartupActivity.class));
			finish();
		}
	}

	/**
	 * A failed silent sign-in is treated as a token problem: the session is cleared and the user
	 * is sent to StartupActivity with the token-issue flag set.
	 */
	private void handleSignInResult(GoogleSignInResult result) {
		if (result.isSuccess()) {
			// Signed in successfully
			GoogleSignInAccount acct = result.getSignInAccount();
			googleSignUp(acct);
		} else {
			dismissProgressDialog();
			logout(true, true);
		}
	}

	/**
	 * Registers the Google ID token with Cognito, stores its exp in milliseconds as the expiry
	 * (parsed the same way as the email token), marks the login as Google, then refreshes Cognito
	 * credentials in the background before closing the dialog and calling loadViews.
	 */
	private void googleSignUp(GoogleSignInAccount acct) {
		CognitoSyncClientManager.init(this);
		WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(BaseActivity.this);
		String token = acct.getIdToken();
		CognitoSyncClientManager.addLogins(this, "accounts.google.com", token);
		try {
			String[] jwtParts = token.split("\\.");
			JSONObject jwtPayload = new JSONObject(new String(Base64.decode(jwtParts[1], Base64.URL_SAFE)));
			long expi = jwtPayload.getLong("exp") * 1000;
			sharedPrefs.putLong("token_expiry_time", expi);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sharedPrefs.putInt("login_type", Constants.GOOGLE_LOGIN);

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					CognitoSyncClientManager.getCredentialsProvider().refresh();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				dismissProgressDialog();
				if (mCallback != null) {
					mCallback.loadViews();
				}
			}
		}.execute();
	}

	public boolean isPermissionMissing() {
		// True when the last askPermissions call collected at least one permission.
		return needPermission.size() > 0;
	}

	@Override
	protected void onStart() {
		// Connects before super.onStart so the client is connecting while subclasses start; onStop
		// disconnects it again.
		mGoogleApiClient.connect();
		super.onStart();

	}

	@Override
	protected void onStop() {
		mGoogleApiClient.disconnect();
		super.onStop();
	}

	/*
	 * Methods to check and request permissions from the user
	 */
	public boolean isLocationPermissionGranted() {
		int permissionCoarseLoc = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
		int permissionFineLoc = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
		// Counts as granted only when both coarse and fine location are granted.
		return ((permissionCoarseLoc == PackageManager.PERMISSION_GRANTED) && (permissionFineLoc == PackageManager.PERMISSION_GRANTED));
	}

	public boolean isCameraPermissionGranted() {
		int permissionCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		return permissionCamera == PackageManager.PERMISSION_GRANTED;
	}

	public boolean isGetAccountPermissionGranted() {
		int permissionGetAccounts = ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS);
		return permissionGetAccounts == PackageManager.PERMISSION_GRANTED;
	}

	public boolean isReadStoragePermissionGranted() {
		int readStoragePermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
		return readStoragePermissionCheck == PackageManager.PERMISSION_GRANTED;
	}

	public boolean isWriteStoragePermissionGranted() {
		int writeStoragePermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return writeStoragePermissionCheck == PackageManager.PERMISSION_GRANTED;
	}

	public void askPermissions(int permissionRequestFlag) {
		askPermissions(permissionRequestFlag, null);
	}

	/**
	 * Rebuilds needPermission for the flag and sets the shared WRHelper rationale flag from one
	 * representative permission. For example, with CAMERA_AND_STORAGE after the camera was once
	 * denied, the flag is true, so the dialog appears before all three are requested. ALL leaves
	 * the flag from an earlier call, MISSING adds only ungranted permissions, and an unknown flag
	 * leaves the list empty so nothing happens.
	 */
	public void askPermissions(int permissionRequestFlag, OnClickListener rationaleAlertCancelListener) {
		needPermission.clear();
		switch (permissionRequestFlag) {
			case Constants.PERMISSIONS_REQUEST_STORAGE:
				permissionMsg = getResources().getString(R.string.msg_title_permission_storage);
				needPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
				needPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				WRHelper.shouldShowRequestPermissionRationale = (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE));
				break;
			case Constants.PERMISSIONS_REQUEST_LOCATION:
				permissionMsg = getResources().getString(R.string.msg_title_permission_location);
				needPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
				needPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
				WRHelper.shouldShowRequestPermissionRationale = (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION));
				break;
			case Constants.PERMISSIONS_REQUEST_CAMERA:
				permissionMsg = getResources().getString(R.string.msg_title_permission_camera);
				needPermission.add(Manifest.permission.CAMERA);
				WRHelper.shouldShowRequestPermissionRationale = (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA));
				break;
			case Constants.PERMISSIONS_REQUEST_CAMERA_AND_STORAGE:
				permissionMsg = getResources().getString(R.string.msg_title_permission_camera_and_storage);
				needPermission.add(Manifest.permission.CAMERA);
				needPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
				needPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				WRHelper.shouldShowRequestPermissionRationale = (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
						|| ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA));
				break;
			case Constants.PERMISSIONS_REQUEST_ALL:
				needPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
				needPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				needPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
				needPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
				needPermission.add(Manifest.permission.CAMERA);
				break;
			case Constants.PERMISSIONS_REQUEST_MISSING:
				checkMissingPermission();
				break;
			default:
				break;
		}
		convertIntoArrayAndAskPermission(permissionRequestFlag, rationaleAlertCancelListener);
	}

	/**
	 * Appends without clearing; only the read storage, write storage and camera permissions that
	 * are not granted are added.
	 */
	private void checkMissingStorageAndCameraPermission() {
		if (!isReadStoragePermissionGranted())
			needPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);

		if (!isWriteStoragePermissionGranted())
			needPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (!isCameraPermissionGranted())
			needPermission.add(Manifest.permission.CAMERA);
	}

	private void checkMissingPermission() {

		if (!isReadStoragePermissionGranted())
			needPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);

		if (!isWriteStoragePermissionGranted())
			needPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

		// If either location permission is missing, both are added, matching the both-required
		// check in isLocationPermissionGranted.
		if (!isLocationPermissionGranted()) {
			needPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
			needPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}

		if (!isCameraPermissionGranted())
			needPermission.add(Manifest.permission.CAMERA);
	}

	/**
	 * Does nothing for an empty list, so no dialog appears and no result callback arrives.
	 * Otherwise, the request code sent to the system is the original flag.
	 */
	private void convertIntoArrayAndAskPermission(int permissionRequestFlag, OnClickListener cancelListener) {
		if (needPermission.size() > 0) {
			int index = 0;
			final String[] permissions = new String[needPermission.size()];
			for (String perm : needPermission) {
				permissions[index++] = perm;
			}
			if (WRHelper.shouldShowRequestPermissionRationale) {
				showPermissionsDialog(permissions, permissionRequestFlag, permissionMsg, cancelListener);
			} else {
				askingPermission(permissions, permissionRequestFlag);
			}
		}
	}

	private void askingPermission(String[] permissions, int permissionRequestFlag) {
		ActivityCompat.requestPermissions(this, permissions, permissionRequestFlag);
	}

	/**
	 * The dialog cannot be dismissed by tapping outside it; Proceed starts the system request, and
	 * Cancel runs the caller's listener or, if none was given, just closes the dialog.
	 */
	public void showPermissionsDialog(final String[] permissions, final int permissionRequestFlag, String permissionMsg, OnClickListener cancelListener) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.title_permission)).setMessage(permissionMsg).setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.btn_proceed), new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						askingPermission(permissions, permissionRequestFlag);
						dialog.dismiss();
					}
				});
		if (cancelListener == null)
			alert.setNegativeButton(getResources().getString(R.string.btn_cancel), new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		else
			alert.setNegativeButton(getResources().getString(R.string.btn_cancel), cancelListener);

		alert.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only delegates; subclasses override this to react, using the askPermissions flag as
		// requestCode.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * The toolbar layout must contain toolbar_title, toolbar_subtitle and llToolbarTitle. The
	 * built-in action-bar title is cleared so only the custom TextView shows, and the subtitle
	 * starts hidden.
	 */
	protected void setupToolbar(String title, Toolbar mToolbar, View mCoordinatorLayout) {
		if (mToolbar != null) {
			toolbar = mToolbar;
			tvToolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
			tvToolbarSubTitle = (TextView) mToolbar.findViewById(R.id.toolbar_subtitle);
			llToolbarTitle = (LinearLayout) mToolbar.findViewById(R.id.llToolbarTitle);
			setSupportActionBar(mToolbar);
			getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			tvToolbarTitle.setText(title);
			tvToolbarSubTitle.setVisibility(View.GONE);
			getSupportActionBar().setTitle(null);
			llToolbarTitle.setOnClickListener(mToolbarClickListener);
		}

		// A null layout keeps any coordinator stored by an earlier call.
		if (mCoordinatorLayout != null)
			coordinatorLayout = mCoordinatorLayout;
	}

	/**
	 * Assumes setupToolbar already found the title views; a null subtitle hides that line instead
	 * of showing empty text.
	 */
	public void setupToolbarTitle(String title, String subTitle) {
		if (getSupportActionBar() != null) {
			tvToolbarTitle.setText(title);
			if (subTitle == null) {
				tvToolbarSubTitle.setVisibility(View.GONE);
			} else {
				tvToolbarSubTitle.setVisibility(View.VISIBLE);
				tvToolbarSubTitle.setText(subTitle);
			}
		}
	}

	/**
	 * Default title tap opens TripItineraryActivity only when both WRHelper statics are set,
	 * passing the selected trip object as a Serializable extra.
	 */
	private View.OnClickListener mToolbarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (WRHelper.SELECTED_TRIP_DESC_OBJECT != null && WRHelper.DRIVERS_HASHMAP != null) {
				Intent intent = new Intent(v.getContext(), TripItineraryActivity.class);
				Bundle extras = new Bundle();
				extras.putSerializable("tripdescobject", WRHelper.SELECTED_TRIP_DESC_OBJECT);
				intent.putExtras(extras);
				startActivity(intent);
			}
		}
	};

	/**
	 * Ignored until setupToolbar has stored a toolbar whose title container was found.
	 */
	public void setToolbarClickListener(View.OnClickListener mlistener) {
		if (toolbar != null && llToolbarTitle != null) {
			mToolbarClickListener = mlistener;
			llToolbarTitle.setOnClickListener(mlistener);
		}
	}

	/**
	 * Back-stack entries get no name, and commit is asynchronous, so the new fragment is attached
	 * later on the main thread.
	 */
	public final void replaceFragment(int layoutId, BaseFragment target, boolean addToBackStack) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(layoutId, target);
		if (addToBackStack)
			ft.addToBackStack(null);
		ft.commit();
	}

	public final void addFragment(int layoutId, BaseFragment target, boolean addToBackStack) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(layoutId, target);
		if (addToBackStack)
			ft.addToBackStack(null);
		ft.commit();
	}

	public final void addFragmentWithTag(int layoutId, BaseFragment target, boolean addToBackStack, String fragTag) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(layoutId, target, fragTag);
		if (addToBackStack)
			ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * If a dialog is already showing, this call does nothing, so its message is not updated.
	 * Nested callers share one dialog, and the first dismiss closes it.
	 */
	public final void showProgressDialog(String title, String message) {
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = ProgressDialog.show(this, title, message);
		}
	}

	public final void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Only logs; sign-in and location calls made afterwards run against the unconnected client.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.d("loginfrag", "onConnectionFailed:" + connectionResult);
	}

	public Location getLocation() {
		if (mLastLocation == null) {
			// Returns null only when neither fine nor coarse location is granted; either one is
			// enough to ask the fused provider.
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return null;
			}
			// May return null while the client is not connected or no fix exists; in that case
			// nothing is cached, and the next call asks again.
			mLastLocation = LocationServices.FusedLocationApi
					.getLastLocation(mGoogleApiClient);
		}
		return mLastLocation;
	}

	/* Functions for BroadcastReceiver
	*
	* */

	private static IntentFilter createIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION);
		return filter;
	}

	/**
	 * Must be paired with unRegisterBaseActivityReceiver; unregistering a receiver that was never
	 * registered throws IllegalArgumentException.
	 */
	protected void registerBaseActivityReceiver() {
		registerReceiver(baseActivityReceiver, INTENT_FILTER);
	}

	protected void unRegisterBaseActivityReceiver() {
		unregisterReceiver(baseActivityReceiver);
	}

	/**
	 * Refreshes when the last refresh time is at or before now minus the interval. For example, a
	 * refresh stored one millisecond more than the interval ago triggers refreshToken. Otherwise,
	 * Cognito is initialised for any stored login type above zero, and the views load at once.
	 */
	public void handleRefreshSession(RefreshSessionListener callback) {
		mCallback = callback;
		WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(BaseActivity.this);
		long refreshTimeLimit = System.currentTimeMillis() - Constants.FORTY_FIVE_MINUTES_IN_MILLISECONDS;
		long refreshTime = sharedPrefs.getLong("pref_refresh_token_time");
		if (refreshTime <= refreshTimeLimit) {
			refreshToken();
		} else {
			int loginType = sharedPrefs.getInt("login_type");
			if (loginType > 0) {
				CognitoSyncClientManager.init(this);
			}
			if (mCallback != null) {
				mCallback.loadViews();
			}
		}
	}

	/**
	 * Every activity whose BaseActivityReceiver is registered at that moment finishes, including
	 * this one if it registered.
	 */
	protected void closeAllActivities() {
		sendBroadcast(new Intent(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION));
	}

	/**
	 * Ends the Facebook session and, only while connected, the Google one with a callback that
	 * ignores the result, then wipes Cognito data. Preferences are cleared and StartupActivity is
	 * opened only when isIntentToStartup is true.
	 */
	public void logout(boolean isTokenIssue, boolean isIntentToStartup) {
		AccessToken fbAccessToken = AccessToken.getCurrentAccessToken();
		if (fbAccessToken != null) {
			LoginManager.getInstance().logOut();
		}
		if (mGoogleApiClient.isConnected()) {
			Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
				@Override
				public void onResult(Status status) {

				}
			});
		}
		CognitoSyncClientManager.getInstance().wipeData();
		CognitoSyncClientManager.resetSyncClient();
		if (isIntentToStartup) {
			WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(getApplicationContext());

			//To RESTORE SHARED PREFERENCE OF NOTIFICATION BUTTON
			//Saving Shared Pref. of notification button before clearing it
			boolean showNotificationButtonPref = sharedPrefs.getBoolean("pref_show_notification_button");

			sharedPrefs.clearSharedPreference();
			//For Restoring shared preference of Notification button
			//Restoring shared preference of notification button key
			if (showNotificationButtonPref) {
				sharedPrefs.putBoolean("pref_show_notification_button", showNotificationButtonPref);
				sharedPrefs.putBoolean("pref_set_notification_button", true);
			}
			Intent intent = new Intent(getApplicationContext(), StartupActivity.class);
			Bundle extras = new Bundle();
			extras.putBoolean(StartupActivity.BUNDLE_TOKEN_ISSUE, isTokenIssue);
			intent.putExtras(extras);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Finishes the enclosing activity when the finish-all broadcast arrives.
	 */
	public class BaseActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION)) {
				finish();
			}
		}
	}

	public final void showNoInternetConnectionSnackBar(View.OnClickListener mListener) {
		// The Snackbar stays until dismissed and its Try again action runs the given listener;
		// without a coordinator, a long Toast shows the same text.
		if (coordinatorLayout != null) {
			Snackbar snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.err_internet_connection), Snackbar.LENGTH_INDEFINITE)
					.setAction(getResources().getString(R.string.btn_try_again), mListener);
			snackbar.show();
		} else {
			Toast.makeText(this, getResources().getString(R.string.err_internet_connection), Toast.LENGTH_LONG).show();
		}
	}
}
