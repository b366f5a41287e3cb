/*
 * One static flag, shared process-wide; nothing in this class clears it.
 */
package settings;

// Set when a setting has changed since a screen last read it.
public class AppState {
	public static boolean changed;
}
