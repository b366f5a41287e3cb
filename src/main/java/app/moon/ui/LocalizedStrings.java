/*
 * Looks up a string resource by its name, choosing the "_ru"-suffixed variant when the "language"
 * preference is 1, and falling back to the plain name and then to the key itself. The context and
 * package name are static, so the first instance built with a context serves all later lookups.
 */
package app.moon.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

// **************************************************************************************************
// * Localized strings
// **************************************************************************************************

public class LocalizedStrings {
	public static Context appContext = null;
	public static SharedPreferences prefs = null;
	public static String packageName = null;

	public LocalizedStrings(Context context) {
		if (context != null) {
			LocalizedStrings.appContext = context;
		}
	}

	public String getLocalizedString(String key) {
		String retVal = key;

		// package needed
		if (packageName == null && appContext != null) {
			packageName = appContext.getPackageName();
		}

		if (packageName != null && appContext != null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
			int lang = prefs.getInt("language", 0);

			String localizedKey = key;

			if (lang == 1) {
				localizedKey = key + "_ru";
			}

			int resourceID = appContext.getResources().getIdentifier(localizedKey, "string", packageName);

			// A missing "_ru" resource retries the base name; when that is missing too, the key
			// text itself is returned.
			if (resourceID == 0) {
				resourceID = appContext.getResources().getIdentifier(key, "string", packageName);

				if (resourceID == 0) {
					return retVal;
				}
			}

			retVal = appContext.getString(resourceID);
		}

		return retVal;
	}
}
