/* Part of the stand-in for the app's backend: distances, travel times, clock times and dates. */
package standin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Straight-line distances driven at Settings.SPEED_KMH; clock times "HH:mm" in UTC. */
final class Geo {

    static final long DAY_SECONDS = 86400;
    private static final double EARTH_RADIUS_M = 6371000;

    private Geo() {
    }

    /** Haversine distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Seconds to drive a distance in metres. */
    static long seconds(double metres) {
        return Math.round(metres / (Settings.SPEED_KMH / 3.6));
    }

    /** Minutes after midnight of "HH:mm" (seconds after a second colon are ignored), or null. */
    static Integer minutes(String time) {
        if (time == null) {
            return null;
        }
        String[] parts = time.trim().split(":");
        if (parts.length < 2) {
            return null;
        }
        try {
            int hours = Integer.parseInt(parts[0].trim());
            int minutes = Integer.parseInt(parts[1].trim());
            if (hours < 0 || hours > 23 || minutes < 0 || minutes > 59) {
                return null;
            }
            return hours * 60 + minutes;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** "HH:mm" of seconds after midnight, wrapped into one day. */
    static String clock(long secondsOfDay) {
        long minutes = Math.floorMod(Math.floorDiv(secondsOfDay, 60L), 1440L);
        return String.format(Locale.ROOT, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /** The signed difference a - b in minutes, taken the short way round the clock. */
    static int minutesBetween(int a, int b) {
        int d = Math.floorMod(a - b, 1440);
        return d >= 720 ? d - 1440 : d;
    }

    /** Epoch seconds at UTC midnight of the day that holds the given epoch second. */
    static long utcMidnight(long epochSeconds) {
        return Math.floorDiv(epochSeconds, DAY_SECONDS) * DAY_SECONDS;
    }

    /** Epoch seconds at UTC midnight of today. */
    static long today() {
        return utcMidnight(System.currentTimeMillis() / 1000);
    }

    /** Weekday of a UTC date, 0 = Monday. */
    static int weekday(long epochSeconds) {
        // 1970-01-01 was a Thursday (3)
        return (int) Math.floorMod(Math.floorDiv(epochSeconds, DAY_SECONDS) + 3, 7L);
    }

    /** "yyyy-MM-dd" (UTC) of a date: the TripData.date of get-trips and get-profile. */
    static String date(long epochSeconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(epochSeconds * 1000));
    }

    static double roundCents(double amount) {
        return Math.round(amount * 100) / 100.0;
    }
}
