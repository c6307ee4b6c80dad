package com.bellelin.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaInvokerFactory;
import com.bellelin.R;
import com.bellelin.aws.AwsLambdaManager;
import com.bellelin.aws.CognitoSyncClientManager;
import com.bellelin.fragments.BaseFragment;
import com.bellelin.fragments.CarSetupFragment;
import com.bellelin.fragments.GenderFragment;
import com.bellelin.fragments.HasVehicleFragment;
import com.bellelin.fragments.PriceFragment;
import com.bellelin.fragments.ScheduleFragment;
import com.bellelin.fragments.TripLocationFragment;
import com.bellelin.interfaces.AwsEndpointInterface;
import com.bellelin.models.MatchResponse;
import com.bellelin.models.RTSegment;
import com.bellelin.models.RTTrip;
import com.bellelin.models.RideRequest;
import com.bellelin.models.TripData;
import com.bellelin.models.TripDescription;
import com.bellelin.models.TripSchedule;
import com.bellelin.models.TripSegmentData;
import com.bellelin.models.User;
import com.bellelin.models.UserTripData;
import com.bellelin.services.RTLocationService;
import com.bellelin.services.RTLocationService5;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the whole app: time and number formatting, common dialogs, identity and
 * backend access, booking checks and the set-up of the live-tracking service.
 *
 * Times: the server's "HH:mm" trip and segment times are UTC. Weekday indexes run from 0 (Monday)
 * to 6 (Sunday).
 */
public class WRHelper {

    private static final String TAG = "WRHelper";

    /** userId to User, filled from match, trip and profile answers. */
    public static HashMap<String, User> DRIVERS_HASHMAP = new HashMap<>();

    /** Trip description currently open in chat or map. */
    public static TripDescription SELECTED_TRIP_DESC_OBJECT = null;

    /** Screen flags read by WRGcmListenerService to refresh a visible view instead of notifying. */
    public static boolean IS_CHAT_VIEW_IN_FOREGROUND = false;

    public static boolean IS_HOME_FEED_VIEW_IN_FOREGROUND = false;

    public static boolean IS_RIDE_REQUEST_VIEW_IN_FOREGROUND = false;

    /** Set once the SNS endpoint has been registered in this process. */
    public static boolean endpointArnCreated = false;

    /** Last connectivity state seen by NetworkReceiver. */
    public static boolean isInternetConnected = false;

    /** Last rationale answer seen by BaseActivity's permission code. */
    public static boolean shouldShowRequestPermissionRationale = false;

    /** Sub-folders of the app storage (getAppStoragePath). */
    public static final String PATH_CAR_PICS = "car_pics";

    public static final String PATH_PROFILE_PICS = "profile_pics";

    private static final String IMAGE_EXTENSION = ".jpg";

    private static final double EARTH_RADIUS_IN_METERS = 6371000d;

    private static final double METERS_PER_MILE = 1609.344d;

    private static final int MINUTES_PER_DAY = 24 * 60;

    /**
     * Request code of the alarm that restarts the live-tracking service; one code, so a new
     * schedule replaces the pending one.
     */
    private static final int REQUEST_CODE_RT_SERVICE = 1313;

    /**
     * Countries the service covers, for validateMapAddress: the three whose licence plates the app
     * knows (Constants.REGEX_NUMBER_PLATE_DE / _AT / _GBP).
     */
    private static final List<String> SERVICE_COUNTRIES = Arrays.asList("DE", "AT", "GB");

    /*** Time ***/

    /**
     * Calendar.DAY_OF_WEEK (or date4j's getWeekDay(), same numbering: 1 = Sunday .. 7 = Saturday)
     * to the app's weekday index, which is also the number of days since Monday: Monday 0 ..
     * Sunday 6.
     */
    public static int getCurrentDayOfWeek(int dayOfWeek) {
        return (dayOfWeek + 5) % 7;
    }

    /**
     * Offset of the device zone from UTC at this instant, in ms (positive east of UTC, DST
     * included).
     */
    public static long getUTCOffsetInMillisecond() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }

    /**
     * Local "HH:mm" (seconds allowed) to UTC "HH:mm", with today's offset of the device zone.
     * Text that is not a time comes back unchanged.
     */
    public static String convertTimeIntoUTCDayLightSaving(String localTime) {
        int[] hm = parseHourMinute(localTime);
        if (hm == null)
            return localTime;

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hm[0]);
        calendar.set(Calendar.MINUTE, hm[1]);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        SimpleDateFormat format = new SimpleDateFormat(Constants.format_HH_MM, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(calendar.getTime());
    }

    /**
     * UTC "HH:mm" (seconds allowed) from the server to local "HH:mm" for display, with today's
     * offset of the device zone. null gives "", other text that is not a time comes back
     * unchanged.
     */
    public static String formatScheduleTimeInLocalTime(String utcTime) {
        int[] hm = parseHourMinute(utcTime);
        if (hm == null)
            return utcTime == null ? "" : utcTime;

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.set(Calendar.HOUR_OF_DAY, hm[0]);
        calendar.set(Calendar.MINUTE, hm[1]);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        SimpleDateFormat format = new SimpleDateFormat(Constants.format_HH_MM, Locale.US);
        format.setTimeZone(TimeZone.getDefault());
        return format.format(calendar.getTime());
    }

    /**
     * "H:m", "HH:mm" or "HH:mm:ss" to a zero-padded "HH:mm", without any zone shift, so results
     * also sort as text. null gives "", other text comes back unchanged.
     */
    public static String formatScheduleTime(String time) {
        int[] hm = parseHourMinute(time);
        if (hm == null)
            return time == null ? "" : time;
        return formatMinutesOfDay(hm[0] * 60 + hm[1]);
    }

    /**
     * The window of minutes before and after an "HH:mm" time, e.g. ("08:00", 15, null) gives
     * "07:45 - 08:15"; a label goes in front, separated by a space. It wraps around midnight.
     */
    public static String getFlexibleTime(String time, int minutes, String label) {
        int[] hm = parseHourMinute(time);
        if (hm == null)
            return label == null ? "" : label;

        int minutesOfDay = hm[0] * 60 + hm[1];
        String window = formatMinutesOfDay(minutesOfDay - minutes) + " - " + formatMinutesOfDay(minutesOfDay + minutes);
        return label == null ? window : label + " " + window;
    }

    /**
     * Epoch ms to text in the device zone with a SimpleDateFormat pattern, e.g. "EEE, MMM d, yyyy".
     */
    public static String formatDate(long millisecond, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(new Date(millisecond));
    }

    /**
     * Remaining time in ms to a countdown: "mm:ss" under an hour, "h:mm:ss" from an hour on.
     * Negative values count as 0.
     */
    public static String formatDateFromMillisecond(long millisecond) {
        long totalSeconds = Math.max(0, millisecond) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0)
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Epoch ms (User.dateCreated) to a date such as "Mar 5, 2016" for "member since".
     */
    public static String millisecondToDate(long millisecond) {
        return formatDate(millisecond, "MMM d, yyyy");
    }

    /**
     * Epoch ms to text with the given pattern; null gives "".
     */
    public static String millisecondToHourMinute(Long millisecond, String pattern) {
        if (millisecond == null)
            return "";
        return formatDate(millisecond, pattern);
    }

    /**
     * TripData.date, sent by the backend as "yyyy-MM-dd", to epoch ms of that day's UTC midnight.
     * Text that cannot be read gives 0.
     */
    public static long getMillisecondDateForStringDate(String date) {
        if (date == null)
            return 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            Log.e(TAG, "Unreadable date " + date);
            return 0;
        }
    }

    /**
     * Epoch ms as text (chat "date_created", also in exponent form "1.4E12") to local "HH:mm".
     * Text that is not a number gives "".
     */
    public static String UTCMillisecondToLocalHourMinute(String millisecond) {
        if (millisecond == null)
            return "";
        long time;
        try {
            time = Long.parseLong(millisecond.trim());
        } catch (NumberFormatException e) {
            try {
                time = (long) Double.parseDouble(millisecond.trim());
            } catch (NumberFormatException e2) {
                return "";
            }
        }
        return formatDate(time, Constants.format_HH_MM);
    }

    /**
     * Month number 1..12 to its name in the device language; other numbers give "".
     */
    public static String getMonthName(int month) {
        if (month < 1 || month > 12)
            return "";
        return DateFormatSymbols.getInstance(Locale.getDefault()).getMonths()[month - 1];
    }

    /**
     * Weekday index (0 = Monday .. 6 = Sunday) to the short day name in the device language, e.g.
     * "Mon"; other indexes give "".
     */
    public static String getDay(Context context, int weekday) {
        if (weekday < 0 || weekday > 6)
            return "";
        // Monday is Calendar.MONDAY (2); Sunday wraps to Calendar.SUNDAY (1).
        int calendarDay = (weekday + 1) % 7 + 1;
        return DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays()[calendarDay];
    }

    /*** Formatting ***/

    /**
     * Amount with two decimals in the device's number format, in euro (pound when the device
     * country is GB, see UnitLocale).
     */
    public static String getFormattedCurrency(double amount) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        format.setCurrency(Currency.getInstance(UnitLocale.getDefaultCurrencyUnit() == UnitLocale.Pound ? "GBP" : "EUR"));
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        return format.format(amount);
    }

    /**
     * A distance in metres (segment distances, User.sumKM) to the device's unit: kilometres where
     * UnitLocale gives Km, else miles.
     */
    public static double getDistanceInUnits(double distanceInMeters) {
        if (UnitLocale.getDefaultDistanceUnit() == UnitLocale.Km)
            return distanceInMeters / 1000d;
        return distanceInMeters / METERS_PER_MILE;
    }

    /**
     * A value from getDistanceInUnits to text with one decimal and the unit, e.g. "12.5 km".
     */
    public static String getFormattedDistance(double distance) {
        String unit = UnitLocale.getDefaultDistanceUnit() == UnitLocale.Km ? "km" : "mi";
        return String.format(Locale.getDefault(), "%.1f %s", distance, unit);
    }

    /**
     * Minutes to "25 min"; with inHours, an hour or more is written "1 h 5 min" ("2 h" when whole).
     */
    public static String getFormattedTimeInMinutes(int minutes, boolean inHours) {
        if (inHours && minutes >= 60) {
            int hours = minutes / 60;
            int rest = minutes % 60;
            if (rest == 0)
                return hours + " h";
            return hours + " h " + rest + " min";
        }
        return minutes + " min";
    }

    /*** Dialogs ***/

    /**
     * Simple dialog with one OK button. A null title or message gives the generic error title or
     * message, so (context, null, null) reports a failed call.
     */
    public static void errorMsgAlertDialog(Context context, String title, String msg) {
        if (!canShowDialog(context))
            return;
        Resources res = context.getResources();
        new AlertDialog.Builder(context)
                .setTitle(title != null ? title : res.getString(R.string.title_error))
                .setMessage(msg != null ? msg : res.getString(R.string.err_unknown))
                .setPositiveButton(res.getString(R.string.btn_okay), null)
                .show();
    }

    /**
     * Message dialog; a null title, button text or listener leaves that part out (a button without
     * listener just closes the dialog).
     */
    public static void showMsgAlertDialog(Context context, String title, String msg, String positiveBtn,
                                          String negativeBtn, DialogInterface.OnClickListener positiveListener) {
        showMsgAlertDialog(context, title, msg, positiveBtn, positiveListener, negativeBtn, null, true);
    }

    public static void showMsgAlertDialog(Context context, String title, String msg, String positiveBtn,
                                          String negativeBtn, DialogInterface.OnClickListener positiveListener,
                                          boolean cancelable) {
        showMsgAlertDialog(context, title, msg, positiveBtn, positiveListener, negativeBtn, null, cancelable);
    }

    public static void showMsgAlertDialog(Context context, String title, String msg,
                                          String positiveBtn, DialogInterface.OnClickListener positiveListener,
                                          String negativeBtn, DialogInterface.OnClickListener negativeListener,
                                          boolean cancelable) {
        if (!canShowDialog(context))
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null)
            builder.setTitle(title);
        builder.setMessage(msg);
        if (positiveBtn != null)
            builder.setPositiveButton(positiveBtn, positiveListener);
        if (negativeBtn != null)
            builder.setNegativeButton(negativeBtn, negativeListener);
        builder.setCancelable(cancelable);
        builder.show();
    }

    /**
     * Single-choice list with checkedIndex preselected. A tap checks the item, calls the listener
     * (which reads getListView().getCheckedItemPosition()) and closes the dialog.
     */
    public static void alertDialog(Context context, String title, ArrayList<String> items, int checkedIndex,
                                   final DialogInterface.OnClickListener listener) {
        if (!canShowDialog(context) || items == null)
            return;
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(items.toArray(new String[items.size()]), checkedIndex,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null)
                                    listener.onClick(dialog, which);
                                dialog.dismiss();
                            }
                        })
                .show();
    }

    /**
     * Offers to load the view again after a failed load: "Try again" runs the listener, "Cancel"
     * closes. A null title or message gives the generic error title and the refresh message.
     */
    public static void alertReloadView(Context context, String title, String msg,
                                       DialogInterface.OnClickListener reloadListener) {
        if (!canShowDialog(context))
            return;
        Resources res = context.getResources();
        new AlertDialog.Builder(context)
                .setTitle(title != null ? title : res.getString(R.string.title_error))
                .setMessage(msg != null ? msg : res.getString(R.string.err_refresh_view))
                .setPositiveButton(res.getString(R.string.btn_try_again), reloadListener)
                .setNegativeButton(res.getString(R.string.btn_cancel), null)
                .show();
    }

    /**
     * Plain list of items; a tap calls the listener with the item index and closes the dialog.
     */
    public static void showCustomAlertDialog(Context context, String[] items, DialogInterface.OnClickListener listener) {
        if (!canShowDialog(context) || items == null)
            return;
        new AlertDialog.Builder(context)
                .setItems(items, listener)
                .show();
    }

    /**
     * Shows a picture (profile or car) large in a dialog; a tap on it closes the dialog.
     */
    public static void dialogLargeIv(Context context, Drawable drawable) {
        if (!canShowDialog(context) || drawable == null)
            return;
        ImageView imageView = new ImageView(context);
        // A copy of the drawable, so the view it came from keeps its own.
        Drawable.ConstantState state = drawable.getConstantState();
        imageView.setImageDrawable(state != null ? state.newDrawable(context.getResources()) : drawable);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        final AlertDialog dialog = new AlertDialog.Builder(context).setView(imageView).create();
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * After a permission was denied for good: offers to open the app's settings screen, where the
     * user can grant it.
     */
    public static void openSettingsPermissionDialog(final Context context) {
        if (!canShowDialog(context))
            return;
        Resources res = context.getResources();
        new AlertDialog.Builder(context)
                .setTitle(res.getString(R.string.title_permission))
                .setMessage(res.getString(R.string.msg_permission_open_settings))
                .setCancelable(false)
                .setPositiveButton(res.getString(R.string.btn_proceed), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(res.getString(R.string.btn_cancel), null)
                .show();
    }

    /**
     * Dialogs are skipped for a missing context or a finishing activity (late answers of async
     * calls).
     */
    private static boolean canShowDialog(Context context) {
        if (context == null)
            return false;
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    /*** Identity and services ***/

    /**
     * The user's Cognito identity id: pref "pref_identityId", written at every sign-in and token
     * refresh, else the Cognito credentials provider's id; "" when neither is known.
     */
    public static String getIdentityId(Context context) {
        String identityId = WRSharedPrefs.getInstance(context).getString(Constants.PREF_TOKEN_IDENTITY_ID);
        if (!identityId.equals(""))
            return identityId;
        try {
            identityId = CognitoSyncClientManager.getIdentityId();
        } catch (Exception e) {
            Log.e(TAG, "No Cognito identity: " + e.getMessage());
            identityId = null;
        }
        return identityId == null ? "" : identityId;
    }

    /**
     * Proxy of the Lambda functions, signed with the Cognito credentials (initialised here when
     * needed); null when it cannot be built.
     */
    public static AwsEndpointInterface getLambdaInterface(Context context) {
        if (context == null)
            return null;
        try {
            CognitoSyncClientManager.init(context);
            LambdaInvokerFactory factory = new LambdaInvokerFactory(context.getApplicationContext(), Config.REGION,
                    CognitoSyncClientManager.getCredentialsProvider());
            return factory.build(AwsEndpointInterface.class);
        } catch (Exception e) {
            Log.e(TAG, "Lambda interface not built: " + e.getMessage());
            return null;
        }
    }

    /**
     * True when Google Play services can be used on this device.
     */
    public static boolean checkPlayServices(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The e-mail (developer) token is valid until pref token_expiry_time; other logins have no
     * token of their own to check.
     */
    public static boolean isTokenValid(Context context) {
        return AwsLambdaManager.isTokenValid(context);
    }

    /**
     * Profile hook after a sign-in (provider "mail", "google", "facebook", or null for the e-mail
     * sign-in). No analytics service is built in and nothing reads profile data back, so the
     * sign-in is only logged.
     */
    public static void setProfile(Context context, String identityId, String loginProvider) {
        Log.i(TAG, "Profile " + identityId + " signed in with " + (loginProvider == null ? "mail" : loginProvider));
    }

    /**
     * Analytics hook for a tap on a match in the match list; only logged.
     */
    public static void trackMatchViewListItemClick(Context context, String identityId) {
        Log.i(TAG, "Match list item opened by " + identityId);
    }

    public static String getTermAndConditionUrl() {
        if (isGermanLanguage())
            return Constants.URL_TERMS_AND_CONDITION_DE;
        return Constants.URL_TERMS_AND_CONDITION_EN;
    }

    public static String getPrivacyPolicyUrl() {
        if (isGermanLanguage())
            return Constants.URL_PRIVACY_POLICY_DE;
        return Constants.URL_PRIVACY_POLICY_EN;
    }

    private static boolean isGermanLanguage() {
        return "de".equals(Locale.getDefault().getLanguage());
    }

    /*** Signup funnel ***/

    /**
     * Stored funnel stage (pref "signup_funnel_stage"): 0 not started, 1..6 the stage to resume,
     * -1 done.
     */
    public static int getSignupFunnelStage(Context context) {
        return WRSharedPrefs.getInstance(context).getInt(Constants.PREF_FLAG_SIGNUP_FUNNEL_STAGE_INT);
    }

    /**
     * Fragment of a funnel stage: 1 gender, 2 home/work location, 3 has a car, 4 schedule, 5 car
     * set-up, 6 price. Any other stage starts at gender.
     */
    public static BaseFragment getSignupFunnelFrag(int stage) {
        switch (stage) {
            case Constants.STAGE_LOCATION:
                return TripLocationFragment.newInstance();
            case Constants.STAGE_HAS_CAR:
                return HasVehicleFragment.newInstance();
            case Constants.STAGE_SCHEDULE:
                return ScheduleFragment.newInstance();
            case Constants.STAGE_CAR_SETUP:
                return CarSetupFragment.newInstance();
            case Constants.STAGE_PRICE:
                return PriceFragment.newInstance(false);
            case Constants.STAGE_GENDER:
            default:
                return GenderFragment.newInstance();
        }
    }

    /*** Places ***/

    /**
     * Checks a picked place with the Geocoder (one address at its position): no address gives
     * INVALID_LOCATION, a country outside the service INVALID_COUNTRY, no street INVALID_STREET,
     * else VALID_LOCATION. A Geocoder failure counts as INVALID_LOCATION.
     */
    public static int validateMapAddress(Context context, Place place) {
        if (place == null || place.getLatLng() == null)
            return Constants.INVALID_LOCATION;

        LatLng latLng = place.getLatLng();
        List<Address> addresses;
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
        } catch (IOException e) {
            Log.e(TAG, "Geocoder failed: " + e.getMessage());
            return Constants.INVALID_LOCATION;
        }

        if (addresses == null || addresses.isEmpty() || addresses.get(0) == null)
            return Constants.INVALID_LOCATION;

        Address address = addresses.get(0);
        String countryCode = address.getCountryCode();
        if (countryCode == null || !SERVICE_COUNTRIES.contains(countryCode.toUpperCase(Locale.US)))
            return Constants.INVALID_COUNTRY;

        if (address.getThoroughfare() == null || address.getThoroughfare().trim().equals(""))
            return Constants.INVALID_STREET;

        return Constants.VALID_LOCATION;
    }

    /*** Bookings ***/

    /**
     * NOT_BOOKED (-1) when the schedule or its booking is missing, BOOKED_RIDING (2) when the
     * booking is mine, else BOOKED_DRIVING (1): someone booked my drive.
     */
    public static int isBooked(TripSchedule schedule, String myUserId) {
        if (schedule == null || schedule.getBooking() == null)
            return Constants.NOT_BOOKED;
        String bookedUserId = schedule.getBooking().getUserId();
        if (bookedUserId != null && bookedUserId.equals(myUserId))
            return Constants.BOOKED_RIDING;
        return Constants.BOOKED_DRIVING;
    }

    /**
     * RIDE_REQUEST_PENDING (1) when the schedule holds a ride request that is neither declined nor
     * expired (expiryDate in epoch seconds), else NO_RIDE_REQUEST (-1).
     */
    public static int isRideRequestPending(TripSchedule schedule) {
        if (schedule == null || schedule.getRideRequest() == null)
            return Constants.NO_RIDE_REQUEST;
        long now = System.currentTimeMillis();
        for (RideRequest rideRequest : schedule.getRideRequest()) {
            if (rideRequest == null || "DECLINED".equals(rideRequest.getState()))
                continue;
            if (rideRequest.getExpiryDate() * 1000L > now)
                return Constants.RIDE_REQUEST_PENDING;
        }
        return Constants.NO_RIDE_REQUEST;
    }

    /*** Push messages ***/

    /**
     * GCM "type" to the codes WRGcmListenerService switches on: 9 chat, 10 ride request, 11 answer
     * to (or cancel of) a ride request, 8 passenger cancelled, 7 driver cancelled and every other
     * type (a plain notification). No type gives TYPE_INVALID (-1).
     */
    public static int getType(String type) {
        if (type == null)
            return Constants.TYPE_INVALID;
        switch (type) {
            case "CHAT":
                return Constants.TYPE_CHAT;
            case "RIDE_REQUEST":
                return Constants.TYPE_RIDE_REQUEST;
            case "RIDE_REQUEST_RESPONSE":
            case "CANCEL_RIDE_REQUEST":
                return Constants.TYPE_CANCEL_RIDE_REQUEST;
            case "PASSENGER_CANCEL_RIDE":
                return Constants.TYPE_PASSENGER_CANCEL_RIDE;
            case "DRIVER_CANCEL_RIDE":
            default:
                return Constants.TYPE_DRIVER_CANCEL_RIDE;
        }
    }

    /*** Live trip tracking ***/

    /**
     * Starts the live-tracking service now (after boot, when the network returns, after a trip
     * change).
     */
    public static void startService(Context context) {
        try {
            context.startService(new Intent(context, RTLocationService.class));
        } catch (IllegalStateException e) {
            // Newer Android refuses to start a service from the background.
            Log.e(TAG, "Live tracking not started: " + e.getMessage());
        }
    }

    /**
     * Runs the live-tracking service again after interval ms, through AlarmManager. With repeating
     * the alarm keeps firing at that interval until it is replaced; a new call always replaces the
     * pending schedule. The interval is kept in pref "pref_start_service_interval". A call from
     * RTLocationService5 schedules RTLocationService5, any other RTLocationService.
     */
    public static void startService(Context context, long interval, boolean repeating) {
        WRSharedPrefs.getInstance(context).putLong(Constants.PREF_SERVICE_START_INTERVAL, interval);

        Class<?> service = context instanceof RTLocationService5 ? RTLocationService5.class : RTLocationService.class;
        Intent intent = new Intent(context, service);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flags |= PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getService(context, REQUEST_CODE_RT_SERVICE, intent, flags);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null)
            return;
        long triggerAt = SystemClock.elapsedRealtime() + interval;
        if (repeating)
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, interval, pendingIntent);
        else
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pendingIntent);
    }

    /**
     * Prepares the live-tracking data of a day from the cached get-trips answer (pref
     * "matcher_response"), for each direction the user drives and someone has booked:
     * - "is_to_work_booked" / "is_to_home_booked";
     * - "pref_to_work_pickup_times" / "pref_to_home_pickup_times": RTTrip JSON with one RTSegment
     *   (lat, lng, minutes after UTC midnight, userId) per PICKUP/DROPOFF of the trip, in route
     *   order; a trip already being tracked keeps its progress;
     * - "pref_to_*_trip_start_time" (departure) and "pref_to_*_trip_end_time" (last stop), minutes
     *   after UTC midnight;
     * - "pref_trip_channel" = "<tripDescriptionId>_map" of the trip that has not ended yet at
     *   currentTimeInMinutes.
     * A direction without such a trip is cleared (not booked, start 1440, end -1440: ended more
     * than 45 minutes ago at any time of the day, so the service never takes it for the current
     * trip); a direction the service has completed today is left alone. Sets
     * "pref_get_trips_response_updated" once the answer has been applied.
     */
    public static void setupRTData(Context context, int weekday, int currentTimeInMinutes) {
        WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(context);
        String response = sharedPrefs.getString(Constants.PREF_MATCHER_RESPONSE);
        if (response.equals(""))
            return;

        MatchResponse matchResponse;
        try {
            matchResponse = new Gson().fromJson(response, MatchResponse.class);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "Unreadable trips answer: " + e.getMessage());
            return;
        }
        if (matchResponse == null || matchResponse.getTrips() == null)
            return;

        String myUserId = getIdentityId(context);
        UserTripData dayTrips = matchResponse.getTrips().get(weekday);
        TripSchedule toWorkSchedule = dayTrips == null ? null : dayTrips.getToWorkSchedule();
        TripSchedule toHomeSchedule = dayTrips == null ? null : dayTrips.getToHomeSchedule();

        RTTrip toWorkTrip = setupRTTrip(sharedPrefs, toWorkSchedule, myUserId, true);
        RTTrip toHomeTrip = setupRTTrip(sharedPrefs, toHomeSchedule, myUserId, false);

        // The to-work trip stays the active one until 45 minutes after its last stop, as in
        // RTLocationService.
        RTTrip activeTrip = toHomeTrip;
        if (toWorkTrip != null && (toHomeTrip == null
                || sharedPrefs.getInt(Constants.PREF_TO_WORK_TRIP_END_TIME_INT) + Constants.FORTY_FIVE_MINUTES >= currentTimeInMinutes)) {
            activeTrip = toWorkTrip;
        }
        if (activeTrip != null)
            sharedPrefs.putString(Constants.PREF_TRIP_CHANNEL_STRING, activeTrip.getTripDescId() + "_map");

        sharedPrefs.putBoolean(Constants.PREF_GET_TRIPS_RESPONSE_UPDATED_BOOLEAN, true);
    }

    /**
     * Writes the live-tracking prefs of one direction and returns its trip, or null when there is
     * nothing to track.
     */
    private static RTTrip setupRTTrip(WRSharedPrefs sharedPrefs, TripSchedule schedule, String myUserId, boolean toWork) {
        String keyComplete = toWork ? Constants.PREF_TO_WORK_TRIP_COMPLETE : Constants.PREF_TO_HOME_TRIP_COMPLETE;
        String keyBooked = toWork ? Constants.PREF_IS_TO_WORK_TRIP_BOOKED_BOOLEAN : Constants.PREF_IS_TO_HOME_TRIP_BOOKED_BOOLEAN;
        String keyTrip = toWork ? Constants.PREF_TO_WORK_PICKUP_TIME_RTTrip : Constants.PREF_TO_HOME_PICKUP_TIME_RTTrip;
        String keyStart = toWork ? Constants.PREF_TO_WORK_TRIP_START_TIME_INT : Constants.PREF_TO_HOME_TRIP_START_TIME_INT;
        String keyEnd = toWork ? Constants.PREF_TO_WORK_TRIP_END_TIME_INT : Constants.PREF_TO_HOME_TRIP_END_TIME_INT;

        // Finished today: the service cleared the booked flag itself, so nothing is set up again.
        if (sharedPrefs.getBoolean(keyComplete))
            return null;

        TripDescription tripDesc = getBookedDrive(schedule, myUserId);
        ArrayList<RTSegment> segments = new ArrayList<>();
        if (tripDesc != null && tripDesc.getSegments() != null) {
            for (TripSegmentData segment : tripDesc.getSegments()) {
                int time = toMinutes(segment.getTime());
                if (time >= 0 && (Constants.SEGMENT_TYPE_PICKUP.equals(segment.getType())
                        || Constants.SEGMENT_TYPE_DROPOFF.equals(segment.getType()))) {
                    segments.add(new RTSegment(segment.getLatitude(), segment.getLongitude(), time, segment.getUserId()));
                }
            }
        }

        if (tripDesc == null || tripDesc.getTripDescriptionId() == null || segments.isEmpty()) {
            sharedPrefs.putBoolean(keyBooked, false);
            sharedPrefs.putInt(keyStart, MINUTES_PER_DAY);
            sharedPrefs.putInt(keyEnd, -MINUTES_PER_DAY);
            return null;
        }

        Gson gson = new Gson();
        RTTrip rtTrip = null;
        if (sharedPrefs.getBoolean(keyBooked)) {
            try {
                rtTrip = gson.fromJson(sharedPrefs.getString(keyTrip), RTTrip.class);
            } catch (JsonSyntaxException e) {
                rtTrip = null;
            }
        }
        // A trip already being tracked keeps its segment progress; another trip, or the same trip
        // with other stops, starts fresh.
        if (rtTrip == null || !tripDesc.getTripDescriptionId().equals(rtTrip.getTripDescId())
                || rtTrip.getSegments() == null || rtTrip.getSegments().size() != segments.size()) {
            rtTrip = new RTTrip(tripDesc.getTripDescriptionId());
            rtTrip.setDirection(toWork ? "TO_WORK" : "TO_HOME");
            rtTrip.setSegments(segments);
            sharedPrefs.putString(keyTrip, gson.toJson(rtTrip));
        }

        int startTime = toMinutes(tripDesc.getStartingDate());
        if (startTime < 0)
            startTime = segments.get(0).getTime();
        sharedPrefs.putInt(keyStart, startTime);
        sharedPrefs.putInt(keyEnd, segments.get(segments.size() - 1).getTime());
        sharedPrefs.putBoolean(keyBooked, true);
        return rtTrip;
    }

    /**
     * The trip description of a schedule that I drive and someone has booked, dated today (UTC)
     * when the schedule carries a readable date; null otherwise.
     */
    private static TripDescription getBookedDrive(TripSchedule schedule, String myUserId) {
        if (schedule == null || !Boolean.TRUE.equals(schedule.isDrives())
                || isBooked(schedule, myUserId) != Constants.BOOKED_DRIVING)
            return null;
        if (schedule.getTripDescriptions() == null || schedule.getTripDescriptions().isEmpty())
            return null;

        TripData tripData = schedule.getTripData();
        if (tripData != null) {
            long date = getMillisecondDateForStringDate(tripData.getDate());
            if (date != 0 && date != todayUTCMidnight())
                return null;
        }

        for (TripDescription tripDesc : schedule.getTripDescriptions()) {
            if (tripDesc != null && myUserId.equals(tripDesc.getDriverId()))
                return tripDesc;
        }
        return schedule.getTripDescriptions().get(0);
    }

    private static long todayUTCMidnight() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /*** Misc ***/

    /**
     * Great-circle (haversine) distance between two points, in metres.
     */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return EARTH_RADIUS_IN_METERS * c;
    }

    /**
     * Absolute path of a sub-folder (PATH_CAR_PICS, PATH_PROFILE_PICS) of the app's external files
     * folder, or of its internal files folder when there is no external storage; the folder is
     * created.
     */
    public static String getAppStoragePath(String folder) {
        Context context = WRSharedPrefs.getAppContext();
        File base;
        if (context != null) {
            base = context.getExternalFilesDir(null);
            if (base == null)
                base = context.getFilesDir();
        } else {
            base = new File(Environment.getExternalStorageDirectory(), "Bellelin");
        }
        File dir = folder == null ? base : new File(base, folder);
        if (!dir.exists() && !dir.mkdirs())
            Log.e(TAG, "Folder not created: " + dir.getAbsolutePath());
        return dir.getAbsolutePath();
    }

    /**
     * Image file name and S3 key of a picture: base name plus ".jpg".
     */
    public static String getImageNameWithExtension(String name) {
        return name + IMAGE_EXTENSION;
    }

    /**
     * Background of the licence plate by the user's language: Austrian ("de_AT", "de-AT", "at"),
     * British ("en..."), German for any other.
     */
    public static int getNumberPlateDrawableResourceId(String userLanguage) {
        if (userLanguage != null) {
            String language = userLanguage.toLowerCase(Locale.US);
            if (language.equals("at") || language.endsWith("_at") || language.endsWith("-at"))
                return R.drawable.number_plate_at;
            if (language.startsWith("en"))
                return R.drawable.number_plate_gb;
        }
        return R.drawable.number_plate_de;
    }

    /**
     * Hours and minutes of "H:m", "HH:mm" or "HH:mm:ss"; null when the text is not such a time.
     */
    private static int[] parseHourMinute(String time) {
        if (time == null)
            return null;
        String[] parts = time.trim().split(":");
        if (parts.length < 2)
            return null;
        try {
            int hour = Integer.parseInt(parts[0].trim());
            int minute = Integer.parseInt(parts[1].trim());
            if (hour < 0 || hour > 23 || minute < 0 || minute > 59)
                return null;
            return new int[]{hour, minute};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Minutes after midnight of an "HH:mm" time, -1 when it is not a time.
     */
    private static int toMinutes(String time) {
        int[] hm = parseHourMinute(time);
        return hm == null ? -1 : hm[0] * 60 + hm[1];
    }

    /**
     * Minutes of the day (wrapped into 0..1439) to "HH:mm".
     */
    private static String formatMinutesOfDay(int minutes) {
        int wrapped = ((minutes % MINUTES_PER_DAY) + MINUTES_PER_DAY) % MINUTES_PER_DAY;
        return String.format(Locale.US, "%02d:%02d", wrapped / 60, wrapped % 60);
    }
}
