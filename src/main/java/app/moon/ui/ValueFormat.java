/*
 * Formats angles and distances for display. Each method rounds once to whole seconds or whole
 * units and then splits that count, so a carry such as 59.6 s becoming a full minute happens
 * before printing.
 */
package app.moon.ui;

/**
 * Value formatters of the moon details screen.
 */
public class ValueFormat {

    /**
     * An angle as time, 15 degrees to the hour: formatAngleAsTime(180) is "12h 00m 00s".
     */
    public static String formatAngleAsTime(double degrees) {
        // Dividing by 15 gives hours. Hours are not wrapped, so 360 degrees prints as 24h.
        long seconds = Math.round(degrees / 15 * 3600);
        return String.format("%dh %02dm %02ds", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * A signed angle in degrees, minutes and seconds: formatAngle(-12.5) is "-12° 30′ 00″".
     */
    public static String formatAngle(double degrees) {
        long seconds = Math.round(Math.abs(degrees) * 3600);
        // The seconds > 0 test drops the minus sign when the value rounds to zero.
        return String.format("%s%d° %02d′ %02d″", degrees < 0 && seconds > 0 ? "-" : "", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * A distance as a whole number with grouping: formatDistance(384400.4) is "384,400"; the caller appends the unit.
     */
    public static String formatDistance(double distance) {
        return String.format("%,d", Math.round(distance));
    }
}
