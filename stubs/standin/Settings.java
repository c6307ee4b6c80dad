/* Part of the stand-in for the app's backend: its settings, in one place. */
package standin;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The values the backend answers with or computes by. */
final class Settings {

    private Settings() {
    }

    // config-parameter (strings, as the app reads them; times are the app's local defaults)
    static final String SIGNUP_DEFAULT_WORK_ARRIVAL_TIME = "08:00";
    static final String SIGNUP_DEFAULT_WORK_DEPARTURE_TIME = "17:00";
    static final String SIGNUP_DEFAULT_SELECTED_PASSENGERS = "2";
    static final String SIGNUP_DEFAULT_DRIVER_DETOUR = "15";
    static final String TRIP_CHANGES_LOCKED_HOURS = "12";
    static final String TRIP_INSURANCE_WITHIN_HOURS = "24";
    static final String START_MOTION_LISTENING_BEFORE_ETD = "30";

    // matching
    /** Travel speed for durations, km/h. */
    static final double SPEED_KMH = 40;
    /** How far (minutes) a rider's stop may lie from the rider's wished time, after the driver's flexibility. */
    static final int MATCH_WINDOW_MINUTES = 15;
    /** Used while a driver has not saved these. */
    static final double DEFAULT_MAX_DETOUR_MINUTES = 15;
    static final double DEFAULT_MAX_PASSENGERS = 2;
    static final double DEFAULT_BASE_COST_PER_KILOMETER = 0.10;

    // vouchers
    /** Voucher codes (upper case; claims are read case-insensitively) and their amounts in euros; each user claims a code once. */
    static final Map<String, Double> VOUCHERS;

    static {
        Map<String, Double> vouchers = new HashMap<>();
        vouchers.put("WELCOME10", 10.0);
        vouchers.put("RIDE5", 5.0);
        vouchers.put("COMMUTE20", 20.0);
        VOUCHERS = Collections.unmodifiableMap(vouchers);
    }

    // ride requests and routes
    /** How long the drivers have to answer an on-demand ride request. */
    static final int RIDE_REQUEST_EXPIRY_MINUTES = 15;
    /** Points calculate-route puts between two given points of a route. */
    static final int ROUTE_POINTS_BETWEEN = 4;

    // users
    /** userLanguage of every user (picks the licence plate style). */
    static final String USER_LANGUAGE = "de";

    // e-mail logins
    static final String TOKEN_ISSUER = "https://cognito-identity.amazonaws.com";
    static final long TOKEN_LIFETIME_SECONDS = 3600;
    static final String IDENTITY_REGION = "eu-west-1";
}
