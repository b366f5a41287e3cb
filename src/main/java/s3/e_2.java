package s3;

import android.util.Log;

/**
 * Value formatters of the moon details screen, and the log calls of its ad code.
 */
public class e_2 {

    /**
     * An angle as time, 15 degrees to the hour: a(180) is "12h 00m 00s".
     */
    public static String a(double degrees) {
        long seconds = Math.round(degrees / 15 * 3600);
        return String.format("%dh %02dm %02ds", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * A signed angle in degrees, minutes and seconds: b(-12.5) is "-12° 30′ 00″".
     */
    public static String b(double degrees) {
        long seconds = Math.round(Math.abs(degrees) * 3600);
        return String.format("%s%d° %02d′ %02d″", degrees < 0 && seconds > 0 ? "-" : "", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * A distance as a whole number with grouping: c(384400.4) is "384,400"; the caller appends the unit.
     */
    public static String c(double distance) {
        return String.format("%,d", Math.round(distance));
    }

    public static void c(String message, Throwable throwable) {
        Log.e("Ads", message, throwable);
    }

    public static void d(String message, Throwable throwable) {
        Log.w("Ads", message, throwable);
    }
}
