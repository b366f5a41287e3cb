/*
 * Static flags shared process-wide; they keep their value until something assigns them.
 */
package shared;

// Set when a screen is opened from the main screen.
public class AppFlags {
	public static boolean moonInfoFromMain;
	public static boolean calendarFromMain;
}
