/*
 * A single static flag, shared process-wide by every screen that reads it.
 */
package common;

// A pending request that a screen handles once on its next resume.
public class AppState {
	public static boolean pendingFlag;
}
