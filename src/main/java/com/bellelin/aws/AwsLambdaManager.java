/*
 * Calls remote functions through an endpoint interface from WRHelper.getLambdaInterface and hands
 * the outcome back on the main thread as an AWSResponse. Public helpers build a request map and
 * call AwsCallAsync with one of the integer codes below. makeCall runs callLambdaFunction on an
 * AsyncTask, which switches on the code, serializes the result to a JSON string with Gson and
 * wraps any SDK exception. Several helpers cache the reply in WRSharedPrefs, and other code reads
 * those keys later. refreshToken is the exception: it goes through a Retrofit login call instead,
 * storing the new token and its expiry that isTokenValid checks.
 */
package com.bellelin.aws;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.bellelin.interfaces.AwsEndpointInterface;
import com.bellelin.models.DistanceItem;
import com.bellelin.models.RTTrip;
import com.bellelin.models.TripSetupLambdaItem;
import com.bellelin.models.VehicleLambdaItem;
import com.bellelin.network.RetrofitService;
import com.bellelin.network.WebServices;
import com.bellelin.utils.Constants;
import com.bellelin.utils.PubnubHelper;
import com.bellelin.utils.WRHelper;
import com.bellelin.utils.WRSharedPrefs;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AwsLambdaManager {

	/**
	 * Integer codes that callLambdaFunction switches on to pick the endpoint method. FUNNEL_GENDER
	 * and REFRESH_TOKEN have no case there, so passing them lands in the default branch and gives
	 * a failed response.
	 */
	public static final int FUNNEL_TRIP_SETUP_MAP = 2;
	public static final int FUNNEL_GENDER = 3;
	public static final int FUNNEL_TRIP_SETUP = 4;
	public static final int FUNNEL_CAR_SETUP = 5;
	public static final int FUNNEL_PRICE = 6;
	public static final int PROFILE_DRIVER = 7;
	public static final int USER_TRIPS = 8;

	public static final int INVOKE_MATCHER = 9;
	public static final int CALCULATE_ROUTE = 10;
	public static final int REFRESH_TOKEN = 11;
	public static final int BOOKING = 12;
	public static final int CONFIG_PARAMS = 13;
	public static final int BRAINTREE_PAYMENT = 14;
	public static final int NOTIFICATION = 15;
	/**
	 * Private codes used only inside this class, by registerEndpointArn and claimVoucher.
	 */
	private static final int REGISTER_ENDPOINT_ARN = 16;
	private static final int CLAIM_VOUCHER = 17;
	public static final int CAR_SETUP_USING_HASHMAP = 18;
	public static final int GET_HISTORY = 19;
	public static final int CANCEL_OR_CONFIRM_TRIP = 20;
	public static final int GET_USER_PROFILE = 21;
	public static final int GET_RIDE_REQUEST = 22;


	/**
	 * Public entry point for every remote call. data must be the type the chosen code's case casts
	 * it to: a TripSetupLambdaItem, a VehicleLambdaItem or a HashMap. A null callback means the
	 * result is dropped.
	 */
	public static void AwsCallAsync(final Context context, final int functionType,
			Object data, AwsLambdaCallBack awsLambdaCallBack) {
		makeCall(context, functionType, data, awsLambdaCallBack);
	}

	private static void makeCall(final Context context, final int functionType,
			Object data, final AwsLambdaCallBack awsLambdaCallBack) {

		// The remote call runs in doInBackground, off the main thread. onPostExecute then delivers
		// the AWSResponse on the main thread, so callbacks may touch UI, as the Toast in
		// calculateRoute does.
		new AsyncTask<Object, Void, AWSResponse>() {

			@Override
			protected AWSResponse doInBackground(Object... params) {
				AWSResponse response = null;
				try {
					// data arrives as the single execute argument, so params[0] is the caller's
					// object.
					response = callLambdaFunction(context, functionType, params[0]);
				} catch (LambdaFunctionException lfe) {
					lfe.printStackTrace();
					lfe.getMessage();
				} catch (AmazonServiceException e) {
					e.printStackTrace();
				} catch (AmazonClientException ace) {
					ace.printStackTrace();
				}
				return response;
			}

			@Override
			protected void onPostExecute(AWSResponse result) {
				if (awsLambdaCallBack != null) {
					awsLambdaCallBack.onAwsLambdaResponse(result);
				}
			}

		}.execute(data);
	}

	/**
	 * Turns a code plus request object into an AWSResponse. SDK exceptions are caught here and
	 * stored in the response, so callers check isSuccess rather than catching. A null interface
	 * yields a failed response carrying a "Null Context" exception.
	 */
	private static AWSResponse callLambdaFunction(Context context, int callType, Object data) {

		AwsEndpointInterface myInterface = WRHelper.getLambdaInterface(context);
		// Starts as an empty string, but every listed case overwrites it and the default case sets
		// it to null.
		Object result = "";

		boolean isSuccess = false;
		AWSException exception = null;

		if (myInterface != null) {
			try {
				switch (callType) {

					case FUNNEL_TRIP_SETUP:
						result = myInterface.setTripSetup((TripSetupLambdaItem) data);
						isSuccess = true;
						break;

					// Unlike FUNNEL_TRIP_SETUP, this case sends a map; getTripSettingData uses it
					// with operation "GET".
					case FUNNEL_TRIP_SETUP_MAP:
						result = myInterface.getTripSetup((HashMap<String, Object>) data);
						isSuccess = true;
						break;

					case FUNNEL_CAR_SETUP:
						result = myInterface.carSetup((VehicleLambdaItem) data);
						isSuccess = true;
						break;

					case CAR_SETUP_USING_HASHMAP:
						result = myInterface.carSetupImage((HashMap<String, Object>) data);
						isSuccess = true;
						break;

					// Calls the carSetup overload that takes a HashMap; FUNNEL_CAR_SETUP picks the
					// VehicleLambdaItem overload through the cast's static type.
					case FUNNEL_PRICE:
						result = myInterface.carSetup((HashMap<String, Object>) data);
						isSuccess = true;
						break;

					case INVOKE_MATCHER:
						result = myInterface.invokeMatcher((HashMap<String, Object>) data);
						isSuccess = true;
						break;

					case CALCULATE_ROUTE:
						result = myInterface.getDistance((HashMap<String, Object>) data);
						isSuccess = true;
						break;

					case BOOKING:
						result = myInterface.booking((HashMap<String, Object>) data);
						isSuccess = true;
						break;

					case CONFIG_PARAMS:
						result = myInterface.getDefaultConfig((HashMap<String, Object>) data);
						isSuccess = true;
						break;

					case BRAINTREE_PAYMENT:
						result = myInterface.braintreePayment((HashMap<String, Object>) data);
						isSuccess = true;
						break;

					case NOTIFICATION:
						result = myInterface.sendNotification((HashMap<String, Object>) data);
						isSuccess = true;
						break;

					// Goes to the same sendNotification endpoint as NOTIFICATION; the two are told
					// apart only by the "operation" value in the map, "REGISTER_USER" here and
					// "SEND" in sendNotification.
					case REGISTER_ENDPOINT_ARN:
						result = myInterface.sendNotification((HashMap<String, Object>) data);
						isSuccess = true;
						break;

					case CLAIM_VOUCHER:
						result = myInterface.claimVoucher((HashMap<String, Object>) data);
						isSuccess = true;
						break;

					case USER_TRIPS:
						result = myInterface.getUserTripData((HashMap<String, Object>) data);
						isSuccess = true;
						break;

					case PROFILE_DRIVER:
						result = myInterface.getProfile((HashMap<String, Object>) data);
						isSuccess = true;
						break;

					case GET_HISTORY:
						result=myInterface.getHistory((HashMap<String, Object>) data);
						isSuccess=true;
						break;

					case CANCEL_OR_CONFIRM_TRIP:
						result=myInterface.cancelConfirmTrip((HashMap<String, Object>) data);
						isSuccess=true;
						break;

					case GET_USER_PROFILE:
						result = myInterface.getUser((HashMap<String, Object>) data);
						isSuccess = true;
						break;

					case GET_RIDE_REQUEST:
						result = myInterface.rideRequest((HashMap<String, Object>) data);
						isSuccess = true;
						break;
					// The default branch records no exception, so the failed response it produces
					// carries a null exception.
					default:
						result = null;
						isSuccess = false;
						break;
				}

			} catch (LambdaFunctionException lfe) {
				isSuccess = false;
				exception = new AWSException(lfe);
			} catch (AmazonServiceException e) {
				isSuccess = false;
				exception = new AWSException(e);
			} catch (AmazonClientException ace) {
				isSuccess = false;
				exception = new AWSException(ace);
			}
		} else {
			exception = new AWSException(false, "Null Context");
		}

		AWSResponse awsResponse = null;
		if (isSuccess) {
			// On success the raw result is always re-encoded as a JSON string. A null result or a
			// Gson failure leaves strResp as "", and callers then parse that with JSONObject.
			Gson gson = new Gson();
			String strResp = "";
			if (result != null) {
				try {
					strResp = gson.toJson(result);
				} catch (Exception e) {

				}
			}
			// The exception is still null on this path, because every catch above also sets
			// isSuccess to false.
			awsResponse = new AWSResponse(isSuccess, strResp, exception);

		} else {
			awsResponse = new AWSResponse(isSuccess, null, exception);
		}

		return awsResponse;
	}

	/**
	 * Fire-and-forget call with a null callback, so the reply is discarded.
	 */
	public static void InvokeMatcher(Context context) {
		HashMap<String, Object> map = new HashMap<>();
		map.put("identityId", WRHelper.getIdentityId(context));
		AwsCallAsync(context, INVOKE_MATCHER, map, null);
	}

	/**
	 * Only sessions whose stored login_type is 100 can expire; every other login type reports
	 * valid. token_expiry_time is in milliseconds, as written by refreshToken. The Calendar's time
	 * zone does not change getTimeInMillis, which is epoch-based.
	 */
	public static boolean isTokenValid(Context context) {
		WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(context);
		if (sharedPrefs.getInt("login_type") == 100) {
			Calendar cal = Calendar.getInstance(TimeZone
					.getTimeZone("GMT"));
			long currTime = cal.getTimeInMillis();
			if (currTime > sharedPrefs.getLong("token_expiry_time")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Logs in again with the stored email and password through Retrofit rather than the
	 * remote-function interface. A non-null callback replaces the built-in handler entirely, so
	 * the token is then not stored here.
	 */
	public static void refreshToken(final Context context, Callback callback) {


		final WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(context);

		HashMap<String, String> map = new HashMap<>();
		map.put("email", sharedPrefs.getString("email"));
		map.put("password", sharedPrefs.getString("password"));
		WebServices client = RetrofitService.createService(WebServices.class);
		Call<Object> call = client.login(map);
		call.enqueue(callback == null ? new Callback<Object>() {

			@Override
			public void onResponse(Call<Object> call, Response<Object> response) {
				Gson gson = new Gson();
				// The body is re-serialized by Gson and parsed with org.json so that IdentityId
				// and Token can be read by key.
				String str = gson.toJson(response.body());
				try {
					JSONObject jObj = new JSONObject(str);

					String identityId = jObj.getString("IdentityId");
					String token = jObj.getString("Token");
					// The token is split on dots, and the second part is base64url-decoded as
					// JSON. It needs at least two parts, or indexing [1] throws.
					String[] jwtParts = token.split("\\.");
					JSONObject jwtPayload = new JSONObject(new String(
							Base64.decode(jwtParts[1], Base64.URL_SAFE)));

					// exp is read in seconds and converted to milliseconds to match currTime in
					// isTokenValid; for example exp 1000 is stored as 1,000,000.
					long exp = jwtPayload.getLong("exp") * 1000L;
					sharedPrefs.putLong("token_expiry_time", exp);
					sharedPrefs.putString(Constants.PREF_TOKEN, token);

					sharedPrefs.putString("pref_identityId", identityId);

					// The value is discarded, but a missing or empty "amr" array throws before
					// addLogins runs. The token and identity are already saved by then.
					jwtPayload.getJSONArray("amr").get(0);

					CognitoSyncClientManager.addLogins(context,
							"mailsignup.weride", token);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Call<Object> call, Throwable t) {
				Log.e("error", t.getMessage() + "  msg");

			}
		} : callback);

	}

	/**
	 * A null callback installs a default that caches the server's config values under config_*
	 * keys. The map holds String values but can still take the HashMap<String, Object> cast in
	 * callLambdaFunction, because generic types are erased at runtime.
	 */
	public static void getConfigData(final Context context, AwsLambdaCallBack callback) {
		AwsLambdaCallBack back = callback == null ? new AwsLambdaCallBack() {
			@Override
			public void onAwsLambdaResponse(AWSResponse response) {
				if (response.isSuccess()) {
					WRSharedPrefs sharedPref = WRSharedPrefs.getInstance(context);
					try {
						JSONObject jsonObject = new JSONObject(response.getResponse());
						sharedPref.putString("config_work_arrival", jsonObject.getString("SIGNUP_DEFAULT_WORK_ARRIVAL_TIME"));
						sharedPref.putString("config_work_departure", jsonObject.getString("SIGNUP_DEFAULT_WORK_DEPARTURE_TIME"));
						sharedPref.putString("config_passangers", jsonObject.getString("SIGNUP_DEFAULT_SELECTED_PASSENGERS"));
						sharedPref.putString("config_detour", jsonObject.getString("SIGNUP_DEFAULT_DRIVER_DETOUR"));
						sharedPref.putString("config_trip_changes_locked", jsonObject.getString("TRIP_CHANGES_LOCKED_HOURS"));
						sharedPref.putString("config_trip_insurance_hour", jsonObject.getString("TRIP_INSURANCE_WITHIN_HOURS"));
						sharedPref.putString("config_etd_motion_listening", jsonObject.getString("START_MOTION_LISTENING_BEFORE_ETD"));
						// Reached only if all seven getString calls succeed; any missing key
						// throws JSONException first, so the flag stays unset.
						sharedPref.putBoolean(Constants.PREF_FETCH_DEFAULT_CONFIG_DATA, true);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					if (response.getException().isTokenExpired()) {
					}
				}
			}
		} : callback;
		HashMap<String, String> data = new HashMap<>();
		// Locale.getDefault().getCountry() gives the device's region code and may be an empty
		// string.
		String country = Locale.getDefault().getCountry();
		data.put("country", country);
		data.put("environment", "MOBILE");
		AwsCallAsync(context, CONFIG_PARAMS, data, back);
	}

	/**
	 * Asks for a payment client token with operation "TOKEN". The mDeviceData argument is not put
	 * in the request.
	 */
	public static void getBraintreeToken(final Context context, String mDeviceData, AwsLambdaCallBack aCallBack) {
		HashMap<String, Object> data = new HashMap<>();
		data.put("identityId", WRHelper.getIdentityId(context));
		data.put("operation", "TOKEN");
		data.put("sandbox", true);
		AwsCallAsync(context, BRAINTREE_PAYMENT, data, aCallBack);
	}

	/**
	 * The caller's payload is nested under "payload" beside the identity and "CHECKOUT" operation.
	 * The whole map is logged as JSON before sending.
	 */
	public static void getBraintreeCheckout(Context context, HashMap<String, Object> payload, AwsLambdaCallBack aCallBack) {
		HashMap<String, Object> data = new HashMap<>();
		data.put("identityId", WRHelper.getIdentityId(context));
		data.put("sandbox", true);
		data.put("operation", "CHECKOUT");
		data.put("payload", payload);
		Log.e("checkout data", new Gson().toJson(data));

		AwsCallAsync(context, BRAINTREE_PAYMENT, data, aCallBack);
	}

	/**
	 * The start point comes from the stored mylat and mylng prefs, not from the myLat and myLng
	 * parameters; only lat2 and lng2 are added as a destination.
	 */
	public static void calculateRoute(final Context context, double myLat, double myLng, double lat2, double lng2) {

		final WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(context);

		DistanceItem item = new DistanceItem(sharedPrefs.getFloat("mylat"), sharedPrefs.getFloat("mylng"));

		item.addLocation(lat2, lng2);

		HashMap<String, Object> data = new HashMap<>();
		data.put("operation", "G");
		data.put("payload", item);

		AwsCallAsync(context, AwsLambdaManager.CALCULATE_ROUTE, data,
				new AwsLambdaCallBack() {

					@Override
					public void onAwsLambdaResponse(AWSResponse response) {

						WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(context);
						double totalDistance = 0.0;
						int ETAInSeconds = 0;
						if (response.isSuccess()) {

							try {
								JSONObject jObj = new JSONObject(response
										.getResponse());
								JSONObject routeSummary = jObj.getJSONObject("route_summary");
								totalDistance = routeSummary.getDouble("total_distance");
								// total_time is taken as seconds, truncated to int, and stored as
								// the last ETA.
								ETAInSeconds = (int) routeSummary.getDouble("total_time");
								sharedPrefs.putLong("pref_calculate_route_eta", ETAInSeconds);

								String tripDirection = sharedPrefs.getString("pref_active_trip_direction");
								Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
								int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
								int currentMinutes = calendar.get(Calendar.MINUTE);
								// Seconds since midnight UTC, ignoring seconds. For example 08:30
								// gives (8*60+30)*60 = 30600, and with an ETA of 600 estimatedTime
								// is 31200.
								int currentTimeInSeconds = (currentHour * 60 + currentMinutes) * 60;
								int estimatedTime = currentTimeInSeconds + ETAInSeconds;

								RTTrip rtTrip = null;
								Gson gson = new Gson();
								WRSharedPrefs sharedPref = WRSharedPrefs.getInstance(context);
								// Any direction other than "TO_WORK" uses the to-home schedule.
								// getString must not return null here, or equals throws.
								if (tripDirection.equals("TO_WORK")) {
									rtTrip = gson.fromJson(sharedPref.getString("pref_to_work_pickup_times"), RTTrip.class);
								} else {
									rtTrip = gson.fromJson(sharedPref.getString("pref_to_home_pickup_times"), RTTrip.class);
								}
								// Returning here also skips WRHelper.startService at the end of
								// the callback and leaves pref_last_calculate_route_time
								// unchanged.
								if (rtTrip == null)
									return;

								// offset between the estimated arrival and the scheduled time of the active segment
								int ETO = estimatedTime - rtTrip.getSegments().get(rtTrip.getActiveSegmentIndex()).getTime() * 60;
								rtTrip.setOffset(ETO);
								rtTrip.getSegments().get(rtTrip.getActiveSegmentIndex()).setETA(ETAInSeconds);

								// The route time is stored in wall-clock milliseconds on success.
								// Both error paths store -1 instead, which marks the last attempt
								// as failed.
								sharedPrefs.putLong("pref_last_calculate_route_time", System.currentTimeMillis());
								Log.e("distance", totalDistance + "");
								Log.e("ETA", ETAInSeconds + "");
								Log.e("-eto", ETO + "");

								PubnubHelper mPubnub = PubnubHelper.getInstance(context);
								// The offset is published on the stored trip channel before the
								// updated trip is saved back, so the two can differ briefly.
								mPubnub.publishETOffset(sharedPrefs.getString("pref_trip_channel"), ETO);
								if (tripDirection.equals("TO_WORK")) {
									sharedPref.putString("pref_to_work_pickup_times", gson.toJson(rtTrip));
								} else {
									sharedPref.putString("pref_to_home_pickup_times", gson.toJson(rtTrip));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								sharedPrefs.putLong("pref_last_calculate_route_time", -1);
							}
						} else {

							Log.e("calculateRoute error", response.getException().getMessage());
							sharedPrefs.putLong("pref_last_calculate_route_time", -1);
							if (response.getException().isTokenExpired()) {
								Toast.makeText(context, "Close all activitites, Token expired",
										Toast.LENGTH_SHORT).show();
							}
						}
						// Runs after success or error, except when the early return above was
						// taken.
						WRHelper.startService(context);
					}
				});
	}

	/**
	 * Sends a notification of the given type about a trip to userId, with locale fixed to "en".
	 * For type "DRIVER_STARTS" the outcome is recorded in pref_rt_driver_start_notification: true
	 * on success and false on failure.
	 */
	public static void sendNotification(final Context context, String tripDescriptionId, String userId, final String type) {
		HashMap<String, Object> data = new HashMap<>();

		HashMap<String, String> payload = new HashMap<>();
		payload.put("userId", userId);
		payload.put("locale", "en");
		payload.put("tripDescriptionId", tripDescriptionId);

		data.put("payload", payload);
		data.put("operation", "SEND");
		data.put("identityId", WRHelper.getIdentityId(context));
		data.put("type", type);

		Log.e("notification params", new Gson().toJson(data));
		AwsCallAsync(context, NOTIFICATION, data, new AwsLambdaCallBack() {
			@Override
			public void onAwsLambdaResponse(AWSResponse response) {
				if (response.isSuccess()) {
					Log.e("Notification response", response.getResponse());
					WRSharedPrefs sharedPref = WRSharedPrefs.getInstance(context);
					if (type.equals("DRIVER_STARTS")) {
						sharedPref.putBoolean("pref_rt_driver_start_notification", true);
					} else if (type.equals("APPROACHES_PASSENGER")) {

					}
				} else {
					WRSharedPrefs sharedPref = WRSharedPrefs.getInstance(context);
					if (type.equals("APPROACHES_PASSENGER")) {

					} else if (type.equals("DRIVER_STARTS")) {
						sharedPref.putBoolean("pref_rt_driver_start_notification", false);
					}
					Log.e("Notification error", response.getException().getDetailedMessage());
				}
			}
		});
	}

	/**
	 * Registers a push endpoint ARN for the current identity with operation "REGISTER_USER"; the
	 * outcome is only logged.
	 */
	public static void registerEndpointArn(final Context context, final String endPointArn) {

		HashMap<String, Object> data = new HashMap<>();
		HashMap<String, String> payload = new HashMap<>();
		payload.put("endpointARN", endPointArn);
		data.put("payload", payload);
		data.put("operation", "REGISTER_USER");
		data.put("identityId", WRHelper.getIdentityId(context));

		Log.e("register arn endpoint", endPointArn);
		AwsCallAsync(context, REGISTER_ENDPOINT_ARN, data, new AwsLambdaCallBack() {
			@Override
			public void onAwsLambdaResponse(AWSResponse response) {
				if (response.isSuccess()) {
					Log.e("register arn resp", response.getResponse());
				} else {
					Log.e("register arn error", response.getException().getDetailedMessage());
					Log.e("register arn error", response.getException().getMessage());
				}
			}
		});
	}

	/**
	 * The outer AsyncTask only computes the week start and then starts the real call through
	 * AwsCallAsync, whose callback runs later on the main thread.
	 */
	public static void getTrips(final Context context) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... voids) {
				Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				// Moves the GMT calendar back by the day count WRHelper.getCurrentDayOfWeek
				// returns for today's weekday. The time of day is kept, and the result is sent in
				// epoch seconds as "monday".
				cal.add(Calendar.DATE, -WRHelper.getCurrentDayOfWeek(cal.get(Calendar.DAY_OF_WEEK)));
				long monday = cal.getTimeInMillis() / 1000;
				HashMap<String, Object> map = new HashMap<>();
				map.put("identityId", WRHelper.getIdentityId(context));
				map.put("monday", monday);
				AwsCallAsync(context, AwsLambdaManager.USER_TRIPS, map,
						new AwsLambdaCallBack() {

							@Override
							public void onAwsLambdaResponse(AWSResponse response) {
								WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(context);
								if (response.isSuccess()) {
									Log.e("response", response.getResponse());
									// The raw trips JSON is cached under matcher_response.
									// pref_get_trips_response_updated is reset to false, and
									// pref_gettrip_data_from_server records whether this fetch
									// succeeded.
									sharedPrefs.putString("matcher_response", response.getResponse());
									sharedPrefs.putBoolean("pref_get_trips_response_updated", false);
									sharedPrefs.putBoolean("pref_gettrip_data_from_server", true);
								} else {
									Log.e("error1", response.getException().getMessage());
									Log.e("error1", response.getException().getDetailedMessage());

									sharedPrefs.putBoolean("pref_gettrip_data_from_server", false);
								}
							}
						});
				return null;
			}
		}.execute();

	}

	/**
	 * Wraps the voucher code in a nested payload with operation "CLAIM"; the caller's callback
	 * interprets the result.
	 */
	public static void claimVoucher(Context context, String code, AwsLambdaCallBack callBack) {
		HashMap<String, Object> map = new HashMap<>();
		map.put("identityId", WRHelper.getIdentityId(context));
		map.put("operation", "CLAIM");
		HashMap<String, Object> payload = new HashMap<>();
		payload.put("code", code);
		map.put("payload", payload);
		AwsCallAsync(context, AwsLambdaManager.CLAIM_VOUCHER, map, callBack);
	}

	/**
	 * Requests the car setup template by sending operation "TEMPLATE" under
	 * CAR_SETUP_USING_HASHMAP.
	 */
	public static void getCarSetupData(Context context, AwsLambdaCallBack callBack) {
		HashMap<String, String> data = new HashMap<>();
		data.put("operation", "TEMPLATE");
		data.put("identityId", WRHelper.getIdentityId(context));
		AwsCallAsync(context, AwsLambdaManager.CAR_SETUP_USING_HASHMAP, data, callBack);
	}

	public static void getTripSettingData(Context context) {
		final WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(context);
		String response = sharedPrefs.getString("pref_trip_setting_response");
		// Fetches only when nothing is cached; once a successful response is stored, later calls
		// do nothing. getString must return a non-null value for this check to run.
		if (response.equals("")) {
			HashMap<String, String> data = new HashMap<>();
			data.put("identityId", WRHelper.getIdentityId(context));
			data.put("operation", "GET");
			AwsCallAsync(context, FUNNEL_TRIP_SETUP_MAP, data,
					new AwsLambdaCallBack() {

						@Override
						public void onAwsLambdaResponse(AWSResponse response) {
							if (response.isSuccess()) {
								// Failures store nothing, so the next call tries again.
								sharedPrefs.putString("pref_trip_setting_response", response.getResponse());
							}
						}
					}
			);
		}
	}

}
