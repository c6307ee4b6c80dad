/*
 * Holds the app's shared constants as public static fields with no methods, so nothing here runs
 * and callers read the values directly. The groups are test switches, integer codes for modes,
 * states and message types, and string keys for request fields and stored preferences. The rest
 * are request codes, time spans, date patterns and number-plate regular expressions. Most fields
 * are final and hold compile-time constants, so their values are copied into each class that reads
 * them, and changing one means rebuilding those classes. Integer codes are unique only inside
 * their own group, so one number can mean different things in different groups.
 */
package com.bellelin.utils;

/**
 * Class which holds various constant for the various app operations.
 */
public class Constants {

    /**
     * This and the test switches below are static final booleans set to false, so they are
     * compile-time constants. Code guarded by them is compiled against false, and flipping one
     * takes effect only after every class that reads it is recompiled.
     */
    public static final boolean TEST_RUN = false;

    public static final boolean HARD_DATA = false;

    public static final boolean DRIVER_TEST_CASE_1 = false;

    public static final boolean PASSENGER_TEST_CASE_1 = false;

    public static final boolean PASSENGER_TEST_CASE_DEMITRY = false;

    public static final boolean DRIVER_TEST_CASE_MY = false;

    public static final boolean PASSENGER_TEST_CASE_MY = false;

    /**
     * Trip modes run 0, 1, 2, with 0 meaning no mode chosen. DRIVER_TRIP_MODE and
     * PASSENGER_TRIP_MODE share the values 1 and 2 with BOOKED_DRIVING and BOOKED_RIDING further
     * down.
     */
    public static final int UNKNOWN_TRIP_MODE = 0;

    public static final int DRIVER_TRIP_MODE = 1;

    public static final int PASSENGER_TRIP_MODE = 2;

    /**
     * The menu states are 0, 1 and 3, so 2 is not a value of this group; compare against these
     * names rather than against counts or ranges.
     */
    public static final int MENU_STATE_SAVE_DISABLED = 0;

    public static final int MENU_STATE_SAVE_ENABLED = 1;

    public static final int MENU_STATE_SAVED = 3;

    /**
     * Direction and segment values are exact upper-case strings, and String.equals is
     * case-sensitive, so "home" would not match DIRECTION_HOME.
     */
    public static final String DIRECTION_HOME = "HOME";

    public static final String DIRECTION_WORK = "WORK";

    public static final String SEGMENT_TYPE_PICKUP = "PICKUP";

    public static final String SEGMENT_TYPE_DROPOFF = "DROPOFF";

    public static final String ENTITY_LOCATION = "LOCATION";

    public static final String ENTITY_SCHEDULE = "SCHEDULE";

    /**
     * Each operation value equals its constant's suffix; OPERATION_G holds the single letter "G".
     */
    public static final String OPERATION_G = "G";

    public static final String OPERATION_LIST = "LIST";

    public static final String OPERATION_PUT = "PUT";

    public static final String OPERATION_GET = "GET";

    public static final String OPERATION_CANCEL = "CANCEL";

    public static final String OPERATION_CONFIRM = "CONFIRM";

    public static final String OPERATION_AVAILABLE = "AVAILABLE";

    public static final String OPERATION_PREFERENCE = "PREFERENCE";

    /**
     * These string TYPE_ values are separate from the int TYPE_ codes near the end of the class;
     * the shared prefix does not make them comparable, since one group is String and the other
     * int.
     */
    public static final String TYPE_USER_DEBT = "USER_DEBT";

    public static final String TYPE_USER_CREDIT = "USER_CREDIT";

    public static final String TYPE_VOUCHER_CLAIM = "VOUCHER_CLAIM";

    public static final String TYPE_CANCELLED_BOOKING = "CANCELLED_BOOKING";

    public static final String TYPE_CANCELLED_TRIP = "CANCELLED_TRIP";

    public static final String TYPE_MADE_BOOKING = "MADE_BOOKING";

    /**
     * Both default times use the 24-hour "HH:mm" layout of format_HH_MM, so that pattern parses
     * them; "17:00" is 17 × 60 = 1020 minutes after midnight.
     */
    public static final String FROM_HOME_TIME = "08:00";

    public static final String FROM_WORK_TIME = "17:00";

    public static final String DATASET_PROFILE = "profile";

    public static final String NOTIFICATION_DELETED_ACTION = "notification_cancelled";

    public static final String BUNDLEKEY_NOTIFICATION_ID = "bundlekey_notification_id";

    public static final String KEY_APNS = "pn_apns";

    public static final String KEY_GCM = "pn_gcm";

    public static final String KEY_PAYLOAD = "payload";

    public static final String KEY_GCM_REG_ID = "gcm_token";

    public static final String KEY_APS = "aps";

    public static final String KEY_ALERT = "alert";

    public static final String KEY_SOUND = "sound";

    public static final String KEY_MESSAGE = "message";

    /**
     * KEY_ values are the literal field names, matched with exact case, and several differ from
     * their constant names: KEY_BOOKED_USER_ID is "bookedUser", KEY_LATITUDE is "lat" and
     * KEY_LONGITUDE is "lng".
     */
    public static final String KEY_BOOKED_USER_ID = "bookedUser";

    public static final String KEY_FOR_USER_ID = "forUserId";

    public static final String KEY_USER_ID = "userId";

    public static final String KEY_IDENTITY_ID = "identityId";

    public static final String KEY_LATITUDE = "lat";

    public static final String KEY_LONGITUDE = "lng";

    public static final String KEY_EMAIL = "email";

    public static final String KEY_USERNAME = "username";

    public static final String KEY_PASSWORD = "password";

    public static final String KEY_FIRST_NAME = "firstname";

    public static final String KEY_LAST_NAME = "lastname";

    public static final String KEY_NAME = "name";

    public static final String KEY_RESET_TOKEN = "reset";

    public static final String KEY_WEEKDAY = "weekday";

    public static final String KEY_DIRECTION = "direction";

    public static final String KEY_DATA = "data";

    public static final String KEY_TYPE = "type";

    public static final String KEY_OPERATION = "operation";

    public static final String KEY_BOOKED ="booked";

    public static final String KEY_PHONE = "phone";

    public static final String KEY_HOME_TOWN = "hometown";

    public static final String KEY_GENDER = "gender";

    public static final String KEY_FB_FRIENDS = "fbFriends";

    public static final String KEY_PAYPAL_EMAIL = "paypalEmail";

    public static final String KEY_IMAGE_URL = "imageUrl";

    public static final String KEY_IMAGE_NAME = "imageName";

    public static final String KEY_AGE = "age";

    public static final String KEY_PROFILE_IDENTITY_ID = "profileIdentityId";

    public static final String KEY_PREFERENCE = "preference";

    public static final String KEY_TRIP_DESCRIPTION_ID = "tripDescriptionId";

    public static final String KEY_TRIP_SETUP_ID = "tripSetupId";

    public static final String KEY_TD_ID = "tdId";

    public static final String KEY_PREFERRED_PICKUP_TIME = "preferredPickupTime";

    public static final String KEY_FILE_PATH = "file_path";

    public static final String KEY_RIDE_REQUEST_ID = "rideRequestId";

    public static final String KEY_SENDER_ID = "sender";

    /**
     * KEY_OFFSET holds "eto" and KEY_SEGMENT_ORDER holds "s", so searching for the field text
     * means searching for these short values.
     */
    public static final String KEY_OFFSET = "eto";

    public static final String KEY_SEGMENT_ORDER = "s";

    public static final String KEY_MONDAY = "monday";

    /**
     * KEY_DATE_MONDAY holds "date", while KEY_MONDAY holds "monday"; the two are distinct keys.
     */
    public static final String KEY_DATE_MONDAY = "date";

    public static final String KEY_CREATION_DATE = "date_created";

    public static final String KEY_FLEXIBLE_TIMES = "flexibleTimes";

    public static final String KEY_MATCH_ONLY_VERIFIED_DRIVERS = "matchOnlyVerifiedDrivers";

    public static final String KEY_FLEXIBILITY_IN_MINUTES = "flexibilityInMinutes";

    public static final String KEY_MEDIUM = "medium";

    /*** SHARE PREFERENCE KEYS ***/
    public static String PREF_TOKEN ="pref_token";

    /**
     * PREF_TOKEN just above is not final, so it is not a compile-time constant: readers see its
     * current value, and any class may reassign it at run time.
     */
    public static final String PREF_REFRESH_TOKEN_TIME = "pref_refresh_token_time";

    public static final String PREF_TOKEN_EXPIRY = "token_expiry_time";

    public static final String PREF_SNS_ENDPOINT_ARN = "pref_sns_end_point_arn";

    public static final String PREF_SNS_SUBSCRIBED_DATA = "sns_subscribed_channel";

    public static final String PREF_TIME_ZONE_SYNCHED = "time_zone_synched";

    public static final String PREF_USERNAME = "pref_user_name";

    /**
     * Several PREF_ keys reuse the text of the matching KEY_ field. PREF_FIRST_NAME and
     * KEY_FIRST_NAME are both "firstname", and the same holds for last name, email, password,
     * phone, hometown, gender, fbFriends, imageName and age.
     */
    public static final String PREF_FIRST_NAME = "firstname";

    public static final String PREF_LAST_NAME = "lastname";

    public static final String PREF_EMAIL = "email";

    public static final String PREF_PASSWORD = "password";

    public static final String PREF_PHONE = "phone";

    public static final String PREF_HOME_TOWN = "hometown";

    public static final String PREF_GENDER = "gender";

    public static final String PREF_FB_FRIENDS = "fbFriends";

    /**
     * PREF_PAYPAL_EMAIL is all lower case, "paypalemail", while KEY_PAYPAL_EMAIL is "paypalEmail";
     * string keys are case-sensitive, so these are two different keys.
     */
    public static final String PREF_PAYPAL_EMAIL = "paypalemail";

    /**
     * PREF_IMAGE_URL holds "pref_user_pic", unlike KEY_IMAGE_URL, which holds "imageUrl".
     */
    public static final String PREF_IMAGE_URL = "pref_user_pic";

    public static final String PREF_IMAGE_NAME = "imageName";

    public static final String PREF_AGE = "age";

    public static final String PREF_TOKEN_IDENTITY_ID = "pref_identityId";

    public static final String PREF_IS_DRIVER = "pref_is_driver";

    public static final String PREF_CURRENT_WEEKDAY = "current_weekday";

    public static final String PREF_ACTIVE_TRIP_WEEKDAY = "pref_active_trip_weekday";

    public static final String PREF_ACTIVE_TRIP_DIRECTION = "pref_active_trip_direction";

    public static final String PREF_ACTIVE_SEGMENT_INDEX_INT = "pref_active_segment_index";

    public static final String PREF_ACTIVE_MONDAY_DATE_LONG = "pref_active_monday_date";

    public static final String PREF_FLEXIBLE_TIME_BOOL = "pref_flexible_time";

    public static final String PREF_FLEXIBLE_TIME_MINUTES_INT = "pref_flexible_time_in_minutes";

    public static final String PREF_RT_TRIP_START_TIME_INT="pref_rt_trip_start";

    public static final String PREF_RT_TRIP_END_TIME_INT="pref_rt_trip_end";

    public static final String PREF_RT_SEND_START_DRIVING_NOTIFICATION="pref_rt_driver_start_notification";

    public static final String PREF_TO_WORK_TIME = "to_work_time";

    public static final String PREF_TO_HOME_TIME = "to_home_time";

    public static final String PREF_SET_NOTIFICATION_BUTTON = "pref_set_notification_button";

    public static final String PREF_SHOW_NOTIFICATION_BUTTON = "pref_show_notification_button";

    public static final String PREF_KEY_DRIVER_APPROACHING = "pref_driver_approaching";

    public static final String PREF_INIT_DATA_COMPLETE = "pref_init_complete";

    public static final String PREF_GCM_REG_ID = "gcm_registration_id";

    public static final String PREF_GCM_TOKEN_REFRESH = "gcm_token_refresh";

    public static final String PREF_GCM_TOKEN_SYNCHRONIZED = "pref_gcm_token_synchronized";

    public static final String PREF_GET_TRIPS_RESPONSE_FROM_SERVER="pref_gettrip_data_from_server";

    public static final String PREF_GET_TRIPS_RESPONSE_UPDATED_BOOLEAN="pref_get_trips_response_updated";

    public static final String PREF_LAST_LOC_PUBLISH_TIME="pref_last_loc_publish_time";

    public static final String PREF_ACTIVITY_RECOG_SERVICE_RUNNING_BOOLEAN="pref_act_recog_running";

    public static final String PREF_CALCULATE_ROUTE_ETA_LONG="pref_calculate_route_eta";

    public static final String PREF_CALCULATE_ROUTE_OFFSET_LONG="pref_calculate_route_offset";

    public static final String PREF_CALCULATE_ROUTE_INTERVAL_INT="pref_calculate_route_interval";

    public static final String PREF_LAST_CALCULATE_ROUTE_TIME_LONG="pref_last_calculate_route_time";

    public static final String PREF_LAST_CALCULATE_ROUTE_DISTANCE_LONG="pref_last_calculate_route_distance";

    public static final String PREF_LOGIN_SYNC_FAILED_BOOLEAN="pref_login_sync_failed";

    public static final String PREF_MATCHER_RESPONSE = "matcher_response";

    public static final String PREF_TRIP_SETTING_RESPONSE = "pref_trip_setting_response";

    public static final String PREF_TRIP_CHANNEL_STRING="pref_trip_channel";

    public static final String PREF_TRIP_SCHEDULE_UPDATED_BOOLEAN="pref_trip_setup_updated";

    public static final String PREF_IS_TO_WORK_TRIP_BOOKED_BOOLEAN="is_to_work_booked";

    public static final String PREF_IS_TO_HOME_TRIP_BOOKED_BOOLEAN="is_to_home_booked";

    public static final String PREF_SETUP_RT_DATA_BOOLEAN="pref_setup_rt_data";

    public static final String PREF_LOGIN_TYPE = "login_type";

    public static final String PREF_PROFILE_DATA_SAVED = "pref_profile_data_saved";

    public static final String PREF_CAR_SETUP_CALL = "pref_car_setup_call";

    public static final String PREF_SKIP_SPLASH = "pref_skip_splash";

    public static final String PREF_SKIP_PAYMENT_OVERLAY_BOOL = "pref_skip_payment_overlay";

    public static final String PREF_TRIP_SETUP = "pref_trip_setup";

    public static final String PREF_TO_WORK_PICKUP_TIME_RTTrip = "pref_to_work_pickup_times";

    public static final String PREF_TO_HOME_PICKUP_TIME_RTTrip = "pref_to_home_pickup_times";

    public static final String PREF_TO_WORK_TRIP_START_TIME_INT="pref_to_work_trip_start_time";

    public static final String PREF_TO_WORK_TRIP_END_TIME_INT="pref_to_work_trip_end_time";

    /**
     * This field and PREF_TO_HOME_TRIP_COMPLETE are plain static fields, so their values can be
     * reassigned at run time, unlike the final keys around them.
     */
    public static String PREF_TO_WORK_TRIP_COMPLETE="pref_to_work_trip_complete";

    public static String PREF_TO_HOME_TRIP_COMPLETE="pref_to_home_trip_complete";

    public static final String PREF_TO_HOME_TRIP_START_TIME_INT="pref_to_home_trip_start_time";

    public static final String PREF_TO_HOME_TRIP_END_TIME_INT="pref_to_home_trip_end_time";

    public static final String PREF_NOTIFICATION_ID_MAP="pref_notofocation_id_map";

    public static final String PREF_TRIP_SEGMENT_ORDER_PASS_INT="pref_pass_trip_segment";

    public static final String PREF_BASE_PRICE = "base_price";

    public static final String PREF_PAYMENT_TOKEN = "payment_token";

    /**
     * PREF_PAYMENT_NONCE and KEY_PAYMENT_NONCE both hold "nonce" and neither is final; they are
     * separate fields, so reassigning one leaves the other unchanged.
     */
    public static String PREF_PAYMENT_NONCE = "nonce";

    public static String KEY_PAYMENT_NONCE = "nonce";

    public static final String PREF_DEFAULT_TRIP_INSURANCE_WITHIN_HOURS = "config_trip_insurance_hour";

    public static final String PREF_DEFAULT_TRIP_CHANGES_LOCKED_HOURS = "config_trip_changes_locked";

    public static final String PREF_DEFAULT_START_MOTION_LISTENING_BEFORE_ETD = "config_etd_motion_listening";

    public static final String PREF_DEFAULT_SELECTED_PASSENGERS = "config_passangers";

    public static final String PREF_DEFAULT_DRIVER_DETOUR = "config_detour";

    public static final String PREF_DEFAULT_WORK_ARRIVAL_TIME = "config_work_arrival";

    public static final String PREF_DEFAULT_WORK_DEPARTURE_TIME= "config_work_departure";

    public static String PREF_FETCH_DEFAULT_CONFIG_DATA = "pref_fetch_default_config_data";

    public static final String PREF_FLAG_SIGNUP_FUNNEL_STAGE_INT = "signup_funnel_stage";

    public static final String PREF_FLAG_IS_GOOGLE_SIGNUP_DONE = "flag_google_signup";

    public static final String PREF_IS_VERIFIED_DRIVER = "pref_is_verified_driver";

    public static final String PREF_SERVICE_START_INTERVAL="pref_start_service_interval";

    public static final String PREF_LOCATION_UPDATE_INTERVAL_INT="pref_location_update_interval";

    /***********Request Presmission Code*********************/
    public static final int PERMISSIONS_REQUEST_ALL = 113;
    /**
     * With PERMISSIONS_REQUEST_ALL (113) above, the seven permission codes are 111, 112, 113, 114,
     * 115, 117 and 118, all distinct. A result handler can therefore tell from the code alone
     * which request returned.
     */
    public static final int PERMISSIONS_REQUEST_LOCATION = 111;
    public static final int PERMISSIONS_REQUEST_STORAGE = 112;
    public static final int PERMISSIONS_REQUEST_CAMERA = 115;
    public static final int PERMISSIONS_REQUEST_MISSING = 114;
    public static final int PERMISSIONS_REQUEST_CAMERA_AND_STORAGE = 117;
    public static final int PERMISSIONS_REQUEST_MISSING_CAMERA_AND_STORAGE = 118;

    /*** Constants Keys for Internal App uses **/

    public static final int EMAIL_LOGIN = 100;

    /**
     * The login types are 100, 101 and 102, counting on from EMAIL_LOGIN (100) just above.
     */
    public static final int FACEBOOK_LOGIN = 101;

    public static final int GOOGLE_LOGIN = 102;

    public static final int DO_NOT_UPDATE = -99;

    /**
     * These request codes are plain static fields. Their values, 321 to 323, 421 to 424, 521 to
     * 523 and REQUEST_CODE_HOME_FRAG_PROFILE's 187, are all distinct, so results can be told apart
     * by code.
     */
    public static int REQUEST_CODE_ADD_CAR = 321;

    public static int REQUEST_CODE_WORK_PLACE_AUTOCOMPLETE = 322;

    public static int REQUEST_CODE_HOME_PLACE_AUTOCOMPLETE = 323;

    public static int REQUEST_CODE_CHAT_REQUEST_CAMERA = 421;

    public static int REQUEST_CODE_CHAT_SELECT_FILE = 422;

    public static int REQUEST_CODE_CAR_SETUP_REQUEST_CAMERA = 423;

    public static int REQUEST_CODE_CAR_SETUP_SELECT_FILE = 424;

    public static int REQUEST_CODE_MATCH_FRAG_TO_PROFILE = 521;

    public static int REQUEST_CODE_HOME_FRAG_TO_MATCH = 522;

    public static int REQUEST_CODE_HOME_FRAG_TO_CHAT = 523;

    public static int REQUEST_CODE_HOME_FRAG_PROFILE = 187;

    public static final String FILE_MY_PIC = "my_pic";

    public static final String FILE_CAR = "car";

    public static final String FILE_PROFILE = "profilepic";

    public static final String URL_PRIVACY_POLICY_DE = "http://help-de.example/support/solutions/articles/9000073323";

    public static final String URL_PRIVACY_POLICY_EN = "https://help-en.example/support/solutions/articles/9000057194-privacy-policy";

    public static final String URL_TERMS_AND_CONDITION_DE = "http://help-de.example/support/solutions/articles/9000073324";

    public static final String URL_TERMS_AND_CONDITION_EN = "https://help-en.example/support/solutions/articles/9000063216-terms-and-conditions";

    /**
     * Matches one to three letters, an optional single space, one to three letters, another
     * optional space, then one to three digits, with no other characters. For example "B AB 123"
     * and "BAB123" both pass, and a fourth digit fails.
     */
    public static final String REGEX_NUMBER_PLATE_DE="^[A-Za-z]{1,3}[ ]{0,1}[A-Za-z]{1,3}[ ]{0,1}[0-9]{1,3}$";

    /**
     * Matches one to three letters, an optional space, one to four digits, an optional space, then
     * zero to three letters. "W 1234 AB" passes, and so does "W1234", because the trailing letters
     * may be absent.
     */
    public static final String REGEX_NUMBER_PLATE_AT="^[A-Za-z]{1,3}[ ]{0,1}[0-9]{1,4}[ ]{0,1}[A-Za-z]{0,3}$";

    /**
     * Requires exactly two letters, two digits and three letters, each gap allowing one optional
     * space. "AB12 CDE" passes, while "A12 CDE" fails for having one letter at the start.
     */
    public static final String REGEX_NUMBER_PLATE_GBP="^[A-Za-z]{2}[ ]{0,1}[0-9]{2}[ ]{0,1}[a-zA-Z]{3}$";

    /**
     * These are date-format patterns. "EEE, MMM d, yyyy" gives abbreviated weekday and month, the
     * day without padding and a four-digit year, and "MMM d" keeps only month and day.
     */
    public static final String format_EEE_MMM_d_yyyy = "EEE, MMM d, yyyy";

    public static final String format_MMM_d = "MMM d";

    public static final String format_HH_MM = "HH:mm";

    /**
     * "hh" is the 12-hour clock and "aaa" adds the AM/PM marker, unlike the 24-hour "HH" in
     * format_HH_MM and format_HH_MM_SS.
     */
    public static final String format_M_Y_d_HH_MM_a = "MMM dd, yyyy hh:mm aaa";

    public static final String format_HH_MM_SS = "HH:mm:ss";

    public static final String PREFERENCES = "weride-pref";

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds, held as a long.
     */
    public static final long TWENTY_FOUR_HOURS = 86400000;

    public static final int TIMEOUT_INTERVAL = 5000;

    /**
     * The three tab codes are negative and distinct: -10, -2 and -1.
     */
    public static final int CHAT_TAB = -10;

    public static final int EMPTY_MATCH_TAB=-2;

    public static final int MATCH_TAB = -1;

    /**
     * The booking actions are 0, 1 and 2.
     */
    public static final int CREATE_BOOKING = 0;

    public static final int CREATE_BOOKING_WITH_ALERT = 1;

    public static final int OPEN_VOUCHER_ALERT=2;

    /**
     * Booking states use -1 for none and 1 and 2 for driving and riding; 0 is not a value of this
     * group.
     */
    public static final int NOT_BOOKED = -1;

    public static final int BOOKED_DRIVING = 1;

    public static final int BOOKED_RIDING = 2;

    /**
     * The location checks are plain static ints, with 1 for valid and a different negative value
     * for each failure. A sign test separates valid from invalid, and the exact value names the
     * failure.
     */
    public static int VALID_LOCATION = 1;

    public static int INVALID_LOCATION = -1;

    public static int INVALID_COUNTRY = -2;

    public static int INVALID_STREET = -3;

    /**
     * TYPE_BOOKED (0) and TYPE_INVALID (-1) lie outside the 1 to 11 range of the int TYPE_ codes
     * further down, so they never equal one of those codes.
     */
    public static final int TYPE_BOOKED=0;

    public static final int TYPE_INVALID = -1;

    /**
     * This is an int: 1000 × 60 × 60 × 24 = 86,400,000 fits, but multiplying it by a day count in
     * int arithmetic overflows past 24 days, since 25 days is 2,160,000,000, above 2,147,483,647.
     */
    public static int DAY_IN_MILLISECONDS = 1000*60*60*24;

    /**
     * 5 × 60 × 1000 = 300,000 milliseconds.
     */
    public static final long FIVE_MINUTES_IN_MILLISECONDS = 300000;

    /**
     * 45 × 60 × 1000 = 2,700,000 milliseconds; the next constant is the same span in seconds, 45 ×
     * 60 = 2700.
     */
    public static final long FORTY_FIVE_MINUTES_IN_MILLISECONDS = 2700000;

    public static final long FORTY_FIVE_MINUTES_IN_SECONDS = 2700;

    /**
     * These spans are in minutes, not milliseconds: 60, 30, 4 × 60 = 240 and 12 × 60 = 720.
     */
    public static final long ONE_HOUR_IN_MINUTES = 60;

    public static final long THIRTY_MINUTES = 30;

    public static final long FOUR_HOUR_IN_MINUTES = 240;

    public static final long TWELVE_HOUR_IN_MINUTES = 720;

    /**
     * The ride-request states are 1 for pending and -1 for none.
     */
    public static final int RIDE_REQUEST_PENDING = 1;

    public static final int NO_RIDE_REQUEST = -1;

    /**
     * The products are computed in int and then widened to long; the largest, 1800 × 1000 =
     * 1,800,000, is far below the int limit, so none overflows.
     */
    public static final long REPEAT_SERVICE_INTERVAL_30_SECONDS = 30*1000;

    public static final long REPEAT_SERVICE_INTERVAL_10_SECONDS = 10*1000;

    public static final long REPEAT_SERVICE_INTERVAL_5_SECONDS = 5*1000;

    public static final long REPEAT_SERVICE_INTERVAL_1_MINUTES = 60*1000;

    public static final long REPEAT_SERVICE_INTERVAL_1_SECOND = 1*1000;

    public static final long REPEAT_SERVICE_INTERVAL_5_MINUTES = 300*1000;

    public static final long REPEAT_SERVICE_INTERVAL_2_MINUTES = 120*1000;

    public static final long REPEAT_SERVICE_INTERVAL_HALF_AN_HOUR = 1800*1000;

    /**
     * 8 × 1000 = 8000, the same number as REPEAT_INTERVAL_8_SEC below, but held as a long instead
     * of an int.
     */
    public static final long REPEAT_SERVICE_INTERVAL = 8*1000;

    /**
     * The two direction indexes are 0 and 1.
     */
    public static final int INDEX_TO_WORK = 0;

    public static final int INDEX_TO_HOME = 1;

    // Sign-up funnel stages
    public static final int STAGE_COMPLETE = -1;

    /**
     * After STAGE_COMPLETE (-1), the stages run 0 to 6 in funnel order. Because complete is -1, it
     * is lower than every other stage, so a plain "greater than" test would not rank it furthest.
     */
    public static final int STAGE_NOT_STARTED = 0;

    public static final int STAGE_GENDER = 1;

    public static final int STAGE_LOCATION = 2;

    public static final int STAGE_HAS_CAR = 3;

    public static final int STAGE_SCHEDULE = 4;

    public static final int STAGE_CAR_SETUP = 5;

    public static final int STAGE_PRICE = 6;

    /**
     * This is 45 as a plain int count of minutes, unlike the long millisecond and second forms
     * above.
     */
    public static final int FORTY_FIVE_MINUTES = 45;

    /**
     * These int intervals are declared in no particular order; each is seconds × 1000, from 1000
     * up to 40,000.
     */
    public static final int REPEAT_INTERVAL_10_SEC = 10*1000;

    public static final int REPEAT_INTERVAL_5_SEC = 5*1000;

    public static final int REPEAT_INTERVAL_20_SEC = 20*1000;

    public static final int REPEAT_INTERVAL_40_SEC = 40*1000;

    public static final int REPEAT_INTERVAL_30_SEC = 30*1000;

    public static final int REPEAT_INTERVAL_8_SEC = 8*1000;

    public static final int REPEAT_INTERVAL_1_SEC = 1*1000;

    /**
     * 1 × 60 × 1000 = 60,000 milliseconds.
     */
    public static final int REPEAT_INTERVAL_1_MIN = 1*60*1000;

    public static final int RADIUS_LIMIT_IN_METERS = 200;

    /**
     * The send statuses are 1 for sent, 2 for in progress and -1 for failed.
     */
    public static final int STATUS_SENT = 1;

    public static final int STATUS_FAILED = -1;

    public static final int STATUS_IN_PROGRESS = 2;

    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * The trip states run from -1 for inactive, then 1 up to 8.
     */
    public static final int RT_STATE_INACTIVE = -1;

    public static final int RT_STATE_TRIP_CHANGES_LOCKED = 1;

    public static final int RT_STATE_TRIP_CANCEL_LOCKED = 2;

    public static final int RT_STATE_TRIP_FAR = 3;

    public static final int RT_STATE_TRIP_SOON = 4;

    public static final int RT_STATE_TRIP_IMMINENT = 5;

    public static final int RT_STATE_CHECK_NEXT_SEGMENT = 6;

    public static final int RT_STATE_ETA_ENABLED = 7;

    public static final int RT_STATE_MAKE_ROUTE_CALL = 8;

    /**
     * These int TYPE_ codes together cover 1 to 11, each value used once: 1 to 8 for the trip and
     * cancel events below, then 9, 10 and 11 here.
     */
    public static final int TYPE_CHAT = 9;

    public static final int TYPE_RIDE_REQUEST = 10;

    public static final int TYPE_CANCEL_RIDE_REQUEST = 11;

    public static final int TYPE_DRIVER_STARTS = 1;

    public static final int TYPE_PICKUP = 2;

    public static final int TYPE_DROPOFF = 3;

    public static final int TYPE_END = 4;

    public static final int TYPE_PAYMENT = 5;

    /**
     * OPEN_PAYMENT_VIEW is 3, the same number as TYPE_DROPOFF and MENU_STATE_SAVED, so an int
     * alone cannot tell which of these it came from.
     */
    public static final int OPEN_PAYMENT_VIEW = 3;

    public static final int TYPE_DRIVER_APPROACHES = 6;

    public static final int TYPE_DRIVER_CANCEL_RIDE = 7;

    public static final int TYPE_PASSENGER_CANCEL_RIDE = 8;

}
